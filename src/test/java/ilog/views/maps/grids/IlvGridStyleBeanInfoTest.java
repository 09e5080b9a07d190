/*
 * Checks that edits made in IlvMapStylePropertySheet on the style of an IlvLatLonGrid change how
 * the grid draws its labels. The anonymous grid subclass records the font of the Graphics2D after
 * each label is drawn. The text colour is set through the sheet's editor, and the font is set by
 * typing into the table's text cell editor and stopping the edit. The grid is then painted over a
 * WGS 84 view at 1/3,000,000, and the image is scanned for red pixels. Advanced mode is then
 * turned on to reveal the outline colour row, and it is turned off again in finally.
 */
package ilog.views.maps.grids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvTransformer;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.IlvScaleController;
import ilog.views.maps.graphic.style.IlvMapStyleBeanInfo;
import ilog.views.maps.propertysheet.IlvMapStylePropertySheet;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.util.psheet.IlvPropertyDescriptor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Job: edit the style of a lat/lon grid in the map style property sheet; the labels are then
 * drawn in the chosen colour and font.
 */
public class IlvGridStyleBeanInfoTest {

    /**
     * Returns the row index of the named property, or -1 when the sheet does not list it.
     */
    private static int row(IlvMapStylePropertySheet sheet, String name) {
        IlvPropertyDescriptor[] rows = sheet.getPropertyDescriptors();
        for (int i = 0; i < rows.length; i++)
            if (rows[i].getName().equals(name))
                return i;
        return -1;
    }

    @Test
    public void labelsFollowTheEditedStyle() {
        final List<Font> fonts = new ArrayList<Font>();
        IlvLatLonGrid grid = new IlvLatLonGrid() {
            protected void drawLabel(Graphics2D g, String label, float x, float y) {
                super.drawLabel(g, label, x, y);
                // The font is read after super.drawLabel, so it is the font the label was drawn
                // with.
                fonts.add(g.getFont());
            }
        };
        IlvMapStylePropertySheet sheet = new IlvMapStylePropertySheet(grid.getStyle());
        // In basic mode the outline colour row is absent.
        assertEquals(-1, row(sheet, "textOutlineColor"));
        // the colour chooser of the text colour sets its editor's value
        sheet.getEditors()[row(sheet, "textColor")].setValue(Color.red);
        JTable table = sheet.getTable();
        assertTrue(table.editCellAt(row(sheet, "textFont"), 2));
        ((JTextField) table.getEditorComponent()).setText("Serif-bold-14");
        // stopCellEditing commits the typed name-style-size text to the style; until then the edit
        // stays in the cell editor.
        table.getCellEditor().stopCellEditing();

        IlvManager manager = new IlvManager();
        manager.setNamedProperty(new IlvCoordinateSystemProperty(IlvGeographicCoordinateSystem.WGS84));
        // Turns the scale 1/3,000,000 into a zoom factor for the degree unit of WGS 84; the x
        // offset 200 - 2 zoom puts longitude 2 at x = 200, the middle of the 400-pixel width.
        double zoom = IlvScaleController.GetZoomFactor(1 / 3000000f,
            IlvGeographicCoordinateSystem.WGS84.equivalentLinearUnit());
        IlvManagerView view = new IlvManagerView(manager,
            new IlvTransformer(zoom, 0, 0, zoom, 200 - 2 * zoom, 150 + 48 * zoom));
        view.setSize(400, 300);
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // Called before paintGrid so that the grid's step and extent follow this view.
        grid.updateViewParameters(view);
        grid.paintGrid(g, view.getTransformer());
        g.dispose();
        assertFalse(fonts.isEmpty());
        assertEquals(new Font("Serif", Font.BOLD, 14), fonts.get(0));
        int red = 0;
        for (int x = 0; x < 400; x++)
            for (int y = 0; y < 300; y++)
                if (image.getRGB(x, y) == Color.red.getRGB())
                    red++;
        // More than 20 exactly red pixels shows that the labels were drawn in the edited colour;
        // the margin allows for edge pixels that are blended rather than pure red.
        assertTrue(red > 20);

        // advanced mode also offers the outline colour of the labels
        IlvMapStyleBeanInfo.setAdvancedMode(true);
        try {
            // Setting the target again after the switch fetches the descriptors for advanced mode.
            sheet.setTarget(grid.getStyle());
            assertTrue(row(sheet, "textOutlineColor") >= 0);
        } finally {
            IlvMapStyleBeanInfo.setAdvancedMode(false);
        }
    }
}
