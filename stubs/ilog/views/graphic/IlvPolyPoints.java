/*
 * Stand-in for the framework class ilog.views.graphic.IlvPolyPoints, which can't be had here.
 * Written from its callers in this project: the base of graphics defined by a sequence of
 * points in manager coordinates (polylines, polygons).
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvPolyPointsInterface;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.geom.GeneralPath;
import java.io.IOException;

public abstract class IlvPolyPoints extends IlvGraphic implements IlvPolyPointsInterface {
    private static final String POINTS_KEY = "points";

    private IlvPoint[] points;

    /** Creates the graphic of <code>points</code>, copied when <code>copy</code> is true. */
    public IlvPolyPoints(IlvPoint[] points, boolean copy) {
        this.points = copy ? new IlvPointArray(points, false).getPoints() : points;
    }

    /** Copies <code>source</code> and its points. */
    public IlvPolyPoints(IlvPolyPoints source) {
        super(source);
        points = new IlvPointArray(source.points, false).getPoints();
    }

    /** Reads the points written by {@link #write}. */
    public IlvPolyPoints(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        points = GraphicUtil.points(stream.readFloatArray(POINTS_KEY));
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write(POINTS_KEY, GraphicUtil.flatten(points));
    }

    public int getPointsCardinal() {
        return points.length;
    }

    public IlvPoint getPointAt(int index, IlvTransformer t) {
        IlvPoint p = new IlvPoint(points[index]);
        return t == null ? p : t.apply(p);
    }

    /**
     * Moves the point <code>index</code> to the view point (x, y) drawn through <code>t</code>
     * (null: identity).
     */
    public void movePoint(int index, float x, float y, IlvTransformer t) {
        IlvPoint p = new IlvPoint(x, y);
        points[index] = t == null ? p : t.inverse(p);
    }

    /** The box of the points drawn through <code>t</code>. */
    public IlvRect boundingBox(IlvTransformer t) {
        IlvRect r = GraphicUtil.empty();
        for (int i = 0; i < points.length; i++)
            r.add(getPointAt(i, t));
        return GraphicUtil.orZero(r);
    }

    public void applyTransform(IlvTransformer t) {
        for (IlvPoint p : points)
            t.apply(p);
    }

    /** The points drawn through <code>t</code> as a path, closed if <code>closed</code>. */
    GeneralPath path(IlvTransformer t, boolean closed) {
        GeneralPath path = new GeneralPath();
        for (int i = 0; i < points.length; i++) {
            IlvPoint p = getPointAt(i, t);
            if (i == 0)
                path.moveTo(p.x, p.y);
            else
                path.lineTo(p.x, p.y);
        }
        if (closed && points.length > 0)
            path.closePath();
        return path;
    }
}
