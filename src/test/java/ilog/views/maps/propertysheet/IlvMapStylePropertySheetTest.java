package ilog.views.maps.propertysheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.beans.editor.IlvLabelAttributePropertyEditor;
import ilog.views.maps.graphic.IlvMapPolyline;
import ilog.views.maps.graphic.style.IlvMapCompositeStyle;
import ilog.views.maps.graphic.style.IlvPolylineStyle;
import ilog.views.maps.label.IlvMapLabelStyle;
import ilog.views.util.psheet.IlvPropertyDescriptor;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

import org.junit.Test;

/**
 * Job: edit a map style in the map style property sheet, with a status column whose buttons
 * toggle the inheritance of each attribute; the edits reach the graphics drawn with the style.
 */
public class IlvMapStylePropertySheetTest {

    public static int row(IlvMapStylePropertySheet sheet, String name) {
        IlvPropertyDescriptor[] rows = sheet.getPropertyDescriptors();
        for (int i = 0; i < rows.length; i++)
            if (rows[i].getName().equals(name))
                return i;
        return -1;
    }

    /** Types text into the value cell of the row, as a user does, and presses Enter. */
    public static void type(IlvMapStylePropertySheet sheet, String name, String text) {
        JTable table = sheet.getTable();
        assertTrue(table.editCellAt(row(sheet, name), 2));
        ((JTextField) table.getEditorComponent()).setText(text);
        table.getCellEditor().stopCellEditing();
    }

    static float drawnWidth(IlvMapPolyline line) {
        BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        line.draw(g, new IlvTransformer());
        g.dispose();
        return line.getLineWidth();
    }

    @Test
    public void inheritanceToggleAndEditsReachTheGraphic() {
        IlvPolylineStyle parent = new IlvPolylineStyle();
        parent.setLineWidth(3);
        IlvPolylineStyle style = new IlvPolylineStyle();
        style.setParent(parent);
        IlvMapPolyline line = new IlvMapPolyline(new IlvPoint[] {
            new IlvPoint(1, 1), new IlvPoint(15, 15) });
        line.setStyle(style);
        IlvMapStylePropertySheet sheet = new IlvMapStylePropertySheet(style);
        sheet.setInheritEnabled(true);
        final List<InheritEvent> events = new ArrayList<InheritEvent>();
        sheet.addInheritedListener(new InheritListener() {
            public void inherit(InheritEvent e) {
                events.add(e);
            }
        });
        JTable table = sheet.getTable();
        int row = row(sheet, "lineWidth");
        assertEquals("Line width", table.getValueAt(row, 1));
        assertTrue(style.isInherited("lineWidth"));
        assertEquals(3f, drawnWidth(line), 0);

        // the status button of the row takes the value as the style's own
        table.editCellAt(row, 0);
        assertFalse(style.isInherited("lineWidth"));
        assertEquals(1, events.size());
        type(sheet, "lineWidth", "5");
        assertEquals(5f, drawnWidth(line), 0);
        assertEquals(3f, parent.getLineWidth(), 0);

        // and gives it back to the parent; the cell shows the parent's value again
        table.editCellAt(row, 0);
        assertTrue(style.isInherited("lineWidth"));
        assertEquals(3f, sheet.getEditors()[row].getValue());
        assertEquals(3f, drawnWidth(line), 0);
        assertEquals(2, events.size());

        // a value the editor refuses leaves the style as it is
        type(sheet, "alpha", "150%");
        assertEquals(1f, style.getAlpha(), 0);
        type(sheet, "alpha", "40%");
        assertEquals(0.4f, style.getAlpha(), 1e-6);
    }

