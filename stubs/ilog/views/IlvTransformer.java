/*
 * Stand-in for the framework class ilog.views.IlvTransformer, which can't be had here.
 * Written from its callers in this project: an affine transform
 *   x' = x11 * x + x12 * y + x0
 *   y' = x21 * x + x22 * y + y0
 * from manager coordinates to view coordinates.
 */
package ilog.views;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

/**
 * Holds the six coefficients of the map x' = x11*x + x12*y + x0, y' = x21*x + x22*y + y0, starting
 * as the identity, and applies it or its inverse in place: apply and inverse overwrite the point
 * or rectangle they get and return that same object, so a caller that needs the original must pass
 * a copy. A rectangle becomes the box of its four mapped corners, and is left untouched under the
 * identity. compose, scale and rotate put the new map after this one. The AffineTransform
 * constructor and getAffineTransform pass the coefficients in that class's order: x11, x21, x12,
 * x22.
 */
public class IlvTransformer implements Cloneable {
    private double x11 = 1, x12, x21, x22 = 1, x0, y0;

    public IlvTransformer() {
    }

    public IlvTransformer(double x11, double x12, double x21, double x22,
                                                double x0, double y0) {
        setValues(x11, x12, x21, x22, x0, y0);
    }

    public IlvTransformer(IlvTransformer t) {
        setValues(t);
    }

    public IlvTransformer(IlvPoint translation) {
        x0 = translation.x;
        y0 = translation.y;
    }

    public IlvTransformer(AffineTransform a) {
        setValues(a.getScaleX(), a.getShearX(), a.getShearY(), a.getScaleY(),
                            a.getTranslateX(), a.getTranslateY());
    }

    public void setValues(double x11, double x12, double x21, double x22,
                                                double x0, double y0) {
        this.x11 = x11;
        this.x12 = x12;
        this.x21 = x21;
        this.x22 = x22;
        this.x0 = x0;
        this.y0 = y0;
    }

    public void setValues(IlvTransformer t) {
        setValues(t.x11, t.x12, t.x21, t.x22, t.x0, t.y0);
    }

    public void setValues(double x11, double x12, double x21, double x22) {
        setValues(x11, x12, x21, x22, x0, y0);
    }

    public void getValues(double[] v) {
        v[0] = x11; v[1] = x12; v[2] = x21; v[3] = x22; v[4] = x0; v[5] = y0;
    }

    public double getx11() { return x11; }
    public double getx12() { return x12; }
    public double getx21() { return x21; }
    public double getx22() { return x22; }
    public double getx0() { return x0; }
    public double gety0() { return y0; }

    public boolean isIdentity() {
        return isTranslation() && x0 == 0 && y0 == 0;
    }

    public boolean isTranslation() {
        return x11 == 1 && x22 == 1 && x12 == 0 && x21 == 0;
    }

    public double getDeterminant() {
        return x11 * x22 - x12 * x21;
    }

    /** The mean scale of this transform: the square root of its determinant. */
    public double zoomFactor() {
        return Math.sqrt(Math.abs(getDeterminant()));
    }

    public IlvPoint apply(IlvPoint p) {
        double x = p.x, y = p.y;
        p.x = (float) (x11 * x + x12 * y + x0);
        p.y = (float) (x21 * x + x22 * y + y0);
        return p;
    }

    public IlvPoint inverse(IlvPoint p) {
        double det = getDeterminant();
        double x = p.x - x0, y = p.y - y0;
        p.x = (float) ((x22 * x - x12 * y) / det);
        p.y = (float) ((x11 * y - x21 * x) / det);
        return p;
    }

    public Point2D apply(Point2D p) {
        double x = p.getX(), y = p.getY();
        p.setLocation(x11 * x + x12 * y + x0, x21 * x + x22 * y + y0);
        return p;
    }

    public Point2D inverse(Point2D p) {
        double det = getDeterminant();
        double x = p.getX() - x0, y = p.getY() - y0;
        p.setLocation((x22 * x - x12 * y) / det, (x11 * y - x21 * x) / det);
        return p;
    }

