/*
 * Saves an attribute array to a text stream and reads it back. The array holds one attribute of
 * each of four types and one unset slot. The test then checks the size, the common class, each
 * value and the null slot. The write and the read use the same name, "attributes", so the object
 * is found again.
 */
package ilog.views.maps.attribute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.maps.IlvFeatureAttribute;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** Typed attributes saved in an attribute array read back with their types and values. */
public class IlvAttributeArrayPersistenceTest {

    @Test
    public void arrayOfTypedAttributesRoundTrips() throws Exception {
        IlvAttributeArray array = new IlvAttributeArray();
        // The size is set before any setAttribute call so that indices 0 to 4 exist; index 1 is
        // null only because it is never set.
        array.setSize(5);
        array.setAttribute(0, new IlvIntegerAttribute(7));
        // index 1 stays null: written as the "__IlvNull" placeholder, read back as null
        array.setAttribute(2, new IlvStringAttribute("Paris"));
        array.setAttribute(3, new IlvBooleanAttribute(true));
        array.setAttribute(4, new IlvDoubleAttribute(2.5));
        // The common class is saved with the array and compared after the read.
        array.setCommonClass(IlvFeatureAttribute.class);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The false flag asks for the text form rather than the binary one.
        IlvOutputStream out = new IlvOutputStream(bytes, false);
        out.write("attributes", array);
        // Flushing pushes everything written into the byte buffer before its bytes are copied for
        // reading.
        out.flush();
        IlvInputStream in = new IlvInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        IlvAttributeArray read = (IlvAttributeArray) in.readPersistentObject("attributes");

        assertEquals(5, read.getSize());
        assertEquals(IlvFeatureAttribute.class, read.getCommonClass());
        assertEquals(7, ((IlvIntegerAttribute) read.getAttribute(0)).getValue());
        assertNull(read.getAttribute(1));
        assertEquals("Paris", ((IlvStringAttribute) read.getAttribute(2)).getString());
        assertTrue(((IlvBooleanAttribute) read.getAttribute(3)).isTrue());
        assertEquals(2.5, ((IlvDoubleAttribute) read.getAttribute(4)).getValue(), 0);
    }
}
