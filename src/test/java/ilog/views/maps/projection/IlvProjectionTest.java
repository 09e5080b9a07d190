package ilog.views.maps.projection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ilog.views.maps.IlvCoordinate;

import org.junit.Test;

/**
 * Projecting lon/lat to x/y and back, against the worked examples and
 * equations of Snyder, "Map Projections - A Working Manual" (USGS PP 1395, 1987).
 */
public class IlvProjectionTest {

    static final IlvEllipsoid UNIT_SPHERE = new IlvEllipsoid(1, 0, null, "unit sphere");
    static final IlvEllipsoid CLARKE_1866 =
        IlvEllipsoidCollection.GetKernelCollection().getEllipsoid("clrk66");

    static double rad(double deg) {
        return Math.toRadians(deg);
    }

    /** Projects (lon, lat) in degrees, checks x, y, then checks the inverse. */
    static void check(IlvProjection p, double lon, double lat, double x, double y, double tol)
        throws Exception {
        IlvCoordinate c = new IlvCoordinate(rad(lon), rad(lat));
        p.forward(c);
        assertEquals(p + " x", x, c.x, tol);
        assertEquals(p + " y", y, c.y, tol);
        p.inverse(c);
        assertEquals(p + " lon", lon, Math.toDegrees(c.x), 1e-7);
        assertEquals(p + " lat", lat, Math.toDegrees(c.y), 1e-7);
    }

    static IlvProjection on(IlvProjection p, IlvEllipsoid e) {
        p.setEllipsoid(e);
        return p;
    }

    @Test
    public void cylindricalAndPseudocylindricalProjections() throws Exception {
        // Snyder p. 266: Mercator, R = 1, lambda0 = 180W
        IlvProjection merc = on(new IlvMercatorProjection(), UNIT_SPHERE);
        merc.setCentralMeridian(rad(-180));
        check(merc, -75, 35, 1.8325957, 0.6528366, 1e-7);
        // Snyder p. 267: Mercator, Clarke 1866
        merc.setEllipsoid(CLARKE_1866);
        check(merc, -75, 35, 11688673.7, 4139145.6, 0.1);
        // Snyder eq. 11-1, 11-2 (Miller), 10-1, 10-2 (CEA), 12-1, 12-2 (Equirectangular),
        // 31-1..31-4 (Mollweide), Eckert IV and VI equations (p. 253-256)
        check(on(new IlvMillerCylindricalProjection(), UNIT_SPHERE), 15, 50,
              0.2617994, 0.9536371, 1e-7);
        check(on(new IlvCylindricalEqualAreaProjection(rad(30)), UNIT_SPHERE), 20, 45,
              rad(20) * Math.cos(rad(30)), Math.sin(rad(45)) / Math.cos(rad(30)), 1e-12);
        IlvEquidistantCylindricalProjection eqc = new IlvEquidistantCylindricalProjection();
        eqc.setLatitudeOfTrueScale(rad(30));
        check(on(eqc, UNIT_SPHERE), 20, 45, rad(20) * Math.cos(rad(30)), rad(45), 1e-12);
        check(on(new IlvMollweideProjection(), UNIT_SPHERE), 30, 45, 0.3799083, 0.8372735, 1e-7);
        check(on(new IlvEckert4Projection(), UNIT_SPHERE), 30, 45, 0.3878222, 0.8710554, 1e-7);
        check(on(new IlvEckert6Projection(), UNIT_SPHERE), 30, 45, 0.3586325, 0.8685427, 1e-7);
        // Geographic: identity in degrees
        check(new IlvGeographicProjection(), 10, 20, 10, 20, 1e-9);
    }

