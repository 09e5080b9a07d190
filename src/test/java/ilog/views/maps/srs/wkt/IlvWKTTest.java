/*
 * Checks that the WKT factories turn projection names, datum names and whole WKT strings into
 * working projections, datums and coordinate systems, and that they write them back as WKT. The
 * helpers build the inputs the factories take: a degree-based geographic system on a given
 * ellipsoid, a Properties table of parameters, and a projected point from degrees. Each projection
 * case compares one projected point against reference values within a fixed tolerance. The
 * coordinate-system case parses a full PROJCS string and projects the same point as the first
 * Albers case, so both must give the same figures.
 */
package ilog.views.maps.srs.wkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ilog.views.maps.IlvAngularUnit;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.projection.IlvAlbersEqualAreaProjection;
import ilog.views.maps.projection.IlvEllipsoid;
import ilog.views.maps.projection.IlvEllipsoidCollection;
import ilog.views.maps.projection.IlvHorizontalShiftDatum;
import ilog.views.maps.projection.IlvLambertConformalConicProjection;
import ilog.views.maps.projection.IlvObliqueMercatorProjection;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvProjectionException;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvMeridian;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;

import java.util.Properties;

import org.junit.Test;

/**
 * Reading and writing WKT projections, datums and coordinate systems.
 */
public class IlvWKTTest {

    /**
     * Looked up by its key in the kernel collection and shared by most cases, so each projection's
     * reference figures depend on this one ellipsoid.
     */
    static final IlvEllipsoid CLARKE_1866 =
        IlvEllipsoidCollection.GetKernelCollection().getEllipsoid("clrk66");

    /**
     * Empty names and three zero shifts make the datum change nothing, so the projection sees only
     * the bare ellipsoid on Greenwich in degrees.
     */
    static IlvGeographicCoordinateSystem degrees(IlvEllipsoid e) {
        return new IlvGeographicCoordinateSystem("gcs", new IlvHorizontalShiftDatum(
            "", "", e, 0, 0, 0), IlvMeridian.GREENWICH, IlvAngularUnit.DEGREE, null);
    }

    /**
     * Arguments are read in key, value pairs and stored as strings, as the factories receive them;
     * an odd count throws ArrayIndexOutOfBoundsException when the last key looks for its value.
     */
    static Properties params(String... keyValues) {
        Properties p = new Properties();
        for (int i = 0; i < keyValues.length; i += 2)
            p.setProperty(keyValues[i], keyValues[i + 1]);
        return p;
    }

    /**
     * forward is given radians and overwrites the coordinate it is passed, so the same object
     * comes back holding the projected x and y in the projection's linear unit.
     */
    static IlvCoordinate project(IlvProjection p, double lon, double lat) throws Exception {
        IlvCoordinate c = new IlvCoordinate(Math.toRadians(lon), Math.toRadians(lat));
        p.forward(c);
        return c;
    }

    @Test
    public void projectionsFromAndToWKT() throws Exception {
        IlvWKTProjectionFactory factory = new IlvWKTProjectionFactory();
        // Snyder p. 292 (Albers, Clarke 1866)
        IlvProjection aea = factory.fromName("Albers Conical Equal Area", degrees(CLARKE_1866),
            IlvLinearUnit.METER, params("standard_parallel_1", "29.5", "standard_parallel_2", "45.5",
                                        "latitude_of_origin", "23", "central_meridian", "-96"));
        // Longitude -75, latitude 35 must land within 0.1 m of the reference easting and northing.
        IlvCoordinate c = project(aea, -75, 35);
        assertEquals(1885472.7, c.x, 0.1);
        assertEquals(1535925.0, c.y, 0.1);
        // Parameters given as strings come back as doubles, so "-96" is written as -96.0, each one
        // inside its own PARAMETER clause after the PROJECTION clause.
        String wkt = factory.toWKT(aea, true);
        assertTrue(wkt, wkt.startsWith("PROJECTION[\"Albers Conical Equal Area\"]"));
        assertTrue(wkt, wkt.contains("PARAMETER[\"standard_parallel_2\", 45.5]"));
        assertTrue(wkt, wkt.contains("PARAMETER[\"central_meridian\", -96.0]"));
        // EPSG Guidance Note 7-2, LCC 2SP: NAD27 / Texas South Central, US survey feet
        IlvLinearUnit usft = new IlvLinearUnit(0.3048006096012192, "ftUS", "US survey foot");
        // The unit is the US survey foot, so the false easting and the projected figures below are
        // in that unit; the parallels are decimal degrees carried to fifteen places.
        IlvProjection lcc = factory.fromName("Lambert Conformal Conic 2SP", degrees(CLARKE_1866), usft,
            params("standard_parallel_1", "28.383333333333333", "standard_parallel_2",
                   "30.283333333333333", "latitude_of_origin", "27.833333333333333",
                   "central_meridian", "-99", "false_easting", "2000000"));
        // A tolerance of 0.01 in feet, stricter than the Albers check above.
        c = project(lcc, -96, 28.5);
        assertEquals(2963503.91, c.x, 0.01);
        assertEquals(254759.80, c.y, 0.01);
    }

