/*
 * Stand-in for the framework class ilog.views.graphic.IlvFixedSizeGraphic, which can't be had
 * here. Written from its callers in this project: shows a graphic (for example a label)
 * unscaled whatever the zoom, pinned at a fixed point of the manager. Drawn through a
 * transformer t, the object is only translated, by the move of the fixed point under t. The
 * port names the object's anchor (-1 for none); it is kept and saved.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Graphics;
import java.io.IOException;

public class IlvFixedSizeGraphic extends IlvGraphicHandle {
    private int port;
    private IlvPoint point;

    /** Shows <code>object</code> at a constant size, pinned at a copy of <code>point</code>. */
    public IlvFixedSizeGraphic(IlvGraphic object, int port, IlvPoint point) {
        super(object, true);
        this.port = port;
        // without a point (IlvMapTextRenderer passes null), the object is pinned at its centre
        this.point = point != null ? new IlvPoint(point) : new IlvPoint(
            object.boundingBox(null).getCenterX(), object.boundingBox(null).getCenterY());
    }

    /** Copies <code>source</code> and its object. */
    public IlvFixedSizeGraphic(IlvFixedSizeGraphic source) {
        super(source);
        port = source.port;
        point = new IlvPoint(source.point);
    }

    /** Reads a fixed-size graphic written by {@link #write}. */
    public IlvFixedSizeGraphic(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        port = stream.readInt("port");
        point = stream.readPoint("point");
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("port", port);
        stream.write("point", point);
    }

    public IlvGraphic copy() {
        return new IlvFixedSizeGraphic(this);
    }

    /** A copy of the fixed point. */
    public IlvPoint getPoint() {
        return new IlvPoint(point);
    }

    /** Pins the graphic at a copy of <code>p</code>; the object itself is not moved. */
    public void setPoint(IlvPoint p) {
        point = new IlvPoint(p);
    }

    /** The graphic keeps its size whatever the zoom. */
    public boolean zoomable() {
        return false;
    }

    /** The translation that takes the fixed point where <code>t</code> takes it. */
    private IlvTransformer pinned(IlvTransformer t) {
        IlvPoint p = new IlvPoint(point);
        if (t != null)
            t.apply(p);
        return new IlvTransformer(new IlvPoint(p.x - point.x, p.y - point.y));
    }

    public void draw(Graphics g, IlvTransformer t) {
        getObject().draw(g, pinned(t));
    }

    public IlvRect boundingBox(IlvTransformer t) {
        return getObject().boundingBox(pinned(t));
    }

    /** Moves the fixed point through <code>t</code> and the object along with it, unscaled. */
    public void applyTransform(IlvTransformer t) {
        getObject().applyTransform(pinned(t));
        t.apply(point);
    }
}
