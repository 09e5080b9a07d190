package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

/**
 * Circular ring.
 * <p>
 * This class is used to describe a circular ring that cannot degenerate into a
 * polygon.
 * <p>
 * A circular ring cannot have holes, therefore it does not implement the
 * IlvMapPolygonInterface.
 * 
 * @see IlvMapRingInterface
 */
public class IlvMapCircularRing implements IlvMapRingInterface {

    /**
     * Null when the given circle had no center, in which case contains reports false.
     */
    private IlvMapCircle circle;

    /**
     * Creates a circular ring from the specified circle object.
     * 
     * @param circle
     *            The outline of the circular ring.
     */
    public IlvMapCircularRing(IlvMapCircle circle) {
        // The circle itself must not be null, since getCenter is called on it.
        if (circle.getCenter() == null) {
            this.circle = null;
        } else {
            this.circle = circle;
        }
    }

    /**
     * @return This circular ring's outline.
     */
    public IlvMapCircle getCircle() {
        return circle;
    }

    /**
     * Sets this circular ring's outline to the specified circle.
     * 
     * @param circle
     *            The outline to be set for this circular ring.
     * @return The previous circular ring's outline
     */
    public IlvMapCircle setCircle(IlvMapCircle circle) {
        // The returned previous outline may be null.
        IlvMapCircle oldCircle = this.circle;
        if (circle.getCenter() == null) {
            this.circle = null;
        } else {
            this.circle = circle;
        }
        return oldCircle;
    }

    @Override
    public IlvMapCurve getOutline() {
        return circle;
    }

    @Override
    public boolean contains(IlvCoordinate p) {
        if (circle == null) {
            return false;
        }
        IlvCoordinate center = circle.getCenter();
        double radius = circle.getRadius();
        double dx = p.x - center.x;
        double dy = p.y - center.y;
        // Comparing squared distances avoids a square root. The edge counts as inside: from center
        // (0,0) with radius 5, the point (3,4) is contained.
        return dx * dx + dy * dy <= radius * radius;
    }

}
