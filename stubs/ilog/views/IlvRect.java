/*
 * Stand-in for the framework class ilog.views.IlvRect, which can't be had here.
 * Written from its callers in this project: a rectangle with float coordinates.
 * A rectangle with a negative width or height is empty; adding to an empty
 * rectangle gives the added point or rectangle.
 */
package ilog.views;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class IlvRect extends Rectangle2D.Float {
    public IlvRect() {
    }

    public IlvRect(float x, float y, float width, float height) {
        super(x, y, width, height);
    }

    public IlvRect(double x, double y, double width, double height) {
        super((float) x, (float) y, (float) width, (float) height);
    }

    public IlvRect(Rectangle2D r) {
        super((float) r.getX(), (float) r.getY(), (float) r.getWidth(), (float) r.getHeight());
    }

    public IlvRect(IlvPoint p1, IlvPoint p2) {
        this(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y),
                  Math.abs(p2.x - p1.x), Math.abs(p2.y - p1.y));
    }

    public void reshape(float x, float y, float width, float height) {
        setRect(x, y, width, height);
    }

    public void reshape(IlvRect r) {
        setRect(r.x, r.y, r.width, r.height);
    }

    public void move(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void resize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void translate(float dx, float dy) {
        x += dx;
        y += dy;
    }

    public void expand(float d) {
        x -= d;
        y -= d;
        width += 2 * d;
        height += 2 * d;
    }

    public void add(float px, float py) {
        if (width < 0 || height < 0) {
            setRect(px, py, 0, 0);
            return;
        }
        float x2 = Math.max(x + width, px);
        float y2 = Math.max(y + height, py);
        x = Math.min(x, px);
        y = Math.min(y, py);
        width = x2 - x;
        height = y2 - y;
    }

    public void add(double px, double py) {
        add((float) px, (float) py);
    }

    public void add(Point2D p) {
        add((float) p.getX(), (float) p.getY());
    }

    public void add(Rectangle2D r) {
        if (r.getWidth() < 0 || r.getHeight() < 0)
            return;
        if (width < 0 || height < 0) {
            setRect(r);
            return;
        }
        add((float) r.getMinX(), (float) r.getMinY());
        add((float) r.getMaxX(), (float) r.getMaxY());
    }

    public boolean intersects(IlvRect r) {
        return r.x <= x + width && x <= r.x + r.width
                && r.y <= y + height && y <= r.y + r.height;
    }

    public boolean inside(float px, float py) {
        return px >= x && px <= x + width && py >= y && py <= y + height;
    }

    public boolean inside(IlvPoint p) {
        return inside(p.x, p.y);
    }

    /** Whether this rectangle lies inside <code>r</code>. */
    public boolean inside(IlvRect r) {
        return x >= r.x && y >= r.y && x + width <= r.x + r.width
                && y + height <= r.y + r.height;
    }

    public boolean contains(IlvPoint p) {
        return inside(p.x, p.y);
    }

    public boolean contains(IlvRect r) {
        return r.inside(this);
    }

    public void intersection(IlvRect r) {
        float x1 = Math.max(x, r.x), y1 = Math.max(y, r.y);
        float x2 = Math.min(x + width, r.x + r.width);
        float y2 = Math.min(y + height, r.y + r.height);
        setRect(x1, y1, x2 - x1, y2 - y1);
    }

    public Object clone() {
        return new IlvRect(x, y, width, height);
    }

    public String toString() {
        return "IlvRect[" + x + ", " + y + ", " + width + ", " + height + "]";
    }
}
