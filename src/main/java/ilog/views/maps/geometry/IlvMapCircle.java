package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.internalutil.IlvMapCircleInfo;

import java.awt.geom.Rectangle2D;

/**
 * A circular arc of a circle.
 * <p>
 * This concrete class of a IlvMapCurve is used to specify the circle. The circle
 * is represented by a IlvCoordinate and a radius.
 * 
 * @see IlvMapCurve
 * @see IlvCoordinate
 */

public class IlvMapCircle extends IlvMapCurve {

    /**
     * The radius of this circular arc.
     */
    private double radius;

    /**
     * The center of this circular arc.
     */
    private IlvCoordinate center;

    /**
     * Creates a circular arc from the specified point coordinate and the given
     * radius.
     * 
     * @param center
     *            The center of the circular arc.
     * @param r
     *            The radius of the circular arc.
     */
    public IlvMapCircle(IlvCoordinate center, double r) {
        this.center = center;
        radius = r;
    }

    /**
     * Creates a circular arc passing through the three given points.
     * 
     * @param a
     *            One of the points to pass through.
     * @param b
     *            One of the points to pass through.
     * @param c
     *            One of the points to pass through.
     */
    public IlvMapCircle(IlvCoordinate a, IlvCoordinate b, IlvCoordinate c) {
        // If makeCircle reports no valid circle, the center is null and the radius 0, so callers
        // must check getCenter before using it.
        IlvMapCircleInfo circleInfo = new IlvMapCircleInfo();
        circleInfo.makeCircle(a.x, a.y, b.x, b.y, c.x, c.y);

        if (circleInfo.valid) {
            this.center = new IlvCoordinate(circleInfo.centerX,
                                            circleInfo.centerY);

            // radius2 holds the squared radius, so its square root is taken here.
            this.radius = Math.sqrt(circleInfo.radius2);
        } else {
            this.center = null;
            this.radius = 0.0;
        }
    }

    /**
     * @return The center of this circular arc.
     */
    public IlvCoordinate getCenter() {
        return center;
    }

    /**
     * @return The radius of this circular arc.
     */
    public double getRadius() {
        return radius;
    }

    /**
     * Sets the center of this circular arc to the specified point coordinate.
     * 
     * @param center
     *            The center of the circular arc.
     */
    public void setCenter(IlvCoordinate center) {
        this.center = center;
    }

    /**
     * Sets the radius of this circular arc to the specified value.
     * 
     * @param r
     *            The radius of the circular arc.
     */
    public void setRadius(double r) {
        radius = r;
    }

    public Rectangle2D getBounds(Rectangle2D r) {
        if (r == null) {
            r = new Rectangle2D.Double();
        }
        // The center must be non-null. Center (3, 4) with radius 2 gives x 1, y 2, width 4, height
        // 4.
        r.setFrame(center.x - radius, center.y - radius, 2 * radius, 2 * radius);
        return r;
    }
};
