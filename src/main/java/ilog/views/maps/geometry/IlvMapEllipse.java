package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

import java.awt.geom.Rectangle2D;

/**
 * An instance of <code>IlvMapEllipse</code> represents a single ellipse or elliptical arc.
 * A full ellipse is described by its bounding rectangle.
 * An elliptical arc is described by its bounding rectangle and its beginning and ending angles.
 * Angles are expressed in degrees.
 * 
 * @see IlvMapEllipseRing
 */
public class IlvMapEllipse extends IlvMapCurve
{
    /**
     * The upper-left corner of the elliptic arc's bounding rectangle. It is defined in the same 
     * coordinate system as the rendered map.
     */
    private IlvCoordinate upperLeftCorner; 
    /**
     * The lower-right corner of the elliptic arc's bounding rectangle. It is defined in the same 
     * coordinate system as the rendered map.
     */
    private IlvCoordinate lowerRightCorner;
    /**
     * The angle that the arc starts at.
     */
    private double beginningAngle;
    /**
     * The angle that the arc ends at.
     */
    private double endingAngle;

    /**
     * Constructs an ellipse or elliptical arc.
     * @param ul The upper left corner of the rectangle in which the ellipse is inscribed. 
     * It is defined in the same coordinate system as the rendered map.
     * @param lr The lower right corner of the rectangle in which the ellipse is inscribed. 
     * It is defined in the same coordinate system as the rendered map.
     * @param beginningAngle The angle at which the arc starts.
     * @param endingAngle The angle at which the arc ends.
     */
    public IlvMapEllipse(IlvCoordinate ul, IlvCoordinate lr, 
                         double beginningAngle, double endingAngle) {
        // The corners are held in new IlvCoordinate objects, not the caller's ones. The getters
        // return these held objects themselves, so editing one changes this ellipse.
        this.upperLeftCorner = new IlvCoordinate(ul);
        this.lowerRightCorner = new IlvCoordinate(lr);
        this.beginningAngle = beginningAngle;
        this.endingAngle = endingAngle;
    }

    /**
     * Returns the upper-left corner of the ellipse's bounding rectangle. It is defined in the same 
     * coordinate system as the rendered map.
     */
    public IlvCoordinate getUpperLeftCorner() {
        return upperLeftCorner;
    }
    /**
     * Returns the lower-right corner of the ellipse's bounding rectangle. It is defined in the same 
     * coordinate system as the rendered map.
     */
    public IlvCoordinate getLowerRightCorner() {
        return lowerRightCorner;
    }
    /**
     * Returns the angle at which the ellipse is starting.
     */
    public double getBeginningAngle() {
        return beginningAngle;
    }
    /**
     * Returns the angle at which the ellipse is ending.
     */
    public double getEndingAngle() {
        return endingAngle;
    }

    /**
     * Computes the bounding rectangle of this ellipse.
     * @param bounds The rectangle in which the result has to be stored. This parameter can
     * be <code>null</code>.
     * @return A Java2D Rectangle describing the shape's bounds. Its coordinates are in the 
     * coordinate system used by the map containing the shape. If the <code>bounds</code>
     * parameter is <code>null</code>, a new rectangle is created and returned.
     */
    public Rectangle2D getBounds(Rectangle2D bounds) {
        if (bounds == null) {
            bounds = new Rectangle2D.Double();
        }
        // Y grows upward here: the frame starts at the lower-right corner's y, and the height is
        // the upper y minus the lower y. Example: ul (0, 10) and lr (4, 2) give x 0, y 2, width 4,
        // height 8. Corners given in the other order yield a negative width or height.
        bounds.setFrame(upperLeftCorner.x, lowerRightCorner.y,
                        lowerRightCorner.x - upperLeftCorner.x,
                        upperLeftCorner.y - lowerRightCorner.y);
        return bounds;
    }
}
