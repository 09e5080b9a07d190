package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;

/**
 * The Hotine oblique Mercator projection (Snyder 9-1 to 9-47), on the sphere or
 * the ellipsoid. The central line crosses the projection center (the central
 * meridian and parallel) with a given azimuth; the scale factor applies along
 * it. Coordinates are measured from the center, with y along the azimuth of the
 * central line rotated to grid north.
 */
public class IlvObliqueMercatorProjection extends IlvProjection {

    private double scaleFactor = 1.0;
    private double azimuth = Math.PI / 2;

    // derived (unit ellipsoid)
    private transient double b;
    private transient double a;
    private transient double e;
    private transient double eParam;
    private transient double sinGamma0;
    private transient double cosGamma0;
    private transient double lamOffset;
    private transient double u0;
    private transient double vPoleN;
    private transient double vPoleS;
    private transient double sinAz;
    private transient double cosAz;

    /**
     * Creates an oblique Mercator projection whose central line is the equator
     * (azimuth 90 degrees at the center).
     */
    public IlvObliqueMercatorProjection() {
        super(true, true, CONFORMAL);
        initConstants();
    }

    /**
     * Reads an oblique Mercator projection from a stream.
     * @param is The input stream.
     * @exception IlvReadFileException If the stream cannot be read.
     */
    public IlvObliqueMercatorProjection(IlvInputStream is) throws IlvReadFileException {
        super(is);
        scaleFactor = is.readDouble("scaleFactor");
        azimuth = is.readDouble("azimuth");
        initConstants();
    }

    /**
     * Creates a copy of an oblique Mercator projection.
     * @param source The projection to copy.
     */
    public IlvObliqueMercatorProjection(IlvObliqueMercatorProjection source) {
        super(source);
        scaleFactor = source.scaleFactor;
        azimuth = source.azimuth;
        initConstants();
    }

    public IlvProjection copy() {
        return new IlvObliqueMercatorProjection(this);
    }

    /**
     * Defines the central line by the projection center and its azimuth there.
     * @param center The center: x is the longitude, y the latitude (radians).
     * @param azimuth The azimuth of the central line at the center, in radians
     * east of north.
     */
    public void setProjectionCenter(IlvCoordinate center, double azimuth) {
        this.azimuth = azimuth;
        setLLCenter(center.x, center.y);
    }

    /** Returns the azimuth of the central line at the center, in radians. */
    public double getAzimuth() {
        return azimuth;
    }

    /** Returns the longitude of the projection center, in radians. */
    public double getAzimuthalMeridian() {
        return getCentralMeridian();
    }

    /**
     * Returns whether the central line is defined by the center and an azimuth,
     * which is the only definition this class supports.
     */
    public boolean isUsingAzimuthalDefinition() {
        return true;
    }

    /**
     * Sets the scale factor along the central line.
     * @param factor The scale factor.
     */
    public void setScaleFactor(double factor) {
        scaleFactor = factor;
        initConstants();
    }

    /** Returns the scale factor along the central line. */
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

