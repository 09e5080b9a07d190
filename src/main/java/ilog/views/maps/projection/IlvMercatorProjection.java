package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

/**
 * This class defines the Mercator projection.
 * The Mercator projection is a cylindrical projection aimed at preserving
 * measurement of  angle.
 * In a Mercator projection, the poles get stretched out so much that they
 * reach infinity.
 * Therefore, this projection should not be used to represent polar regions.
 * @see IlvMillerCylindricalProjection
 * @see IlvOrthographicProjection
 * @see IlvStereographicProjection
 */
public class IlvMercatorProjection extends IlvProjection {

    /**
     * Latitude of true scale in radians. Zero (the equator) is the default and leaves scaleFactor
     * at 1.
     */
    private double latitudeOfTrueScale = 0.0;

    /**
     * Derived from latitudeOfTrueScale and the ellipsoid. Every change to either must call
     * updateScale(). For example, on a sphere with lat_ts = 60 degrees, the value is cos(pi/3) =
     * 0.5.
     */
    private double scaleFactor = 1.0;

    /**
     * Creates the Mercator projection and sets its properties
     * such that:<br>
     * <pre> +lat_ts=0</pre>
     * +lat_ts is the latitude of true scale. It is the latitude where
     * measurements can be performed.
     */
    public IlvMercatorProjection() {
        super(true, true, 1);
        updateScale();
    }

    /**
     * Creates the Mercator projection and sets its
     * latitude of true scale (+lat_ts).
     * +lat_ts is the latitude where measurements can be  performed.
     * @param latitudeOfTrueScale The latitude of the true scale.
     */
    public IlvMercatorProjection(double latitudeOfTrueScale) {
        super(true, true, 1);
        this.latitudeOfTrueScale = latitudeOfTrueScale;
        updateScale();
    }

    /**
     * Creates a Mercator  projection from the specified
     * input file descriptor.
     * @param inS The stream to read from.
     * @exception IlvReadFileException An exception is thrown if a problem
     * occurs during the reading of the instance from the file.
     */

    public IlvMercatorProjection(IlvInputStream inS)
        throws IlvReadFileException {
        super(inS);
        latitudeOfTrueScale = inS.readDouble("latitudeOfTrueScale");
        updateScale();
    }

    IlvMercatorProjection(Properties properties)
        throws IlvBadProjectionParameter {
        super(true, true, 1, properties);
        // When +lat_ts is absent, the latitude stays 0. When present, it is parsed from DMS text
        // to radians.
        String val = properties.getProperty("+lat_ts");
        if (val != null) {
            latitudeOfTrueScale = IlvProjectionUtil.DMSToRadian(val);
        }
        updateScale();
    }

    /**
     * Creates a copy of the specified Mercator projection.
     * @param other The projection to copy.
     */
    public IlvMercatorProjection(IlvMercatorProjection other) {
        super(other);
        latitudeOfTrueScale = other.latitudeOfTrueScale;
        updateScale();
    }

    public IlvProjection copy() {
        return new IlvMercatorProjection(this);
    }

    protected void sForward(IlvCoordinate lp)
        throws IlvToleranceConditionException {

        // At the poles, tan(pi/4 + phi/2) becomes infinite or zero and the logarithm diverges, so
        // latitudes within 1e-10 of +/-pi/2 are rejected.
        if (Math.abs(Math.abs(lp.y) - 1.5707963267948966) <=
            1e-10) {
            throw new IlvToleranceConditionException();
        }
        lp.x *= scaleFactor;
        // y = k * ln(tan(pi/4 + phi/2)). For phi = 0, tan(pi/4) = 1, which gives y = 0.
        lp.y = scaleFactor * Math.log(Math.tan(0.7853981633974483 +
                                               .5 * lp.y));
    }

