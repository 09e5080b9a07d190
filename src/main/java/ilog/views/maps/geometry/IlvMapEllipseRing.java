package ilog.views.maps.geometry;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvArcUtil;
import ilog.views.maps.IlvCoordinate;

/**
 * An instance of <code>IlvMapEllipseRing</code> represents an ellipse or elliptic arc 
 * which is considered solid. This ellipsis or elliptic arc helps to define the outline of an instance 
 * of <code>IlvMapPolygon</code>.
 * 
 * @see IlvMapPolygon
 * @see IlvMapEllipse
 */
public class IlvMapEllipseRing implements IlvMapRingInterface 
{
    /**
     * This ring's ellipse.
     */
    private IlvMapEllipse ellipse;

    /**
     * Constructs a new <code>IlvMapEllipseRing</code> with the given 
     * IlvMapEllipse.
     * @param ellipse The ellipse.
     */
    public IlvMapEllipseRing(IlvMapEllipse ellipse) {
        this.ellipse = ellipse;
    }
    /**
     * Returns this ring's ellipse.
     * @return This ring's ellipse.
     */
    public IlvMapEllipse getEllipse() {
        return ellipse;
    }
    /**
     * Sets this ring's ellipse. The ellipse is used to compute the results 
     * of {@link #getOutline() getOutline} and {@link #contains(ilog.views.maps.IlvCoordinate) 
     * contains}.
     * @param ellipse The ellipse.
     * @return The old ellipse.
     */
    public IlvMapEllipse setEllipse(IlvMapEllipse ellipse) {
        IlvMapEllipse old = this.ellipse;
        this.ellipse = ellipse;
        return old;
    }

    public IlvMapCurve getOutline() {
	// Returns the ellipse itself, which may be null.
	return ellipse;
    }
    public boolean contains(IlvCoordinate point) {
        // A ring without an ellipse contains no point.
        if (ellipse == null) {
            return false;
        } else {
            IlvCoordinate ul = ellipse.getUpperLeftCorner();
            IlvCoordinate lr = ellipse.getLowerRightCorner();
            IlvRect bbox = new IlvRect();
            
            // The box is normalized so the corners may come in either order. All values are
            // narrowed to float for IlvArcUtil.
            if (ul.x <lr.x) {
                bbox.x = (float) ul.x;
            } else {
                bbox.x = (float) lr.x;
            }
            if (ul.y < lr.y) {
                bbox.y = (float) ul.y;
            } else {
                bbox.y = (float) lr.y;
            }
            bbox.width = (float) Math.abs(ul.x - lr.x);
            bbox.height = (float) Math.abs(ul.y - lr.y);
            float startAngle = (float) ellipse.getBeginningAngle();
            float endingAngle = (float) ellipse.getEndingAngle();
            float angleExtent = endingAngle - startAngle;
            // Beginning and ending angles that are both 0 mean a full ellipse. Otherwise the
            // extent is their difference in degrees, e.g. 30 to 90 gives 60, and any other equal
            // pair gives an extent of 0.
            if ((startAngle == 0 && endingAngle == 0))
                angleExtent = 360;
            IlvPoint pt = new IlvPoint((float) point.x, (float) point.y);
            
            return IlvArcUtil.PointInFilledArc(pt, bbox, 
                                               startAngle, angleExtent);
        } 
    }
}
