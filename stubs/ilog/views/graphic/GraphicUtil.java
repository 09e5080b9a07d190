/*
 * Part of the stand-in for the framework package ilog.views.graphic, which can't be had here:
 * small helpers shared by the graphic stand-ins.
 */
package ilog.views.graphic;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

final class GraphicUtil {
    private GraphicUtil() {
    }

    /** An empty rectangle, to which IlvRect.add gives the first point or box added. */
    static IlvRect empty() {
        return new IlvRect(0, 0, -1, -1);
    }

    /** The rectangle itself, or (0, 0, 0, 0) when it stayed empty. */
    static IlvRect orZero(IlvRect r) {
        return r.width < 0 ? new IlvRect() : r;
    }

    static double zoom(IlvTransformer t) {
        return t == null ? 1 : t.zoomFactor();
    }

    static AffineTransform affine(IlvTransformer t) {
        return t == null ? new AffineTransform() : t.getAffineTransform();
    }

    /**
     * The width in view pixels of a line whose width is <code>width</code> in manager units,
     * drawn through <code>t</code>; a positive <code>max</code> caps it.
     */
    static float viewWidth(float width, float max, IlvTransformer t) {
        float w = (float) (width * zoom(t));
        return max > 0 && w > max ? max : w;
    }

    /** <code>s</code> with the line width <code>w</code>, or <code>s</code> unchanged if not basic. */
    static Stroke withWidth(Stroke s, float w) {
        if (!(s instanceof BasicStroke))
            return s;
        BasicStroke b = (BasicStroke) s;
        return new BasicStroke(w, b.getEndCap(), b.getLineJoin(), Math.max(1f, b.getMiterLimit()),
                               b.getDashArray(), b.getDashPhase());
    }

    /** The points as x, y pairs, for the IVL streams. */
    static float[] flatten(IlvPoint[] points) {
        float[] xy = new float[2 * points.length];
        for (int i = 0; i < points.length; i++) {
            xy[2 * i] = points[i].x;
            xy[2 * i + 1] = points[i].y;
        }
        return xy;
    }

    /** The points of x, y pairs. */
    static IlvPoint[] points(float[] xy) {
        IlvPoint[] p = new IlvPoint[xy.length / 2];
        for (int i = 0; i < p.length; i++)
            p[i] = new IlvPoint(xy[2 * i], xy[2 * i + 1]);
        return p;
    }

    /** The transformer as its six values, for the IVL streams. */
    static double[] values(IlvTransformer t) {
        double[] v = new double[6];
        t.getValues(v);
        return v;
    }

    static IlvTransformer transformer(double[] v) {
        return new IlvTransformer(v[0], v[1], v[2], v[3], v[4], v[5]);
    }
}
