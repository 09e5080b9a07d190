package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.internalutil.IlvMapGeomUtils;

import java.awt.geom.Rectangle2D;

/**
 * A point sequence that is drawn as an open polygon.
 */
public class IlvMapLineString extends IlvMapSegmentString
    implements IlvMapMultiPointInterface 
{
    /**
     * The internal segment used by {@link #getLinearSegment(int) getLinearSegment}.
     */
    private IlvMapLinearSegment linearSegment = null;
    /**
     * Set to <code>true</code> if this polyline has a dummy first point.
     */
    private boolean hasDummyFirstPoint = false;
    /**
     * The polyline's points.
     */
    private IlvCoordinate[] points = new IlvCoordinate[10];
    /**
     * The polyline's number of points.
     */
    private int numPoints = 0;

    /**
     * Creates an empty instance of this class. 
     * <p>The polyline holds a dummy first point which is not counted by
     * {@link #getPointCount() getPointCount}; points are then added with the
     * {@link #lineTo(IlvCoordinate) lineTo} method or the
     * {@link #addPoint(IlvCoordinate) addPoint} method.
     * </p>
     */
    public IlvMapLineString() {
        // Index 0 now holds a placeholder (0, 0) that getPoint and getPointCount skip. As a
        // result, setStartPoint on an empty string appends the real first point after it.
        addPoint(new IlvCoordinate(0,0));
        hasDummyFirstPoint = true;
    }

    /**
     * Creates an instance of this class. The polyline constructed has only one point.
     * @param aCoordinate The initial point.
     */
    public IlvMapLineString(IlvCoordinate aCoordinate) {
        addPoint(aCoordinate);
    }

    /**
     * Creates an instance of this class.
     * @param first The index of the first point to be used in the array.
     * @param count The number of points to use in the array.
     * @param points The point array.
     */
    public IlvMapLineString(int first, int count,
                            IlvCoordinate[] points)
    {
        // The array is sized exactly to count and has no placeholder. A count of 0 gives an empty
        // array, which addPoint can still grow.
        this.points = new IlvCoordinate[count];
        this.numPoints = count;
        System.arraycopy(points, first, this.points, 0, count);
    }

    /**
     * Removes all points from the list.
     * After this call, the result of {@link #getPointCount() getPointCount}
     * will return <b>0</b>.
     */
    public void removeAll() {
        // Dropping to zero and re-adding the placeholder turns placeholder mode on, even for
        // strings built without it.
        numPoints = 0;
        addPoint(new IlvCoordinate(0, 0));
        hasDummyFirstPoint = true;
    }
    /**
     * Removes a point from the list.
     * @param aCoordinate The point to be removed.
     * @return <code>true</code> if <code>aCoordinate</code> was in the list 
     * and was removed, <code>false</code> otherwise.
     */
    public boolean removePoint(IlvCoordinate aCoordinate) {
        int first = 0;
        // The placeholder at index 0 is never searched, so it is never removed.
        if (hasDummyFirstPoint)
            first++;
        int n = numPoints;
        IlvCoordinate[] points = this.points;

        for (int i = first; i < n; i++) {
            // Matching uses equals. Only the first match is removed, and later points shift down
            // by one.
            if (points[i].equals(aCoordinate)) {
                int cnt = n - i - 1;
                if (cnt > 0) {
                    System.arraycopy(points, i + 1, points, i, cnt);
                }
                numPoints--;
                return true;
            }
        }
        return false;
    }
    /**
     * Returns the number of points in the list.
     * @return The number of points in the list, not counting the dummy
     * first point.
     */
    public int getPointCount() {
        if (hasDummyFirstPoint)
            return numPoints - 1;
        else
            return numPoints;
    }
    /**
     * Adds a point to the list.
     * @param aCoordinate The point to be added.
     */
    public void addPoint(IlvCoordinate aCoordinate) {
        int n = numPoints;
        if (n >= points.length) {
            // Capacity doubles, e.g. from 10 to 20. Math.max lets a zero-length array grow to 1.
            IlvCoordinate[] pts = new IlvCoordinate[Math.max(n * 2, 1)];
            System.arraycopy(points, 0, pts, 0, n);
            points = pts;
        }
        points[n] = aCoordinate;
        numPoints = n + 1;
    }
    /**
     * Returns a point of the polygon.
     * @param i The index of the point.
     * @return The point at index <b>i</b> in the point list.
     */
    public IlvCoordinate getPoint(int i) {
        // Caller indexes skip the placeholder: with it present, getPoint(0) reads points[1].
        if (hasDummyFirstPoint)
            i++;
        return points[i];
    }
    /**
     * Adds <code>pt</code> at the end of the list (same as {@link #addPoint(IlvCoordinate) addPoint}).
     * @param pt The point to be added.
     * @see #addPoint(IlvCoordinate)
     */
    public void lineTo(IlvCoordinate pt) {
        addPoint(pt);
    }

    /**
     * Returns the number of segments constituting this string.
     * @return The number of linear segments constituting this string.
     */
    public int getSegmentCount() {
        return getPointCount() - 1;
    }

    /**
     * Returns the segment at the given index.
     * @param i The index of the segment to return.
     * @return An instance of <code>IlvMapLinearSegment</code> describing the wanted segment.
     */
    public IlvMapSegment getSegment(int i) {
        return getLinearSegment(i);
    }

    /**
     * One segment object is reused for every call, so a segment returned earlier changes on the
     * next call. It holds the string's own coordinate objects, so editing its points edits the
     * string.
     */
    public IlvMapLinearSegment getLinearSegment(int i) {
        IlvCoordinate p1 = getPoint(i);
        IlvCoordinate p2 = getPoint(i + 1);
        IlvMapLinearSegment seg = linearSegment;
        if (seg == null) {
            seg = linearSegment = new IlvMapLinearSegment(p1, p2);
        } else {
            seg.setStartPoint(p1);
            seg.setEndPoint(p2);
        }
        return seg;
    }
    /**
     * Returns the first point of the string.
     */
    public IlvCoordinate getStartPoint() {
        return getPoint(0);
    }
    /**
     * Returns the last point of the string.
     */
    public IlvCoordinate getEndPoint() {
        return getPoint(getPointCount() - 1);
    }
    /**
     * Sets the first point of the string.
     */
    public void setStartPoint(IlvCoordinate p) {
        IlvCoordinate startPt = null;
        if (getPointCount() > 0) {
            startPt = getPoint(0);
        }
        // An existing first point is updated in place, so every holder of that object sees the
        // change. On an empty string, p itself is appended.
        if (startPt != null) {
            startPt.x = p.x;
            startPt.y = p.y;
        } else {
            addPoint(p);
        }
    }
    /**
     * Sets the last point of the string.
     */
    public void setEndPoint(IlvCoordinate p) {
        // Updated in place. The string needs at least one point.
        IlvCoordinate endPt = getEndPoint();
        endPt.x = p.x;
        endPt.y = p.y;
    }

    /**
     * Returns the number of intersections along a horizontal line, starting
     * from <code>point</code>.
     * @param point The starting point.
     * @return The number of intersections along a horizontal line, starting
     * from <code>point</code>.
     */
    public int getHorizontalIntersectionCount(IlvCoordinate point) {
        int cnt = 0;
        int n = getPointCount();
        // Only consecutive pairs are tested and no closing segment from last to first is added, so
        // a closed ring must repeat its first point.
        for (int i = 0; i < n - 1; i++) {
            IlvCoordinate p0 = getPoint(i);
            IlvCoordinate p1 = getPoint(i + 1);
            if (IlvMapGeomUtils.IntersectHorizontal(point.x, point.y,
                                                    p0.x, p0.y,
                                                    p1.x, p1.y)) {
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * Computes the corner of this geometry that has its X coordinate greater
     * than all the points of the polygon and its Y coordinate smaller than
     * all the points of the polygon.
     * @return A new point with the computed coordinates, or <code>null</code>
     * if the polygon has no points.
     */
    public IlvCoordinate getLowerRightCorner() {
        IlvCoordinate lowerRightCorner = null;
        int n = getPointCount();
        if (n > 0) {
            // Seeded with infinities so the first point always replaces them. Example: points (1,
            // 4) and (3, 2) give (3, 2) here, and give (1, 4) from getUpperLeftCorner.
            double x = Double.NEGATIVE_INFINITY;
            double y = Double.POSITIVE_INFINITY;

            for (int i = 0; i < n; i++) {
                IlvCoordinate point = getPoint(i);

                x = Math.max(point.x, x);
                y = Math.min(point.y, y);
            }
            lowerRightCorner = new IlvCoordinate(x, y);
        }
        return lowerRightCorner;
    }

    /**
     * Computes the corner of this geometry that has its X coordinate smaller
     * than all the points of the polygon and its Y coordinate greater
     * than all the points of the polygon.
     * @return A new point with the computed coordinates, or <code>null</code>
     * if the polygon has no points.
     */
    public IlvCoordinate getUpperLeftCorner() {
        IlvCoordinate upperLeftCorner = null;

        int n = getPointCount();
        if (n > 0) {
            double x = Double.POSITIVE_INFINITY;
            double y = Double.NEGATIVE_INFINITY;

            for (int i = 0; i < n; i++) {
                IlvCoordinate point = getPoint(i);

                x = Math.min(point.x, x);
                y = Math.max(point.y, y);
            }
            upperLeftCorner = new IlvCoordinate(x, y);
        }

        return upperLeftCorner;
    }

    public Rectangle2D getBounds(Rectangle2D bounds) {
        if (bounds == null) {
            bounds = new Rectangle2D.Double();
        }
        int n = getPointCount();
        if (n > 0) {
            IlvCoordinate point = getPoint(0);
            // Starts as a zero-size frame at the first point and grows with add. For points (1, 4)
            // and (3, 2), the result is x 1, y 2, width 2, height 2.
            bounds.setFrame(point.x, point.y, 0, 0);
            for (int i = 1; i < n; i++) {
                IlvCoordinate pt = getPoint(i);
                bounds.add(pt.x, pt.y);
            }
        } else {
            // An empty string reports a zero-size frame at the origin.
            bounds.setFrame(0, 0, 0, 0);
        }
        return bounds;
    }

}
