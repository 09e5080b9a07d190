/*
 * Checks computeXYBounds of IlvLatLonRectangleGridZone through Zone, a subclass that takes its
 * corners in degrees and stores them in radians. Zone projects with Mercator on a unit sphere, so
 * projected x equals longitude in radians and projected y is ln tan(45 + lat/2).
 */
package ilog.views.maps.grids;

import static org.junit.Assert.assertEquals;

import ilog.views.io.IlvOutputStream;
import ilog.views.maps.projection.IlvEllipsoid;
import ilog.views.maps.projection.IlvMercatorProjection;
import ilog.views.maps.projection.IlvProjection;

import java.awt.geom.Rectangle2D;

import org.junit.Test;

/**
 * Projected bounds of a lat/lon zone.
 */
public class IlvLatLonRectangleGridZoneTest {

    static class Zone extends IlvLatLonRectangleGridZone {
        IlvProjection projection = new IlvMercatorProjection();

        Zone(double lonMin, double latMin, double lonMax, double latMax) {
            setLonMin(Math.toRadians(lonMin));
            setLatMin(Math.toRadians(latMin));
            setLonMax(Math.toRadians(lonMax));
            setLatMax(Math.toRadians(latMax));
            // A radius of 1 makes the projected values come out in radians, as the expected values
            // below assume.
            projection.setEllipsoid(new IlvEllipsoid(1, 0, null, "unit sphere"));
        }

        public IlvProjection getProjection() {
            return projection;
        }

        public String getSubgridIdentification(double longitude, double latitude) {
            return null;
        }

        public void write(IlvOutputStream stream) {
        }
    }

    @Test
    public void zoneBoundsEncloseItsProjectedEdges() {
        // Mercator on the unit sphere (Snyder eq. 7-1, 7-2); the zone touches the origin
        Rectangle2D.Double r = new Zone(-10, 0, 10, 60).computeXYBounds();
        assertEquals(Math.toRadians(-10), r.getMinX(), 1e-12);
        assertEquals(Math.toRadians(10), r.getMaxX(), 1e-12);
        assertEquals(0, r.getMinY(), 1e-12);
        // For 60N, y = ln tan(45 + 30) = ln tan 75 degrees, about 1.317.
        assertEquals(Math.log(Math.tan(Math.toRadians(75))), r.getMaxY(), 1e-12);
        // the pole cannot be projected and is left out
        r = new Zone(0, 80, 10, 90).computeXYBounds();
        // With the pole left out, the expected top is that of 85N, where 45 + 85/2 = 87.5, and the
        // bottom is 80N, where 45 + 40 = 85.
        assertEquals(Math.log(Math.tan(Math.toRadians(85))), r.getMinY(), 1e-12);
        assertEquals(Math.log(Math.tan(Math.toRadians(87.5))), r.getMaxY(), 1e-12);
    }
}
