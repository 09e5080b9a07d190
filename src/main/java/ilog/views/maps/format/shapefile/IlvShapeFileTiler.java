package ilog.views.maps.format.shapefile;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapFeature;

import java.io.IOException;

/**
 * Utility class used to index a shapefile.
 * <p>
 * Indexing a shapefile involves creating an index file that stores the positions
 * of the shapes in the shapefile. IlvShapeFileTileLoader uses this index to
 * load only the shapes of the requested tiles.
 * <p>
 * To create an index file associated with a shapefile, you must use the
 * following syntax:
 * <pre>
 * new IlvShapeFileTiler(shapefilename,         // The shapefile's name
 *                       indexfilename,         // The index file's name (can be null)
 *                       rasterizedfilename,    // The output file name
 *                       columnCount,           // The number of columns in the index
 *                       rowCount);             // The number of rows in the index
 * </pre>
 * <p>
 * The index file is built by <code>buildIndex()</code>, which is invoked by
 * <code>CreateShapeSpatialIndex</code> and performs the following steps:
 * <pre>
 * // Prepares the index building process.
 *
 * currentCount = 0;
 *
 * // While there remain shapes to be read in the shapefile...
 *
 * while (getNextFeature() != null) {
 *
 *      // add information about the shape just read (particularly its position).
 *
 *      addInfo();
 * }
 *
 * // Performs I/O associated with the index building process.
 *
 * close();
 * </pre>
 */
public class IlvShapeFileTiler {
    // IlvShapeFileTiler properties.
    private double tileWidth;
    private double tileHeight;
    private int rowCount;
    private int columnCount;
    private IlvCoordinate origin;
    private IlvSHPReader shpReader;
    private IlvSHPBBoxReader bboxReader;
    private IlvShapeSpatialIndex spatialIndex;
    private int featureCount;
    /**
     * Position of the current record in the shapefile; stored in the spatial index as the feature
     * id.
     */
    private int currentCount;
    private String outputFilename;
    private double extentWidth;
    private double extentHeight;

    /**
     * Constructs an <code>IlvShapeFileTiler</code> object.
     * @param shpFileName         The path to the shapefile.
     * @param shxFileName         The path to the index file.
     * @param outputFilename      The path to the raster file.
     * @param tileWidth           The width of a tile entry in the index-raster
     *                            file.
     * @param tileHeight          the height of a tile entry in the
     *                            index-raster file.
     */
    public IlvShapeFileTiler(String shpFileName,
                             String shxFileName,
                             String outputFilename,
                             double tileWidth,
                             double tileHeight) throws IOException {
        // Checked before open, so no file is opened for an invalid size.
        if ((tileWidth <= 0) || (tileHeight <= 0)) {
            throw new IllegalArgumentException("Tile size must be > 0");
        }
        open(shpFileName, shxFileName, outputFilename);
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        // The +1 adds a cell for the remainder and for the lower right edge. Extent 100 with tile
        // 30 gives 4 columns, and lr.x maps to column 3. Extent 90 with tile 30 also gives 4, with
        // lr.x at column 3.
        columnCount = (int)(extentWidth / tileWidth) + 1;
        rowCount = (int)(extentHeight / tileHeight) + 1;
        spatialIndex = new IlvShapeSpatialIndex(columnCount,
                                                rowCount,
                                                origin,
                                                this.tileWidth,
                                                this.tileHeight);
    }

