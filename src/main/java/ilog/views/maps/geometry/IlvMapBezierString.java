package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * A class that represents a bezier string path composed of cubic bezier
 * segments.
 * <p>
 * A bezier string is a connected sequence of cubic bezier segments.
 * <p>
 * This class can be used to model a prescribed bezier polyline passing through
 * any number of fixed points.
 * 
 * A cubic bezier segment is a part of the bezier curve belonging to
 * IlvMapCurve.
 * 
 * @see IlvMapCurve
 * @see IlvCoordinate
 * @see IlvMapBezierSegment
 */

public class IlvMapBezierString extends IlvMapSegmentString {
    /**
     * The bezier segment for this cubic bezier string.
     */
    private IlvMapBezierSegment bezierSegment = null;

    /**
     * Holds the start point, then two control points and an end point for each segment. The size
     * is therefore 1 + 3 x segments, and adjacent segments share their joining point.
     */
    private Vector points = null;

    /**
     * Creates an empty bezier string path whose start point is set to the
     * specified value.
     * 
     * @param startPoint
     *            The start point of the bezier string.
     */
    public IlvMapBezierString(IlvCoordinate startPoint) {
        this.points = new Vector(0, 0);
        points.addElement(startPoint);
    }

    /**
     * Adds a cubic bezier segment to this bezier string created from the given
     * coordinates.
     * 
     * @param controlPoint1
     *            The first control point of the cubic bezier segment to be
     *            added.
     * @param controlPoint2
     *            The second control point of the cubic bezier segment to be
     *            added.
     * @param endPoint
     *            The end point of the cubic bezier segment to be added.
     */
    public void bezierTo(IlvCoordinate controlPoint1,
                         IlvCoordinate controlPoint2,
                         IlvCoordinate endPoint) {
        points.addElement(controlPoint1);
        points.addElement(controlPoint2);
        points.addElement(endPoint);
    }

    /**
     * Returns the number of cubic bezier segments in this
     * IlvMapBezierString.
     */
    public int getSegmentCount() {
        // For example, 7 points give (7 - 1) / 3 = 2 segments.
        return (points.size() - 1) / 3;
    }

    /**
     * Returns the ith cubic bezier segment in this IlvMapBezierString.
     * 
     * @param i
     *            The index of the cubic bezier segment to be returned.
     */
    public IlvMapSegment getSegment(int i) {
        return getBezierSegment(i);
    }

    /**
     * Returns the coordinate of the ith cubic bezier segment in this
     * IlvMapBezierString.
     * 
     * @param i
     *            The index of the bezier segment to be returned.
     */
    public IlvMapBezierSegment getBezierSegment(int i) {
        // Segment i uses points 3i to 3i+3, so i = 1 uses points 3, 4, 5 and 6. An i at or beyond
        // getSegmentCount() throws ArrayIndexOutOfBoundsException.
        int pointIndex = 3 * i;
        IlvCoordinate startPoint = (IlvCoordinate) points.elementAt(pointIndex);
        IlvCoordinate controlPoint1 = (IlvCoordinate) points.elementAt(pointIndex + 1);
        IlvCoordinate controlPoint2 = (IlvCoordinate) points.elementAt(pointIndex + 2);
        IlvCoordinate endPoint = (IlvCoordinate) points.elementAt(pointIndex + 3);

        // One segment object is shared and refilled on every call, so a returned segment changes
        // on the next call. It holds this string's own coordinate objects, not copies.
        if (bezierSegment == null)
            bezierSegment = new IlvMapBezierSegment(startPoint,
                                                 controlPoint1,
                                                 controlPoint2,
                                                 endPoint);
        else {
            bezierSegment.setStartPoint(startPoint);
            bezierSegment.setControlPoint1(controlPoint1);
            bezierSegment.setControlPoint2(controlPoint2);
            bezierSegment.setEndPoint(endPoint);
        }

        return bezierSegment;
    }

    /**
     * Removes all points and sets the start point of this bezier string to
     * (0, 0).
     */
    public void removeAll() {
        // setSize(0) drops every stored point before a fresh origin is added, which leaves a
        // string with no segments.
        points.setSize(0);
        points.addElement(new IlvCoordinate(0., 0.));
    }
    
    /**
     * Returns the start point of this bezier string.
     * 
     * @see #setStartPoint
     */
    public IlvCoordinate getStartPoint() {
        return (IlvCoordinate) points.firstElement();
    }

    /**
     * Returns the end point of this bezier string.
     * <p>
     * If this bezier string has no segments, this method will return the start
     * point.
     * 
     * @see #setEndPoint
     */
    public IlvCoordinate getEndPoint() {
        // With no segments, the last element is the start point itself.
        return (IlvCoordinate) points.lastElement();
    }

    /**
     * Sets the start point of this bezier string to the specified coordinates.
     * 
     * @param p
     *            The start point of this bezier string.
     * @see #getStartPoint
     */
    public void setStartPoint(IlvCoordinate p) {
        // The stored coordinate is changed in place, so whoever passed that object in also sees
        // the new values.
        IlvCoordinate startPoint = (IlvCoordinate) points.firstElement();
        startPoint.x = p.x;
        startPoint.y = p.y;
    }

    /**
     * Sets the end point of this bezier string to the specified coordinates.
     * <p>
     * If this bezier string has no segments, this method sets the start point.
     * 
     * @param p
     *            The end point of this bezier string.
     * @see #getEndPoint
     */
    public void setEndPoint(IlvCoordinate p) {
        IlvCoordinate endPoint = (IlvCoordinate) points.lastElement();
        endPoint.x = p.x;
        endPoint.y = p.y;
    }

    /**
     * Returns the number of intersections between the specified horizontal line
     * and this bezier string.
     * 
     * @param p
     *            The coordinate of the line from whose y-value the horizontal
     *            line is drawn.
     * @return The number of intersections between the specified horizontal line
     *         and this bezier string.
     */
    public int getHorizontalIntersectionCount(IlvCoordinate p) {
        int intersectionCount = 0;
        int segCount = getSegmentCount();
        for (int i = 0; i < segCount; i++) {
            // Each call refills the shared segment. That is fine here because each segment is used
            // before the next call.
            IlvMapBezierSegment bezierSegment = getBezierSegment(i);
            intersectionCount += bezierSegment.getHorizontalIntersectionCount(p);
        }
        return intersectionCount;
    }

    /**
     * Sets r to the bounding box of this bezier string and returns r.
     */
    public Rectangle2D getBounds(Rectangle2D r) {
        if (r == null) {
            r = new Rectangle2D.Double();
        }

        int segCount = getSegmentCount();
        if (segCount > 0) {
            // Compute the bounding box
            Rectangle2D.Double tempBounds = new Rectangle2D.Double();
            // r is filled from the first segment. Later segments go into tempBounds and are united
            // into r, so nothing is lost.
            getBezierSegment(0).getBounds(r);
            for (int i = 1; i < segCount; i++)
                r.add(getBezierSegment(i).getBounds(tempBounds));
        } else {
            // No segments give an empty box at the start point.
            r.setFrame(getStartPoint().x, getStartPoint().y, 0., 0.);
        }

        return r;
    }
};
