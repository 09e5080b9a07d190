package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;

/**
 * The stereographic projection, centered on the central meridian and parallel:
 * polar, equatorial or oblique aspect, on the sphere (Snyder 21-1 to 21-15) or
 * on the ellipsoid through the conformal latitude (Snyder 21-26 to 21-44). The
 * scale factor applies at the center.
 */
public class IlvStereographicProjection extends IlvProjection {

    private double scaleFactor = 1.0;

    // derived: conformal latitude of the center, m1 (Snyder 14-15)
    private transient double sinChi1;
    private transient double cosChi1;
    private transient double m1;
    private transient boolean polar;

    /**
     * Creates an equatorial stereographic projection with a scale factor of 1.
     */
    public IlvStereographicProjection() {
        super(true, true, CONFORMAL);
        initConstants();
    }

    /**
     * Reads a stereographic projection from a stream.
     * @param is The input stream.
     * @exception IlvReadFileException If the stream cannot be read.
     */
    public IlvStereographicProjection(IlvInputStream is) throws IlvReadFileException {
        super(is);
        scaleFactor = is.readDouble("scaleFactor");
        initConstants();
    }

    /**
     * Creates a copy of a stereographic projection.
     * @param source The projection to copy.
     */
    public IlvStereographicProjection(IlvStereographicProjection source) {
        super(source);
        scaleFactor = source.scaleFactor;
        initConstants();
    }

    public IlvProjection copy() {
        return new IlvStereographicProjection(this);
    }

    /**
     * Sets the scale factor at the center of the projection.
     * @param factor The scale factor.
     */
    public void setScaleFactor(double factor) {
        scaleFactor = factor;
    }

    /** Returns the scale factor at the center of the projection. */
    public double getScaleFactor() {
        return scaleFactor;
    }

    public void setLLCenter(double longitude, double latitude) {
        super.setLLCenter(longitude, latitude);
        initConstants();
    }

    public void setEllipsoid(IlvEllipsoid ellipsoid) {
        super.setEllipsoid(ellipsoid);
        initConstants();
    }

    /** The conformal latitude (Snyder 3-1). */
    private static double chi(double phi, double e) {
        return Math.PI / 2 - 2 * Math.atan(IlvLambertConformalConicProjection.tsfn(phi, Math.sin(phi), e));
    }

    private void initConstants() {
        double phi1 = getCentralParallel();
        double e = getEllipsoid().getE();
        polar = Math.abs(Math.abs(phi1) - Math.PI / 2) < 1e-10;
        double chi1 = chi(phi1, e);
        sinChi1 = Math.sin(chi1);
        cosChi1 = Math.cos(chi1);
        m1 = IlvProjectionUtil.msfn(Math.sin(phi1), Math.cos(phi1), getEllipsoid().getES());
    }

    protected void sForward(IlvCoordinate lp) throws IlvToleranceConditionException {
        double sinphi = Math.sin(lp.y);
        double cosphi = Math.cos(lp.y);
        double sinphi1 = Math.sin(getCentralParallel());
        double cosphi1 = Math.cos(getCentralParallel());
        double den = 1 + sinphi1 * sinphi + cosphi1 * cosphi * Math.cos(lp.x);
        if (den < 1e-10)
            throw new IlvToleranceConditionException();
        double k = 2 * scaleFactor / den;
        double x = k * cosphi * Math.sin(lp.x);
        lp.y = k * (cosphi1 * sinphi - sinphi1 * cosphi * Math.cos(lp.x));
        lp.x = x;
    }

    protected void sInverse(IlvCoordinate xy) {
        inverseOnSphere(xy, Math.sin(getCentralParallel()), Math.cos(getCentralParallel()),
                        2 * scaleFactor);
    }

    /**
     * Snyder 20-14, 21-15: the inverse on a conformal sphere. Returns the
     * latitude on that sphere in y.
     */
    private static void inverseOnSphere(IlvCoordinate xy, double sin1, double cos1, double k) {
        double rho = IlvProjectionUtil.hypot(xy.x, xy.y);
        if (rho < 1e-12) {
            xy.x = 0;
            xy.y = Math.asin(sin1);
            return;
        }
        double c = 2 * Math.atan(rho / k);
        double sinc = Math.sin(c);
        double cosc = Math.cos(c);
        double lam = Math.atan2(xy.x * sinc, rho * cos1 * cosc - xy.y * sin1 * sinc);
        xy.y = IlvProjectionUtil.safeAsin(cosc * sin1 + xy.y * sinc * cos1 / rho);
        xy.x = lam;
    }

    protected void eForward(IlvCoordinate lp) throws IlvToleranceConditionException {
        double e = getEllipsoid().getE();
        if (polar) {
            boolean south = getCentralParallel() < 0;
            double phi = south ? -lp.y : lp.y;
            if (Math.abs(phi + Math.PI / 2) < 1e-10)
                throw new IlvToleranceConditionException();
            double rho = 2 * scaleFactor * IlvLambertConformalConicProjection.tsfn(phi, Math.sin(phi), e)
                / Math.sqrt(Math.pow(1 + e, 1 + e) * Math.pow(1 - e, 1 - e));
            double x = rho * Math.sin(lp.x);
            lp.y = south ? rho * Math.cos(lp.x) : -rho * Math.cos(lp.x);
            lp.x = x;
            return;
        }
        double chi = chi(lp.y, e);
        double sinchi = Math.sin(chi);
        double coschi = Math.cos(chi);
        double den = cosChi1 * (1 + sinChi1 * sinchi + cosChi1 * coschi * Math.cos(lp.x));
        if (Math.abs(den) < 1e-10)
            throw new IlvToleranceConditionException();
        double a = 2 * scaleFactor * m1 / den;
        double x = a * coschi * Math.sin(lp.x);
        lp.y = a * (cosChi1 * sinchi - sinChi1 * coschi * Math.cos(lp.x));
        lp.x = x;
    }

    protected void eInverse(IlvCoordinate xy) throws IlvToleranceConditionException {
        double e = getEllipsoid().getE();
        if (polar) {
            boolean south = getCentralParallel() < 0;
            double t = IlvProjectionUtil.hypot(xy.x, xy.y)
                * Math.sqrt(Math.pow(1 + e, 1 + e) * Math.pow(1 - e, 1 - e)) / (2 * scaleFactor);
            double lam = Math.atan2(xy.x, south ? xy.y : -xy.y);
            double phi = IlvLambertConformalConicProjection.phi2(t, e);
            xy.y = south ? -phi : phi;
            xy.x = lam;
            return;
        }
        inverseOnSphere(xy, sinChi1, cosChi1, 2 * scaleFactor * m1 / cosChi1);
        // conformal latitude to geodetic latitude (Snyder 3-5)
        xy.y = IlvLambertConformalConicProjection.phi2(Math.tan(Math.PI / 4 - xy.y / 2), e);
    }

    public void write(IlvOutputStream os) throws IOException {
        super.write(os);
        os.write("scaleFactor", scaleFactor);
    }

    public String toString() {
        StringBuffer b = new StringBuffer("+proj=stere +k_0=").append(scaleFactor);
        addDescription(b);
        return b.toString();
    }
}
