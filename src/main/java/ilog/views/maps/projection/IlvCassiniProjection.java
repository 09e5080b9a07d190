/*
 * Implements the Cassini transverse cylindrical mapping for radian coordinates (x longitude, y
 * latitude), using closed-form formulas on the sphere and series expansions on the ellipsoid. The
 * only cached state is centralArc, the meridian arc to the central parallel. updateParameters
 * recomputes it after construction and whenever the ellipsoid or center changes. The ellipsoid
 * transforms subtract or add centralArc so that northing is measured from the central parallel.
 * Every transform overwrites the coordinate in place.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

/**
 * Represents the Cassini (also known as Cassini-Soldner) projection class.
 */
public class IlvCassiniProjection extends IlvProjection {

    /**
     * Set only for a non-spherical ellipsoid; the spherical transforms use getCentralParallel
     * instead.
     */
    private double centralArc;

    /**
     * Precomputed reciprocals for the series coefficients.
     */
    private static double oneSixth = 1.0 / 6.0;
    private static double oneOver120 = 1.0 / 120.0;
    private static double oneOver24 = 1.0 / 24.0;
    private static double oneThird = 1.0 / 3.0;
    private static double oneFifteenth = 1.0 / 15.0;

    /**
     * Creates a Cassini projection with default parameters.
     */
    public IlvCassiniProjection() {
        super(true, true, 0);
        updateParameters();
    }

    /**
     * Creates a Cassini projection by using the specified one.
     * 
     * @param ilvcassiniprojection The specified Cassini projection.
     */
    public IlvCassiniProjection(IlvCassiniProjection ilvcassiniprojection) {
        super(ilvcassiniprojection);
        updateParameters();
    }

    IlvCassiniProjection(Properties properties)
            throws IlvBadProjectionParameter {
        super(true, true, 0, properties);
        updateParameters();
    }

    /**
     * Creates a Cassini projection from the specified input stream.
     * 
     * @param ilvinputstream The input stream.
     * @exception IlvReadFileException When this method encounters a parsing
     *            problem.
     */
    public IlvCassiniProjection(IlvInputStream ilvinputstream)
            throws IlvReadFileException {
        super(ilvinputstream);
        updateParameters();
    }

    @Override
    public void write(final IlvOutputStream ilvoutputstream) throws IOException {
        // No Cassini-specific field is written; the stream constructor recomputes centralArc.
        super.write(ilvoutputstream);
    }

    @Override
    public IlvProjection copy() {
        return new IlvCassiniProjection(this);
    }

    @Override
    public String toString() {
        // Returns only the projection name, without the center or ellipsoid description.
        return "+proj=cassini";
    }

    @Override
    public void setEllipsoid(final IlvEllipsoid ellipsoid) {
        super.setEllipsoid(ellipsoid);
        updateParameters();
    }

    @Override
    public void setLLCenter(final double longitude, final double latitude) {
        super.setLLCenter(longitude, latitude);
        updateParameters();
    }

    /**
     * Transforms a geographical coordinate to a projected coordinate on the
     * unit sphere.
     */
    @Override
    protected void sForward(final IlvCoordinate ilvcoordinate) {
        final double latitude = ilvcoordinate.y;
        final double longitude = ilvcoordinate.x;
        // x is the angular distance from the central meridian, and y is the latitude along the
        // rotated meridian minus the central parallel; for lon = 0 this gives x = 0 and y = lat
        // minus the central parallel.
        final double x = Math.asin(Math.cos(latitude) * Math.sin(longitude));
        final double y = Math.atan2(Math.tan(latitude), Math
                .cos(longitude))
                - getCentralParallel();
        ilvcoordinate.x = x;
        ilvcoordinate.y = y;
    }

