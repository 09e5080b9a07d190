/*
 * Checks an IlvLatLonGrid against views of a WGS 84 map that the view helper builds at several
 * scales. The anonymous subclass replaces drawLabel so that it collects the label strings without
 * drawing them. updateViewParameters is called before getStep, getViewScale or paintGrid reads the
 * grid's state for that view. The labels painted at 1/3,000,000 are parsed back to degrees and
 * checked for whole values, hemisphere letters and position inside the view.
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
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The lat/lon grid over a view of a WGS 84 map: its step follows the map scale
 * and its lines are labelled in degrees, minutes and seconds.
 */
public class IlvLatLonGridTest {

    /** A 400 x 300 view at 1/scale centered on 2E 48N, in degrees. */
    private static IlvManagerView view(float scale) {
        IlvManager manager = new IlvManager();
        manager.setNamedProperty(new IlvCoordinateSystemProperty(IlvGeographicCoordinateSystem.WGS84));
        // Converts the 1/scale map scale into a zoom factor for the degree unit; the x offset 200
        // - 2 zoom puts longitude 2 at x = 200, the middle of the 400-pixel width.
        double zoom = IlvScaleController.GetZoomFactor(1 / scale,
            IlvGeographicCoordinateSystem.WGS84.equivalentLinearUnit());
        IlvManagerView view = new IlvManagerView(manager,
            new IlvTransformer(zoom, 0, 0, zoom, 200 - 2 * zoom, 150 + 48 * zoom));
        view.setSize(400, 300);
        return view;
    }

    @Test
    public void stepFromScaleAndDMSLabels() throws Exception {
        final List<String> labels = new ArrayList<String>();
        IlvLatLonGrid grid = new IlvLatLonGrid() {
            protected void drawLabel(Graphics2D g, String label, float x, float y) {
                labels.add(label);
            }
        };
        grid.updateViewParameters(view(30000000));
        // The expected step is 10 degrees at 1/30,000,000, 1 degree at 1/3,000,000 and 0.1 degree
        // at 1/300,000, so each tenfold change in scale gives a tenfold change in step.
        assertEquals(Math.toRadians(10), grid.getStep(), 1e-12);
        grid.updateViewParameters(view(300000));
        assertEquals(Math.toRadians(0.1), grid.getStep(), 1e-12);

        IlvManagerView view = view(3000000);
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        grid.updateViewParameters(view);
        grid.paintGrid(g, view.getTransformer());
        g.dispose();
        assertEquals(Math.toRadians(1), grid.getStep(), 1e-12);
        // getViewScale gives the scale denominator, within 1 of the scale the view was built for.
        assertEquals(3000000, grid.getViewScale(), 1);
        // parallels are labelled N, meridians E, on whole degrees, all in view (47N-49N, 0.6E-3.4E)
        boolean lat = false;
        boolean lon = false;
        for (String label : labels) {
            // The degree sign must come after at least one character.
            assertTrue(label, label.indexOf('\u00B0') > 0);
            char side = label.charAt(label.length() - 1);
            assertTrue(label, side == 'N' || side == 'E');
            // DMSToRadian is given the label with its degree sign replaced by D, and the result is
            // converted back to degrees for the checks.
            double deg = Math.toDegrees(IlvProjectionUtil.DMSToRadian(label.replace('\u00B0', 'D')));
            // A value within 1e-6 of its rounded value is a whole degree.
            assertEquals(label, Math.rint(deg), deg, 1e-6); // lines on whole steps of 1 degree
            if (side == 'N') {
                lat = true;
                // The bounds allow 0.1 degree beyond each edge of the view's ranges.
                assertTrue(label, deg > 46.9 && deg < 49.1);
            } else {
                lon = true;
                assertTrue(label, deg > 0.5 && deg < 3.5);
            }
        }
        assertTrue(lat && lon);
        assertFalse(grid.checkPointInsideView(Math.toRadians(10), Math.toRadians(48)));
    }
}
