/*
 * Tests IlvGeodeticComputation on a published GRS80 case. The inverse problem turns two points
 * into a distance and both azimuths. The forward problem then turns point 1, the distance and the
 * forward azimuth back into point 2. The setters fill state that computeGeodeticInverse and
 * computeGeodeticForward read, so each set of inputs is given before its compute call.
 */
package ilog.views.maps;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Geoscience Australia's example of Vincenty's formulae on GRS80: Flinders Peak to
 * Buninyong, 54972.271 m, azimuths 306°52'05.37" and 127°10'25.07".
 */
public class IlvGeodeticComputationTest {

    private static double dms(double d, double m, double s) {
        // The sign of the degrees applies to the whole value, so (-37, 57, 3.72) is -(37 + 57/60 +
        // 3.72/3600) degrees, not -37 plus the minutes.
        return Math.signum(d) * Math.toRadians(Math.abs(d) + m / 60 + s / 3600);
    }

    /** An angle brought into [0, 2PI). */
    private static double positive(double a) {
        // Adds a single turn, so -PI/2 becomes 3PI/2; this is enough for azimuths that come back
        // in (-2PI, 0).
        return a < 0 ? a + 2 * Math.PI : a;
    }

    @Test
    public void inverseAndForwardMatchFlindersPeakToBuninyong() {
        IlvGeodeticComputation g = new IlvGeodeticComputation();
        g.setEllipsoid(6378137, 298.257222101);
        g.setPoint1(dms(144, 25, 29.52440), dms(-37, 57, 3.72030));
        g.setPoint2(dms(143, 55, 35.38390), dms(-37, 39, 10.15610));
        g.computeGeodeticInverse();
        assertEquals(54972.271, g.getDistance(), 0.001);
        assertEquals(dms(306, 52, 5.37), positive(g.getForwardAzimuth()), 1e-7);
        assertEquals(dms(127, 10, 25.07), positive(g.getBackwardAzimuth()), 1e-7);

        // Point 2 is zeroed so that the checks below can only pass on the values the forward
        // computation writes.
        g.setPoint2(0, 0);
        g.setDistance(54972.271);
        g.setForwardAzimuth(dms(306, 52, 5.37));
        g.computeGeodeticForward();
        assertEquals(dms(143, 55, 35.38390), g.getLongitude2(), 1e-9);
        assertEquals(dms(-37, 39, 10.15610), g.getLatitude2(), 1e-9);
    }
}
