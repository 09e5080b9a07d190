package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapGeometry;

/**
 * Base class of the surface geometries.
 */
public abstract class IlvMapArea extends IlvMapGeometry {

    /**
     * Returns the curve bounding this area.
     */
    public abstract IlvMapCurve getOutline();

    /**
     * Tells whether a point lies in this area.
     */
    public abstract boolean contains(IlvCoordinate point);
}
