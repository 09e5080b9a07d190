package ilog.views.maps.format.midmif;

import static org.junit.Assert.assertEquals;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;

import org.junit.Test;

/**
 * Coordinate systems built from MIF CoordSys clauses, with the MapInfo datum
 * and ellipsoid numbers, against Snyder's worked examples.
 */
public class IlvMIFCoordSysProjectionsTest {

    private static IlvCoordinate project(IlvProjectedCoordinateSystem cs, double lon, double lat)
        throws Exception {
        IlvProjection p = cs.getProjection();
        IlvCoordinate c = new IlvCoordinate(Math.toRadians(lon), Math.toRadians(lat));
        p.forward(c);
        return c;
    }

    @Test
    public void lambertAndTransverseMercatorClauses() throws Exception {
        IlvMIFCoordinateSystemFactory factory = new IlvMIFCoordinateSystemFactory();
        // CoordSys Earth Projection 3, 62, "m", -96, 23, 33, 45, 0, 0: LCC on NAD 27
        // (Clarke 1866); Snyder p. 296
        IlvProjectedCoordinateSystem lcc = (IlvProjectedCoordinateSystem)
            factory.getCSFromMidMIF(3, 62, null, "m", new double[] {-96, 23, 33, 45, 0, 0});
        IlvCoordinate c = project(lcc, -75, 35);
        assertEquals(1894410.9, c.x, 0.1);
        assertEquals(1564649.5, c.y, 0.1);
        // CoordSys Earth Projection 8, 999, 7, 0, 0, 0, "m", -75, 0, 0.9996, 0, 0: TM on a
        // custom datum on ellipsoid 7 (Clarke 1866); Snyder p. 269
        IlvProjectedCoordinateSystem tm = (IlvProjectedCoordinateSystem)
            factory.getCSFromMidMIF(8, 999, new double[] {7, 0, 0, 0}, "m",
                                    new double[] {-75, 0, 0.9996, 0, 0});
        c = project(tm, -73.5, 40.5);
        assertEquals(127106.5, c.x, 0.1);
        assertEquals(4484124.4, c.y, 0.1);
    }
}
