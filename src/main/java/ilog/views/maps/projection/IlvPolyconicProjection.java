/*
 * Maps a point on the American polyconic projection, on the unit sphere or the unit ellipsoid, in
 * both directions. The base class chooses which pair of methods runs. Forward, each parallel is
 * drawn as an arc of radius cot φ (N·cot φ on the ellipsoid), and y is measured from the central
 * parallel. Inverse, the latitude is found by Newton iteration of at most 20 steps, and the
 * longitude is then recovered from x.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

/**
 * The American polyconic projection, on the sphere (Snyder 18-1 to 18-10) or
 * the ellipsoid (Snyder 18-11 to 18-21). Northings are measured from the
 * central parallel.
 */
public class IlvPolyconicProjection extends IlvProjection {

    private static final double EPS = 1e-10;

    /**
     * Creates a polyconic projection.
     */
    public IlvPolyconicProjection() {
        // Both the ellipsoidal formulas and the inverse are enabled; the projection is neither
        // conformal nor equal-area.
        super(true, true, NONE);
    }

    /**
     * Reads a polyconic projection from a stream.
     * @param is The input stream.
     * @exception IlvReadFileException If the stream cannot be read.
     */
    public IlvPolyconicProjection(IlvInputStream is) throws IlvReadFileException {
        super(is);
    }

    /**
     * Creates a copy of a polyconic projection.
     * @param source The projection to copy.
     */
    public IlvPolyconicProjection(IlvPolyconicProjection source) {
        super(source);
    }

    public IlvProjection copy() {
        return new IlvPolyconicProjection(this);
    }

    protected void sForward(IlvCoordinate lp) {
        double phi = lp.y;
        // On the equator cot φ is infinite, so the limit is used: x stays equal to the longitude
        // and y is the offset of the central parallel.
        if (Math.abs(phi) < EPS) {
            lp.y = -getCentralParallel();
            return;
        }
        double cot = 1 / Math.tan(phi);
        // E = λ·sin φ is the angle along the parallel's arc. For example, at φ = π/2 the cotangent
        // is 0, giving x = 0 and y = π/2 − φ0.
        double e = lp.x * Math.sin(phi);
        lp.x = cot * Math.sin(e);
        lp.y = phi - getCentralParallel() + cot * (1 - Math.cos(e));
    }

    protected void sInverse(IlvCoordinate xy) throws IlvToleranceConditionException {
        double a = getCentralParallel() + xy.y;
        // A zero means the point lies on the equator, where x already equals the longitude.
        if (Math.abs(a) < EPS) {
            xy.y = 0;
            return;
        }
        double b = xy.x * xy.x + a * a;
        double phi = a;
        for (int i = 0;; i++) {
            if (i == 20)
                throw new IlvToleranceConditionException();
            double t = Math.tan(phi);
            double d = (a * (phi * t + 1) - phi - .5 * (phi * phi + b) * t)
                / ((phi - a) / t - 1);
            // Newton step on the polyconic latitude equation, started at φ = a; failing to
            // converge within 20 steps throws.
            phi -= d;
            if (Math.abs(d) < 1e-12)
                break;
        }
        // Uses x·tan φ = sin E, then λ = E / sin φ.
        xy.x = IlvProjectionUtil.safeAsin(xy.x * Math.tan(phi)) / Math.sin(phi);
        xy.y = phi;
    }

    /**
     * Meridian arc length of the central parallel, recomputed on every call.
     */
    private double m0() {
        double phi0 = getCentralParallel();
        return getEllipsoid().meridianArc(phi0, Math.sin(phi0), Math.cos(phi0));
    }

    protected void eForward(IlvCoordinate lp) {
        double phi = lp.y;
        if (Math.abs(phi) < EPS) {
            lp.y = -m0();
            return;
        }
        double s = Math.sin(phi);
        double c = Math.cos(phi);
        // Radius of the parallel's arc, N·cot φ with N = 1/√(1 − e²sin²φ).
        double ncot = c / (s * Math.sqrt(1 - getEllipsoid().getES() * s * s));
        double e = lp.x * s;
        lp.x = ncot * Math.sin(e);
        lp.y = getEllipsoid().meridianArc(phi, s, c) - m0() + ncot * (1 - Math.cos(e));
    }

    protected void eInverse(IlvCoordinate xy) throws IlvToleranceConditionException {
        IlvEllipsoid ell = getEllipsoid();
        double es = ell.getES();
        double a = m0() + xy.y;
        if (Math.abs(a) < EPS) {
            xy.y = 0;
            return;
        }
        double b = xy.x * xy.x + a * a;
        double phi = a;
        double c;
        for (int i = 0;; i++) {
            if (i == 20)
                throw new IlvToleranceConditionException();
            double s = Math.sin(phi);
            double con = 1 - es * s * s;
            c = Math.sqrt(con) * Math.tan(phi);
            double ml = ell.meridianArc(phi, s, Math.cos(phi));
            double mlp = (1 - es) / (con * Math.sqrt(con));
            double s2ph = Math.sin(2 * phi);
            // The denominator is the derivative of the equation, using mlp, the derivative of the
            // meridian arc length.
            double d = (a * (c * ml + 1) - ml - .5 * (ml * ml + b) * c)
                / (es * s2ph * (ml * ml + b - 2 * a * ml) / (4 * c)
                   + (a - ml) * (c * mlp - 2 / s2ph) - mlp);
            phi -= d;
            if (Math.abs(d) < 1e-12)
                break;
        }
        double s = Math.sin(phi);
        c = Math.sqrt(1 - es * s * s) * Math.tan(phi);
        // c equals tan φ / N, so x·c = sin E as on the sphere.
        xy.x = IlvProjectionUtil.safeAsin(xy.x * c) / s;
        xy.y = phi;
    }

    public String toString() {
        StringBuffer b = new StringBuffer("+proj=poly");
        addDescription(b);
        return b.toString();
    }
}
