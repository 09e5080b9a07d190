package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * An instance of <code>IlvMapPolygon</code> represents a single geographical
 * polygon.
 * <p>
 * An instance of <code>IlvMapPolygon</code> represents a single logical
 * geographical entity considered as a discrete element. This can be, for
 * example, a country or a state.
 * <p>
 * An <code>IlvMapPolygon</code> instance is described by an external outline
 * and an optional number of internal outlines. The external outline is the
 * polygon's boundary, while the internal outlines represent those parts of
 * the polygon that are excluded.
 */
public class IlvMapPolygon extends IlvMapArea
{
    /**
     * The polygon's exterior ring.
     */
    private IlvMapRingInterface exteriorRing = null;
    /**
     * The vector that holds all the interior rings of this polygon.
     */
    private Vector interiorRings = new Vector(0, 0);
    /**
     * Cache used to store the computation of the multi-curve 
     * returned by the {@link #getOutline() getOutline} method.
     */
    private IlvMapMultiCurve outlineCache = null;

    /**
     * Constructs an <code>IlvMapPolygon</code> with the given exterior ring.
     * <p>
     * By default the polygon will be filled only with this exterior ring and
     * it will have no holes.
     * </p>
     * @param exteriorRing The exterior ring.
     */
    public IlvMapPolygon(IlvMapRingInterface exteriorRing) {
        // contains and getBounds, and getOutline once interior rings exist, all need a non-null
        // exterior ring.
        this.exteriorRing = exteriorRing;
    }

    /**
     * Returns the polygon's exterior ring.
     * <p>
     * The {@link IlvMapRingInterface} that this method returns can be shared
     * between multiple polygons, and modifying it may have an unexpected
     * result (if this polygon is rendered immediately or stored in a different
     * map, this map is not informed that this polygon has changed, and does
     * not change its appearance).
     * </p>
     * @return The polygon's exterior ring.
     */
    public IlvMapRingInterface getExteriorRing() {
        return exteriorRing;
    }
    /**
     * Sets the polygon's exterior ring. The exterior ring is used to compute
     * the results of {@link #getOutline() getOutline} and
     *{@link #contains(IlvCoordinate) contains}.
     * @param exteriorRing The exterior ring.
     * @return The old exterior ring.
     */
    public IlvMapRingInterface setExteriorRing(IlvMapRingInterface exteriorRing) {
        IlvMapRingInterface previousRing = this.exteriorRing;
        this.exteriorRing = exteriorRing;
        return previousRing;
    }

    /**
     * Returns the number of interior rings this polygon has.
     * <p>Default is <b>0</b>.</p>
     * @return The number of interior rings in this polygon.
     */
    public int getInteriorRingCount() {
        return interiorRings.size();
    }
    /**
     * Removes ALL the interior rings.
     * The result of {@link #getInteriorRingCount() getInteriorRingCount}
     * after this call should be <b>0</b>.
     */
    public void removeInteriorRings() {
        interiorRings.setSize(0);
    }
    /**
     * Removes a specified interior ring.
     * @param ring The ring that should be removed.
     * @return The removed ring, or <code>null</code> if it did not exist.
     */
    public IlvMapRingInterface removeInteriorRing(IlvMapRingInterface ring) {
        // Matching uses equals, and only the first occurrence is removed.
        if(interiorRings.removeElement(ring))
            return ring;
        return null;
    }
    /**
     * Adds an interior ring to the polygon.
     * @param ring The interior ring to be added.
     */
    public void addInteriorRing(IlvMapRingInterface ring) {
        interiorRings.addElement(ring);
    }
    /**
     * Returns the n<sup>th</sup> interior ring.
     * @param i The interior ring index.
     * @return The required interior ring.
     */
    public IlvMapRingInterface getInteriorRing(int i) {
        return (IlvMapRingInterface)interiorRings.elementAt(i);
    }

    /**
     * Returns the outline of this polygon. If the polygon contains only
     * an exterior ring, we return its outline, otherwise a multi-curve is
     * returned (<b>warning: this multi-curve is reused between calls</b>). 
     * <p>This method is used to compute the bounding rectangle of the polygon.</p>
     * @return The polygon's outline (can be <code>null</code> if the polygon
     * has no interior rings and no exterior ring was set).
     */
    public IlvMapCurve getOutline() {
        int n = interiorRings.size();
        if (n == 0) {
            // Without holes, the exterior ring's outline is returned directly and the cache is
            // left untouched.
            if (exteriorRing != null)
                return exteriorRing.getOutline();
            else
                return null;
        }
        // With holes, the same multi-curve is cleared and refilled on each call, so an outline
        // returned earlier changes with the next call.
        if (outlineCache == null) {
            outlineCache = new IlvMapMultiCurve();
        } else {
            outlineCache.removeAll();
        }

        // The exterior ring comes first, then the interior rings in index order.
        outlineCache.addCurve(exteriorRing.getOutline());
        for (int i = 0; i < n; i++) {
            IlvMapRingInterface ring =
                (IlvMapRingInterface)interiorRings.elementAt(i);
            outlineCache.addCurve(ring.getOutline());
        }
        return outlineCache;
    }

    public boolean contains(IlvCoordinate point) {
        // A point is inside only if the exterior ring contains it and no interior ring does. A
        // point inside any hole is outside the polygon.
        if (!exteriorRing.contains(point))
            return false;
        int n = interiorRings.size();
        for (int i = 0; i < n; i++) {
            IlvMapRingInterface ring =
                (IlvMapRingInterface)interiorRings.elementAt(i);
            if (ring.contains(point))
                return false;
        }
        return true;
    }

    public Rectangle2D getBounds(Rectangle2D bounds) {
        if (bounds == null) {
            bounds = new Rectangle2D.Double();
        }
        // Bounds come from the outline, so the holes' outlines are part of the union. When holes
        // exist, this call also refills the shared outline cache.
        getOutline().getBounds(bounds);
        return bounds;
    }

}
