/*
 * Projects longitude/latitude in radians to an azimuthal equal-area plane centred on the central
 * parallel, and back. Every constructor and each setter for the centre or ellipsoid calls
 * initConstants, which caches qp, rq, the authalic sine and cosine of the centre and the scale d.
 * The four projection methods then read these fields without recomputing them. sForward and
 * sInverse use the unit sphere, while eForward and eInverse go through the authalic latitude, with
 * separate branches when the centre is a pole.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

/**
 * The Lambert azimuthal equal-area projection, centered on the central meridian
 * and parallel (polar, equatorial or oblique aspect), on the sphere (Snyder
 * 24-2 to 24-4, 20-14, 24-16) or on the ellipsoid through the authalic latitude
 * (Snyder 24-11 to 24-30).
 */
public class IlvLambertAzimuthalEqualAreaProjection extends IlvProjection {

    // derived (unit ellipsoid)
    private transient double qp;
    private transient double rq;
    private transient double sinB1;
    private transient double cosB1;
    private transient double d;
    /**
     * True when the central parallel lies within 1e-10 of either pole; initConstants then skips d,
     * and the polar branches never read it.
     */
    private transient boolean polar;

    /**
     * Creates an equatorial Lambert azimuthal equal-area projection.
     */
    public IlvLambertAzimuthalEqualAreaProjection() {
        super(true, true, EQUAL_AREA);
        initConstants();
    }

    /**
     * Reads a Lambert azimuthal equal-area projection from a stream.
     * @param is The input stream.
     * @exception IlvReadFileException If the stream cannot be read.
     */
    public IlvLambertAzimuthalEqualAreaProjection(IlvInputStream is) throws IlvReadFileException {
        super(is);
        initConstants();
    }

    /**
     * Creates a copy of a Lambert azimuthal equal-area projection.
     * @param source The projection to copy.
     */
    public IlvLambertAzimuthalEqualAreaProjection(IlvLambertAzimuthalEqualAreaProjection source) {
        super(source);
        initConstants();
    }

    public IlvProjection copy() {
        return new IlvLambertAzimuthalEqualAreaProjection(this);
    }

    public void setLLCenter(double longitude, double latitude) {
        super.setLLCenter(longitude, latitude);
        initConstants();
    }

    public void setEllipsoid(IlvEllipsoid ellipsoid) {
        super.setEllipsoid(ellipsoid);
        initConstants();
    }

    /**
     * The callers treat q(phi)/qp as the sine of the authalic latitude, which is why they pass it
     * to asin.
     */
    private double q(double phi) {
        IlvEllipsoid ell = getEllipsoid();
        return IlvProjectionUtil.qsfn(Math.sin(phi), ell.getE(), 1 - ell.getES());
    }

    private void initConstants() {
        double phi1 = getCentralParallel();
        polar = Math.abs(Math.abs(phi1) - Math.PI / 2) < 1e-10;
        qp = q(Math.PI / 2);
        rq = Math.sqrt(qp / 2);
        double b1 = Math.asin(q(phi1) / qp);
        sinB1 = Math.sin(b1);
        cosB1 = Math.cos(b1);
        if (!polar)
            d = IlvProjectionUtil.msfn(Math.sin(phi1), Math.cos(phi1), getEllipsoid().getES())
                / (rq * cosB1);
    }

    protected void sForward(IlvCoordinate lp) throws IlvToleranceConditionException {
        double sinphi1 = Math.sin(getCentralParallel());
        double cosphi1 = Math.cos(getCentralParallel());
        double cosphi = Math.cos(lp.y);
        double den = 1 + sinphi1 * Math.sin(lp.y) + cosphi1 * cosphi * Math.cos(lp.x);
        // den falls to zero at the point opposite the centre, where k = sqrt(2/den) would be
        // infinite. Example with the centre on the equator: longitude pi/2 and latitude 0 give den
        // = 1, k = 1.414, x = 1.414 and y = 0.
        if (den < 1e-10)
            throw new IlvToleranceConditionException();
        double k = Math.sqrt(2 / den);
        double x = k * cosphi * Math.sin(lp.x);
        lp.y = k * (cosphi1 * Math.sin(lp.y) - sinphi1 * cosphi * Math.cos(lp.x));
        lp.x = x;
    }

