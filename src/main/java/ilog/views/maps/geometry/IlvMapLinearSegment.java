package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.internalutil.IlvMapGeomUtils;

import java.awt.geom.Rectangle2D;

/**
 * A linear segment joining two points.
 * An instance of this class holds the definition of the two points 
 * that a segment joins.
 */
public class IlvMapLinearSegment implements IlvMapSegment
{
    /**
     * The segment's start point.
     */
    private IlvCoordinate startPoint;
    /**
     * The segment's end point.
     */
    private IlvCoordinate endPoint;

    /**
     * Constructs a new empty <code>IlvMapLinearSegment</code>.
     */
    public IlvMapLinearSegment() {
    }
    /**
     * Constructs a new <code>IlvMapLinearSegment</code> initialized with the given
     * two points.
     * @param startPoint The start point of the segment.
     * @param endPoint The end point of the segment.
     */
    public IlvMapLinearSegment(IlvCoordinate startPoint, IlvCoordinate endPoint) {
        // Both points are stored as given, so later edits to them move this segment. The
        // no-argument constructor leaves both null, and the bounds and intersection methods need
        // both set.
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }
    /**
     * Returns the start point of the segment. This point should not be modified, and 
     * can be changed using {@link #setStartPoint(IlvCoordinate) setStartPoint}.
     * @return The start point of the segment.
     */
    public IlvCoordinate getStartPoint() {
        return startPoint;
    }
    /**
     * Sets this segment's start point.
     * @param startPoint The new point.
     */
    public void setStartPoint(IlvCoordinate startPoint) {
        this.startPoint = startPoint;
    }
    /**
     * Returns the end point of the segment. This point should not be modified, and 
     * can be changed using {@link #setEndPoint(IlvCoordinate) setEndPoint}.
     * @return The end point of the segment.
     */
    public IlvCoordinate getEndPoint() {
        return endPoint;
    }
    /**
     * Sets this segment's end point.
     * @param endPoint The new point.
     */
    public void setEndPoint(IlvCoordinate endPoint) {
        this.endPoint = endPoint;
    }

    /**
     * The result is always 0 or 1.
     */
    public int getHorizontalIntersectionCount(IlvCoordinate point) {
        int cnt = 0;
        if (IlvMapGeomUtils.IntersectHorizontal(point.x, point.y,
                                                startPoint.x, startPoint.y,
                                                endPoint.x, endPoint.y)) {
            cnt++;
        }
        return cnt;
    }

    public Rectangle2D getBounds(Rectangle2D bounds) {
        if (bounds == null) {
            bounds = new Rectangle2D.Double();
        }
        // Normalized so either point order works. Example: start (3, 5) and end (1, 2) give x 1, y
        // 2, width 2, height 3.
        bounds.setFrame(Math.min(startPoint.x, endPoint.x), Math.min(startPoint.y, endPoint.y),
                        Math.abs(endPoint.x - startPoint.x), Math.abs(endPoint.y - startPoint.y));
        return bounds;
    }
}
