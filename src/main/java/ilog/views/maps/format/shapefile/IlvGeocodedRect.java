package ilog.views.maps.format.shapefile;

import ilog.views.maps.IlvCoordinate;

/**
 * A rectangle given by its upper left and lower right corners in map
 * coordinates (y grows upward).
 */
public class IlvGeocodedRect {
    private final IlvCoordinate upperLeft;
    private final IlvCoordinate lowerRight;

    /**
     * Creates the rectangle from <code>upperLeft</code> (xmin, ymax) to
     * <code>lowerRight</code> (xmax, ymin).
     */
    public IlvGeocodedRect(IlvCoordinate upperLeft, IlvCoordinate lowerRight) {
        this.upperLeft = upperLeft;
        this.lowerRight = lowerRight;
    }

    /** Returns the upper left corner. */
    public IlvCoordinate getUpperLeftCorner() {
        return upperLeft;
    }

    /** Returns the lower right corner. */
    public IlvCoordinate getLowerRightCorner() {
        return lowerRight;
    }
}