    @Test
    public void lambertOneStandardParallelKeepsItsOriginAndScale() throws Exception {
        // EPSG Guidance Note 7-2, LCC 1SP: JAD69 / Jamaica National Grid
        IlvProjection lcc = new IlvWKTProjectionFactory().fromName("Lambert Conformal Conic 1SP",
            degrees(CLARKE_1866), IlvLinearUnit.METER,
            params("latitude_of_origin", "18", "central_meridian", "-77", "scale_factor", "1",
                   "false_easting", "250000", "false_northing", "150000"));
        // The point is written in degrees, minutes and seconds: -(76 + 56/60 + 37.26/3600) is
        // about -76.94368 and 17 + 55/60 + 55.80/3600 is about 17.93217, both turned into decimal
        // degrees before projecting.
        IlvCoordinate c = project(lcc, -(76 + 56 / 60.0 + 37.26 / 3600), 17 + 55 / 60.0 + 55.80 / 3600);
        assertEquals(255966.58, c.x, 0.01);
        assertEquals(142493.51, c.y, 0.01);
        // NTF (Paris) / Lambert zone II with its scale factor: Paris where the 2SP form puts it
        lcc = new IlvWKTProjectionFactory().fromName("Lambert Conformal Conic 1SP",
            degrees(IlvEllipsoidCollection.GetKernelCollection().getEllipsoid("clrk80ign")),
            IlvLinearUnit.METER, params("latitude_of_origin", "46.8", "central_meridian", "2.33722917",
                "scale_factor", "0.99987742", "false_easting", "600000", "false_northing", "2200000"));
        // The point is about 0.01497 degrees east of the central meridian, which is why x ends
        // only about 1099 m past the 600000 false easting.
        c = project(lcc, 2.3522, 48.8566);
        assertEquals(601099.218, c.x, 0.01);
        assertEquals(2428688.180, c.y, 0.01);
    }

    @Test
    public void southernStandardParallelsAreSetTogether() throws Exception {
        // Both parallels lie south of the equator and are given from the more southern one up.
        IlvLambertConformalConicProjection lcc = (IlvLambertConformalConicProjection)
            new IlvWKTProjectionFactory().fromName("Lambert Conformal Conic 2SP",
                degrees(CLARKE_1866), IlvLinearUnit.METER,
                params("standard_parallel_1", "-45", "standard_parallel_2", "-30"));
        // getSecantLatitudes holds the first parallel in x and the second in y, in radians, so
        // this passes only if both come back in the order given.
        assertEquals(new IlvCoordinate(Math.toRadians(-45), Math.toRadians(-30)),
                     lcc.getSecantLatitudes());
    }

    @Test
    public void obliqueMercatorDefaultAzimuthIs45Degrees() throws Exception {
        IlvObliqueMercatorProjection omerc = (IlvObliqueMercatorProjection)
            new IlvWKTProjectionFactory().fromName("Hotine Oblique Mercator",
                degrees(CLARKE_1866), IlvLinearUnit.METER,
                params("latitude_of_center", "45", "longitude_of_center", "10"));
        // No azimuth parameter is passed, so the factory's default must be π/4 radians, exact to
        // 1e-15.
        assertEquals(Math.PI / 4, omerc.getAzimuth(), 1e-15);
    }

