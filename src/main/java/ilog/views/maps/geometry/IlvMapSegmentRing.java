package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

/**
 * A ring made of a string of segments, whose last point must repeat the first.
 */
public class IlvMapSegmentRing implements IlvMapRingInterface {
    private IlvMapSegmentString outline;

    /**
     * Creates a ring.
     * @param outline The closed string of segments.
     */
    public IlvMapSegmentRing(IlvMapSegmentString outline) {
        this.outline = outline;
    }

    /** Sets the string of segments. */
    public void setOutline(IlvMapSegmentString outline) {
        this.outline = outline;
    }

    public IlvMapCurve getOutline() {
        return outline;
    }

    /**
     * A point is inside when a horizontal half-line from it crosses the ring an
     * odd number of times.
     */
    public boolean contains(IlvCoordinate point) {
        return outline.getHorizontalIntersectionCount(point) % 2 == 1;
    }
}