    /**
     * Constructs <code>IlvShapeFileTiler</code> object.
     * @param shpFilename         The path to the shapefile.
     * @param shxFilename         The path to the index file.
     * @param outputFilename      The path to the raster file.
     * @param columnCount         The number of columns in the raster file.
     * @param rowCount            The number of rows in the raster file.
     */
    public IlvShapeFileTiler(String shpFilename,
                             String shxFilename,
                             String outputFilename,
                             int columnCount,
                             int rowCount) throws IOException {
        // More than one column and row is required because the tile size divides by count - 1.
        if ((rowCount <= 1) || (columnCount <= 1)) {
            throw new IllegalArgumentException("Number of columns and number of rows "
                                               + " must be > 1");
        }
        open(shpFilename, shxFilename, outputFilename);
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        // Dividing by count - 1 puts the lower right edge at the start of the last cell. Extent
        // 100 with 5 columns gives width 25, and lr.x maps to column 4.
        tileWidth = extentWidth / (columnCount - 1);
        tileHeight = extentHeight / (rowCount - 1);
        spatialIndex = new IlvShapeSpatialIndex(this.columnCount,
                                                this.rowCount,
                                                origin,
                                                this.tileWidth,
                                                this.tileHeight);
    }

    public IlvCoordinate getUpperLeftCorner() {
        return shpReader.getUpperLeftCorner();
    }

    public IlvCoordinate getLowerRightCorner() {
        return shpReader.getLowerRightCorner();
    }

    /**
     * The origin is the upper left corner. y decreases downward, so the height is ul.y - lr.y.
     */
    private void open(String shpFileName,
                      String shxFileName,
                      String outputFileName) throws IOException {
        outputFilename = outputFileName;
        shpReader = new IlvSHPReader(shpFileName);
        bboxReader = new IlvSHPBBoxReader(shpFileName);
        IlvCoordinate ul = getUpperLeftCorner();
        IlvCoordinate lr = getLowerRightCorner();
        origin = new IlvCoordinate(ul);
        extentWidth = lr.x - ul.x;
        extentHeight = ul.y - lr.y;
        // featureCount stays 0 without a .shx file or when it cannot be read; building the index
        // does not use it.
        if (shxFileName != null) {
            try {
                IlvShapeFileIndex index = new IlvShapeFileIndex(shxFileName);
                featureCount = index.getRecordCount();
                index.dispose();
            } catch (Exception eEx) {
                featureCount = 0;
            }
        }
    }

    /**
     * A static method to create an index file, given a shapefile.
     * @param shapefilename       The path to the shapefile.
     * @param indexfilename       The path to the index file.
     * @param columnCount         The number of columns in the raster file.
     * @param rowCount            The number of rows in the raster file.
     *
     * @throws Exception The exception raised during the index-building
     *                   process. This method creates an instance of
     *                   <code>IlvShapeFileTiler</code> and invokes
     *                   <code>buildIndex()</code> on this object.
     */
    public static void CreateShapeSpatialIndex(String shapefilename,
                                               String indexfilename,
                                               int columnCount,
                                               int rowCount) throws Exception {
        // No .shx file is passed, so the feature count stays 0.
        IlvShapeFileTiler tiler =
            new IlvShapeFileTiler(shapefilename,
                                  null,
                                  indexfilename,
                                  columnCount,
                                  rowCount);
        tiler.buildIndex();
    }

    /**
     * A static method to create an index file, given a shapefile.
     * @param shapefilename       The path to the shapefile.
     * @param indexfilename       The path to the index file.
     * @param columnCount         The width of a tile entry in the index file.
     * @param rowCount            The height of a tile entry in the index file.
     *
     * @throws Exception The exception raised during the index-building
     *                   process. This method creates an instance of
     *                   <code>IlvShapeFileTiler</code> and invokes
     *                   <code>buildIndex()</code> on this object.
     */
    public static void CreateShapeSpatialIndex(String shapefilename,
                                               String indexfilename,
                                               double columnCount,
                                               double rowCount) throws Exception {
        // double arguments select the tile-size constructor, so these values are the tile width
        // and height despite their names.
        IlvShapeFileTiler tiler =
            new IlvShapeFileTiler(shapefilename,
                                  null,
                                  indexfilename,
                                  columnCount,
                                  rowCount);
        tiler.buildIndex();
    }

