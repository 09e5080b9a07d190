package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapGeometry;

import java.awt.geom.Rectangle2D;

/**
 * A mathematical representation of a point.
 * An object of this class is composed of two values: one for the X coordinate of the point, and one 
 * for the Y coordinate of the point. 
 * <br>The X and Y coordinates of the point are expressed using the map's coordinates system.
 */
public class IlvMapPoint extends IlvMapGeometry
{
    /**
     * The point's coordinates. The point's X and Y coordinates are expressed using the map's 
     * coordinates system.
     */
    private IlvCoordinate point = null;

    /**
     * Constructs a new empty <code>IlvMapPoint</code>.
     */
    public IlvMapPoint() {
        // An empty point gets a fresh coordinate, so getBounds works without any setPoint call.
        point = new IlvCoordinate();      
    }
    /**
     * Constructs a new point at the given position.
     * @param point The point.
     */
    public IlvMapPoint(IlvCoordinate point) {
        // The given coordinate is kept as is, so later edits to it move this point. A null
        // coordinate makes getBounds throw NullPointerException.
        this.point = point;
    }

    /**
     * Sets this point's coordinates. This point's X and Y coordinates are expressed using 
     * the map's coordinates system.
     * @param point The new coordinates for this point.
     */
    public final void setPoint(IlvCoordinate point) {
        this.point = point;
    }
    /**
     * Returns this point's coordinates. This point's X and Y coordinates are expressed using 
     * the map's coordinates system.
     * <p>The {@link IlvCoordinate} object that this method returns may be shared, and modifying 
     * its X and Y coordinates may have an unpredictable result (if this geometry is rendered 
     * immediately or stored in a different map, this map is not informed that this geometry has 
     * changed and does not change its appearance).
     * @return The point's coordinates, expressed in the coordinate system of the map.
     */
    public final IlvCoordinate getPoint() {
        return point;
    }

    public Rectangle2D getBounds(Rectangle2D bounds) {
        if (bounds == null) {
            bounds = new Rectangle2D.Double();
        }
        // A point has zero width and height and is framed at its own position.
        bounds.setFrame(getPoint().x, getPoint().y, 0, 0);
        return bounds;
    }
}