    protected void sInverse(IlvCoordinate xy) throws IlvToleranceConditionException {
        double rho = IlvProjectionUtil.hypot(xy.x, xy.y);
        // On the unit sphere the whole globe fits in a disc of radius 2; the extra 1e-10 absorbs
        // rounding.
        if (rho > 2 + 1e-10)
            throw new IlvToleranceConditionException();
        double sinphi1 = Math.sin(getCentralParallel());
        double cosphi1 = Math.cos(getCentralParallel());
        // At the centre, rho is zero and would be a divisor at 701, so the centre is returned
        // directly with longitude 0.
        if (rho < 1e-12) {
            xy.x = 0;
            xy.y = getCentralParallel();
            return;
        }
        // c is the angular distance from the centre; rho = 2 gives c = pi.
        double c = 2 * IlvProjectionUtil.safeAsin(rho / 2);
        double sinc = Math.sin(c);
        double cosc = Math.cos(c);
        double lam = Math.atan2(xy.x * sinc, rho * cosphi1 * cosc - xy.y * sinphi1 * sinc);
        xy.y = IlvProjectionUtil.safeAsin(cosc * sinphi1 + xy.y * sinc * cosphi1 / rho);
        xy.x = lam;
    }

    protected void eForward(IlvCoordinate lp) throws IlvToleranceConditionException {
        double q = q(lp.y);
        if (polar) {
            boolean south = getCentralParallel() < 0;
            // Math.max(0, ...) stops rounding near the pole from making the square root negative.
            // At the north pole q equals qp, so rho is 0.
            double rho = Math.sqrt(Math.max(0, south ? qp + q : qp - q));
            double x = rho * Math.sin(lp.x);
            lp.y = south ? rho * Math.cos(lp.x) : -rho * Math.cos(lp.x);
            lp.x = x;
            return;
        }
        double beta = IlvProjectionUtil.safeAsin(q / qp);
        double sinb = Math.sin(beta);
        double cosb = Math.cos(beta);
        double den = 1 + sinB1 * sinb + cosB1 * cosb * Math.cos(lp.x);
        if (den < 1e-10)
            throw new IlvToleranceConditionException();
        double b = rq * Math.sqrt(2 / den);
        // x is multiplied and y divided by d; eInverse undoes this at 736-737 before applying the
        // sphere-like formulas.
        double x = b * d * cosb * Math.sin(lp.x);
        lp.y = b / d * (cosB1 * sinb - sinB1 * cosb * Math.cos(lp.x));
        lp.x = x;
    }

    protected void eInverse(IlvCoordinate xy) throws IlvToleranceConditionException {
        double q;
        double lam;
        if (polar) {
            boolean south = getCentralParallel() < 0;
            double rho2 = xy.x * xy.x + xy.y * xy.y;
            q = south ? rho2 - qp : qp - rho2;
            lam = Math.atan2(xy.x, south ? xy.y : -xy.y);
        } else {
            double x = xy.x / d;
            double y = xy.y * d;
            double rho = IlvProjectionUtil.hypot(x, y);
            if (rho < 1e-12) {
                xy.x = 0;
                xy.y = getCentralParallel();
                return;
            }
            double s = rho / (2 * rq);
            // A point beyond the disc of radius 2*rq has no preimage.
            if (s > 1 + 1e-10)
                throw new IlvToleranceConditionException();
            double ce = 2 * IlvProjectionUtil.safeAsin(s);
            double sinc = Math.sin(ce);
            double cosc = Math.cos(ce);
            lam = Math.atan2(x * sinc, rho * cosB1 * cosc - y * sinB1 * sinc);
            q = qp * (cosc * sinB1 + y * sinc * cosB1 / rho);
        }
        // The ellipsoid's series turns the authalic latitude back into a geodetic latitude.
        xy.y = getEllipsoid().a(IlvProjectionUtil.safeAsin(q / qp));
        xy.x = lam;
    }

    public String toString() {
        // The parameters after the PROJ-style name are appended by addDescription.
        StringBuffer b = new StringBuffer("+proj=laea");
        addDescription(b);
        return b.toString();
    }
}