    @Test
    public void datumsByNameAndToWKT() {
        IlvWKTDatumFactory factory = new IlvWKTDatumFactory();
        IlvEllipsoid intl = IlvEllipsoidCollection.GetKernelCollection().getEllipsoid("intl");
        // The datum is found from its spelled-out name, and the ellipsoid comes from the caller
        // rather than from the name.
        IlvHorizontalShiftDatum ed50 =
            (IlvHorizontalShiftDatum) factory.fromName("European Datum 1950", intl);
        assertEquals(-87, ed50.getDX(), 0);
        // The written name uses underscores, numbers are doubles after ", ", and TOWGS84 has seven
        // values: the three shifts, then four zeros written as integers.
        assertEquals("DATUM[\"European_Datum_1950\", SPHEROID[\"International 1924\", 6378388.0,"
                     + " 297.0], TOWGS84[-87.0, -98.0, -121.0, 0, 0, 0, 0]]", factory.toWKT(ed50));
        // An ellipsoid alone is written as SPHEROID with its semi-major axis and inverse
        // flattening.
        assertEquals("SPHEROID[\"WGS 84\", 6378137.0, 298.257223563]",
                     factory.toWKT(IlvEllipsoid.WGS84));
        // An unknown name gives null, not an exception.
        assertEquals(null, factory.fromName("No such datum", intl));
    }

    /** As Oracle's MDSYS.CS_SRS writes it (shift numbers inside DATUM). */
    static final String ORACLE_ALBERS = "PROJCS [\"NAD27 / Albers\", GEOGCS [\"NAD 27\","
        + " DATUM [\"North American 1927\", SPHEROID [\"Clarke 1866\", 6378206.4,"
        + " 294.978698213898], -8.0, 160.0, 176.0, 0.0, 0.0, 0.0, 0.0],"
        + " PRIMEM [\"Greenwich\", 0.000000], UNIT [\"Decimal Degree\", 0.01745329251994330]],"
        + " PROJECTION [\"Albers_Conical_Equal_Area\"], PARAMETER [\"Standard_Parallel_1\", 29.5],"
        + " PARAMETER [\"Standard_Parallel_2\", 45.5], PARAMETER [\"Central_Meridian\", -96.0],"
        + " PARAMETER [\"Latitude_Of_Origin\", 23.0], PARAMETER [\"False_Easting\", 0.0],"
        + " PARAMETER [\"False_Northing\", 0.0], UNIT [\"Meter\", 1.0]]";

    @Test
    public void wholeCoordinateSystemsFromWKT() throws Exception {
        IlvWKTCoordinateSystemFactory factory = new IlvWKTCoordinateSystemFactory(
            new IlvWKTProjectionFactory(), new IlvWKTDatumFactory());
        // The string puts spaces before brackets, uses capitalised parameter names, and writes the
        // seven shift numbers directly inside DATUM rather than in TOWGS84; parsing must still
        // give an Albers projection and a dY of 160.
        IlvProjectedCoordinateSystem pcs = (IlvProjectedCoordinateSystem) factory.fromWKT(ORACLE_ALBERS);
        assertTrue(pcs.getProjection() instanceof IlvAlbersEqualAreaProjection);
        IlvHorizontalShiftDatum nad27 =
            (IlvHorizontalShiftDatum) pcs.getGeographicCoordinateSystem().getDatum();
        assertEquals(160, nad27.getDY(), 0);
        // Unlike the project helper, the transformation takes degrees as they are, and it starts
        // from the system's own geographic system; the expected figures are those of the first
        // Albers check.
        IlvCoordinate c = IlvCoordinateTransformation.CreateTransformation(
            pcs.getGeographicCoordinateSystem(), pcs).transform(new IlvCoordinate(-75, 35), null);
        assertEquals(1885472.7, c.x, 0.1);
        assertEquals(1535925.0, c.y, 0.1);

        // This GEOGCS has no shift numbers, so the dZ of -121 checked below can only come from the
        // datum's name, as in datumsByNameAndToWKT; the latitude axis is listed first.
        IlvCoordinateSystem ed50 = factory.fromWKT("GEOGCS[\"ED50\", DATUM[\"European_Datum_1950\","
            + " SPHEROID[\"International 1924\", 6378388, 297]], PRIMEM[\"Greenwich\", 0],"
            + " UNIT[\"degree\", 0.0174532925199433], AXIS[\"Lat\", NORTH], AXIS[\"Lon\", EAST]]");
        assertEquals(IlvAngularUnit.DEGREE, ed50.getUnit(0));
        assertEquals(-121, ((IlvHorizontalShiftDatum)
            ((IlvGeographicCoordinateSystem) ed50).getDatum()).getDZ(), 0);
        // The DATUM and GEOGCS brackets are never closed, so parsing must throw
        // IlvProjectionException and reach no further.
        try {
            factory.fromWKT("GEOGCS[\"broken\", DATUM[\"x\"]");
            fail("unterminated WKT");
        } catch (IlvProjectionException expected) {
        }
    }
}
