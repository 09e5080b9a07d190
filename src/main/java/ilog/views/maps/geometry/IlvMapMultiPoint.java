package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapGeometry;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Vector;

/**
 * A collection of points.
 */
public class IlvMapMultiPoint extends IlvMapGeometry
    implements IlvMapMultiPointInterface
{
    /**
     * The vector that holds the points in this collection.
     */
    private Vector points = new Vector(0, 0);

    /**
     * Removes all points from this collection.
     */
    public final void removeAll() {
        points.setSize(0);
    }
    /**
     * Removes a point from the collection.
     * @param aCoordinate The point to be removed.
     * @return <code>true</code> if <code>aCoordinate</code> was in the collection, 
     * and was removed. <code>false</code> otherwise.
     */
    public final boolean removePoint(IlvCoordinate aCoordinate) {
        // Matching uses equals, so an equal but distinct coordinate object is also removed. Only
        // the first match is removed.
        return points.removeElement(aCoordinate);
    }
    /**
     * Returns the number of point in this collection.
     * @return The number of point in this collection.
     */
    public final int getPointCount() {
        return points.size();
    }
    /**
     * Adds a point to this collection.
     * @param aCoordinate The point to be added.
     */
    public final void addPoint(IlvCoordinate aCoordinate) {
        points.addElement(aCoordinate);
    }
    /**
     * Returns a component of this collection.
     * @param i The index of the wanted point.
     * @return The wanted point.
     */
    public final IlvCoordinate getPoint(int i) {
        return (IlvCoordinate)points.elementAt(i);
    }

    public Rectangle2D getBounds(Rectangle2D bounds) {
        if (bounds == null) {
            bounds = new Rectangle2D.Double();
        }
        if (getPointCount() > 0) {
            Iterator it = points.iterator();
            IlvCoordinate pt = (IlvCoordinate)it.next();
            // The first point seeds a zero-size frame, and add grows it. Example: (1, 4) and (3,
            // 2) give x 1, y 2, width 2, height 2.
            bounds.setFrame(pt.x, pt.y, 0, 0);
            while (it.hasNext()) {
                IlvCoordinate qt = (IlvCoordinate)it.next();
                bounds.add(qt.x, qt.y);
            }
        } else {
            // No points gives a zero-size frame at the origin.
            bounds.setFrame(0, 0, 0, 0);
        }
        return bounds;
    }
}
