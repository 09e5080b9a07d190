/*
 * Stand-in for the framework class ilog.views.graphic.IlvPointArray, which can't be had here.
 * Written from its callers in this project: a sequence of points, one piece of an
 * IlvGraphicPath.
 */
package ilog.views.graphic;

import ilog.views.IlvPoint;

public class IlvPointArray {
    private IlvPoint[] points = new IlvPoint[0];

    /** Creates an empty array. */
    public IlvPointArray() {
    }

    /** Creates an array of <code>points</code>, copied when <code>copy</code> is true. */
    public IlvPointArray(IlvPoint[] points, boolean copy) {
        setPoints(points, copy);
    }

    /** Replaces the points; they are copied when <code>copy</code> is true, else shared. */
    public void setPoints(IlvPoint[] points, boolean copy) {
        if (!copy) {
            this.points = points;
            return;
        }
        this.points = new IlvPoint[points.length];
        for (int i = 0; i < points.length; i++)
            this.points[i] = new IlvPoint(points[i]);
    }

    /** The number of points. */
    public int getNumberOfPoints() {
        return points.length;
    }

    /** The point at <code>index</code> itself (not a copy). */
    public IlvPoint getPoint(int index) {
        return points[index];
    }

    /** A new array holding copies of the points. */
    public IlvPoint[] getPoints() {
        IlvPoint[] r = new IlvPoint[points.length];
        for (int i = 0; i < r.length; i++)
            r[i] = new IlvPoint(points[i]);
        return r;
    }
}