    @Test
    public void conicAndAzimuthalProjections() throws Exception {
        // Snyder p. 292: Albers, Clarke 1866, lat 29.5 and 45.5, origin 23N 96W
        IlvAlbersEqualAreaProjection aea = new IlvAlbersEqualAreaProjection();
        aea.setEllipsoid(CLARKE_1866);
        aea.setSecantLatitudes(new IlvCoordinate(rad(29.5), rad(45.5)));
        aea.setLLCenter(rad(-96), rad(23));
        check(aea, -75, 35, 1885472.7, 1535925.0, 0.1);
        // Snyder p. 336: azimuthal equidistant, International ellipsoid, north polar, 100W
        IlvAzimuthalEquidistantProjection aeqd = new IlvAzimuthalEquidistantProjection();
        aeqd.setEllipsoid(IlvEllipsoidCollection.GetKernelCollection().getEllipsoid("intl"));
        aeqd.setLLCenter(rad(-100), rad(90));
        check(aeqd, 5, 80, 1078828.3, 289071.2, 0.1);
        // Snyder p. 337: Guam, Clarke 1866, FE = FN = 50000 m
        aeqd.setEllipsoid(CLARKE_1866);
        aeqd.setGuam(true);
        aeqd.setLLCenter(rad(144 + 44 / 60.0 + 55.50254 / 3600), rad(13 + 28 / 60.0 + 20.87887 / 3600));
        aeqd.setXYOffset(new IlvCoordinate(50000, 50000));
        IlvCoordinate c = new IlvCoordinate(rad(144 + 38 / 60.0 + 7.19265 / 3600),
                                            rad(13 + 20 / 60.0 + 20.53846 / 3600));
        aeqd.forward(c);
        assertEquals(37712.48, c.x, 0.01);
        assertEquals(35242.00, c.y, 0.01);
        // Snyder eq. 22-4, 22-5: oblique gnomonic centred on 40N
        IlvGnomonicProjection gnom = new IlvGnomonicProjection();
        gnom.setEllipsoid(UNIT_SPHERE);
        gnom.setCentralParallel(rad(40));
        check(gnom, 20, 50, 0.2301785, 0.2078978, 1e-7);
        // Outside the visible hemisphere
        try {
            gnom.forward(new IlvCoordinate(rad(0), rad(-60)));
            fail("gnomonic beyond 90 degrees from its centre");
        } catch (IlvToleranceConditionException expected) {
        }
    }

    @Test
    public void ellipsoidalCassiniUsesSnydersSeries() throws Exception {
        // Snyder p. 95: Clarke 1866, origin 40N 75W; the A^4 term of y is (5 - T + 6C)
        IlvCassiniProjection cass = new IlvCassiniProjection();
        cass.setEllipsoid(CLARKE_1866);
        cass.setLLCenter(rad(-75), rad(40));
        IlvCoordinate c = new IlvCoordinate(rad(-73), rad(43));
        cass.forward(c);
        assertEquals(163071.1, c.x, 0.1);
        assertEquals(335127.6, c.y, 0.1);
        cass.inverse(c);
        assertEquals(-73, Math.toDegrees(c.x), 1e-6);
        assertEquals(43, Math.toDegrees(c.y), 1e-6);
        // WGS 84, 5E 38N from 0/0: the A^5 term of x is -(8 - T + 8C) T A^5/120 (geodesic 438950.657)
        cass.setEllipsoid(IlvEllipsoid.WGS84);
        cass.setLLCenter(0, 0);
        c = new IlvCoordinate(rad(5), rad(38));
        cass.forward(c);
        assertEquals(438950.657, c.x, 0.005);
    }

    @Test
    public void polarGnomonicInverseReturnsTheProjectedHemisphere() throws Exception {
        // Snyder eq. 22-6: polar gnomonic rho = R cot(phi); phi = 45 gives rho = R
        for (int pole = -1; pole <= 1; pole += 2) {
            IlvGnomonicProjection gnom = new IlvGnomonicProjection();
            gnom.setEllipsoid(UNIT_SPHERE);
            gnom.setCentralParallel(pole * Math.PI / 2);
            check(gnom, 30, pole * 45, Math.sin(rad(30)), -pole * Math.cos(rad(30)), 1e-12);
        }
    }

    @Test
    public void pointsBeyondThePolesAreRejected() throws Exception {
        try {
            new IlvMillerCylindricalProjection().forward(new IlvCoordinate(0, 2));
            fail("latitude above 90 degrees");
        } catch (IlvToleranceConditionException expected) {
        }
        try {
            new IlvMercatorProjection().forward(new IlvCoordinate(0, Math.PI / 2));
            fail("Mercator at the pole");
        } catch (IlvToleranceConditionException expected) {
        }
        // longitudes come back wrapped to [-180, 180]
        IlvProjection p = new IlvEquidistantCylindricalProjection();
        p.setCentralMeridian(rad(170));
        IlvCoordinate c = new IlvCoordinate(rad(-170), 0);
        p.forward(c);
        assertTrue(c.x > 0);
        p.inverse(c);
        assertEquals(-170, Math.toDegrees(c.x), 1e-9);
    }
}
