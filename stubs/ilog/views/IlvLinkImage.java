/*
 * Stand-in for the framework class ilog.views.IlvLinkImage, which can't be had here.
 * Written from its callers in this project: a straight or broken line from a node graphic
 * to another, through optional intermediate points; its ends follow the nodes.
 */
package ilog.views;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.io.IOException;

public class IlvLinkImage extends IlvGraphic implements IlvPolyPointsInterface {
    private static final String ORIENTED_KEY = "oriented";
    private static final String POINTS_KEY = "points";

    private IlvGraphic from, to;
    private boolean oriented;
    private IlvPoint[] points = new IlvPoint[0];

    /** Creates a link from <code>from</code> to <code>to</code>. */
    public IlvLinkImage(IlvGraphic from, IlvGraphic to, boolean oriented) {
        this(from, to, oriented, null);
    }

    /** Creates a link passing through <code>points</code> (manager coordinates, may be null). */
    public IlvLinkImage(IlvGraphic from, IlvGraphic to, boolean oriented, IlvPoint[] points) {
        this.from = from;
        this.to = to;
        this.oriented = oriented;
        setIntermediateLinkPoints(points);
    }

    /** Copies <code>source</code>, with the same ends. */
    public IlvLinkImage(IlvLinkImage source) {
        super(source);
        from = source.from;
        to = source.to;
        oriented = source.oriented;
        setIntermediateLinkPoints(source.points);
    }

    /** Reads the orientation and intermediate points; the ends are set by the reader. */
    public IlvLinkImage(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        oriented = stream.readBoolean(ORIENTED_KEY);
        float[] xy = stream.readFloatArray(POINTS_KEY);
        points = new IlvPoint[xy.length / 2];
        for (int i = 0; i < points.length; i++)
            points[i] = new IlvPoint(xy[2 * i], xy[2 * i + 1]);
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write(ORIENTED_KEY, oriented);
        float[] xy = new float[2 * points.length];
        for (int i = 0; i < points.length; i++) {
            xy[2 * i] = points[i].x;
            xy[2 * i + 1] = points[i].y;
        }
        stream.write(POINTS_KEY, xy);
    }

    public IlvGraphic copy() {
        return new IlvLinkImage(this);
    }

    public IlvGraphic getFrom() {
        return from;
    }

    public void setFrom(IlvGraphic from) {
        this.from = from;
    }

    public IlvGraphic getTo() {
        return to;
    }

    public void setTo(IlvGraphic to) {
        this.to = to;
    }

    public boolean isOriented() {
        return oriented;
    }

    /** Sets whether the link ends with an arrow at its destination. */
    public void setOriented(boolean oriented) {
        this.oriented = oriented;
    }

    /** Sets the points between the ends (manager coordinates; null: none). */
    public void setIntermediateLinkPoints(IlvPoint[] pts) {
        points = new IlvPoint[pts == null ? 0 : pts.length];
        for (int i = 0; i < points.length; i++)
            points[i] = new IlvPoint(pts[i]);
    }

    /** Where the link meets <code>node</code>, through <code>t</code>. */
    private IlvPoint endPoint(IlvGraphic node, boolean origin, IlvTransformer t) {
        IlvLinkConnector c = IlvLinkConnector.GetAttached(node);
        if (c != null)
            return c.getConnectionPoint(this, origin, t);
        IlvRect r = node.boundingBox(t);
        return new IlvPoint(r.x + r.width / 2, r.y + r.height / 2);
    }

    /** All the points of the link drawn through <code>t</code>: the ends and the ones between. */
    public IlvPoint[] getLinkPoints(IlvTransformer t) {
        IlvPoint[] all = new IlvPoint[points.length + 2];
        for (int i = 0; i < all.length; i++)
            all[i] = getPointAt(i, t);
        return all;
    }

    public int getPointsCardinal() {
        return points.length + 2;
    }

    public IlvPoint getPointAt(int index, IlvTransformer t) {
        if (index == 0)
            return endPoint(from, true, t);
        if (index == points.length + 1)
            return endPoint(to, false, t);
        IlvPoint p = new IlvPoint(points[index - 1]);
        return t == null ? p : t.apply(p);
    }

    public IlvRect boundingBox(IlvTransformer t) {
        IlvRect r = new IlvRect(0, 0, -1, -1);
        for (IlvPoint p : getLinkPoints(t))
            r.add(p);
        return r;
    }

    public void draw(Graphics g, IlvTransformer t) {
        IlvPoint[] pts = getLinkPoints(t);
        for (int i = 1; i < pts.length; i++)
            ((Graphics2D) g).draw(new Line2D.Float(pts[i - 1], pts[i]));
    }

    /** Moves the intermediate points; the ends follow the nodes. */
    public void applyTransform(IlvTransformer t) {
        for (IlvPoint p : points)
            t.apply(p);
    }
}
