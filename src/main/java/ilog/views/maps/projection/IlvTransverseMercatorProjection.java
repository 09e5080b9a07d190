package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;

/**
 * The transverse Mercator projection: exact on the sphere (Snyder 8-1 to 8-7),
 * by series on the ellipsoid (Snyder 8-9 to 8-25), which are accurate within a
 * few degrees of the central meridian (a UTM zone) and lose accuracy farther
 * away; points more than 90 degrees away are rejected. Northings are measured
 * from the central parallel and the scale factor applies along the central
 * meridian.
 */
public class IlvTransverseMercatorProjection extends IlvProjection {

    private double scaleFactor = 1.0;

    /**
     * Creates a transverse Mercator projection with a scale factor of 1.
     */
    public IlvTransverseMercatorProjection() {
        super(true, true, CONFORMAL);
    }

    /**
     * Reads a transverse Mercator projection from a stream.
     * @param is The input stream.
     * @exception IlvReadFileException If the stream cannot be read.
     */
    public IlvTransverseMercatorProjection(IlvInputStream is) throws IlvReadFileException {
        super(is);
        scaleFactor = is.readDouble("scaleFactor");
    }

    /**
     * Creates a copy of a transverse Mercator projection.
     * @param source The projection to copy.
     */
    public IlvTransverseMercatorProjection(IlvTransverseMercatorProjection source) {
        super(source);
        scaleFactor = source.scaleFactor;
    }

    public IlvProjection copy() {
        return new IlvTransverseMercatorProjection(this);
    }

    /**
     * Sets the scale factor on the central meridian.
     * @param factor The scale factor.
     */
    public void setScaleFactor(double factor) {
        scaleFactor = factor;
    }

    /** Returns the scale factor on the central meridian. */
    public double getScaleFactor() {
        return scaleFactor;
    }

    private static void checkLongitude(double lam) throws IlvToleranceConditionException {
        if (Math.abs(lam) > Math.PI / 2)
            throw new IlvToleranceConditionException();
    }

    protected void sForward(IlvCoordinate lp) throws IlvToleranceConditionException {
        checkLongitude(lp.x);
        double cosphi = Math.cos(lp.y);
        double b = cosphi * Math.sin(lp.x);
        if (Math.abs(Math.abs(b) - 1) < 1e-10)
            throw new IlvToleranceConditionException();
        double x = .5 * scaleFactor * Math.log((1 + b) / (1 - b));
        lp.y = scaleFactor * (Math.atan2(Math.sin(lp.y), cosphi * Math.cos(lp.x))
                              - getCentralParallel());
        lp.x = x;
    }

    protected void sInverse(IlvCoordinate xy) {
        double d = xy.y / scaleFactor + getCentralParallel();
        double x = xy.x / scaleFactor;
        xy.y = Math.asin(Math.sin(d) / Math.cosh(x));
        xy.x = Math.atan2(Math.sinh(x), Math.cos(d));
    }

    protected void eForward(IlvCoordinate lp) throws IlvToleranceConditionException {
        checkLongitude(lp.x);
        IlvEllipsoid ell = getEllipsoid();
        double es = ell.getES();
        double ep2 = es / (1 - es);
        double phi = lp.y;
        double sinphi = Math.sin(phi);
        double cosphi = Math.cos(phi);
        double nn = 1 / Math.sqrt(1 - es * sinphi * sinphi);
        double t = Math.abs(cosphi) < 1e-10 ? 0 : sinphi / cosphi;
        double tt = t * t;
        double c = ep2 * cosphi * cosphi;
        double a = lp.x * cosphi;
        double a2 = a * a;
        double m0 = ell.meridianArc(getCentralParallel(), Math.sin(getCentralParallel()),
                                    Math.cos(getCentralParallel()));
        lp.x = scaleFactor * nn * a
            * (1 + a2 / 6 * ((1 - tt + c) + a2 / 20 * (5 - 18 * tt + tt * tt + 72 * c - 58 * ep2)));
        lp.y = scaleFactor * (ell.meridianArc(phi, sinphi, cosphi) - m0 + nn * t * a2
            * (.5 + a2 / 24 * ((5 - tt + 9 * c + 4 * c * c)
                               + a2 / 30 * (61 - 58 * tt + tt * tt + 600 * c - 330 * ep2))));
    }

    protected void eInverse(IlvCoordinate xy) throws IlvToleranceConditionException {
        IlvEllipsoid ell = getEllipsoid();
        double es = ell.getES();
        double ep2 = es / (1 - es);
        double phi0 = getCentralParallel();
        double phi1 = ell.inverseMeridianArc(ell.meridianArc(phi0, Math.sin(phi0), Math.cos(phi0))
                                             + xy.y / scaleFactor);
        if (Math.abs(phi1) >= Math.PI / 2) {
            xy.y = phi1 < 0 ? -Math.PI / 2 : Math.PI / 2;
            xy.x = 0;
            return;
        }
        double sinphi = Math.sin(phi1);
        double cosphi = Math.cos(phi1);
        double t = sinphi / cosphi;
        double tt = t * t;
        double c = ep2 * cosphi * cosphi;
        double con = 1 - es * sinphi * sinphi;
        double nn = 1 / Math.sqrt(con);
        double r = (1 - es) / (con * Math.sqrt(con));
        double d = xy.x / (nn * scaleFactor);
        double d2 = d * d;
        xy.y = phi1 - nn * t / r * d2
            * (.5 - d2 / 24 * ((5 + 3 * tt + 10 * c - 4 * c * c - 9 * ep2)
                              - d2 / 30 * (61 + 90 * tt + 298 * c + 45 * tt * tt - 252 * ep2 - 3 * c * c)));
        xy.x = d * (1 - d2 / 6 * ((1 + 2 * tt + c)
                                  - d2 / 20 * (5 - 2 * c + 28 * tt - 3 * c * c + 8 * ep2 + 24 * tt * tt)))
            / cosphi;
    }

    public void write(IlvOutputStream os) throws IOException {
        super.write(os);
        os.write("scaleFactor", scaleFactor);
    }

    public String toString() {
        StringBuffer b = new StringBuffer("+proj=tmerc +k_0=").append(scaleFactor);
        addDescription(b);
        return b.toString();
    }
}
