package ilog.views.maps.projection;

import static org.junit.Assert.assertEquals;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.maps.IlvCoordinate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * Forward and inverse projection with the Lambert, transverse Mercator,
 * stereographic, oblique Mercator and pseudocylindrical projections, against
 * the worked examples of Snyder, "Map Projections - A Working Manual" (USGS PP
 * 1395, 1987), the EPSG Guidance Note 7-2 and Robinson's table.
 */
public class IlvSnyderProjectionsTest {

    private static final IlvEllipsoid CLARKE_1866 =
        new IlvEllipsoid(6378206.4, 1 - Math.pow(6356583.8 / 6378206.4, 2), "clrk66", "Clarke 1866");

    private static double rad(double deg) {
        return Math.toRadians(deg);
    }

    private static IlvCoordinate forward(IlvProjection p, double lon, double lat) throws Exception {
        IlvCoordinate c = new IlvCoordinate(rad(lon), rad(lat));
        p.forward(c);
        return c;
    }

    /** Projects (lon, lat) in degrees, checks x, y, then checks the inverse. */
    private static void check(IlvProjection p, double lon, double lat, double x, double y,
                              double tol) throws Exception {
        IlvCoordinate c = forward(p, lon, lat);
        assertEquals(p + " x", x, c.x, tol);
        assertEquals(p + " y", y, c.y, tol);
        p.inverse(c);
        assertEquals(p + " lon", lon, Math.toDegrees(c.x), 1e-7);
        assertEquals(p + " lat", lat, Math.toDegrees(c.y), 1e-7);
    }

    private static <P extends IlvProjection> P on(P p, double radius) {
        p.setEllipsoid(new IlvEllipsoid(radius, 0, null, "sphere"));
        return p;
    }

    @Test
    public void lambertProjections() throws Exception {
        // Snyder p. 296: LCC, Clarke 1866, parallels 33N 45N, origin 23N 96W
        IlvLambertConformalConicProjection lcc = new IlvLambertConformalConicProjection();
        lcc.setEllipsoid(CLARKE_1866);
        lcc.setSecantLatitudes(new IlvCoordinate(rad(33), rad(45)));
        lcc.setLLCenter(rad(-96), rad(23));
        check(lcc, -75, 35, 1894410.9, 1564649.5, 0.1);
        // EPSG GN 7-2, Lambert Conic Conformal (2SP Belgium), Belge Lambert 72
        check(IlvLambertConformalConicProjection.BELGIUM(), 5 + 48 / 60.0 + 26.533 / 3600,
              50 + 40 / 60.0 + 46.461 / 3600, 251763.20, 153034.13, 0.1);
        // Snyder p. 334-335: LAEA, sphere R = 3 and Clarke 1866, center 40N 100W
        IlvLambertAzimuthalEqualAreaProjection laea = new IlvLambertAzimuthalEqualAreaProjection();
        laea.setLLCenter(rad(-100), rad(40));
        check(on(laea, 3), 100, -20, -4.2339303, 4.0257775, 1e-7);
        laea.setEllipsoid(CLARKE_1866);
        check(laea, -110, 30, -965932.1, -1056814.9, 0.1);
        // Lambert equal-area conic = Albers with the pole as second parallel (Snyder p. 98)
        IlvLambertEqualAreaConicProjection leac = new IlvLambertEqualAreaConicProjection();
        leac.setSecantLatitude1(rad(30));
        IlvAlbersEqualAreaProjection aea =
            new IlvAlbersEqualAreaProjection(rad(30), rad(90));
        IlvCoordinate c = forward(aea, 40, 50);
        check(leac, 40, 50, c.x, c.y, 1e-6);
    }

    @Test
    public void mercatorFamily() throws Exception {
        // Snyder p. 269: TM, Clarke 1866, k0 = 0.9996, 75W
        IlvTransverseMercatorProjection tm = new IlvTransverseMercatorProjection();
        tm.setEllipsoid(CLARKE_1866);
        tm.setScaleFactor(0.9996);
        tm.setCentralMeridian(rad(-75));
        check(tm, -73.5, 40.5, 127106.5, 4484124.4, 0.1);
        // UTM zone 17N, WGS 84: the CN Tower is at 630084 m E, 4833438 m N
        check(new IlvUniversalTransverseMercatorProjection(17, false),
              -(79 + 23 / 60.0 + 13.7 / 3600), 43 + 38 / 60.0 + 33.24 / 3600,
              630084.3, 4833438.5, 0.5);
        // Oblique Mercator on the sphere: azimuth 90 at the equator is the Mercator,
        // azimuth 0 is the transverse Mercator (Snyder p. 66, 69)
        IlvObliqueMercatorProjection om = on(new IlvObliqueMercatorProjection(), 1);
        om.setScaleFactor(0.9);
        IlvMercatorProjection merc = on(new IlvMercatorProjection(), 1);
        IlvCoordinate c = forward(merc, -75, 35);
        check(om, -75, 35, 0.9 * c.x, 0.9 * c.y, 1e-9);
        om.setProjectionCenter(new IlvCoordinate(rad(10), rad(40)), 0);
        om.setScaleFactor(1);
        IlvTransverseMercatorProjection stm = on(new IlvTransverseMercatorProjection(), 1);
        stm.setLLCenter(rad(10), rad(40));
        c = forward(stm, 25, 55);
        check(om, 25, 55, c.x, c.y, 1e-9);
        // on the ellipsoid the center maps to the origin and the inverse returns the point
        om.setEllipsoid(CLARKE_1866);
        om.setProjectionCenter(new IlvCoordinate(rad(115), rad(4)), rad(53.3));
        check(om, 115, 4, 0, 0, 1e-6);
        check(om, 116, 5.5, forward(om, 116, 5.5).x, forward(om, 116, 5.5).y, 1);
    }