    protected void eForward(IlvCoordinate lp)
        throws IlvToleranceConditionException {

        if (Math.abs(Math.abs(lp.y) - 1.5707963267948966) <=
            1e-10) {
            throw new IlvToleranceConditionException();
        }
        lp.x *= scaleFactor;
        // The ellipsoidal form divides tan((pi/2 - phi)/2) by ((1 - e sin phi)/(1 + e sin
        // phi))^(e/2) and negates the logarithm of the result.
        double esSin = getEllipsoid().getEccentricity() * Math.sin(lp.y);
        lp.y = Math.tan(.5 * (1.5707963267948966 - lp.y)) /
            Math.pow((1 - esSin) / (1 + esSin), .5 * getEllipsoid().getEccentricity());
        lp.y = -Math.log(lp.y);
        lp.y *= scaleFactor;
    }

    protected void sInverse(IlvCoordinate xy) {
        // Inverse of sForward. y is divided by scaleFactor first to undo the forward scaling.
        xy.y = 1.5707963267948966 - 2.0 * Math.atan(Math.exp(-xy.y /
                                                             scaleFactor));
        xy.x /= scaleFactor;
    }

    protected void eInverse(IlvCoordinate xy)
        throws IlvToleranceConditionException {
        // Latitude has no closed form on the ellipsoid. The loop starts from the spherical value
        // and refines phi by fixed-point iteration.
        final double ts = Math.exp(-xy.y / scaleFactor);
        double esSin;
        double phi;
        double halfEs = .5 * getEllipsoid().getEccentricity();
        phi = 1.5707963267948966 - 2.0 * Math.atan(ts);
        int iteration = 15;
        double dphi;
        do {
            esSin = getEllipsoid().getEccentricity() * Math.sin(phi);
            dphi = 1.5707963267948966 - 2.0 * Math.atan(ts * Math.pow((
                                                                          1 -
                                                                          esSin) /
                                                                          (
                                                                          1 +
                                                                          esSin),
                                                                      halfEs)) -
                    phi;
            phi += dphi;
        } while (Math.abs(dphi) > 1e-10 && --iteration != 0);
        // iteration reaches 0 only when all 15 passes left a step above 1e-10.
        if (iteration <= 0) {
            throw new IlvToleranceConditionException("non-convergent inverse phi2");
        }
        xy.y = phi;
        xy.x /= scaleFactor;
    }

    /**
     * Modifies the ellipsoid.
     * @param ell The new ellipsoid.
     * @see #setEllipsoid
     */
    public void setEllipsoid(IlvEllipsoid ell) {
        super.setEllipsoid(ell);
        // The ellipsoidal scale depends on the ellipsoid's ES, so it must be recomputed.
        updateScale();
    }

    /**
     * Changes the latitude of the true scale.
     * @param phiTs The new latitude of the true scale.
     * @see #getLatitudeOfTrueScale
     */
    public void setLatitudeOfTrueScale(double phiTs) {
        this.latitudeOfTrueScale = phiTs;
        updateScale();
    }

    /**
     * Returns the latitude of the true scale.
     * @see #setLatitudeOfTrueScale
     */
    public final double getLatitudeOfTrueScale() {
        return latitudeOfTrueScale;
    }

    private void updateScale() {
        if (getEllipsoid().isSphere()) {
            if (latitudeOfTrueScale == 0.0) {
                scaleFactor = 1.0;
            } else {
                scaleFactor = Math.cos(latitudeOfTrueScale);
            }
        } else {
            double cp = Math.cos(latitudeOfTrueScale);
            double sp = Math.sin(latitudeOfTrueScale);
            // k = cos(phi_ts) / sqrt(1 - es * sin^2(phi_ts)).
            scaleFactor = cp / Math.sqrt(1.0 - getEllipsoid().getES() * sp *
                                         sp);
        }
    }

    public void write(IlvOutputStream out) throws IOException {
        super.write(out);
        // Only the latitude is stored. Readers recompute scaleFactor from it, as the stream
        // constructor does.
        out.write("latitudeOfTrueScale", latitudeOfTrueScale);
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("+proj=merc");
        // A zero latitude is omitted, which matches the Properties constructor's default when
        // +lat_ts is absent.
        if (latitudeOfTrueScale != 0.0) {
            b.append(" +lat_ts=" +
                     IlvProjectionUtil.RadianToDMS(latitudeOfTrueScale, true));
        }
        super.addDescription(b);
        return b.toString();
    }

}
