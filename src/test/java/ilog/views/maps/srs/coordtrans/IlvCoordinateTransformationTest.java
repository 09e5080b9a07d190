/*
 * Checks transformations between projected, geographic and geocentric systems against published
 * worked examples. A point goes forward and back through Mercator, WGS 84 goes to geocentric and
 * to ED50 by a three-parameter shift, and a shift defined from the Paris meridian is checked
 * against the same shift from Greenwich. The tests also cover identity and null cases, the inverse
 * of a reverse transformation, a reused destination coordinate, and a point on the polar axis.
 * Helpers turn degree-minute-second values into degrees and build degree-based geographic systems
 * over a given datum and prime meridian.
 */
package ilog.views.maps.srs.coordtrans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ilog.views.maps.IlvAngularUnit;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.projection.IlvEllipsoidCollection;
import ilog.views.maps.projection.IlvHorizontalShiftDatum;
import ilog.views.maps.projection.IlvMercatorProjection;
import ilog.views.maps.srs.coordsys.IlvGeocentricCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvMeridian;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;

import org.junit.Test;

/**
 * Transforming points between coordinate systems.
 */
public class IlvCoordinateTransformationTest {

    /**
     * Converts degrees, minutes and seconds into decimal degrees. For example, dms(2, 7, 46.38) =
     * 2 + 0.116667 + 0.012883 = 2.12955.
     */
    static double dms(double d, double m, double s) {
        return d + m / 60 + s / 3600;
    }

    /**
     * One second of arc expressed in degrees, used below to state tolerances in arc seconds.
     */
    static final double ARCSEC = 1 / 3600.0;

    /** ED50 with the translation to WGS 84 of EPSG Guidance Note 7-2, 2.4.4.2. */
    static final IlvHorizontalShiftDatum ED50 = new IlvHorizontalShiftDatum(
        "ED50", null, IlvEllipsoidCollection.GetKernelCollection().getEllipsoid("intl"),
        -84.87, -96.49, -116.95);

    /**
     * Builds a geographic system in degrees over the given datum and prime meridian.
     */
    static IlvGeographicCoordinateSystem gcs(String name, IlvHorizontalShiftDatum datum,
                                             IlvMeridian pm) {
        return new IlvGeographicCoordinateSystem(name, datum, pm, IlvAngularUnit.DEGREE, null);
    }

    @Test
    public void pointsMoveBetweenProjectedGeographicAndGeocentricSystems() throws Exception {
        // Snyder p. 267: Mercator on Clarke 1866, central meridian 180W
        IlvGeographicCoordinateSystem nad27 = gcs("Clarke 1866", new IlvHorizontalShiftDatum(
            "", "", IlvEllipsoidCollection.GetKernelCollection().getEllipsoid("clrk66"), 0, 0, 0),
                                                  IlvMeridian.GREENWICH);
        IlvMercatorProjection merc = new IlvMercatorProjection();
        // The projection takes radians, so -pi puts the central meridian at 180 degrees west.
        merc.setCentralMeridian(-Math.PI);
        IlvProjectedCoordinateSystem pcs =
            new IlvProjectedCoordinateSystem("Mercator", nad27, merc, IlvLinearUnit.METER, "X", "Y");
        IlvCoordinateTransformation t = IlvCoordinateTransformation.CreateTransformation(nad27, pcs);
        IlvCoordinate c = new IlvCoordinate(-75, 35);
        // The point is transformed in place, and the inverse below starts from the projected
        // values.
        t.transform(c, c);
        assertEquals(11688673.7, c.x, 0.1);
        assertEquals(4139145.6, c.y, 0.1);
        t.getInverse().transform(c, c);
        // The forward and inverse steps together must return the start point to within 1e-9
        // degree.
        assertEquals(-75, c.x, 1e-9);
        assertEquals(35, c.y, 1e-9);

        // EPSG Guidance Note 7-2, 2.2.1: WGS 84 geographic to geocentric
        IlvCoordinate p = new IlvCoordinate(dms(2, 7, 46.38), dms(53, 48, 33.82), 73);
        // A null destination makes transform return a new coordinate, so p stays unchanged for the
        // ED50 case below.
        IlvCoordinate xyz = IlvCoordinateTransformation.CreateTransformation(
            IlvGeographicCoordinateSystem.WGS84, IlvGeocentricCoordinateSystem.KERNEL)
            .transform(p, null);
        assertEquals(3771793.968, xyz.x, 0.001);
        assertEquals(140253.342, xyz.y, 0.001);
        assertEquals(5124304.349, xyz.z, 0.001);

        // EPSG Guidance Note 7-2, 2.4.4.2: WGS 84 to ED50 by Molodensky
        IlvCoordinate ed = IlvCoordinateTransformation.CreateTransformation(
            IlvGeographicCoordinateSystem.WGS84, gcs("ED50", ED50, IlvMeridian.GREENWICH))
            .transform(p, null);
        // The tolerance is a hundredth of an arc second, taken from ARCSEC.
        assertEquals(dms(2, 7, 51.477), ed.x, 0.01 * ARCSEC);
        assertEquals(dms(53, 48, 36.565), ed.y, 0.01 * ARCSEC);

        // A transformation between a system and a copy of it must be the identity and return an
        // equal point.
        IlvCoordinateTransformation same = IlvCoordinateTransformation.CreateTransformation(
            pcs, new IlvProjectedCoordinateSystem(pcs));
        assertTrue(same.isIdentity());
        assertEquals(c, same.transform(c, null));
        // A null source system gives no transformation at all.
        assertNull(IlvCoordinateTransformation.CreateTransformation(null, pcs));
    }

