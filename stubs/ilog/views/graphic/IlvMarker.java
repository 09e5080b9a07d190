/*
 * Stand-in for the framework class ilog.views.graphic.IlvMarker, which can't be had here.
 * Written from its callers in this project: a symbol of constant size on screen at a point
 * of the manager. The size is in view pixels from the point to the symbol's edge; the type
 * combines the shape flags below. The point given is copied (renderers reuse one scratch
 * point for every marker they make), and getPoint returns a copy.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

public class IlvMarker extends IlvGraphic {
    /** Shape flags of the type; several may be combined. */
    public static final int SQUARE = 1, DIAMOND = 2, CIRCLE = 4, CROSS = 8, PLUS = 16,
        FILLED_SQUARE = 32, FILLED_CIRCLE = 64, FILLED_DIAMOND = 128;

    private IlvPoint point;
    private int type;
    private int size;
    private Color foreground = Color.black;

    /** Creates a marker of the given type and size at a copy of <code>point</code>. */
    public IlvMarker(IlvPoint point, int type, int size) {
        this.point = new IlvPoint(point);
        this.type = type;
        this.size = size;
    }

    /** Copies <code>source</code>. */
    public IlvMarker(IlvMarker source) {
        super(source);
        point = new IlvPoint(source.point);
        type = source.type;
        size = source.size;
        foreground = source.foreground;
    }

    /** Reads a marker written by {@link #write}. */
    public IlvMarker(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        point = stream.readPoint("point");
        type = stream.readInt("type");
        size = stream.readInt("size");
        foreground = stream.readColor("foreground");
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("point", point);
        stream.write("type", type);
        stream.write("size", size);
        stream.write("foreground", foreground);
    }

    public IlvGraphic copy() {
        return new IlvMarker(this);
    }

    /** A copy of the marker's point. */
    public IlvPoint getPoint() {
        return new IlvPoint(point);
    }

    /** Moves the marker to a copy of <code>p</code>. */
    public void setPoint(IlvPoint p) {
        point = new IlvPoint(p);
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color color) {
        foreground = color;
    }

    /** The marker keeps its size whatever the zoom. */
    public boolean zoomable() {
        return false;
    }

    private IlvPoint center(IlvTransformer t) {
        IlvPoint c = new IlvPoint(point);
        return t == null ? c : t.apply(c);
    }

    public IlvRect boundingBox(IlvTransformer t) {
        IlvPoint c = center(t);
        return new IlvRect(c.x - size, c.y - size, 2 * size, 2 * size);
    }

    public void applyTransform(IlvTransformer t) {
        t.apply(point);
    }

    public void draw(Graphics g, IlvTransformer t) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(foreground);
        // outlines one pixel wide, whatever the graphic drawn before set
        g2.setStroke(new BasicStroke(1f));
        IlvPoint c = center(t);
        float x = c.x, y = c.y, s = size;
        Rectangle2D box = new Rectangle2D.Float(x - s, y - s, 2 * s, 2 * s);
        GeneralPath diamond = new GeneralPath();
        diamond.moveTo(x, y - s);
        diamond.lineTo(x + s, y);
        diamond.lineTo(x, y + s);
        diamond.lineTo(x - s, y);
        diamond.closePath();
        Ellipse2D circle = new Ellipse2D.Float(x - s, y - s, 2 * s, 2 * s);
        if ((type & SQUARE) != 0)
            g2.draw(box);
        if ((type & FILLED_SQUARE) != 0)
            g2.fill(box);
        if ((type & DIAMOND) != 0)
            g2.draw(diamond);
        if ((type & FILLED_DIAMOND) != 0)
            g2.fill(diamond);
        if ((type & CIRCLE) != 0)
            g2.draw(circle);
        if ((type & FILLED_CIRCLE) != 0)
            g2.fill(circle);
        if ((type & CROSS) != 0) {
            g2.draw(new Line2D.Float(x - s, y - s, x + s, y + s));
            g2.draw(new Line2D.Float(x - s, y + s, x + s, y - s));
        }
        if ((type & PLUS) != 0) {
            g2.draw(new Line2D.Float(x - s, y, x + s, y));
            g2.draw(new Line2D.Float(x, y - s, x, y + s));
        }
    }
}
