package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

import java.awt.geom.Rectangle2D;

/**
 * A piece of curve between a start point and an end point.
 */
public interface IlvMapSegment {

    /** Returns the start point. */
    public IlvCoordinate getStartPoint();

    /** Sets the start point. */
    public void setStartPoint(IlvCoordinate point);

    /** Returns the end point. */
    public IlvCoordinate getEndPoint();

    /** Sets the end point. */
    public void setEndPoint(IlvCoordinate point);

    /**
     * Returns how many times the horizontal half-line going from
     * <code>point</code> towards increasing x crosses this segment. A vertex
     * lying on the half-line counts as being below it, so that the counts of
     * joined segments add up: an odd total for a closed ring means the point is
     * inside.
     */
    public int getHorizontalIntersectionCount(IlvCoordinate point);

    /**
     * Returns the bounding box of this segment in <code>r</code>, or in a new
     * rectangle when <code>r</code> is null.
     */
    public Rectangle2D getBounds(Rectangle2D r);
}
