/*
 * Checks IlvMapCircleInfo, which fits a circle through three points, and IlvMapArcInfo, which
 * samples an arc into a pool of points of which the first poolCount entries are used.
 */
package ilog.views.maps.internalutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvPoint;
import org.junit.Test;

public class IlvMapCircleInfoTest {

    @Test
    public void circleThroughThreePoints() {
        IlvMapCircleInfo c = new IlvMapCircleInfo();
        // Through (0,0), (2,0) and (0,2) the centre is (1,1) and the squared radius is 1 + 1 = 2.
        c.makeCircle(0, 0, 2, 0, 0, 2);
        assertTrue(c.valid);
        assertEquals(1, c.centerX, 1e-12);
        assertEquals(1, c.centerY, 1e-12);
        assertEquals(2, c.radius2, 1e-12);
        // Collinear points have no circle, so valid is false.
        c.makeCircle(0, 0, 1, 1, 2, 2);
        assertFalse(c.valid);
    }

    @Test
    public void arcSampledAlongTheCircle() {
        IlvMapArcInfo arc = new IlvMapArcInfo();
        // From (1,0) through (0,-1) to (-1,0) is the half of the unit circle with y <= 0; with 0.1
        // as the last argument, more than 30 points are expected.
        IlvPoint[] pts = arc.computeArcPoints(1, 0, 0, -1, -1, 0, 0.1);
        assertEquals(1, arc.radius, 1e-12);
        assertTrue(arc.poolCount > 30);
        for (int i = 0; i < arc.poolCount; i++) {
            assertEquals(1, Math.hypot(pts[i].x, pts[i].y), 1e-6);
            assertTrue(pts[i].y <= 1e-6);
        }
        assertEquals(-1, pts[arc.poolCount - 1].x, 1e-6);
        arc.computeArcPoints(0, 0, 1, 1, 2, 2, 0.1);
        // For collinear points only one point is produced.
        assertEquals(1, arc.poolCount);
    }
}
