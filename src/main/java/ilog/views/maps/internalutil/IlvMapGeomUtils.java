package ilog.views.maps.internalutil;

import ilog.views.IlvPoint;

import java.awt.geom.CubicCurve2D;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Geometry computations on segments, three-point arcs and cubic Bezier curves
 * of map coordinates (y upwards).
 */
public final class IlvMapGeomUtils {

    private IlvMapGeomUtils() {
    }

    /**
     * Tells whether the horizontal half-line going from (px, py) towards
     * increasing x crosses the segment (x0, y0)-(x1, y1). An end point lying on
     * the half-line counts as being below it, so a half-line through the vertex
     * of two joined segments crosses exactly one of them when the path goes
     * through, and none or both when it turns back.
     */
    public static boolean IntersectHorizontal(double px, double py,
                                              double x0, double y0,
                                              double x1, double y1) {
        if ((y0 > py) == (y1 > py))
            return false;
        double x = x0 + (py - y0) * (x1 - x0) / (y1 - y0);
        return x > px;
    }

    /**
     * Returns how many times the horizontal half-line going from (px, py)
     * towards increasing x crosses the arc going from point 1 through point 2 to
     * point 3, with the same rule as {@link #IntersectHorizontal}. Collinear
     * points are taken as the two segments 1-2 and 2-3.
     * @param circle Scratch object receiving the circle of the arc.
     */
    public static int GetArcHorizontalIntersectionCount(double px, double py,
                                                        double x1, double y1,
                                                        double x2, double y2,
                                                        double x3, double y3,
                                                        IlvMapCircleInfo circle) {
        circle.makeCircle(x1, y1, x2, y2, x3, y3);
        if (!circle.valid) {
            return (IntersectHorizontal(px, py, x1, y1, x2, y2) ? 1 : 0)
                + (IntersectHorizontal(px, py, x2, y2, x3, y3) ? 1 : 0);
        }
        double cx = circle.centerX;
        double cy = circle.centerY;
        double r = Math.sqrt(circle.radius2);
        // counterclockwise (y upwards) when point 3 is left of the way 1 -> 2
        boolean ccw = (x2 - x1) * (y3 - y2) - (y2 - y1) * (x3 - x2) > 0;
        // Cut the arc at its top and bottom points, if it passes them: each piece
        // goes only up or only down, and lies on one side of the center.
        double[] cuts = arcExtremes(cx, cy, x1, y1, x3, y3, ccw, false);
        double[] ys = new double[cuts.length + 2];
        ys[0] = y1;
        for (int i = 0; i < cuts.length; i++)
            ys[i + 1] = cy + cuts[i] * r;
        ys[ys.length - 1] = y3;
        int count = 0;
        for (int i = 0; i + 1 < ys.length; i++) {
            if ((ys[i] > py) == (ys[i + 1] > py))
                continue;
            boolean up = ys[i + 1] > ys[i];
            // counterclockwise, a piece going up is on the right of the center
            double side = (up == ccw) ? 1 : -1;
            double dy = py - cy;
            double x = cx + side * Math.sqrt(Math.max(0, r * r - dy * dy));
            if (x > px)
                count++;
        }
        return count;
    }

    /**
     * Returns the bounding box of the arc going from point 1 through point 2 to
     * point 3 in <code>r</code>, or in a new rectangle if <code>r</code> is null.
     * The box holds the points of the circle where the arc is leftmost,
     * rightmost, highest or lowest.
     */
    public static Rectangle2D GetArcBounds(double x1, double y1,
                                           double x2, double y2,
                                           double x3, double y3,
                                           Rectangle2D r) {
        if (r == null)
            r = new Rectangle2D.Double();
        r.setFrameFromDiagonal(x1, y1, x1, y1);
        r.add(x2, y2);
        r.add(x3, y3);
        IlvMapCircleInfo circle = new IlvMapCircleInfo();
        circle.makeCircle(x1, y1, x2, y2, x3, y3);
        if (circle.valid) {
            double rad = Math.sqrt(circle.radius2);
            boolean ccw = (x2 - x1) * (y3 - y2) - (y2 - y1) * (x3 - x2) > 0;
            double[] ys = arcExtremes(circle.centerX, circle.centerY, x1, y1, x3, y3, ccw, false);
            for (int i = 0; i < ys.length; i++)
                r.add(circle.centerX, circle.centerY + ys[i] * rad);
            double[] xs = arcExtremes(circle.centerX, circle.centerY, x1, y1, x3, y3, ccw, true);
            for (int i = 0; i < xs.length; i++)
                r.add(circle.centerX + xs[i] * rad, circle.centerY);
        }
        return r;
    }

    /**
     * Returns, in the order met along the arc from point 1 to point 3, the
     * extreme points of the circle that the arc passes strictly between its
     * ends: for y, +1 for the top and -1 for the bottom; for x (when
     * <code>horizontal</code>), +1 for the right and -1 for the left.
     */
    private static double[] arcExtremes(double cx, double cy,
                                        double x1, double y1, double x3, double y3,
                                        boolean ccw, boolean horizontal) {
        double a1 = Math.atan2(y1 - cy, x1 - cx);
        double sweep = travel(a1, Math.atan2(y3 - cy, x3 - cx), ccw);
        double first = horizontal ? 0 : Math.PI / 2;
        double tPlus = travel(a1, first, ccw);
        double tMinus = travel(a1, first + Math.PI, ccw);
        boolean plus = tPlus > 0 && tPlus < sweep;
        boolean minus = tMinus > 0 && tMinus < sweep;
        if (plus && minus)
            return tPlus < tMinus ? new double[] { 1, -1 } : new double[] { -1, 1 };
        if (plus)
            return new double[] { 1 };
        return minus ? new double[] { -1 } : new double[0];
    }

    /** The angle traveled from <code>from</code> to <code>to</code>, in [0, 2PI). */
    private static double travel(double from, double to, boolean ccw) {
        double d = ccw ? to - from : from - to;
        d %= 2 * Math.PI;
        return d < 0 ? d + 2 * Math.PI : d;
    }

    /**
     * Flattens a cubic Bezier curve.
     * @param flatness The greatest distance allowed between the curve and the
     * returned polyline.
     * @return New <code>IlvPoint</code> objects along the curve, without the
     * start point and ending with the end point.
     */
    public static Object[] BezierPoints(double x0, double y0,
                                        double c1x, double c1y,
                                        double c2x, double c2y,
                                        double x3, double y3,
                                        double flatness) {
        CubicCurve2D curve = new CubicCurve2D.Double(x0, y0, c1x, c1y, c2x, c2y, x3, y3);
        PathIterator it = new FlatteningPathIterator(curve.getPathIterator(null), flatness);
        ArrayList points = new ArrayList();
        double[] xy = new double[6];
        for (; !it.isDone(); it.next()) {
            if (it.currentSegment(xy) == PathIterator.SEG_LINETO)
                points.add(new IlvPoint((float) xy[0], (float) xy[1]));
        }
        return points.toArray();
    }
}
