/*
 * Checks how an arc becomes Bezier control points and how a cubic Bezier is flattened into points,
 * using IlvMapArcInfo and IlvMapGeomUtils.BezierPoints.
 */
package ilog.views.maps.internalutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvPoint;

import org.junit.Test;

public class IlvMapGeomUtilsTest {

    @Test
    public void quarterArcToBezierUsesTheCircleConstant() {
        // quarter of the unit circle, going up in view coordinates (y downwards)
        IlvMapArcInfo arc = new IlvMapArcInfo();
        double h = Math.sqrt(0.5);
        // Start (1,0), middle (h,-h) at 45 degrees and end (0,-1); makeArc accepts them and
        // returns true.
        assertTrue(arc.makeArc(1, 0, h, -h, 0, -1));
        IlvPoint[] p = arc.computeArcControlPoints();
        // One cubic segment needs a start point, two control points and an end point.
        assertEquals(4, arc.poolCount);
        // control points at 4/3 (sqrt(2) - 1) = 0.5523 of the radius along the tangents
        double k = 4.0 / 3 * (Math.sqrt(2) - 1);
        assertEquals(1, p[0].x, 1e-6);
        assertEquals(0, p[0].y, 1e-6);
        assertEquals(1, p[1].x, 1e-6);
        assertEquals(-k, p[1].y, 1e-3);
        assertEquals(k, p[2].x, 1e-3);
        assertEquals(-1, p[2].y, 1e-6);
        assertEquals(0, p[3].x, 1e-6);
        assertEquals(-1, p[3].y, 1e-6);
    }

    @Test
    public void bezierFlattenedWithoutItsStartPoint() {
        // Control points (0,0), (0,1), (1,1) and (1,0) with tolerance 0.001; the result starts
        // after (0,0), so every x is above 0, and it ends exactly at (1,0).
        Object[] pts = IlvMapGeomUtils.BezierPoints(0, 0, 0, 1, 1, 1, 1, 0, 0.001);
        assertTrue(pts.length > 4);
        IlvPoint last = (IlvPoint) pts[pts.length - 1];
        assertEquals(1, last.x, 0);
        assertEquals(0, last.y, 0);
        double top = 0;
        for (int i = 0; i < pts.length; i++) {
            IlvPoint p = (IlvPoint) pts[i];
            assertTrue(p.x > 0);
            top = Math.max(top, p.y);
            // Each point must be a separate object, not one reused instance.
            if (i > 0)
                assertNotSame(pts[i - 1], p);
        }
        // the curve is highest at t = 1/2: (1/2, 3/4)
        assertEquals(0.75, top, 0.001);
    }
}
