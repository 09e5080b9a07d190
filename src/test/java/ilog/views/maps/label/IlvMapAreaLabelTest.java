/*
 * Checks where area labels land in a polygon, sharing one IlvLabelingAreas so that each placed
 * label blocks later ones. The helper place runs a label's placement and reduces its glyph shapes
 * to one bounding rectangle through IlvMapDefaultLabelerTest.bounds, or returns null when no shape
 * was made. The order of calls matters: the first "Lake" label takes the centre, and the second
 * must go elsewhere because the first is already recorded in the areas.
 */
package ilog.views.maps.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.graphic.IlvPolyline;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

import org.junit.Test;

public class IlvMapAreaLabelTest {

    /**
     * Corners go round in order from x,y to x+side,y+side; square(50, 50, 200) spans 50..250 on
     * both axes.
     */
    static IlvPolyline square(float x, float y, float side) {
        return new IlvPolyline(new IlvPoint[] { new IlvPoint(x, y), new IlvPoint(x + side, y),
            new IlvPoint(x + side, y + side), new IlvPoint(x, y + side) });
    }

    static Rectangle2D place(IlvMapLabelingLabel label, IlvLabelingAreas areas) {
        // A new view is made on each call, so only the shared areas object carries placed
        // rectangles from one call to the next.
        label.placeLabels(new IlvManagerView(), areas, true);
        if (label.getLabelShapes().isEmpty())
            return null;
        return IlvMapDefaultLabelerTest.bounds(Arrays.asList(label)).get(0);
    }

    @Test
    public void placesTheLabelInsideThePolygonClearOfOtherLabels() {
        IlvLabelingAreas areas = new IlvLabelingAreas(new Rectangle(0, 0, 400, 300));
        IlvMapLabelStyle style = new IlvMapLabelStyle();
        IlvPolyline lake = square(50, 50, 200);
        Rectangle2D inside = new Rectangle2D.Float(50, 50, 200, 200);

        // the centre first
        Rectangle2D first = place(new IlvMapAreaLabel("Lake", null, style, lake, null), areas);
        assertTrue(inside.contains(first));
        assertEquals(150, first.getCenterX(), 3);
        assertEquals(150, first.getCenterY(), 6);
        // then a place around it
        Rectangle2D second = place(new IlvMapAreaLabel("Lake", null, style, lake, null), areas);
        assertTrue(inside.contains(second));
        assertFalse(second.intersects(first));

        // an area smaller than its label gets none, unless the style labels small areas
        IlvPolyline pond = square(300, 50, 12);
        // The pond spans 300..312, only 12 units wide, so no shape fits and place returns null.
        assertEquals(null, place(new IlvMapAreaLabel("Pond", null, style, pond, null), areas));
        style.setLabellingSmallAreas(true);
        Rectangle2D small = place(new IlvMapAreaLabel("Pond", null, style, pond, null), areas);
        // With small areas allowed, the label is centred on the pond: 300 + 12 / 2 = 306.
        assertEquals(306, small.getCenterX(), 3);
    }
}
