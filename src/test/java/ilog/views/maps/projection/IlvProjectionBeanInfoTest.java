/*
 * Checks that a compact property sheet on a Mercator projection edits its parameters through its
 * table, as a user would. type finds the row by name, opens column 1 for editing, sets the text
 * and commits it, then returns what that row's editor shows. Degree-minute-second text, written
 * with a degree sign or D and an optional minus, sets the projection in radians and comes back
 * with a hemisphere letter. Text that is not an angle changes neither the display nor the
 * projection.
 */
package ilog.views.maps.projection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ilog.views.maps.propertysheet.IlvCompactPropertySheet;
import ilog.views.util.psheet.IlvPropertyDescriptor;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Job: edit the parameters of a projection in a property sheet, the angles written as degrees,
 * minutes and seconds.
 */
public class IlvProjectionBeanInfoTest {

    private static int row(IlvCompactPropertySheet sheet, String name) {
        IlvPropertyDescriptor[] rows = sheet.getPropertyDescriptors();
        for (int i = 0; i < rows.length; i++)
            if (rows[i].getName().equals(name))
                return i;
        // A missing name fails the test here rather than yielding an index.
        throw new AssertionError(name);
    }

    private static String type(IlvCompactPropertySheet sheet, String name, String text) {
        JTable table = sheet.getTable();
        int row = row(sheet, name);
        assertTrue(table.editCellAt(row, 1));
        ((JTextField) table.getEditorComponent()).setText(text);
        // Committing the edit pushes the text to the editor and the projection, so the display is
        // read only after that.
        table.getCellEditor().stopCellEditing();
        return sheet.getEditors()[row].getAsText();
    }

    @Test
    public void anglesAreEditedAsDMS() {
        IlvMercatorProjection mercator = new IlvMercatorProjection();
        IlvCompactPropertySheet sheet = new IlvCompactPropertySheet(mercator);
        // the Paris meridian
        assertEquals("2\u00b020'14\"E", type(sheet, "centralMeridian", "2\u00b020'14\"E"));
        assertEquals(Math.toRadians(2 + 20 / 60.0 + 14 / 3600.0), mercator.getCentralMeridian(),
                     1e-12);
        assertEquals("45\u00b030'S", type(sheet, "latitudeOfTrueScale", "-45D30'"));
        assertEquals(Math.toRadians(-45.5), mercator.getLatitudeOfTrueScale(), 1e-12);
        // a text that is no angle is refused
        assertEquals("45\u00b030'S", type(sheet, "latitudeOfTrueScale", "45x"));
        assertEquals(Math.toRadians(-45.5), mercator.getLatitudeOfTrueScale(), 1e-12);
        assertEquals(1000.0, Double.valueOf(type(sheet, "falseEasting", "1000")), 0);
        assertEquals(1000, mercator.getFalseEasting(), 0);
    }
}
