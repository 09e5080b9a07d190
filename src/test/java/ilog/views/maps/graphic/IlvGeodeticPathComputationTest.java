package ilog.views.maps.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import ilog.views.IlvPoint;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.graphic.IlvGeodeticPathComputation.PointVector;
import ilog.views.maps.projection.IlvOrthographicProjection;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Job: geodesic and rhumb-line paths between view points, split where the projection wraps or
 * cannot show the path, with the distance and bearing of the geodesic.
 */
public class IlvGeodeticPathComputationTest {

    /** The indexes of the separators of <code>v</code>. */
    static int[] separators(PointVector v) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < v.getPointCount(); i++)
            if (v.getPoint(i) == null)
                b.append((char) i);
        int[] r = new int[b.length()];
        for (int i = 0; i < r.length; i++)
            r[i] = b.charAt(i);
        return r;
    }

    @Test
    public void geodesicAndRhumbLine() {
        // geographic view coordinates: degrees, y pointing down; a geographic system uses the
        // sphere of radius 6,370,997 m
        IlvGeodeticPathComputation c =
            new IlvGeodeticPathComputation(IlvGeographicCoordinateSystem.WGS84);
        c.setStepDistance(200000);
        IlvPoint a = new IlvPoint(-60, -45), b = new IlvPoint(60, -45);
        PointVector geodesic = c.computePath(a, b, true);
        // great circle: cos d = sin2(45) + cos2(45) cos(120) = 1/4; initial course
        // atan(sin 120 cos 45 / (cos 45 sin 45 - sin 45 cos 45 cos 120)) = 39.2315 degrees
        assertEquals(6370997 * Math.acos(0.25), c.getDistance(), 1);
        assertEquals(39.2315, Math.toDegrees(c.getBearing()), 1e-3);
        assertEquals(a, geodesic.getPoint(0));
        assertEquals(b, geodesic.getPoint(geodesic.getPointCount() - 1));
        assertEquals(0, separators(geodesic).length);
        // the great circle culminates at 0 E, tan(lat) = tan 45 / cos 60 = 2
        float north = 0;
        for (int i = 0; i < geodesic.getPointCount(); i++)
            north = Math.min(north, geodesic.getPoint(i).y);
        assertEquals(Math.toDegrees(Math.atan(2)), -north, 0.01);

        // the rhumb line between two points of a parallel follows the parallel
        PointVector rhumb = c.computePath(a, b, false);
        assertTrue(rhumb.getPointCount() > 10);
        for (int i = 0; i < rhumb.getPointCount(); i++)
            assertEquals(-45, rhumb.getPoint(i).y, 1e-3);
    }

    @Test
    public void closedGeneralPathKeepsEveryVertexAndItsClosingLeg() {
        IlvGeodeticPathComputation c =
            new IlvGeodeticPathComputation(IlvGeographicCoordinateSystem.WGS84);
        c.setStepDistance(200000);
        GeneralPath triangle = new GeneralPath();
        triangle.moveTo(0, 0);
        triangle.lineTo(10, 0);
        triangle.lineTo(5, -8);
        triangle.closePath();
        List<Point2D> points = new ArrayList<Point2D>();
        float[] xy = new float[6];
        for (PathIterator i = c.computePath(triangle, true).getPathIterator(null); !i.isDone(); i.next()) {
            i.currentSegment(xy);
            points.add(new Point2D.Float(xy[0], xy[1]));
        }
        assertEquals(new Point2D.Float(0, 0), points.get(0));
        assertTrue(points.contains(new Point2D.Float(10, 0)));
        assertEquals(new Point2D.Float(0, 0), points.get(points.size() - 1));
    }

    @Test
    public void twoRingsOfOneGeneralPathStayApart() {
        IlvGeodeticPathComputation c =
            new IlvGeodeticPathComputation(IlvGeographicCoordinateSystem.WGS84);
        c.setStepDistance(200000);
        GeneralPath two = new GeneralPath();
        two.moveTo(0, 0);
        two.lineTo(10, 0);
        two.lineTo(5, -8);
        two.closePath();
        two.moveTo(20, 0);
        two.lineTo(30, 0);
        two.lineTo(25, -8);
        two.closePath();
        int moves = 0;
        float[] xy = new float[6];
        for (PathIterator i = c.computePath(two, true).getPathIterator(null); !i.isDone(); i.next()) {
            if (i.currentSegment(xy) == PathIterator.SEG_MOVETO)
                moves++;
            assertTrue("point between the rings: " + xy[0], xy[0] <= 11 || xy[0] >= 19);
        }
        assertEquals(2, moves);
    }

    @Test
    public void pathIsSplitWhereTheMapWraps() {
        IlvGeodeticPathComputation c =
            new IlvGeodeticPathComputation(IlvGeographicCoordinateSystem.WGS84);
        c.setStepDistance(200000);
        PointVector v = c.computePath(new IlvPoint(170, -10), new IlvPoint(-170, -10), true);
        int[] s = separators(v);
        assertEquals(1, s.length);
        // each piece runs eastward up to the date line, without going back
        assertEquals(180, v.getPoint(s[0] - 1).x, 0.01);
        assertEquals(-180, v.getPoint(s[0] + 1).x, 0.01);
        for (int i = 1; i < v.getPointCount(); i++)
            if (i != s[0] && i != s[0] + 1)
                assertTrue(v.getPoint(i).x > v.getPoint(i - 1).x);
    }

    @Test
    public void pathIsSplitWhereTheProjectionCannotShowIt() throws Exception {
        // an orthographic view of the hemisphere around 180 E, 45 N shows the parallel 30 N only
        // beyond 54.7 degrees from the Greenwich meridian
        IlvOrthographicProjection ortho = new IlvOrthographicProjection();
        ortho.setLLCenter(Math.PI, Math.PI / 4);
        IlvProjectedCoordinateSystem cs = new IlvProjectedCoordinateSystem("ortho", ortho);
        IlvCoordinateTransformation ct = IlvCoordinateTransformation
            .CreateTransformation(IlvGeographicCoordinateSystem.WGS84, cs);
        IlvCoordinate w = ct.transform(new IlvCoordinate(-80, 30), null);
        IlvCoordinate e = ct.transform(new IlvCoordinate(80, 30), null);
        IlvGeodeticPathComputation c = new IlvGeodeticPathComputation(cs);
        c.setStepDistance(500000);
        PointVector v = c.computePath(new IlvPoint((float) w.x, (float) -w.y),
                                      new IlvPoint((float) e.x, (float) -e.y), false);

        int[] s = separators(v);
        assertEquals(1, s.length);
        for (int i = 0; i < v.getPointCount(); i++)
            if (i != s[0])
                assertTrue(i < s[0] ? v.getPoint(i).x > 0 : v.getPoint(i).x < 0);
        // the first piece ends on the horizon: 90 degrees from the centre of the view
        IlvPoint horizon = v.getPoint(s[0] - 1);
        double radius = cs.getProjection().getEllipsoid().getA();
        assertEquals(radius, Math.hypot(horizon.x, horizon.y), radius * 1e-4);
        assertNull(v.getPoint(s[0]));
    }
}
