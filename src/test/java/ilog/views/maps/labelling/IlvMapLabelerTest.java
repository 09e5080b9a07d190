/*
 * Checks layout by the older labelling package: each city marker gets an IlvMapLabel anchored to
 * it, and IlvMapLabeler lays out a manager layer's labels in a view so that none overlaps another
 * or its anchor and each stays near it. A controller on the same layer lays them out again when
 * the view zooms, except in a view it has been told to ignore.
 */
package ilog.views.maps.labelling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvMarker;
import ilog.views.maps.graphic.IlvAnchoredLabel;
import ilog.views.maps.graphic.IlvMapLabel;

import org.junit.Test;

public class IlvMapLabelerTest {

    /**
     * Marker and anchored label go into the same layer; the result is parallel to points, so
     * assertPlaced pairs label i with point i.
     */
    static IlvMapLabel[] labels(IlvManager manager, IlvManagerLayer layer, float[][] points) {
        IlvMapLabel[] result = new IlvMapLabel[points.length];
        for (int i = 0; i < points.length; i++) {
            IlvPoint p = new IlvPoint(points[i][0], points[i][1]);
            IlvMarker city = new IlvMarker(p, IlvMarker.SQUARE, 3);
            manager.addObject(city, layer.getIndex(), false);
            result[i] = new IlvMapLabel(p, "Label " + i);
            manager.addObject(new IlvAnchoredLabel(result[i], city, p), layer.getIndex(), false);
        }
        return result;
    }

    /** Checks that no two labels overlap and that each lies near its anchor, clear of it. */
    static void assertPlaced(IlvMapLabel[] labels, float[][] points, IlvTransformer t) {
        for (int i = 0; i < labels.length; i++) {
            IlvRect r = labels[i].boundingBox(t);
            IlvPoint anchor = new IlvPoint(points[i][0], points[i][1]);
            // The anchor goes to view coordinates, matching boundingBox(t).
            t.apply(anchor);
            // A 6 by 6 box, 3 on each side of the anchor, stands for the size 3 marker.
            assertFalse(r.intersects(new IlvRect(anchor.x - 3, anchor.y - 3, 6, 6)));
            // The label must fit within 40 of the anchor plus its own size: a 60 by 12 label at
            // anchor 100,100 must lie in x 0..200 and y 48..152.
            IlvRect near = new IlvRect(anchor.x - 40 - r.width, anchor.y - 40 - r.height,
                                       80 + 2 * r.width, 80 + 2 * r.height);
            assertTrue(near.contains(r));
            for (int j = 0; j < i; j++)
                assertFalse(r.intersects(labels[j].boundingBox(t)));
        }
    }

    @Test
    public void placesCrowdedLabelsApartAndAgainWhenTheViewChanges() {
        IlvManager manager = new IlvManager();
        IlvManagerLayer layer = new IlvManagerLayer();
        manager.addLayer(layer, -1);
        IlvManagerView view = new IlvManagerView(manager);
        view.setSize(400, 300);
        // The first three points are under 13 units apart, so their labels compete; the fourth
        // stands alone.
        float[][] points = { { 100, 100 }, { 110, 104 }, { 104, 112 }, { 300, 200 } };
        IlvMapLabel[] labels = labels(manager, layer, points);

        IlvMapLabeler labeler = new IlvMapLabeler();
        labeler.addManagerLayer(layer);
        assertNotNull(labeler.performLayout(view));
        assertPlaced(labels, points, view.getTransformer());

        // the controller lays the labels out again when the view zooms
        IlvMapLabelerController controller = new IlvMapLabelerController(manager);
        controller.addManagerLayer(layer);
        view.zoom(new IlvPoint(100, 100), 0.5, 0.5, false);
        assertPlaced(labels, points, view.getTransformer());

        // but not in a view it ignores
        controller.setIgnoringView(view, true);
        // Setting the offset to 0 lets the check below show that the zoom left this label
        // untouched.
        labels[0].setOffset(0, 0);
        view.zoom(new IlvPoint(100, 100), 2, 2, false);
        assertEquals(0, labels[0].getOffsetX(), 0);
    }
}