    @Test
    public void datumShiftUsesGreenwichLongitudes() throws Exception {
        // The same ED50 point given from Greenwich and from Paris reaches the same WGS 84 point.
        double paris = Math.toDegrees(
            IlvMeridian.PARIS.getUnit().toKernel(IlvMeridian.PARIS.getLongitude()));
        IlvGeographicCoordinateSystem greenwich = gcs("ED50", ED50, IlvMeridian.GREENWICH);
        IlvGeographicCoordinateSystem fromParis = gcs("ED50 Paris", ED50, IlvMeridian.PARIS);
        IlvCoordinate g = IlvCoordinateTransformation.CreateTransformation(
            greenwich, IlvGeographicCoordinateSystem.WGS84).transform(new IlvCoordinate(8, 50), null);
        IlvCoordinateTransformation t = IlvCoordinateTransformation.CreateTransformation(
            fromParis, IlvGeographicCoordinateSystem.WGS84);
        // Longitude 8 - paris from the Paris meridian is the same place as 8 degrees from
        // Greenwich, so both points must reach the same WGS 84 result.
        IlvCoordinate p = t.transform(new IlvCoordinate(8 - paris, 50), null);
        assertEquals(g.x, p.x, 1e-9);
        assertEquals(g.y, p.y, 1e-9);
        t.getInverse().transform(p, p);
        // the inverse shift is evaluated at the WGS 84 point: a millimetre off
        assertEquals(8 - paris, p.x, 1e-7);
        assertEquals(50, p.y, 1e-7);
    }

    @Test
    public void inverseOfTheReverseTransformationIsEqual() {
        // The forward transform of geocentric to geographic must equal the transform of the
        // inverse of geographic to geocentric.
        IlvCoordinateTransformation toGeographic = IlvCoordinateTransformation.CreateTransformation(
            IlvGeocentricCoordinateSystem.KERNEL, IlvGeographicCoordinateSystem.KERNEL);
        IlvCoordinateTransformation toGeocentric = IlvCoordinateTransformation.CreateTransformation(
            IlvGeographicCoordinateSystem.KERNEL, IlvGeocentricCoordinateSystem.KERNEL);
        assertEquals(toGeographic.getTransform(), toGeocentric.getInverse().getTransform());
    }

    @Test
    public void aPointWithoutHeightReachesTheSameGeocentricPointWhateverTheDestinationHeld()
        throws Exception {
        // The geocentric transform is used directly here, not through a transformation object.
        IlvGeocentricTransform t = new IlvGeocentricTransform.EllipsoidalGeocentric(
            gcs("WGS 84", IlvHorizontalShiftDatum.WGS84, IlvMeridian.GREENWICH),
            IlvGeocentricCoordinateSystem.KERNEL);
        // The point is built from two values only, so it has no height of its own.
        IlvCoordinate p = new IlvCoordinate(2, 53);
        IlvCoordinate fresh = t.transform(p, null);
        // a destination that holds an earlier geocentric result
        IlvCoordinate reused = t.transform(p, null);
        // The destination still holds the z of a geocentric result, and the equality with fresh
        // shows that this z is not taken as the point's height.
        t.transform(p, reused);
        assertEquals(fresh.x, reused.x, 1e-6);
        assertEquals(fresh.y, reused.y, 1e-6);
        assertEquals(fresh.z, reused.z, 1e-6);
    }

    @Test
    public void aPointOnThePolarAxisGoesBackToThePoleWithItsHeight() throws Exception {
        // WGS 84 polar radius plus 100 m
        IlvCoordinate pole = IlvCoordinateTransformation.CreateTransformation(
            IlvGeocentricCoordinateSystem.KERNEL, IlvGeographicCoordinateSystem.KERNEL)
            .transform(new IlvCoordinate(0, 0, 6356752.314245 + 100), null);
        // The kernel geographic system works in radians, so the pole is at a latitude of pi / 2.
        assertEquals(Math.PI / 2, pole.y, 1e-12);
        // The height above the polar radius must come back as 100 m, to within a millimetre.
        assertEquals(100, pole.z, 1e-3);
    }
}
