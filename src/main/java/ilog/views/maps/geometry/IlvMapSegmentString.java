package ilog.views.maps.geometry;

/**
 * A curve made of joined segments; it is itself a segment from its first
 * start point to its last end point.
 */
public abstract class IlvMapSegmentString extends IlvMapCurve implements IlvMapSegment {

    /** Returns the number of segments. */
    public abstract int getSegmentCount();

    /** Returns a segment. */
    public abstract IlvMapSegment getSegment(int i);

    /** Removes every segment. */
    public abstract void removeAll();
}
