package ilog.views.maps.raster;

import ilog.views.IlvRect;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.File;
import java.io.IOException;

/**
 * Contains general information about a raster image, such as the location of
 * the first pixel and the pixel density.
 */
public class IlvRasterProperties
        implements IlvPersistentObject {

    /**
     * When this pixel index is returned by {@link #computePixelIndex}, it
     * means that the point is outside of the bounds of the image.
     */
    public static final int NO_PIXEL = -1;

    /**
     * The default tile size.
     */
    public static final int DEFAULT_TILE_SIZE = 256;

    private String baseName = "";

    private int columnOrder = 1;

    private transient IlvAdjustableDelegateColorModel colorModel;

    private double height;

    private double horizontalPixelDensity = 1.0d;

    private int columnBlockCount = 1;

    private int lineBlockCount = 1;

    private int pixelBitCount = 4;

    private int columnPixelCount = 1;

    private int linePixelCount = 1;

    private int pixelOrder = 0;

    private int bitPixelValue = 8;

    private int rowOrder = 1;

    private int tileWidth;

    private int tileHeight;

    private int transparentColorIndex = -1;

    private int unitFactor = 1;

    private boolean useUnitFactor;

    private double verticalPixelDensity = 1.0d;

    private double width;

    private double x;

    private double y;

    public IlvRasterProperties(IlvAdjustableDelegateColorModel colormodel) {
        // Overrides the field defaults: no pixel value is transparent until one is set, and tiles
        // are DEFAULT_TILE_SIZE square. The index is set before setColorModel so the model
        // receives it.
        transparentColorIndex = Integer.MAX_VALUE;
        tileWidth = DEFAULT_TILE_SIZE;
        tileHeight = DEFAULT_TILE_SIZE;
        setColorModel(colormodel);
    }

    public IlvRasterProperties(IlvInputStream stream)
            throws IlvReadFileException {
        // Each key must match the one used in write; useUnitFactor is not stored and is derived
        // from unitFactor below.
        colorModel = (IlvAdjustableDelegateColorModel) stream
                        .readPersistentObject("colorModel");
        baseName = stream.readString("baseName");
        columnOrder = stream.readInt("cod");
        columnBlockCount = stream.readInt("nfc");
        lineBlockCount = stream.readInt("nfl");
        pixelBitCount = stream.readInt("pcb");
        columnPixelCount = stream.readInt("pnc");
        linePixelCount = stream.readInt("pnl");
        pixelOrder = stream.readInt("por");
        bitPixelValue = stream.readInt("pvb");
        rowOrder = stream.readInt("rod");
        tileWidth = stream.readInt("tileWidth");
        tileHeight = stream.readInt("tileHeight");
        transparentColorIndex = stream.readInt("transparentColorIndex");
        unitFactor = stream.readInt("unitFactor");
        // A factor of 1 needs no extra division, so the flag lets pixel lookups skip it.
        useUnitFactor = unitFactor != 1;
        verticalPixelDensity = stream.readDouble("verticalPixelDensity");
        horizontalPixelDensity = stream.readDouble("horizontalPixelDensity");
        x = stream.readDouble("x");
        y = stream.readDouble("y");
        width = stream.readDouble("width");
        height = stream.readDouble("height");
    }

    /**
     * Returns the pixel value at the given map coordinates. If this pixel is
     * transparent, Double.NaN is returned. Otherwise, the returned pixel value
     * (as double) is the result of a linear interpolation taking the four
     * neighbor pixels into account (if they are not transparent).
     */
    public double getInterpolatedIntPixel(
        IlvCoordinate location,
        IlvRasterMappedBuffer currentBuffer) {
        // Outside only if the point lies on the same side of both edges, so negative widths or
        // heights work too. With x = 10 and width = -5, location.x = 7 is inside the range [5,
        // 10].
        if ((location.x > x && location.x > x + width)
                || (location.x < x && location.x < x + width)
                || (location.y > y && location.y > y + height)
                || (location.y < y && location.y < y + height)) {
            return Double.NaN;
        }
        double temp;
        double temp2;
        if (useUnitFactor) {
            temp =
                (location.x - x)
                        / getHorizontalPixelDensity()
                        / getUnitFactor();
            temp2 =
                (location.y - y)
                        / getVerticalPixelDensity()
                        / getUnitFactor();
        } else {
            temp = (location.x - x) / getHorizontalPixelDensity();
            temp2 = (location.y - y) / getVerticalPixelDensity();
        }
        // The cast truncates toward zero, so x1 and y1 are the column and line holding the point,
        // and temp - x1 is the fraction inside that pixel.
        int x1 = (int) temp;
        int y1 = (int) temp2;

        int transparentIndex = getTransparentColorIndex();
        int value = currentBuffer.getIntPixel(
            computePixelIndex(x1, y1),
            transparentIndex);
        if (value != transparentIndex) {
            // Offset from the pixel centre, in [-0.5, 0.5). Its sign picks which neighbour to
            // blend with. With temp = 3.8: x1 = 3, x2 = 0.3, shiftX = +1, and column 4 gets weight
            // 0.3.
            double x2 = temp - x1 - 0.5d;
            double y2 = temp2 - y1 - 0.5d;
            int shiftX = x2 > 0.0d ? 1 : -1;
            int shiftY = y2 > 0.0d ? 1 : -1;
            // At the image edge the neighbour index can be NO_PIXEL.
            int otherX = currentBuffer.getIntPixel(
                computePixelIndex(x1 + shiftX, y1),
                transparentIndex);
            int otherY = currentBuffer.getIntPixel(
                computePixelIndex(x1, y1 + shiftY),
                transparentIndex);
            int otherDiag = currentBuffer.getIntPixel(
                computePixelIndex(x1 + shiftX, y1 + shiftY),
                transparentIndex);
            double real = 0.0d;
            x2 = Math.abs(x2);
            y2 = Math.abs(y2);
            if (otherX != transparentIndex && otherY != transparentIndex) {
                if (otherDiag == transparentIndex) {
                    // If only the diagonal is transparent, it is replaced by the integer mean of
                    // the two side neighbours, truncated.
                    otherDiag = (otherY + otherX) / 2;
                }
                // Bilinear blend. The four weights add up to 1, so equal pixel values give that
                // same value back.
                real =
                    otherDiag
                            * x2
                            * y2
                            + otherX
                            * x2
                            * (1 - y2)
                            + otherY
                            * y2
                            * (1 - x2)
                            + value
                            * (1 - x2)
                            * (1 - y2);
            } else {
                if (otherX != transparentIndex) {
                    real = otherX * x2 + value * (1 - x2);
                } else {
                    if (otherY != transparentIndex) {
                        real = otherY * y2 + value * (1 - y2);
                    } else {
                        // Both side neighbours are transparent, so the centre value is returned as
                        // is and the diagonal is not used.
                        return value;
                    }
                }
            }
            return real;
        }
        // A transparent centre pixel yields NaN even when its neighbours are opaque.
        return Double.NaN;
    }

    /**
     * Returns the base name of the image.
     */
    public String getBaseName() {
        return baseName;
    }

    public int getBitPixelValue() {
        return bitPixelValue;
    }

    /**
     * Returns the color model of the raster data.
     */
    public IlvAdjustableDelegateColorModel getColorModel() {
        return colorModel;
    }

    /**
     * Returns the value of record field <code>nfc</code> of the Image Group
     * record for the image.
     */
    public int getColumnBlockCount() {
        return columnBlockCount;
    }

    public int getColumnOrder() {
        return columnOrder;
    }

    /**
     * Returns the value of record field <code>pnc</code> of the Image Group
     * record for the image.
     */
    public int getColumnPixelCount() {
        return columnPixelCount;
    }

    /**
     * Returns the map height of the raster image.
     */
    public double getHeight() {
        return height;
    }

    /**
     * Returns the horizontal pixel density of the image.
     */
    public double getHorizontalPixelDensity() {
        return horizontalPixelDensity;
    }

    /**
     * Returns the value of record field <code>nfl</code> of the Image Group
     * record for the image.
     */
    public int getLineBlockCount() {
        return lineBlockCount;
    }

    /**
     * Returns the value of record field <code>pnl</code> of the Image Group
     * record for the image.
     */
    public int getLinePixelCount() {
        return linePixelCount;
    }

    /**
     * Returns the name (i.e. without the path) of the image.
     */
    public String getName() {
        File f = new File(baseName);
        return f.getName();
    }

    /**
     * Returns the total number of columns in the image as the product of the
     * column block count and the column pixel count.
     */
    public int getNumColumns() {
        // A block-structured image has columnBlockCount blocks across, each columnPixelCount
        // pixels wide.
        return getColumnBlockCount() * getColumnPixelCount();
    }

    /**
     * Returns the total number of lines in the image as the product of the
     * line block count and the line pixel count.
     */
    public int getNumLines() {
        return getLineBlockCount() * getLinePixelCount();
    }

    /**
     * Returns the value of record field <code>pcb</code> of the Image Group
     * record for the image.
     */
    public int getPixelBitCount() {
        return pixelBitCount;
    }

    public int getPixelOrder() {
        return pixelOrder;
    }

    /**
     * Returns the value of record field <code>rod</code> of the Image Group
     * record for the image.
     */
    public int getRowOrder() {
        return rowOrder;
    }

    /**
     * Returns the height of one image tile (to be used during rendering.)
     */
    public int getTileHeight() {
        return tileHeight;
    }

    /**
     * Returns the width of one image tile (to be used during rendering.)
     */
    public int getTileWidth() {
        return tileWidth;
    }

    /**
     * Returns an integer index identifying a pixel value which must be
     * considered as transparent when the image is displayed.
     */
    public int getTransparentColorIndex() {
        return transparentColorIndex;
    }

    /**
     * Returns the value of record field <code>unitFactor</code> of the Image
     * Group record for the image.
     */
    public int getUnitFactor() {
        return unitFactor;
    }

    /**
     * Returns the vertical pixel density of the image.
     */
    public double getVerticalPixelDensity() {
        return verticalPixelDensity;
    }

    /**
     * Returns the map width of the raster image.
     */
    public double getWidth() {
        return width;
    }

    /**
     * Returns the map x-coordinate of the reference point of the raster image.
     */
    public double getX() {
        return x;
    }

    /**
     * Returns the map y-coordinate of the reference point of the raster image.
     */
    public double getY() {
        return y;
    }

    /**
     * Sets the base name of the image to the specified value.
     */
    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    public void setBitPixelValue(int bitPixelValue) {
        this.bitPixelValue = bitPixelValue;
    }

    /**
     * The color model is always given the current transparent index, so both agree from the moment
     * it is attached.
     */
    public void setColorModel(IlvAdjustableDelegateColorModel colorModel) {
        this.colorModel = colorModel;
        if (this.colorModel != null) {
            this.colorModel.setTransparentPixel(getTransparentColorIndex());
        } else {
            this.colorModel = null;
        }
    }

    public void setColumnBlockCount(int columnBlockCount) {
        this.columnBlockCount = columnBlockCount;
    }

    public void setColumnOrder(int columnOrder) {
        this.columnOrder = columnOrder;
    }

    public void setColumnPixelCount(int columnPixelCount) {
        this.columnPixelCount = columnPixelCount;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setHorizontalPixelDensity(double horizontalPixelDensity) {
        this.horizontalPixelDensity = horizontalPixelDensity;
    }

    public void setLineBlockCount(int lineBlockCount) {
        this.lineBlockCount = lineBlockCount;
    }

    public void setLinePixelCount(int linePixelCount) {
        this.linePixelCount = linePixelCount;
    }

    public void setPixelBitCount(int pixelBitCount) {
        this.pixelBitCount = pixelBitCount;
    }

    public void setPixelOrder(int pixelOrder) {
        this.pixelOrder = pixelOrder;
    }

    public void setRowOrder(int rowOrder) {
        this.rowOrder = rowOrder;
    }

    public void setTileWidth(int tileWidth) {
        this.tileWidth = tileWidth;
    }

    public void setTileHeight(int tileHeight) {
        this.tileHeight = tileHeight;
    }

    /**
     * Kept in sync with the color model; a change made only here would not affect display.
     */
    public void setTransparentColorIndex(int transparentColorIndex) {
        this.transparentColorIndex = transparentColorIndex;
        if (colorModel != null) {
            colorModel.setTransparentPixel(transparentColorIndex);
        }
    }

    /**
     * The flag is set but never cleared. Setting the factor back to 1 leaves it on, and dividing
     * by 1 changes nothing.
     */
    public void setUnitFactor(int unitFactor) {
        this.unitFactor = unitFactor;
        if (unitFactor != 1) {
            useUnitFactor = true;
        }
    }

    public void setVerticalPixelDensity(double verticalPixelDensity) {
        this.verticalPixelDensity = verticalPixelDensity;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    /**
     * Keys and values must match the reading constructor. colorModel is written here even though
     * the field is transient.
     */
    public void write(IlvOutputStream stream)
            throws IOException {
        stream.write("colorModel", colorModel);
        stream.write("baseName", baseName);
        stream.write("cod", columnOrder);
        stream.write("nfc", columnBlockCount);
        stream.write("nfl", lineBlockCount);
        stream.write("pcb", pixelBitCount);
        stream.write("pnc", columnPixelCount);
        stream.write("pnl", linePixelCount);
        stream.write("por", pixelOrder);
        stream.write("pvb", bitPixelValue);
        stream.write("rod", rowOrder);
        stream.write("tileWidth", tileWidth);
        stream.write("tileHeight", tileHeight);
        stream.write("transparentColorIndex", transparentColorIndex);
        stream.write("unitFactor", unitFactor);
        stream.write("verticalPixelDensity", verticalPixelDensity);
        stream.write("horizontalPixelDensity", horizontalPixelDensity);
        stream.write("x", x);
        stream.write("y", y);
        stream.write("width", width);
        stream.write("height", height);
    }

    /**
     * Computes the pixel index in the buffers of this image corresponding to
     * the specified coordinates in map units.
     * @param point
     *            The point coordinates in map units.
     * @return the pixel index or NO_PIXEL if the specified point is not within
     *         the bounds of this image.
     */
    public int computePixelIndex(IlvCoordinate point) {
        // Same bounds test as in getInterpolatedIntPixel; negative extents are accepted.
        if ((point.x > x && point.x > x + width)
                || (point.x < x && point.x < x + width)
                || (point.y > y && point.y > y + height)
                || (point.y < y && point.y < y + height)) {
            return NO_PIXEL;
        }
        int columnIndex;
        int lineIndex;
        if (useUnitFactor) {
            columnIndex =
                (int) ((point.x - x) / getHorizontalPixelDensity() / getUnitFactor());
            lineIndex =
                (int) ((point.y - y) / getVerticalPixelDensity() / getUnitFactor());
        } else {
            columnIndex = (int) ((point.x - x) / getHorizontalPixelDensity());
            lineIndex = (int) ((point.y - y) / getVerticalPixelDensity());
        }
        return computePixelIndex(columnIndex, lineIndex);
    }

    /**
     * Computes the pixel index in the buffers of this image corresponding to
     * the specified coordinates.
     * @param columnIndex
     *            The index of the pixel column in the image.
     * @param lineIndex
     *            The index of the pixel line in the image.
     * @return the pixel index or NO_PIXEL if the specified point is not within
     *         the bounds of this image.
     */
    public int computePixelIndex(int columnIndex,
                                 int lineIndex) {
        // A valid column is in [0, getNumColumns()) and a valid line is in [0, getNumLines()).
        int x1 = getNumColumns();
        int y1 = getNumLines();

        // no pixel if outside of image bounds
        if (columnIndex < 0 || lineIndex < 0 || columnIndex >= x1
                || lineIndex >= y1) {
            return NO_PIXEL;
        }

        int column = columnIndex;
        int line = lineIndex;
        // Row order 0 flips both axes. With 10 columns and 8 lines, (0, 0) becomes (9, 7).
        if (getRowOrder() == 0) {
            // inverse column and line
            columnIndex = x1 - 1 - columnIndex;
            lineIndex = y1 - 1 - lineIndex;
        }
        // divide by number of pixels in a block
        int lineBlock =
            lineIndex / this.getLinePixelCount();
        // find pixel in resulting block
        int linePixel =
            lineIndex % this.getLinePixelCount();
        int columnBlock =
            columnIndex / this.getColumnPixelCount();
        int columnPixel =
            columnIndex % getColumnPixelCount();
        // Even orders (0, 2, 4) store blocks line by line, with pixels line by line inside each
        // block. Odd orders (1, 3, 5) store both column by column. Any other order gives NO_PIXEL.
        // Example for order 0, with 2 column blocks of 4x4 pixels: line 5, column 6 gives
        // lineBlock 1, linePixel 1, columnBlock 1, columnPixel 2, so (1*2+1)*16 + 1*4 + 2 = 54.
        switch (getPixelOrder()) {
        case 0:
        {
            return (lineBlock * this.getColumnBlockCount()
                    + columnBlock)
                    * getLinePixelCount()
                    * getColumnPixelCount()
                    + linePixel
                    * getColumnPixelCount()
                    + columnPixel;
        }
        case 1:
        {
            return (columnBlock * getLineBlockCount()
                    + lineBlock)
                    * getColumnPixelCount()
                    * getLinePixelCount()
                    + columnPixel
                    * getLinePixelCount()
                    + linePixel;
        }
        case 2:
        {
            return (lineBlock * this.getColumnBlockCount()
                    + columnBlock)
                    * getLinePixelCount()
                    * getColumnPixelCount()
                    + linePixel
                    * getColumnPixelCount()
                    + columnPixel;
        }
        case 3:
        {
            return (columnBlock * getLineBlockCount()
                    + lineBlock)
                    * getColumnPixelCount()
                    * getLinePixelCount()
                    + columnPixel
                    * getLinePixelCount()
                    + linePixel;
        }
        case 4:
        {
            return (lineBlock * this.getColumnBlockCount()
                    + columnBlock)
                    * getLinePixelCount()
                    * getColumnPixelCount()
                    + linePixel
                    * getColumnPixelCount()
                    + columnPixel;
        }
        case 5:
            return (columnBlock * getLineBlockCount()
                    + lineBlock)
                    * getColumnPixelCount()
                    * getLinePixelCount()
                    + columnPixel
                    * getLinePixelCount()
                    + linePixel;
        default:
            return NO_PIXEL;
        }
    }
    
    /**
     * Sets the map extent that the bounds tests and pixel lookups use.
     */
    public void setBounds(IlvRect rect) {
        setX(rect.getX());
        setY(rect.getY());
        setWidth(rect.getWidth());
        setHeight(rect.getHeight());
    }
}
