package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

/**
 * A closed curve bounding a polygon or one of its holes.
 */
public interface IlvMapRingInterface {

    /** Returns the curve of the ring. */
    public IlvMapCurve getOutline();

    /** Tells whether a point lies inside the ring. */
    public boolean contains(IlvCoordinate point);
}
