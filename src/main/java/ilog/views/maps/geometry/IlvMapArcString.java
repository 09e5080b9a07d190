package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.internalutil.IlvMapCircleInfo;
import ilog.views.maps.internalutil.IlvMapGeomUtils;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * A class that represents a three-point arc string path.
 * <p>
 * An arc string is a connected sequence of three-point arc segments.
 * <p>
 * A three-point arc is an arc passing through three points.
 * <p>
 * This class can be used to model an arc polyline passing through any number of
 * fixed points.
 * 
 * @see IlvCoordinate
 * @see IlvMapArcSegment
 */

public class IlvMapArcString extends IlvMapSegmentString {
    /**
     * The arc segment for this three-point arc string.
     */
    private IlvMapArcSegment arcSegment = null;

    /**
     * Holds the start point, then an intermediate point and an end point for each arc. The size is
     * therefore always 1 + 2 x segments, and adjacent arcs share their joining point.
     */
    private Vector points = null;

    /**
     * Creates an empty three-point arc string path whose start point is set to
     * the specified value.
     * 
     * @param startPoint
     *            The start point of the three-point arc string.
     */
    public IlvMapArcString(IlvCoordinate startPoint) {
        // A capacity increment of 0 makes the Vector double its capacity whenever it has to grow.
        points = new Vector(0, 0);
        points.addElement(startPoint);
    }

    /**
     * Adds an arc segment to this arc string created from the given
     * coordinates.
     * 
     * @param intermediatePoint
     *            The intermediate point of the arc segment to be added.
     * @param endPoint
     *            The end point of the arc segment to be added.
     */
    public void arcTo(IlvCoordinate intermediatePoint,
                      IlvCoordinate endPoint) {
        points.addElement(intermediatePoint);
        points.addElement(endPoint);
    }

    /**
     * Returns the number of three-point arc segments in this
     * three-point arc string.
     */
    public int getSegmentCount() {
        // For example, 5 points give (5 - 1) / 2 = 2 segments.
        return (points.size() - 1) / 2;
    }

    /**
     * Returns the ith three-point arc segment in this three-point arc string.
     * 
     * @param i
     *            The index of the three-point arc segment to be returned.
     */
    public IlvMapSegment getSegment(int i) {
        return getArcSegment(i);
    }

    /**
     * Returns the coordinate of the ith three-point arc segment in this
     * three-point arc string.
     * 
     * @param i
     *            The index of the three-point arc segment to be returned.
     */
    public IlvMapArcSegment getArcSegment(int i) {
        // Segment i uses points 2i, 2i+1 and 2i+2, so i = 1 uses points 2, 3 and 4. An i at or
        // beyond getSegmentCount() throws ArrayIndexOutOfBoundsException.
        int pointIndex = 2 * i;

        IlvCoordinate startPoint = (IlvCoordinate) points.elementAt(pointIndex);
        IlvCoordinate midPoint = (IlvCoordinate) points.elementAt(pointIndex + 1);
        IlvCoordinate endPoint = (IlvCoordinate) points.elementAt(pointIndex + 2);

        // One segment object is shared and refilled on every call, so a returned segment changes
        // on the next call. It holds this string's own coordinate objects, not copies.
        if (arcSegment == null)
            arcSegment = new IlvMapArcSegment(startPoint, midPoint, endPoint);
        else {
            arcSegment.setStartPoint(startPoint);
            arcSegment.setIntermediatePoint(midPoint);
            arcSegment.setEndPoint(endPoint);
        }

        return arcSegment;
    }

    /**
     * Removes all points and sets the start point of this arc string to (0, 0).
     */
    public void removeAll() {
        // setSize(0) drops every stored point before a fresh origin is added, which leaves a
        // string with no segments.
        points.setSize(0);
        points.addElement(new IlvCoordinate(0., 0.));
    }
    
