package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;

/**
 * The Lambert conformal conic projection, with one or two standard parallels
 * (the secant latitudes), on the sphere or the ellipsoid (Snyder, "Map
 * Projections: A Working Manual", 15-1 to 15-11). Northings are measured from
 * the central parallel; a scale factor (1SP form) multiplies the radii.
 */
public class IlvLambertConformalConicProjection extends IlvConicProjection {

    /** The Belgian 1972 angle correction, 29.2985 seconds (EPSG method 9803). */
    private static final double BELGIUM_ANGLE = Math.toRadians(29.2985 / 3600);

    private double scaleFactor = 1.0;
    private boolean belgium;

    // derived constants (unit ellipsoid)
    private transient double n;
    private transient double f;
    private transient double rho0;

    /**
     * Creates a Lambert conformal conic projection tangent at 45 degrees north.
     */
    public IlvLambertConformalConicProjection() {
        super(true, true, CONFORMAL);
        initConstants();
    }

    /**
     * Reads a Lambert conformal conic projection from a stream.
     * @param is The input stream.
     * @exception IlvReadFileException If the stream cannot be read.
     */
    public IlvLambertConformalConicProjection(IlvInputStream is)
        throws IlvReadFileException {
        super(is);
        scaleFactor = is.readDouble("scaleFactor");
        belgium = is.readBoolean("belgium");
        initConstants();
    }

    /**
     * Creates a copy of a Lambert conformal conic projection.
     * @param source The projection to copy.
     */
    public IlvLambertConformalConicProjection(IlvLambertConformalConicProjection source) {
        super(source);
        scaleFactor = source.scaleFactor;
        belgium = source.belgium;
        initConstants();
    }

    /**
     * Returns the Belgian Lambert 1972 projection (EPSG method 9803 "Lambert
     * Conic Conformal (2SP Belgium)"): International 1924 ellipsoid, standard
     * parallels 49D50'00.00204 and 51D10'00.00204, origin 90N 4D21'24.983E,
     * false easting 150000.01 m, false northing 5400088.44 m, and the 29.2985"
     * angle correction.
     */
    public static IlvLambertConformalConicProjection BELGIUM() {
        IlvLambertConformalConicProjection p = new IlvLambertConformalConicProjection();
        p.belgium = true;
        p.secants.x = Math.toRadians(49 + 50 / 60.0 + 0.00204 / 3600);
        p.secants.y = Math.toRadians(51 + 10 / 60.0 + 0.00204 / 3600);
        p.setEllipsoid(new IlvEllipsoid(6378388.0, IlvEllipsoid.ESFromFlattening(1 / 297.0),
                                        "intl", "International 1909 (Hayford)"));
        p.setLLCenter(Math.toRadians(4 + 21 / 60.0 + 24.983 / 3600), Math.PI / 2);
        p.setXYOffset(new IlvCoordinate(150000.01, 5400088.44));
        return p;
    }

    public IlvProjection copy() {
        return new IlvLambertConformalConicProjection(this);
    }

    /**
     * Sets the scale factor applied on the standard parallel(s).
     * @param factor The scale factor (1 by default).
     */
    public void setScaleFactor(double factor) {
        scaleFactor = factor;
        initConstants();
    }

    public void setLLCenter(double longitude, double latitude) {
        super.setLLCenter(longitude, latitude);
        initConstants();
    }

    public void setSecantLatitudes(IlvCoordinate ll) throws IlvBadProjectionParameter {
        super.setSecantLatitudes(ll);
        initConstants();
    }

    public void setEllipsoid(IlvEllipsoid ellipsoid) {
        super.setEllipsoid(ellipsoid);
        initConstants();
    }

    /**
     * Snyder 15-9: tan(pi/4 - phi/2) / ((1 - e sin phi)/(1 + e sin phi))^(e/2);
     * tan(pi/4 - phi/2) on the sphere (e = 0).
     */
    static double tsfn(double phi, double sinphi, double e) {
        double es = e * sinphi;
        return Math.tan(.5 * (Math.PI / 2 - phi)) / Math.pow((1 - es) / (1 + es), .5 * e);
    }

