/*
 * Checks that WKT parsing yields a transverse Mercator projected system and a Lambert azimuthal
 * equal-area projection. Both give known projected values for a sample point. The UTM system is
 * parsed whole from a PROJCS string and used through a coordinate transformation. The Lambert
 * projection is built by name from a properties map and called directly with radians.
 */
package ilog.views.maps.srs.wkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ilog.views.maps.IlvAngularUnit;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.projection.IlvEllipsoid;
import ilog.views.maps.projection.IlvHorizontalShiftDatum;
import ilog.views.maps.projection.IlvLambertAzimuthalEqualAreaProjection;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvTransverseMercatorProjection;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvMeridian;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;

import java.util.Properties;

import org.junit.Test;

/**
 * Projections and coordinate systems built from WKT with the transverse
 * Mercator and Lambert azimuthal equal-area projections.
 */
public class IlvWKTNewProjectionsTest {

    @Test
    public void utmAndLambertAzimuthalFromWKT() throws Exception {
        // The WKT describes UTM zone 17N, which has its central meridian at -81, a scale factor of
        // 0.9996 and a false easting of 500000 m.
        String wkt = "PROJCS[\"WGS 84 / UTM zone 17N\", GEOGCS[\"WGS 84\", DATUM[\"WGS_1984\","
            + " SPHEROID[\"WGS 84\", 6378137, 298.257223563]], PRIMEM[\"Greenwich\", 0],"
            + " UNIT[\"degree\", 0.0174532925199433]], PROJECTION[\"Transverse_Mercator\"],"
            + " PARAMETER[\"latitude_of_origin\", 0], PARAMETER[\"central_meridian\", -81],"
            + " PARAMETER[\"scale_factor\", 0.9996], PARAMETER[\"false_easting\", 500000],"
            + " PARAMETER[\"false_northing\", 0], UNIT[\"metre\", 1]]";
        // The system factory delegates to a projection factory and a datum factory, and the result
        // is cast to a projected system.
        IlvProjectedCoordinateSystem utm = (IlvProjectedCoordinateSystem)
            new IlvWKTCoordinateSystemFactory(new IlvWKTProjectionFactory(),
                                              new IlvWKTDatumFactory()).fromWKT(wkt);
        assertTrue(utm.getProjection() instanceof IlvTransverseMercatorProjection);
        // the CN Tower, 43D38'33.24"N 79D23'13.7"W, is at 630084 m E, 4833438 m N
        IlvCoordinate c = new IlvCoordinate(-(79 + 23 / 60.0 + 13.7 / 3600),
                                            43 + 38 / 60.0 + 33.24 / 3600);
        // The transformation starts from the projected system's own geographic system, so no datum
        // shift takes part, and it writes into c in place.
        IlvCoordinateTransformation.CreateTransformation(utm.getGeographicCoordinateSystem(), utm)
            .transform(c, c);
        assertEquals(630084.3, c.x, 0.5);
        assertEquals(4833438.5, c.y, 0.5);

        // Snyder p. 335: LAEA, Clarke 1866, center 40N 100W
        IlvEllipsoid clarke1866 = new IlvEllipsoid(6378206.4,
            1 - Math.pow(6356583.8 / 6378206.4, 2), "clrk66", "Clarke 1866");
        // The projection parameters are given as strings keyed by their WKT names, with angles in
        // degrees.
        Properties p = new Properties();
        p.setProperty("latitude_of_origin", "40");
        p.setProperty("central_meridian", "-100");
        // fromName picks the projection class from its WKT name and applies the parameters, the
        // geographic system and the linear unit.
        IlvProjection laea = new IlvWKTProjectionFactory().fromName(
            "Lambert_Azimuthal_Equal_Area",
            new IlvGeographicCoordinateSystem("NAD27", new IlvHorizontalShiftDatum(
                "NAD27", null, clarke1866, -8, 160, 176), IlvMeridian.GREENWICH,
                IlvAngularUnit.DEGREE, null),
            IlvLinearUnit.METER, p);
        assertTrue(laea instanceof IlvLambertAzimuthalEqualAreaProjection);
        c = new IlvCoordinate(Math.toRadians(-110), Math.toRadians(30));
        // forward takes the longitude and latitude in radians and writes the projected metres into
        // c.
        laea.forward(c);
        assertEquals(-965932.1, c.x, 0.1);
        assertEquals(-1056814.9, c.y, 0.1);
    }
}
