/*
 * Checks bounds and point containment for map geometry: a square polygon with a circular hole, a
 * disc closed by two arcs in either direction, and the bounds of arcs whose extreme points lie
 * between their given points.
 */
package ilog.views.maps.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ilog.views.maps.IlvCoordinate;

import java.awt.geom.Rectangle2D;

import org.junit.Test;

public class IlvMapGeometryTest {

    private static IlvCoordinate c(double x, double y) {
        return new IlvCoordinate(x, y);
    }

    @Test
    public void polygonWithHoleBoundsAndContains() {
        IlvMapLineString square = new IlvMapLineString(c(0, 0));
        square.lineTo(c(10, 0));
        square.lineTo(c(10, 10));
        square.lineTo(c(0, 10));
        square.lineTo(c(0, 0));
        // The outer ring is a line string; the hole is a circle of radius 2 at (5, 5).
        IlvMapPolygon polygon = new IlvMapPolygon(new IlvMapSegmentRing(square));
        polygon.addInteriorRing(new IlvMapCircularRing(new IlvMapCircle(c(5, 5), 2)));

        // Bounds come from the outer ring alone.
        assertEquals(new Rectangle2D.Double(0, 0, 10, 10), polygon.getBounds(null));
        assertTrue(polygon.contains(c(1, 1)));
        // (5, 6) is 1 from the centre, so it lies inside the hole.
        assertFalse(polygon.contains(c(5, 6)));
        assertFalse(polygon.contains(c(11, 5)));
        // the half-line from these points runs along an edge or through a vertex
        assertFalse(polygon.contains(c(-5, 0)));
        assertFalse(polygon.contains(c(-5, 10)));
        // (1, 9.5), just below the top edge, is inside.
        assertTrue(polygon.contains(c(1, 9.5)));
    }

    @Test
    public void discOfTwoArcs() {
        // the unit circle, counterclockwise through the top then the bottom
        IlvMapArcString circle = new IlvMapArcString(c(1, 0));
        circle.arcTo(c(0, 1), c(-1, 0));
        circle.arcTo(c(0, -1), c(1, 0));
        IlvMapSegmentRing disc = new IlvMapSegmentRing(circle);
        assertTrue(disc.contains(c(0, 0)));
        assertTrue(disc.contains(c(0.5, 0.5)));
        // 0.81 + 0.09 = 0.9 < 1, so the point is inside.
        assertTrue(disc.contains(c(-0.9, -0.3)));
        // 0.81 + 0.25 = 1.06 > 1, so the point is outside.
        assertFalse(disc.contains(c(0.9, 0.5)));
        assertFalse(disc.contains(c(-2, 0)));
        // A point on the circle counts as outside.
        assertFalse(disc.contains(c(0, 1)));
        // the same circle clockwise
        IlvMapArcString cw = new IlvMapArcString(c(1, 0));
        cw.arcTo(c(0, -1), c(-1, 0));
        cw.arcTo(c(0, 1), c(1, 0));
        // Direction does not change the result: 0.25 + 0.25 < 1 is inside, while 0.64 + 0.64 > 1
        // is outside.
        assertTrue(new IlvMapSegmentRing(cw).contains(c(0.5, -0.5)));
        assertFalse(new IlvMapSegmentRing(cw).contains(c(0.8, -0.8)));
    }

    @Test
    public void arcBoundsHoldTheWholeArc() {
        // upper half circle given by a point at 60 degrees: its top is (0, 1)
        IlvMapArcSegment arc = new IlvMapArcSegment(c(1, 0),
            c(Math.cos(Math.PI / 3), Math.sin(Math.PI / 3)), c(-1, 0));
        // Bounds must reach y = 1, above every given point (the 60-degree point has y 0.866).
        Rectangle2D b = arc.getBounds(null);
        assertEquals(-1, b.getMinX(), 1e-12);
        assertEquals(1, b.getMaxX(), 1e-12);
        assertEquals(0, b.getMinY(), 1e-12);
        assertEquals(1, b.getMaxY(), 1e-12);

        // three quarters of a circle, from the top clockwise to the left
        IlvMapArcString s = new IlvMapArcString(c(0, 1));
        s.arcTo(c(0, -1), c(-1, 0));
        // Going clockwise from the top through the right and bottom to the left, the arc touches
        // all four extremes, so the bounds are the full square.
        assertEquals(new Rectangle2D.Double(-1, -1, 2, 2), s.getBounds(null));
    }
}
