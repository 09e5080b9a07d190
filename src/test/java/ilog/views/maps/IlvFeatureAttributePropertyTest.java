/*
 * Exercises IlvFeatureAttributeProperty, a table of feature attributes laid out by an
 * IlvAttributeInfoProperty. The tests cover lookup by index and by name, and a copy that
 * duplicates each attribute but shares the info. They also cover persistence through
 * IlvOutputStream and IlvInputStream, the type and name checks in the setters, and how a CSS Node
 * reads a null attribute. Every test builds its schema with info(): a string "name" column at
 * index 0 and a double "population" column at index 1.
 */
package ilog.views.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.maps.attribute.IlvDoubleAttribute;
import ilog.views.maps.attribute.IlvStringAttribute;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class IlvFeatureAttributePropertyTest {

    /**
     * Returns a new schema on each call, so in the CSS test the feature's info and its attribute
     * property's info are distinct objects with the same columns.
     */
    private static IlvAttributeInfoProperty info() {
        return new IlvAttributeInfoProperty(new String[] { "name", "population" },
            new Class[] { IlvStringAttribute.class, IlvDoubleAttribute.class },
            new boolean[] { false, true });
    }

    @Test
    public void tableByIndexAndNameWithDeepCopy() {
        IlvFeatureAttributeProperty p = new IlvFeatureAttributeProperty(info(),
            new IlvFeatureAttribute[] { new IlvStringAttribute("Lyon"), null });
        assertEquals(IlvAttributeProperty.NAME, p.getName());
        assertEquals("Lyon", p.getAttribute("name").toString());
        // A declared column holding null and an undeclared name such as "area" both answer null,
        // so the result alone does not tell them apart.
        assertNull(p.getAttribute("population"));
        assertNull(p.getAttribute("area"));
        // The name setter resolves "population" to index 1, which the index getter then reads
        // back.
        p.setAttribute("population", new IlvDoubleAttribute(513275));
        assertEquals(513275, ((IlvDoubleAttribute) p.getAttribute(1)).getValue(), 0);

        IlvFeatureAttributeProperty copy = (IlvFeatureAttributeProperty) p.copy();
        // The copy shares the schema object but not the attribute values.
        assertSame(p.getInfo(), copy.getInfo());
        assertNotSame(p.getAttribute(0), copy.getAttribute(0));
        assertEquals("Lyon", copy.getAttribute(0).toString());
        p.setAttribute(0, new IlvStringAttribute("Paris"));
        // Because the copy holds its own attribute objects, replacing "Lyon" with "Paris" in the
        // source leaves the copy unchanged.
        assertEquals("Lyon", copy.getAttribute(0).toString());
    }

    @Test
    public void savedWithTheMap() throws Exception {
        IlvFeatureAttributeProperty p = new IlvFeatureAttributeProperty(info(),
            new IlvFeatureAttribute[] { null, new IlvDoubleAttribute(2.5) });
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Written in binary form; the property is then read back by its key "attributes".
        IlvOutputStream out = new IlvOutputStream(bytes, true);
        out.write("attributes", p);
        out.flush();
        IlvFeatureAttributeProperty read = (IlvFeatureAttributeProperty)
            new IlvInputStream(new ByteArrayInputStream(bytes.toByteArray()))
                .readPersistentObject("attributes");
        // The schema travels with the values: names and classes are rebuilt from the stream, and
        // the null at index 0 stays null.
        assertEquals("population", read.getInfo().getAttributeName(1));
        assertEquals(IlvDoubleAttribute.class, read.getInfo().getAttributeClass(1));
        assertNull(read.getAttribute(0));
        assertEquals(2.5, ((IlvDoubleAttribute) read.getAttribute("population")).getValue(), 0);
    }

    @Test
    public void wrongTypeOrNameIsRefused() {
        IlvFeatureAttributeProperty p = new IlvFeatureAttributeProperty(info(),
            new IlvFeatureAttribute[2]);
        try {
            // setAttribute checks the value against the column class in the info, so a double in
            // the string column throws ClassCastException.
            p.setAttribute(0, new IlvDoubleAttribute(1));
            fail("a double in a string attribute");
        } catch (ClassCastException e) {
        }
        try {
            // A name that is not in the schema throws IllegalArgumentException rather than adding
            // a column.
            p.setAttribute("area", new IlvDoubleAttribute(1));
            fail("unknown attribute name");
        } catch (IllegalArgumentException e) {
        }
        // the unchecked setter stores anything
        p.unsafeSetAttribute(0, new IlvDoubleAttribute(1));
        // getValue returns the stored object as is, here the double that bypassed the class check.
        assertEquals(1, ((IlvDoubleAttribute) p.getValue(0)).getValue(), 0);
    }

    @Test
    public void cssNodeReadsANullAttributeAsNoValue() {
        IlvMapFeature f = new IlvMapFeature();
        f.setAttributeInfo(info());
        f.setAttributes(new IlvFeatureAttributeProperty(info(),
            new IlvFeatureAttribute[] { new IlvStringAttribute("Lyon"), null }));
        // The feature is wrapped under the type "CITY"; a set attribute comes back as the string
        // "Lyon", and a null attribute comes back as null rather than as an empty string.
        Node node = new Node("CITY", f);
        assertEquals("Lyon", node.getAttributeValue("name"));
        assertNull(node.getAttributeValue("population"));
    }
}
