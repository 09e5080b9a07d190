/*
 * Stand-in for the framework class ilog.views.IlvPoint, which can't be had here.
 * Written from its callers in this project: a point with float coordinates.
 */
package ilog.views;

import java.awt.geom.Point2D;

public class IlvPoint extends Point2D.Float {
    public IlvPoint() {
    }

    public IlvPoint(float x, float y) {
        super(x, y);
    }

    public IlvPoint(double x, double y) {
        super((float) x, (float) y);
    }

    public IlvPoint(Point2D p) {
        super((float) p.getX(), (float) p.getY());
    }

    public void move(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void translate(float dx, float dy) {
        x += dx;
        y += dy;
    }

    public int xFloor() {
        return (int) Math.floor(x);
    }

    public int yFloor() {
        return (int) Math.floor(y);
    }

    public String toString() {
        return "IlvPoint[" + x + ", " + y + "]";
    }
}