    /**
     * Returns the start point of this three-point arc string.
     * 
     * @see #setStartPoint
     */
    public IlvCoordinate getStartPoint() {
        return (IlvCoordinate) points.firstElement();
    }

    /**
     * Returns the end point of this three-point arc string.
     * <p>
     * If this arc string has no segments, this method will return the start
     * point.
     * 
     * @see #setEndPoint
     */
    public IlvCoordinate getEndPoint() {
        // Fewer than 3 entries means only the start point is present.
        if (points.size() < 3)
            return (IlvCoordinate) points.firstElement();
        else
            return (IlvCoordinate) points.lastElement();
    }

    /**
     * Sets the start point of this three-point arc string to the specified
     * coordinates.
     * 
     * @param p
     *            The start point of this three-point arc string.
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
     * Sets the end point of this three-point arc string to the specified
     * coordinates.
     * <p>
     * If this three-point arc string has no segments, this method sets the
     * start point.
     * 
     * @param p
     *            The end point of this three-point arc string.
     * @see #getEndPoint
     */
    public void setEndPoint(IlvCoordinate p) {
        // When there are no segments, lastElement is the start point, so the start point is the
        // one changed.
        IlvCoordinate endPoint = (IlvCoordinate) points.lastElement();
        endPoint.x = p.x;
        endPoint.y = p.y;
    }

    /**
     * Returns the number of intersections between the specified horizontal line
     * and this three-point arc string.
     * 
     * @param p
     *            The coordinate of the line from whose y-value the horizontal
     *            line is drawn.
     * @return The number of intersections between the specified horizontal line
     *         and this three-point arc string.
     */
    public int getHorizontalIntersectionCount(IlvCoordinate p) {
        // One circle info object is shared by all arcs within this call.
        IlvMapCircleInfo circleInfo = new IlvMapCircleInfo();

        int intersectionCount = 0;
        IlvCoordinate p1, p2, p3;
        int count = points.size();
        // Steps two points at a time. With 5 points it runs i = 0 (points 0, 1, 2) and i = 2
        // (points 2, 3, 4). i + 2 stays in range while the size is odd.
        for (int i = 0; i < count - 1; i += 2) {
            p1 = (IlvCoordinate) points.elementAt(i);
            p2 = (IlvCoordinate) points.elementAt(i + 1);
            p3 = (IlvCoordinate) points.elementAt(i + 2);
            intersectionCount += IlvMapGeomUtils.GetArcHorizontalIntersectionCount(p.x,
                                                                                   p.y,
                                                                                   p1.x,
                                                                                   p1.y,
                                                                                   p2.x,
                                                                                   p2.y,
                                                                                   p3.x,
                                                                                   p3.y,
                                                                                   circleInfo);
        }
        return intersectionCount;
    }

    /**
     * Sets r to the bounding box of this three-point arc string and returns r.
     */
    public Rectangle2D getBounds(Rectangle2D r) {
        if (r == null) {
            r = new Rectangle2D.Double();
        }

        // We compute the bounds by uniting the bounds of all the arcs.
        Rectangle2D arcBounds = new Rectangle2D.Double();

        IlvCoordinate startPoint, midPoint, endPoint;
        int count = points.size();
        startPoint = (IlvCoordinate) points.elementAt(0);
        r.setFrame(startPoint.x, startPoint.y, 0, 0);
        // With only the start point the loop never runs, and r is the empty frame at the start point.
        for (int i = 0; i < count - 1; i += 2) {
            startPoint = (IlvCoordinate) points.elementAt(i);
            midPoint = (IlvCoordinate) points.elementAt(i + 1);
            endPoint = (IlvCoordinate) points.elementAt(i + 2);
            IlvMapGeomUtils.GetArcBounds(startPoint.x, startPoint.y, midPoint.x, midPoint.y,
                                         endPoint.x, endPoint.y, arcBounds);
            if (i == 0)
                r.setFrame(arcBounds);
            else
                r.add(arcBounds);

        }
        return r;
    }
};
