package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.internalutil.IlvMapCircleInfo;
import ilog.views.maps.internalutil.IlvMapGeomUtils;

import java.awt.geom.Rectangle2D;

/**
 * A class that represents a three-point arc segment from IlvMapArcString.
 * 
 * @see IlvMapArcString
 * @see IlvCoordinate
 */

public class IlvMapArcSegment implements IlvMapSegment {
    /**
     * The start point of this three-point arc segment.
     */
    private IlvCoordinate startPoint;

    /**
     * The intermediate point of this three-point arc segment.
     */
    private IlvCoordinate intermediatePoint;

    /**
     * The end point of this three-point arc segment.
     */
    private IlvCoordinate endPoint;

    /**
     * Created on the first intersection query and reused by later queries on this segment.
     */
    private IlvMapCircleInfo circleInfo = null;

    /**
     * Creates an empty three-point arc segment.
     */
    public IlvMapArcSegment() {

    }

    /**
     * Creates a three-point arc segment from the specified start, intermediate,
     * and end points.
     * 
     * @param startPoint
     *            The start point of the three-point arc segment.
     * @param intermediatePoint
     *            The intermediate point of the three-point arc segment.
     * @param endPoint
     *            The end point of the three-point arc segment.
     */
    public IlvMapArcSegment(IlvCoordinate startPoint,
                            IlvCoordinate intermediatePoint,
                            IlvCoordinate endPoint) {
        this.startPoint = startPoint;
        this.intermediatePoint = intermediatePoint;
        this.endPoint = endPoint;
    }

    /**
     * Returns the start point of this three-point arc segment.
     * 
     * @see #setStartPoint
     */
    public IlvCoordinate getStartPoint() {
        return this.startPoint;
    }

    /**
     * Sets the start point of this three-point arc segment to the specified
     * coordinates.
     * 
     * @param startPoint
     *            The start point of the three-point arc segment.
     * @see #getStartPoint
     */
    public void setStartPoint(IlvCoordinate startPoint) {
        this.startPoint = startPoint;
    }

    /**
     * Returns the end point of this three-point arc segment.
     * 
     * @see #setEndPoint
     */
    public IlvCoordinate getEndPoint() {
        return this.endPoint;
    }

    /**
     * Sets the end point of this three-point arc segment to the specified value.
     * 
     * @param endPoint
     *            The end point of this three-point arc segment.
     * @see #getEndPoint
     */
    public void setEndPoint(IlvCoordinate endPoint) {
        this.endPoint = endPoint;
    }
    
    /**
     * Sets the intermediate point of this three-point arc segment to the specified
     * value.
     * 
     * @param intermediatePoint
     *            The intermediate point of this three-point arc segment.
     * @see #getIntermediatePoint
     */
    public void setIntermediatePoint(IlvCoordinate intermediatePoint) {
        this.intermediatePoint = intermediatePoint;
    }

    /**
     * Returns the intermediate point of this three-point arc segment.
     * 
     * @see #setIntermediatePoint
     */
    public IlvCoordinate getIntermediatePoint() {
        return this.intermediatePoint;
    }

    /**
     * Returns the number of intersections between the specified horizontal line
     * and this three-point arc segment.
     * 
     * @param p
     *            The coordinate of the line from whose y-value the horizontal
     *            line is drawn.
     * @return The number of intersections between the specified horizontal line
     *         and this three-point arc segment.
     */
    public int getHorizontalIntersectionCount(IlvCoordinate p) {
        if (circleInfo == null) {
            circleInfo = new IlvMapCircleInfo();
        }
        // All three points must be non-null, since their fields are read directly.
        int hintCount = IlvMapGeomUtils.GetArcHorizontalIntersectionCount(p.x,
                                                                          p.y,
                                                                          startPoint.x,
                                                                          startPoint.y,
                                                                          intermediatePoint.x,
                                                                          intermediatePoint.y,
                                                                          endPoint.x,
                                                                          endPoint.y,
                                                                          circleInfo);
        return hintCount;
    }

    /**
     * Returns the bounding box of this three-point arc segment.
     */
    public Rectangle2D getBounds(Rectangle2D r) {
        // If r is null a new rectangle is made. Otherwise r is overwritten and returned.
        if (r == null) {
            r = new Rectangle2D.Double();
        }

        // The box of the three points, grown to the circle's extreme points that the arc passes.
        return IlvMapGeomUtils.GetArcBounds(startPoint.x, startPoint.y, intermediatePoint.x,
                                            intermediatePoint.y, endPoint.x, endPoint.y, r);
    }

};