    private void initConstants() {
        // the same central line, taken in the direction with an azimuth in [-90, 90] degrees
        double az = Math.cos(azimuth) < 0 ? azimuth - Math.PI : azimuth;
        sinAz = Math.sin(az);
        cosAz = Math.cos(az);
        double es = getEllipsoid().getES();
        e = getEllipsoid().getE();
        double phi0 = getCentralParallel();
        double sinphi0 = Math.sin(phi0);
        double cosphi0 = Math.cos(phi0);
        double con = 1 - es * sinphi0 * sinphi0;
        b = Math.sqrt(1 + es * Math.pow(cosphi0, 4) / (1 - es));
        a = b * scaleFactor * Math.sqrt(1 - es) / con;
        double d = b * Math.sqrt(1 - es) / (cosphi0 * Math.sqrt(con));
        double f = d * d - 1;
        // rounding noise near the equator is taken as d = 1
        f = f < 1e-12 ? 0 : (phi0 < 0 ? -Math.sqrt(f) : Math.sqrt(f));
        double root = Math.abs(f);
        f += d;
        eParam = f * Math.pow(IlvLambertConformalConicProjection.tsfn(phi0, sinphi0, e), b);
        double gamma0 = IlvProjectionUtil.safeAsin(sinAz / d);
        sinGamma0 = Math.sin(gamma0);
        cosGamma0 = Math.cos(gamma0);
        double g = .5 * (f - 1 / f);
        lamOffset = Math.abs(cosGamma0) < 1e-12 ? 0
            : IlvProjectionUtil.safeAsin(g * sinGamma0 / cosGamma0) / b;
        u0 = Math.abs(a / b * Math.atan(root / cosAz));
        if (phi0 < 0)
            u0 = -u0;
        vPoleN = a / b * Math.log(Math.tan(.5 * (Math.PI / 2 - gamma0)));
        vPoleS = a / b * Math.log(Math.tan(.5 * (Math.PI / 2 + gamma0)));
    }

    protected void sForward(IlvCoordinate lp) throws IlvToleranceConditionException {
        eForward(lp);
    }

    protected void sInverse(IlvCoordinate xy) throws IlvToleranceConditionException {
        eInverse(xy);
    }

    protected void eForward(IlvCoordinate lp) throws IlvToleranceConditionException {
        double lam = lp.x + lamOffset;
        double u;
        double v;
        if (Math.abs(Math.abs(lp.y) - Math.PI / 2) > 1e-10) {
            double q = eParam / Math.pow(IlvLambertConformalConicProjection.tsfn(lp.y, Math.sin(lp.y), e), b);
            double s = .5 * (q - 1 / q);
            double t = .5 * (q + 1 / q);
            double vv = Math.sin(b * lam);
            double uu = (s * sinGamma0 - vv * cosGamma0) / t;
            if (Math.abs(Math.abs(uu) - 1) < 1e-10)
                throw new IlvToleranceConditionException();
            v = .5 * a / b * Math.log((1 - uu) / (1 + uu));
            double c = Math.cos(b * lam);
            u = Math.abs(c) < 1e-7 ? a * lam
                : a / b * Math.atan2(s * cosGamma0 + vv * sinGamma0, c);
        } else {
            v = lp.y > 0 ? vPoleN : vPoleS;
            u = a / b * lp.y;
        }
        u -= u0;
        lp.x = v * cosAz + u * sinAz;
        lp.y = u * cosAz - v * sinAz;
    }

    protected void eInverse(IlvCoordinate xy) throws IlvToleranceConditionException {
        double v = xy.x * cosAz - xy.y * sinAz;
        double u = xy.y * cosAz + xy.x * sinAz + u0;
        double q = Math.exp(-b / a * v);
        double s = .5 * (q - 1 / q);
        double t = .5 * (q + 1 / q);
        double vv = Math.sin(b / a * u);
        double uu = (vv * cosGamma0 + s * sinGamma0) / t;
        if (Math.abs(Math.abs(uu) - 1) < 1e-10) {
            xy.x = 0;
            xy.y = uu < 0 ? -Math.PI / 2 : Math.PI / 2;
            return;
        }
        double ts = Math.pow(eParam / Math.sqrt((1 + uu) / (1 - uu)), 1 / b);
        xy.y = IlvLambertConformalConicProjection.phi2(ts, e);
        xy.x = -Math.atan2(s * cosGamma0 - vv * sinGamma0, Math.cos(b / a * u)) / b - lamOffset;
    }

    public void write(IlvOutputStream os) throws IOException {
        super.write(os);
        os.write("scaleFactor", scaleFactor);
        os.write("azimuth", azimuth);
    }

    public String toString() {
        StringBuffer b = new StringBuffer("+proj=omerc +alpha=")
            .append(IlvProjectionUtil.RadianToDMS(azimuth, false))
            .append(" +k_0=").append(scaleFactor);
        addDescription(b);
        return b.toString();
    }
}
