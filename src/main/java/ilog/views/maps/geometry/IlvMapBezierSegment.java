package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.internalutil.IlvMapGeomUtils;

import java.awt.geom.CubicCurve2D;
import java.awt.geom.Rectangle2D;

/**
 * A class that represents a cubic bezier segment from IlvMapBezierString.
 * 
 * @see IlvMapBezierString
 * @see IlvCoordinate
 */

public class IlvMapBezierSegment implements IlvMapSegment {

    /**
     * The start point of this cubic bezier segment.
     */
    private IlvCoordinate startPoint;

    /**
     * The first control point of this cubic bezier segment.
     */
    private IlvCoordinate controlPoint1;

    /**
     * The second control point of this cubic bezier segment.
     */
    private IlvCoordinate controlPoint2;

    /**
     * The end point of this cubic bezier segment.
     */
    private IlvCoordinate endPoint;

    /**
     * Creates an empty cubic bezier segment.
     */
    public IlvMapBezierSegment() {

    }

    /**
     * Creates a cubic bezier segment from the specified start point, two
     * control points, and the end point.
     * 
     * @param startPoint
     *            The start point of the cubic bezier segment.
     * @param controlPoint1
     *            The first control point of the cubic bezier segment.
     * @param controlPoint2
     *            The second control point of the cubic bezier segment.
     * @param endPoint
     *            The end point of the cubic bezier segment.
     */
    public IlvMapBezierSegment(IlvCoordinate startPoint,
                               IlvCoordinate controlPoint1,
                               IlvCoordinate controlPoint2,
                               IlvCoordinate endPoint) {

        this.startPoint = startPoint;
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
        this.endPoint = endPoint;
    }

    /**
     * Returns the start point of this cubic bezier segment.
     * 
     * @see #setStartPoint
     */
    public IlvCoordinate getStartPoint() {
        return this.startPoint;
    }

    /**
     * Sets the start point of this cubic bezier segment to the specified
     * coordinates.
     * 
     * @param startPoint
     *            The start point of the cubic bezier segment.
     * @see #getStartPoint
     */
    public void setStartPoint(IlvCoordinate startPoint) {
        this.startPoint = startPoint;
    }

    /**
     * Sets the first control point of this cubic bezier segment to the
     * specified coordinates.
     * 
     * @param controlPoint1
     *            The first control point of the cubic bezier segment.
     * @see #getControlPoint1
     */
    public void setControlPoint1(IlvCoordinate controlPoint1) {
        this.controlPoint1 = controlPoint1;
    }

    /**
     * Returns the first control point of this cubic bezier segment.
     * 
     * @see #setControlPoint1
     */
    public IlvCoordinate getControlPoint1() {
        return this.controlPoint1;
    }

    /**
     * Sets the second control point of this cubic bezier segment to the
     * specified coordinates.
     * 
     * @param controlPoint2
     *            The second control point of the cubic bezier segment.
     * @see #getControlPoint2
     */
    public void setControlPoint2(IlvCoordinate controlPoint2) {
        this.controlPoint2 = controlPoint2;
    }

    /**
     * Returns the second control point of this cubic bezier segment.
     * 
     * @see #setControlPoint2
     */
    public IlvCoordinate getControlPoint2() {
        return this.controlPoint2;
    }

    /**
     * Returns the end point of this cubic bezier segment.
     * 
     * @see #setEndPoint
     */
    public IlvCoordinate getEndPoint() {
        return this.endPoint;
    }

    /**
     * Sets the end point of this cubic bezier segment to the specified
     * coordinates.
     * 
     * @param endPoint
     *            The end point of this cubic bezier segment.
     * @see #getEndPoint
     */
    public void setEndPoint(IlvCoordinate endPoint) {
        this.endPoint = endPoint;
    }

    /**
     * Returns the number of intersections between the specified horizontal line
     * and this cubic bezier segment.
     * 
     * @param point
     *            The coordinate of the line from whose y-value the horizontal
     *            line is drawn.
     * @return The number of intersections between the specified horizontal line
     *         and this cubic bezier segment.
     */
    public int getHorizontalIntersectionCount(IlvCoordinate point) {
        int count = 0;
        // Tests the three legs of the control polygon (start to control 1, control 1 to control 2,
        // control 2 to end), not the curve itself. Each leg that IntersectHorizontal accepts adds
        // one, so the result is 0 to 3.
        if (IlvMapGeomUtils.IntersectHorizontal(point.x,
                                                point.y,
                                                startPoint.x,
                                                startPoint.y,
                                                controlPoint1.x,
                                                controlPoint1.y))
            count++;

        if (IlvMapGeomUtils.IntersectHorizontal(point.x,
                                                point.y,
                                                controlPoint1.x,
                                                controlPoint1.y,
                                                controlPoint2.x,
                                                controlPoint2.y))
            count++;

        if (IlvMapGeomUtils.IntersectHorizontal(point.x,
                                                point.y,
                                                controlPoint2.x,
                                                controlPoint2.y,
                                                endPoint.x,
                                                endPoint.y))
            count++;
        return count;
    }

    /**
     * Sets r to the bounding box of this cubic bezier segment and returns r.
     */
    public Rectangle2D getBounds(Rectangle2D r) {

        // If r is null a new rectangle is made. Otherwise r is overwritten and returned.
        if (r == null) {
            r = new Rectangle2D.Double();
        }

        CubicCurve2D.Double cubicCurve2D = new CubicCurve2D.Double();
        // CubicCurve2D's bounds are the box around all four points: (0,0), (1,3), (2,-1), (3,0)
        // give x 0..3 and y -1..3. All four points must be non-null.
        cubicCurve2D.setCurve(startPoint.x,
                              startPoint.y,
                              controlPoint1.x,
                              controlPoint1.y,
                              controlPoint2.x,
                              controlPoint2.y,
                              endPoint.x,
                              endPoint.y);

        // The bound of CubicCurve is larger than the real bound.
        r.setFrame(cubicCurve2D.getBounds2D());
        return r;
    }
};
