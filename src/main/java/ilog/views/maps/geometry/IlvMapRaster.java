package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

import java.awt.geom.Rectangle2D;

/**
 * A grid of short values (elevations, for example) covering a rectangle, row
 * by row from the upper-left corner.
 */
public class IlvMapRaster extends IlvMapArea {
    private IlvCoordinate upperLeftCorner;
    private IlvCoordinate lowerRightCorner;
    private int width;
    private int height;
    private short[] values;

    /**
     * Creates a raster.
     * @param upperLeftCorner The corner of smallest x and greatest y.
     * @param lowerRightCorner The corner of greatest x and smallest y.
     * @param width The number of columns.
     * @param height The number of rows.
     * @param values The <code>width * height</code> values, row by row.
     */
    public IlvMapRaster(IlvCoordinate upperLeftCorner, IlvCoordinate lowerRightCorner,
                        int width, int height, short[] values) {
        this.upperLeftCorner = upperLeftCorner;
        this.lowerRightCorner = lowerRightCorner;
        this.width = width;
        this.height = height;
        this.values = values;
    }

    /** Returns the values, row by row from the upper-left corner. */
    public short[] getValues() {
        return values;
    }

    /** Returns the number of columns. */
    public int getWidth() {
        return width;
    }

    /** Returns the number of rows. */
    public int getHeight() {
        return height;
    }

    /** Returns the corner of smallest x and greatest y. */
    public IlvCoordinate getUpperLeftCorner() {
        return upperLeftCorner;
    }

    /** Returns the corner of greatest x and smallest y. */
    public IlvCoordinate getLowerRightCorner() {
        return lowerRightCorner;
    }

    /** The points of the rectangle, edges included, are in the raster. */
    public boolean contains(IlvCoordinate p) {
        return p.x >= upperLeftCorner.x && p.x <= lowerRightCorner.x
            && p.y >= lowerRightCorner.y && p.y <= upperLeftCorner.y;
    }

    /** Returns the closed rectangle around the raster. */
    public IlvMapCurve getOutline() {
        IlvMapLineString outline = new IlvMapLineString(new IlvCoordinate(upperLeftCorner));
        outline.lineTo(new IlvCoordinate(lowerRightCorner.x, upperLeftCorner.y));
        outline.lineTo(new IlvCoordinate(lowerRightCorner));
        outline.lineTo(new IlvCoordinate(upperLeftCorner.x, lowerRightCorner.y));
        outline.lineTo(new IlvCoordinate(upperLeftCorner));
        return outline;
    }

    public Rectangle2D getBounds(Rectangle2D r) {
        if (r == null)
            r = new Rectangle2D.Double();
        r.setFrameFromDiagonal(upperLeftCorner.x, upperLeftCorner.y,
                               lowerRightCorner.x, lowerRightCorner.y);
        return r;
    }
}