    @Test
    public void azimuthalProjections() throws Exception {
        // Snyder p. 322: oblique stereographic, Clarke 1866, k0 = 0.9999, center 40N 100W
        IlvStereographicProjection stere = new IlvStereographicProjection();
        stere.setEllipsoid(CLARKE_1866);
        stere.setScaleFactor(0.9999);
        stere.setLLCenter(rad(-100), rad(40));
        check(stere, -90, 30, 971630.8, -1063049.3, 0.1);
        // EPSG GN 7-2, Polar Stereographic (variant A), WGS 84 / UPS North
        check(new IlvUniversalPolarStereographicProjection(), 44, 73, 3320416.75, 632668.43, 0.01);
        // Snyder p. 311: orthographic, R = 1, center 40N 100W
        IlvOrthographicProjection ortho = on(new IlvOrthographicProjection(), 1);
        ortho.setLLCenter(rad(-100), rad(40));
        check(ortho, -110, 30, -0.1503837, -0.1651911, 1e-7);
    }

    @Test
    public void polyconicAndPseudocylindricalProjections() throws Exception {
        // Snyder p. 296: polyconic, Clarke 1866, origin 30N 96W
        IlvPolyconicProjection poly = new IlvPolyconicProjection();
        poly.setEllipsoid(CLARKE_1866);
        poly.setLLCenter(rad(-96), rad(30));
        check(poly, -75, 40, 1776774.5, 1319657.8, 0.1);
        // Snyder p. 365: sinusoidal, Clarke 1866, 90W
        IlvSinusoidalProjection sinu = new IlvSinusoidalProjection();
        sinu.setEllipsoid(CLARKE_1866);
        sinu.setCentralMeridian(rad(-90));
        check(sinu, -75, -50, 1075471.5, -5540628.0, 0.1);
        // Robinson's table at 50 degrees: X = 0.8679, Y = 0.6176; x = 0.8487 X lambda,
        // y = 1.3523 Y (Snyder p. 251)
        check(on(new IlvRobinsonProjection(), 1), -75, 50, 0.8487 * 0.8679 * rad(-75),
              1.3523 * 0.6176, 1e-9);
        // Wagner IV: x = 0.86310 lambda cos t, y = 1.56548 sin t, t = 60 degrees at the pole
        check(on(new IlvWagner4Projection(), 1), 180, 0, 0.86310 * Math.PI, 0, 1e-4);
        IlvCoordinate c = forward(on(new IlvWagner4Projection(), 1), 0, 90);
        assertEquals(1.56548 * Math.sin(rad(60)), c.y, 1e-5);
    }

    @Test
    public void writeAndReadBack() throws Exception {
        IlvObliqueMercatorProjection om = new IlvObliqueMercatorProjection();
        om.setProjectionCenter(new IlvCoordinate(rad(8), rad(46)), rad(30));
        om.setScaleFactor(0.9995);
        IlvProjection[] all = {
            IlvLambertConformalConicProjection.BELGIUM(), new IlvLambertAzimuthalEqualAreaProjection(),
            new IlvLambertEqualAreaConicProjection(), om, new IlvOrthographicProjection(),
            new IlvPolyconicProjection(), new IlvRobinsonProjection(), new IlvSinusoidalProjection(),
            new IlvStereographicProjection(), new IlvTransverseMercatorProjection(),
            new IlvUniversalPolarStereographicProjection(true),
            new IlvUniversalTransverseMercatorProjection(33, true), new IlvWagner4Projection()};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IlvOutputStream out = new IlvOutputStream(bytes, false);
        for (int i = 0; i < all.length; i++)
            out.write("projection", all[i]);
        out.flush();
        IlvInputStream in = new IlvInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        for (int i = 0; i < all.length; i++) {
            IlvProjection p = (IlvProjection) in.readPersistentObject("projection");
            assertEquals(all[i], p);
            assertEquals(all[i], p.copy());
            IlvCoordinate c = forward(all[i], 10, 40);
            IlvCoordinate d = forward(p, 10, 40);
            assertEquals(p.toString(), c.x, d.x, 1e-6);
            assertEquals(p.toString(), c.y, d.y, 1e-6);
        }
    }
}