    /**
     * Transforms a geographical coordinate to a projected coordinate on the
     * ellipsoid.
     */
    @Override
    protected void eForward(IlvCoordinate ilvcoordinate) {
        // The value named longitude is the latitude, read from y.
        final double longitude = ilvcoordinate.y;
        final double ES = getEllipsoid().getES();
        final double sinLongitude = Math.sin(longitude);
        final double n = Math.tan(longitude);
        final double t2 = n * n;
        final double cosLongitude = Math.cos(longitude);
        final double ml = getEllipsoid().meridianArc(longitude, sinLongitude,
                cosLongitude);

        // tempRadius is N = 1/sqrt(1 - e²sin²lat); A is the longitude scaled by cos lat; C is
        // e²cos²lat/(1-e²).
        final double tempRadius = 1.0 / Math.sqrt(1.0 - ES * sinLongitude
                * sinLongitude);

        final double A = ilvcoordinate.x * cosLongitude;
        final double C = cosLongitude * (ES * cosLongitude / (1.0 - ES));
        final double A2 = A * A;
        final double x = tempRadius * A * (1.0 - A2 * t2 * (oneSixth + (8.0
                - t2 + 8.0 * C) * A2 * oneOver120));

        // Expands to ml - centralArc + N·tan·A²(...); with lon = 0 the result is x = 0 and y = ml
        // - centralArc, which is zero on the central parallel.
        final double y = ml - (centralArc - tempRadius * n * A2
                * (0.5 + (5.0 - t2 + 6.0 * C) * A2 * oneOver24));

        ilvcoordinate.x = x;
        ilvcoordinate.y = y;
    }

    /**
     * Transforms a projected coordinate on the unit sphere to a geographical
     * coordinate.
     */
    @Override
    protected void sInverse(final IlvCoordinate ilvcoordinate) {
        final double projectedX = ilvcoordinate.x;
        // Shifts the projected y back by the central parallel before applying the spherical
        // inverse.
        final double latitude = ilvcoordinate.y + getCentralParallel();

        final double y = Math.asin(Math.sin(latitude) * Math.cos(projectedX));
        final double x = Math.atan2(Math.tan(projectedX), Math.cos(latitude));
        ilvcoordinate.x = x;
        ilvcoordinate.y = y;
    }

    /**
     * Transforms a projected coordinate on the ellipsoid to a geographical
     * coordinate.
     */
    @Override
    protected void eInverse(IlvCoordinate ilvcoordinate)
            throws IlvToleranceConditionException {

        double ES = getEllipsoid().getES();
        // The footpoint latitude is the latitude whose meridian arc equals centralArc + y.
        double ml = centralArc + ilvcoordinate.y;
        double latitude = getEllipsoid().inverseMeridianArc(ml);
        double t = Math.tan(latitude);
        double t2 = t * t;
        double sinLatitude = Math.sin(latitude);
        double b = ilvcoordinate.x;
        double temp = 1.0 / (1.0 - ES * sinLatitude * sinLatitude);
        double tempRadius = Math.sqrt(temp);

        // b becomes x/N, and temp becomes (1-e²)N³, the meridian radius of curvature used to
        // correct the footpoint latitude.
        b /= tempRadius;
        double b2 = b * b;
        temp = temp * ((1.0 - ES) * tempRadius);
        double y = latitude - tempRadius * t / temp * b2
                * (0.5 - (1.0 + 3.0 * t2) * b2 * oneOver24);

        // The series gives the longitude along the parallel, divided by cos of the footpoint
        // latitude.
        double x = b * (1.0 + t2 * b2 * (-oneThird + (1.0 + 3.0 * t2) * b2
                * oneFifteenth)) / Math.cos(latitude);

        ilvcoordinate.x = x;
        ilvcoordinate.y = y;
    }

    private void updateParameters() {
        // On a sphere centralArc is left unchanged.
        if (!getEllipsoid().isSphere()) {
            centralArc = getEllipsoid().meridianArc(getCentralParallel(),
                    Math.sin(getCentralParallel()),
                    Math.cos(getCentralParallel()));
        }
    }
}
