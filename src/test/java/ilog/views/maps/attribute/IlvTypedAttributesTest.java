/*
 * Reads typed values from an attribute property by name, using the static helper of each attribute
 * class, and checks the defaults for names the property lacks. It also saves and reads back an
 * attribute array with an unset entry, and checks the text of a boolean attribute. The property
 * pairs an info object, which holds the names, classes and a flag for each attribute, with an
 * array of values in the same order.
 */
package ilog.views.maps.attribute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvAttributeProperty;
import ilog.views.maps.IlvFeatureAttribute;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class IlvTypedAttributesTest {

    @Test
    public void valuesByNameAndSavedArray() throws Exception {
        // The three arrays are parallel: index i gives the name, the attribute class and the flag
        // of one attribute.
        IlvAttributeInfoProperty info = new IlvAttributeInfoProperty(
            new String[] { "lanes", "width", "name", "toll" },
            new Class[] { IlvIntegerAttribute.class, IlvDoubleAttribute.class,
                          IlvStringAttribute.class, IlvBooleanAttribute.class },
            new boolean[] { true, true, true, true });
        // Values follow the order of the names in the info, so "lanes" maps to 4 and "toll" to
        // true.
        IlvAttributeProperty p = new IlvAttributeProperty(info, new Object[] {
            new IlvIntegerAttribute(4), new IlvDoubleAttribute(12.5),
            new IlvStringAttribute("A6"), new IlvBooleanAttribute(true) });
        assertEquals(4, IlvIntegerAttribute.IntValue(p, "lanes"));
        assertEquals(12.5, IlvDoubleAttribute.DoubleValue(p, "width"), 0);
        assertEquals("A6", IlvStringAttribute.StringValue(p, "name"));
        assertTrue(IlvBooleanAttribute.BooleanValue(p, "toll"));
        // missing attributes give the defaults
        assertEquals(0, IlvIntegerAttribute.IntValue(p, "speed"));
        // For a string attribute, the missing-name default is null.
        assertNull(IlvStringAttribute.StringValue(p, "ref"));
        assertFalse(IlvBooleanAttribute.BooleanValue(p, "bridge"));

        // an array with a null entry survives a save and a read
        IlvAttributeArray array = new IlvAttributeArray();
        // Only index 0 is set, so index 1 is the entry that is saved and read back as null.
        array.setSize(2);
        array.setAttribute(0, new IlvIntegerAttribute(7));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IlvOutputStream out = new IlvOutputStream(bytes, false);
        out.write("array", array);
        out.flush();
        IlvInputStream in = new IlvInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        IlvAttributeArray read = (IlvAttributeArray) in.readPersistentObject("array");
        assertEquals(2, read.getSize());
        assertEquals(7, ((IlvIntegerAttribute) read.getAttribute(0)).getValue());
        assertNull(read.getAttribute(1));
    }

    @Test
    public void booleanTextDoesNotDependOnTheBoxedInstance() {
        // The Boolean is built with new, so it is a separate instance from Boolean.TRUE, yet the
        // text must still be "TRUE".
        IlvFeatureAttribute a = new IlvBooleanAttribute(new Boolean(true));
        assertEquals("TRUE", a.toString());
        assertEquals("FALSE", new IlvBooleanAttribute(false).toString());
    }
}
