package ilog.views.maps.grids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ilog.views.io.IlvOutputStream;
import ilog.views.maps.projection.IlvLambertConformalConicProjection;
import ilog.views.maps.projection.IlvProjection;

import java.awt.geom.Rectangle2D;

import org.junit.Test;

/**
 * The projected bounds and 100 km squares of grid zones.
 */
public class IlvMGRSGridZoneTest {

    @Test
    public void boundsAndSquaresOfZone31U() {
        // 31U is 0E-6E, 48N-56N; in UTM 31N its west and east corners at 48N are at
        // 276224 m and 723776 m, its south edge at 3E at 5316300 m, its north corners at 6210141 m
        IlvMGRSGridZone zone = new IlvMGRSGridZone(31, 'U');
        Rectangle2D.Double b = zone.computeXYBounds();
        assertEquals(276224.1, b.getMinX(), 1);
        assertEquals(723775.9, b.getMaxX(), 1);
        assertEquals(5316300.2, b.getMinY(), 1);
        assertEquals(6210141.3, b.getMaxY(), 1);
        // the Eiffel Tower (48.8583N 2.2945E) is in square DQ (31U DQ 48251 11932)
        assertEquals("DQ", zone.getSubgridIdentification(Math.toRadians(2.2945),
                                                          Math.toRadians(48.8583)));
        // the Norway exception: 32V starts at 3E
        assertEquals(Math.toRadians(3), new IlvMGRSGridZone(32, 'V').getLonMin(), 1e-12);
    }

    @Test
    public void boundsKeepAFirstPointProjectedAtTheOrigin() {
        // a conic zone whose south-west corner, the projection center, is its only point
        // projected at y = 0 (the south edge curves up away from the central meridian)
        final IlvProjection lcc = new IlvLambertConformalConicProjection();
        lcc.setLLCenter(0, Math.toRadians(45));
        IlvLatLonRectangleGridZone zone = new IlvLatLonRectangleGridZone() {
            {
                setLonMin(0);
                setLatMin(Math.toRadians(45));
                setLonMax(Math.toRadians(1));
                setLatMax(Math.toRadians(46));
            }
            public IlvProjection getProjection() {
                return lcc;
            }
            public String getSubgridIdentification(double lon, double lat) {
                return null;
            }
            public void write(IlvOutputStream stream) {
            }
        };
        Rectangle2D.Double b = zone.computeXYBounds();
        assertEquals(0, b.getMinX(), 1e-6);
        assertEquals(0, b.getMinY(), 1e-6);
        assertTrue(b.getMaxY() > 100000);
    }
}
