package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * An <code>IlvMapMultiArea</code> is a collection of areas.
 *
 * @see IlvMapArea
 */
public class IlvMapMultiArea extends IlvMapArea
{
    /**
     * The vector that holds the areas in this collection.
     */
    private Vector areas = new Vector(0, 0);
    /**
     * Cache used to store the computation of the multi curve 
     * returned by the {@link #getOutline() getOutline} method.
     */
    private IlvMapMultiCurve outlineCache = null;

    /**
     * Returns the number of areas in this object.
     * @return The number of areas.
     */
    public int getCardinal() {
        return areas.size();
    }
    /**
     * Returns an area in this collection.
     * @param i The index of the wanted area.
     * @return A component of this collection.
     */
    public IlvMapArea getArea(int i) {
        return (IlvMapArea)areas.elementAt(i);
    }
    /**
     * Adds a new area to the collection.
     * @param c The new area.
     */
    public void addArea(IlvMapArea c) {
        areas.addElement(c);
    }
    /**
     * Removes an area from the collection, if it is present.
     * @param c The area to be removed.
     * @return The area removed, or <code>null</code> if it was absent.
     */
    public IlvMapArea removeArea(IlvMapArea c) {
        if(areas.removeElement(c))
            return c;
        return null;
    }
    /**
     * Removes all areas from the collection.
     */
    public void removeAll() {
        areas.setSize(0);
    }

    /**
     * A point is inside if any one area contains it. Areas are tried in order, and the first hit
     * ends the search.
     */
    public boolean contains(IlvCoordinate point) {
        int n = areas.size();
        for (int i = 0; i < n; i++) {
            IlvMapArea a = getArea(i);
            if (a.contains(point)) {
                return true;
            }
        }
        return false;
    }

    public IlvMapCurve getOutline() {
        // The same multi-curve is cleared and refilled on every call. An outline returned earlier
        // therefore changes with the next call, including the call made by getBounds.
        if (outlineCache == null) {
            outlineCache = new IlvMapMultiCurve();
        } else {
            outlineCache.removeAll();
        }
        int n = areas.size();
        for (int i = 0; i < n; i++) {
            IlvMapArea a = getArea(i);
            IlvMapCurve curve = a.getOutline();
            outlineCache.addCurve(curve);
        }
        return outlineCache;
    }

    public Rectangle2D getBounds(Rectangle2D bounds) {
        if (bounds == null) {
            bounds = new Rectangle2D.Double();
        }
        // Bounds come from the rebuilt outline. With no areas it holds no curves, and the result
        // is a zero-size frame at the origin.
        getOutline().getBounds(bounds);
        return bounds;
    }
}