    /**
     * Adds data about the shape just read.
     * Each feature in the shapefile is associated with a bounding box,
     * retrieved from the shapefile using a bounding box reader. The
     * entries of the index covered by this bounding box are then updated
     * using the formulas below:
     * <pre>
     * c1 = (ul.x - origin.x) / tileWidth
     * c2 = (lr.x - origin.x) / tileWidth
     * r1 = (origin.y - ul.y) / tileHeight
     * r2 = (origin.y - lr.y) / tileHeight
     * for (int col = c1; col <= c2; col++) {
     *     for (int row = r1; row <= r2; row++) {
     *         spatialIndex.add(col, row, currentCount);
     *     }
     * }
     * currentCount++;
     * </pre>
     */
    public void addInfo() throws IOException {
        // The bounding box reader advances separately from shpReader. The two stay in step only if
        // each addInfo call follows exactly one getNextFeature call.
        IlvGeocodedRect rect = bboxReader.readNextBoundingBox();
        if (rect != null) {
            IlvCoordinate ul = rect.getUpperLeftCorner();
            IlvCoordinate lr = rect.getLowerRightCorner();
            // Columns grow with x; rows grow as y decreases from the origin. Origin (0,100) with
            // 25x25 tiles and a box from ul (30,80) to lr (60,40) covers columns 1..2 and rows
            // 0..2.
            int col1 = (int) ((ul.x - origin.x) / tileWidth);
            int row1 = (int) ((origin.y - ul.y) / tileHeight);
            int col2 = (int) ((lr.x - origin.x) / tileWidth);
            int row2 = (int) ((origin.y - lr.y) / tileHeight);

            // Updates the raster file data.
            for (int col = col1; col <= col2; col++) {
                for (int row = row1; row <= row2; row++) {
                    spatialIndex.add(col, row, currentCount);
                }
            }
        }
        // Incremented even without a bounding box, so the next id still matches its record
        // position.
        currentCount++;
    }

    /**
     * Returns the next shape available in the shapefile.
     * @return the next available shape in the shapefile.
     */
    public IlvMapFeature getNextFeature() throws IOException {
        return shpReader.getNextFeature();
    }

    /**
     * Saves the raster file as specified during the construction of the
     * object, then closes the reader objects (bounding box and source SHP
     * files).
     */
    public void close() throws IOException {
        try {
            // Stores the raster to a file.
            spatialIndex.save(outputFilename);
        } finally {
            closeReaders();
        }
    }

    // Closes the reader objects.
    private void closeReaders() throws IOException {
        try {
            bboxReader.close();
        } finally {
            shpReader.dispose();
        }
    }

    // Actual index-building method for the raster file.
    private void buildIndex() throws Exception {
        // Ids restart at 0 for the first record.
        currentCount = 0;
        try {
            while (getNextFeature() != null) {
                addInfo();
            }
        } catch (Exception e) {
            closeReaders();
            throw e;
        }
        close();
    }

    /**
     * Returns the object's origin.
     * @return The origin of the map represented by the object.
     */
    public IlvCoordinate getOrigin() { return origin; }

    /**
     * Returns the width of each tile.
     * @return The tile width.
     */
    public double getTileWidth() { return tileWidth; }

    /**
     * Returns the height of each tile.
     * @return The tile height.
     */
    public double getTileHeight() { return tileHeight; }

    /**
     * Returns the number of columns in the index file.
     * @return The number of columns.
     */
    public double getColumnCount() { return columnCount; }

    /**
     * Returns the number of rows in the index file.
     * @return The number of rows.
     */
    public double getRowCount() { return rowCount; }

    /**
     * During the index-building process, returns the index of the shape just
     * read from the shapefile.
     * @return The index of the shape just read from the shapefile.
     */
    public int getCurrentCount() { return currentCount; }

    /**
     * Returns the number of geometries (features) in the associated
     * shapefile.
     * Note that if no .shx file is present for the .shp file,
     * the number returned by this method is 0.
     * @return The number of features in the shapefile or 0 if no .shx file is
     * present for the .shp file.
     */
    public int getFeatureCount() {
        return featureCount;
    }
}