    @Test
    public void compositeStyleEditsReachItsChildren() {
        IlvMapCompositeStyle composite = new IlvMapCompositeStyle();
        IlvPolylineStyle child = new IlvPolylineStyle();
        child.setParent(composite);
        IlvMapPolyline line = new IlvMapPolyline(new IlvPoint[] {
            new IlvPoint(1, 1), new IlvPoint(15, 15) });
        line.setStyle(child);
        IlvMapStylePropertySheet sheet = new IlvMapStylePropertySheet(composite);
        type(sheet, "lineWidth", "4");
        assertEquals(4f, drawnWidth(line), 0);
        assertTrue(row(sheet, "labelAttribute") >= 0);

        // a composite of label styles only hides what does not apply to labels
        IlvMapCompositeStyle labels = new IlvMapCompositeStyle();
        new IlvMapLabelStyle().setParent(labels);
        sheet.setTarget(labels);
        assertEquals(-1, row(sheet, "labelAttribute"));
        assertEquals(-1, row(sheet, "visibleInOverview"));
        assertTrue(row(sheet, "alpha") >= 0);
    }

    /** The label attribute is chosen among the attributes of the style, or no labelling. */
    @Test
    public void labelAttributeIsChosenAmongTheStyleAttributes() {
        IlvPolylineStyle style = new IlvPolylineStyle();
        style.setAttributeInfo(new IlvAttributeInfoProperty(new String[] { "NAME", "LENGTH" },
            new Class[] { String.class, Double.class }, new boolean[] { true, true }));
        IlvMapStylePropertySheet sheet = new IlvMapStylePropertySheet(style);
        JTable table = sheet.getTable();
        assertTrue(table.editCellAt(row(sheet, "labelAttribute"), 2));
        JComboBox box = (JComboBox) table.getEditorComponent();
        assertEquals(3, box.getItemCount());
        box.setSelectedItem("NAME");
        assertEquals("NAME", style.getLabelAttribute());
        assertTrue(table.editCellAt(row(sheet, "labelAttribute"), 2));
        ((JComboBox) table.getEditorComponent()).setSelectedItem("No labeling");
        assertEquals(IlvLabelAttributePropertyEditor.NO_LABELING, style.getLabelAttribute());

        // without attributes there is nothing to label with
        sheet.setTarget(new IlvPolylineStyle());
        String[] tags = sheet.getEditors()[row(sheet, "labelAttribute")].getTags();
        assertEquals(Arrays.asList("No label available"), Arrays.asList(tags));
    }

    /** The triangles are not square: an icon must have the width and height of its image. */
    @Test
    public void statusIconsHaveTheSizeOfTheirImages() {
        assertEquals(IlvMapStylePropertySheet.triangleUpImage.getWidth(null),
                     IlvMapStylePropertySheet.triangleUpIcon.getIconWidth());
        assertEquals(IlvMapStylePropertySheet.triangleUpImage.getHeight(null),
                     IlvMapStylePropertySheet.triangleUpIcon.getIconHeight());
        assertEquals(IlvMapStylePropertySheet.triangleRightImage.getWidth(null),
                     IlvMapStylePropertySheet.triangleRightIcon.getIconWidth());
        assertEquals(IlvMapStylePropertySheet.triangleRightImage.getWidth(null),
                     IlvMapStylePropertySheet.emptyIcon.getIconWidth());
    }

    /** A bean whose property name is wider than 150 pixels. */
    public static class LongNamed {
        public int getTheNumberOfLabelsDrawnAlongEachLineOfTheLayer() {
            return 1;
        }

        public void setTheNumberOfLabelsDrawnAlongEachLineOfTheLayer(int n) {
        }
    }

    /**
     * With the status column before the names, the compact layout still locks the name column
     * to its content and leaves the value column resizable.
     */
    @Test
    public void compactLayoutSkipsTheStatusColumn() {
        IlvMapStylePropertySheet sheet = new IlvMapStylePropertySheet(new IlvPolylineStyle());
        sheet.setTarget(new LongNamed());
        TableColumn name = sheet.getTable().getColumnModel().getColumn(1);
        TableColumn value = sheet.getTable().getColumnModel().getColumn(2);
        assertTrue(name.getWidth() > 150);
        assertEquals(name.getMaxWidth(), name.getMinWidth());
        assertEquals(150, value.getMinWidth());
        assertTrue(value.getResizable());
    }
}