    /**
     * Inverse of {@link #tsfn} (Snyder 7-9), by iteration.
     */
    static double phi2(double ts, double e) throws IlvToleranceConditionException {
        double phi = Math.PI / 2 - 2 * Math.atan(ts);
        for (int i = 0; i < 15; i++) {
            double es = e * Math.sin(phi);
            double d = Math.PI / 2 - 2 * Math.atan(ts * Math.pow((1 - es) / (1 + es), .5 * e)) - phi;
            phi += d;
            if (Math.abs(d) < 1e-11)
                return phi;
        }
        throw new IlvToleranceConditionException("non-convergent inverse phi2");
    }

    private void initConstants() {
        double e = getEllipsoid().getE();
        double es = getEllipsoid().getES();
        double phi1 = getSecantLatitude1();
        double phi2 = getSecantLatitude2();
        double s1 = Math.sin(phi1);
        double m1 = IlvProjectionUtil.msfn(s1, Math.cos(phi1), es);
        double t1 = tsfn(phi1, s1, e);
        n = s1;
        if (Math.abs(phi1 - phi2) >= 1e-10) {
            double s2 = Math.sin(phi2);
            n = Math.log(m1 / IlvProjectionUtil.msfn(s2, Math.cos(phi2), es))
                / Math.log(t1 / tsfn(phi2, s2, e));
        }
        f = m1 / (n * Math.pow(t1, n));
        double phi0 = getCentralParallel();
        rho0 = Math.abs(Math.abs(phi0) - Math.PI / 2) < 1e-10 ? 0
            : scaleFactor * f * Math.pow(tsfn(phi0, Math.sin(phi0), e), n);
    }

    protected void sForward(IlvCoordinate lp) throws IlvToleranceConditionException {
        eForward(lp);
    }

    protected void sInverse(IlvCoordinate xy) throws IlvToleranceConditionException {
        eInverse(xy);
    }

    protected void eForward(IlvCoordinate lp) throws IlvToleranceConditionException {
        double rho = 0;
        if (Math.abs(Math.abs(lp.y) - Math.PI / 2) < 1e-10) {
            // the pole on the other side of the cone is at infinity
            if (lp.y * n <= 0)
                throw new IlvToleranceConditionException();
        } else {
            rho = scaleFactor * f
                * Math.pow(tsfn(lp.y, Math.sin(lp.y), getEllipsoid().getE()), n);
        }
        double theta = n * lp.x;
        if (belgium)
            theta -= BELGIUM_ANGLE;
        lp.x = rho * Math.sin(theta);
        lp.y = rho0 - rho * Math.cos(theta);
    }

    protected void eInverse(IlvCoordinate xy) throws IlvToleranceConditionException {
        double x = xy.x;
        double y = rho0 - xy.y;
        double rho = IlvProjectionUtil.hypot(x, y);
        if (n < 0) {
            rho = -rho;
            x = -x;
            y = -y;
        }
        if (rho == 0) {
            xy.x = 0;
            xy.y = n > 0 ? Math.PI / 2 : -Math.PI / 2;
            return;
        }
        double theta = Math.atan2(x, y);
        if (belgium)
            theta += BELGIUM_ANGLE;
        xy.y = phi2(Math.pow(rho / (scaleFactor * f), 1 / n), getEllipsoid().getE());
        xy.x = theta / n;
    }

    public void write(IlvOutputStream os) throws IOException {
        super.write(os);
        os.write("scaleFactor", scaleFactor);
        os.write("belgium", belgium);
    }

    public String toString() {
        StringBuffer b = new StringBuffer("+proj=lcc");
        if (scaleFactor != 1.0)
            b.append(" +k_0=").append(scaleFactor);
        if (belgium)
            b.append(" +belgium");
        addDescription(b);
        return b.toString();
    }
}