    public void applyFloor(IlvPoint p) {
        apply(p);
        p.x = (float) Math.floor(p.x);
        p.y = (float) Math.floor(p.y);
    }

    /** Replaces the rectangle by the bounding box of its transformed corners. */
    public IlvRect apply(IlvRect r) {
        return boundingBox(r, false);
    }

    public IlvRect inverse(IlvRect r) {
        return boundingBox(r, true);
    }

    public IlvRect boundingBox(IlvRect r, boolean inverse) {
        if (isIdentity())
            return r;
        IlvPoint[] c = { new IlvPoint(r.x, r.y), new IlvPoint(r.x + r.width, r.y),
                                          new IlvPoint(r.x, r.y + r.height),
                                          new IlvPoint(r.x + r.width, r.y + r.height) };
        float minx = java.lang.Float.MAX_VALUE, miny = minx;
        float maxx = -minx, maxy = -minx;
        for (IlvPoint p : c) {
            if (inverse) inverse(p); else apply(p);
            minx = Math.min(minx, p.x);
            miny = Math.min(miny, p.y);
            maxx = Math.max(maxx, p.x);
            maxy = Math.max(maxy, p.y);
        }
        r.setRect(minx, miny, maxx - minx, maxy - miny);
        return r;
    }

    /** This transform becomes this one followed by <code>t</code>. */
    public void compose(IlvTransformer t) {
        setValues(t.x11 * x11 + t.x12 * x21, t.x11 * x12 + t.x12 * x22,
                            t.x21 * x11 + t.x22 * x21, t.x21 * x12 + t.x22 * x22,
                            t.x11 * x0 + t.x12 * y0 + t.x0, t.x21 * x0 + t.x22 * y0 + t.y0);
    }

    public IlvTransformer getInverse() {
        double det = getDeterminant();
        return new IlvTransformer(x22 / det, -x12 / det, -x21 / det, x11 / det,
                                                            (x12 * y0 - x22 * x0) / det,
                                                            (x21 * x0 - x11 * y0) / det);
    }

    public void translate(double dx, double dy) {
        x0 += dx;
        y0 += dy;
    }

    public void scale(double cx, double cy, double sx, double sy) {
        compose(new IlvTransformer(sx, 0, 0, sy, cx - sx * cx, cy - sy * cy));
    }

    public void rotate(double cx, double cy, double angleDeg) {
        double a = Math.toRadians(angleDeg);
        double c = Math.cos(a), s = Math.sin(a);
        compose(new IlvTransformer(c, -s, s, c, cx - c * cx + s * cy, cy - s * cx - c * cy));
    }

    /** Sets <code>t</code> to the transform that maps <code>from</code> onto <code>to</code>. */
    public static IlvTransformer computeTransformer(IlvRect from, IlvRect to,
                                                                                                    IlvTransformer t) {
        if (t == null)
            t = new IlvTransformer();
        double sx = from.width == 0 ? 1 : to.width / (double) from.width;
        double sy = from.height == 0 ? 1 : to.height / (double) from.height;
        t.setValues(sx, 0, 0, sy, to.x - sx * from.x, to.y - sy * from.y);
        return t;
    }

    public AffineTransform getAffineTransform() {
        return new AffineTransform(x11, x21, x12, x22, x0, y0);
    }

    public Object clone() {
        return new IlvTransformer(this);
    }

    public boolean equals(Object o) {
        if (!(o instanceof IlvTransformer))
            return false;
        IlvTransformer t = (IlvTransformer) o;
        return x11 == t.x11 && x12 == t.x12 && x21 == t.x21 && x22 == t.x22
                && x0 == t.x0 && y0 == t.y0;
    }

    public int hashCode() {
        return Double.hashCode(x11) ^ Double.hashCode(x22) * 31
                ^ Double.hashCode(x0) * 17 ^ Double.hashCode(y0) * 7;
    }

    public String toString() {
        return "IlvTransformer[" + x11 + ", " + x12 + ", " + x21 + ", " + x22
                + ", " + x0 + ", " + y0 + "]";
    }
}
