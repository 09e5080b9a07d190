package ilog.views.maps.format.shapefile;

import ilog.views.IlvRect;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvDefaultFeatureRenderer;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvLookAheadFeatureIterator;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapFeatureIterator;
import ilog.views.maps.format.IlvMapTileLoader;
import ilog.views.maps.internalutil.LODResolver;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.tiling.IlvTile;

import java.io.IOException;
import java.net.URL;

/**
 * This tile loader can be used to read a shapefile.
 * The shapefile (.shp) contains the geometries of all
 * objects described in it.
 * Another .dbf file (dBases) contains attributes describing
 * all objects in the .shp file.
 * The loader uses a spatial index file that can be built with
 * {@link IlvShapeFileTiler} as a companion of the shapefile.
 */
public class IlvShapeFileTileLoader
    extends IlvMapTileLoader
{
    /**
     * Either the four filenames or the four URLs are set, depending on the constructor; the other
     * set stays null.
     */
    private String shpFilename;
    private String shxFilename;
    private String dbfFilename;
    private String indexFilename;
    private URL shpURL;
    private URL shxURL;
    private URL dbfURL;
    private URL spatialIndexURL;
    // String encoding used to read the DBF file
    private String stringEncoding = null;
    private boolean interningStringAttributes = false;
    private IlvCoordinateSystem coordinateSystem = null;
    /**
     * Both corners are read once from the .shx file when the loader is built, and kept as copies.
     */
    private IlvCoordinate upperLeftCorner = null;
    private IlvCoordinate lowerRightCorner = null;
    /**
     * This index is loaded from a file or URL, so it is read-only and reads each cell's ids from
     * its source per tile.
     */
    private IlvShapeSpatialIndex spatialIndex = null;
    /**
     * Only the stream constructor sets this base; it stays null for the other constructors.
     */
    private URL documentBase = null;

    /**
     * Constructor that uses the shapefile and the spatial index file.
     *
     * @param shp The path to the .shp shapefile.
     * @param dbf The path of the attribute file associated with the .shp
     * file. This parameter may be null when no attribute file is provided.
     * @param shx The path of the index file associated with the .shp
     * file.
     * @param indexFilename The path of the spatial index file.
     * @exception IOException In case of I/O error.
     */
    public IlvShapeFileTileLoader(String shp,
                                  String dbf,
                                  String shx,
                                  String indexFilename) throws IOException {
        super();
        shpFilename = shp;
        this.shxFilename = shx;
        dbfFilename = dbf;
        this.indexFilename = indexFilename;

        // System character set is used by default to decode the DBF file
        stringEncoding = null;
        // The index header and the corners are read here, so an unreadable spatial index or .shx
        // file makes construction fail with IOException.
        loadIndex();
    }

    /**
     * Constructor that uses URLs.
     * @param shp The URL of the .shp shapefile.
     * @param dbf The URL of the attribute file associated with the .shp
     * @param shx The URL of the index file associated with the .shp
     * @param spatialIndexURL The URL of the spatial index file.
     * @exception IOException In case of I/O error.
     */
    public IlvShapeFileTileLoader(URL shp,
                                  URL dbf,
                                  URL shx,
                                  URL spatialIndexURL) throws IOException {
        this.shpURL = shp;
        this.shxURL = shx;
        dbfURL = dbf;
        this.spatialIndexURL = spatialIndexURL;

        // System character set is used by default to decode the DBF file
        stringEncoding = null;
        // Same as loadIndex, but opens the spatial index and .shx directly from their URLs without
        // path resolution.
        loadIndexFromUrls();
    }

    /**
     * Constructor used by the serialization mechanism.
     * @exception IOException In case of I/O error.
     */
    public IlvShapeFileTileLoader(IlvInputStream stream)
        throws IlvReadFileException, IOException
    {
        super(stream);
        // Must be set before loadIndex, which resolves the stored paths against it.
        this.documentBase = stream.getDocumentBase();
        shpFilename = stream.readString("shpFilename");
        shxFilename = stream.readString("shxFilename");
        // dbfFilename, stringEncoding and interningStringAttributes are optional in the stream.
        // write omits the first two when null, so a missing field reads back as its default.
        try {
            dbfFilename = stream.readString("dbfFilename");
        } catch (IlvFieldNotFoundException e) {
            dbfFilename = null;
        }
        indexFilename = stream.readString("indexFilename");
        try {
            stringEncoding = stream.readString("stringEncoding");
        } catch (IlvFieldNotFoundException e) {
            stringEncoding = null;
        }
        try {
            interningStringAttributes = stream.readBoolean("interningStringAttributes");
        } catch (IlvFieldNotFoundException e) {
            interningStringAttributes = false;
        }
        loadIndex();
    }

    /**
     * Serializes this object.
     */
    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("shpFilename", shpFilename);
        stream.write("shxFilename", shxFilename);
        // Skipped when null; the stream constructor restores null when the field is absent.
        if (dbfFilename != null)
            stream.write("dbfFilename", dbfFilename);
        stream.write("indexFilename", indexFilename);
        if (stringEncoding != null)
            stream.write("stringEncoding", stringEncoding);
        stream.write("interningStringAttributes", interningStringAttributes);
    }

    /**
     * Reads the spatial index header and the extent corners. The .shx reader is disposed right
     * away because only its corners are needed.
     */
    private void loadIndex() throws IOException {
        String ssxFileName =
            LODResolver.ResolvePath(documentBase, indexFilename);
        String shxFileName =
            LODResolver.ResolvePath(documentBase, shxFilename);
        spatialIndex = new IlvShapeSpatialIndex(ssxFileName);
        // Read upper left and lower right corners from shx file.
        IlvShapeFileIndex ii = new IlvShapeFileIndex(shxFileName);
        IlvCoordinate coord = ii.getUpperLeftCorner();
        if (coord != null) {
            // Copied so the loader keeps its own values after the .shx reader is disposed.
            upperLeftCorner = new IlvCoordinate(coord);
        }
        coord = ii.getLowerRightCorner();
        if (coord != null) {
            lowerRightCorner = new IlvCoordinate(coord);
        }
        ii.dispose();
        ii = null;
    }

    private void loadIndexFromUrls() throws IOException {
        spatialIndex = new IlvShapeSpatialIndex(spatialIndexURL);
        // Read upper left and lower right corners from shx file.
        IlvShapeFileIndex ii = new IlvShapeFileIndex(shxURL);
        IlvCoordinate coord = ii.getUpperLeftCorner();
        if (coord != null) {
            upperLeftCorner = new IlvCoordinate(coord);
        }
        coord = ii.getLowerRightCorner();
        if (coord != null) {
            lowerRightCorner = new IlvCoordinate(coord);
        }
        ii.dispose();
        ii = null;
    }

    /**
     * The tile size comes from the spatial index, so tiles match the cells it was built with. Map
     * y grows upward while index rows grow downward from the origin, so y is negated.
     */
    public IlvRect getTileOrigin() {
        IlvCoordinate coord = spatialIndex.getOrigin();
        return new IlvRect((float)coord.x,
                           - (float)coord.y,
                           (float)spatialIndex.getTileWidth(),
                           (float)spatialIndex.getTileHeight());
    }

    public IlvCoordinate getUpperLeftCorner() {
        // Returns a copy, or null when the .shx file gave no corner.
        return upperLeftCorner != null ? new IlvCoordinate(upperLeftCorner): null;
    }

    public IlvCoordinate getLowerRightCorner() {
        return lowerRightCorner != null ? new IlvCoordinate(lowerRightCorner) : null;
    }

    /**
     * Returns null without opening a reader when the tile is outside the index grid or has no
     * features. Otherwise each call opens a new shapefile reader; the returned iterator owns it
     * and releases it in dispose().
     */
    public IlvMapFeatureIterator getFeatureIterator(IlvTile tile)
        throws Exception {
        int col = tile.getColumn();
        int row = tile.getRow();
        // Get an array containing the ids of all the features contained in tile
        // [col, row]
        int[] ids = spatialIndex.getIdArray(col, row);
        if (ids == null)
            return null;
        IlvShapeFileReader reader = null;
        // Filenames take precedence over URLs.
        if (shpFilename != null) {
            reader = getReader(shpFilename, dbfFilename, shxFilename);
        } else if (shpURL != null) {
            reader = getReader(shpURL, dbfURL, shxURL);
        }
        return new SHPTileReader(ids, reader);
    }

    /**
     * Walks one tile's feature ids in index order and reads each record by its position in the
     * shapefile.
     */
    private class SHPTileReader implements IlvLookAheadFeatureIterator {
        int[] featureIds;
        IlvShapeFileReader reader;
        int position = 0;
        public SHPTileReader(int[] featureIds, IlvShapeFileReader reader) {
            this.featureIds = featureIds;
            this.reader = reader;
            this.position = 0;
        }
        public IlvMapFeature getNextFeature() throws IOException {
            if (position >= featureIds.length)
                return null;
            IlvMapFeature f = reader.getFeatureAt(featureIds[position]);
            position++;
            return f;
        }
        /**
         * Peeks at the next id without advancing.
         */
        public Object getNextFeatureId() throws IOException {
            if (position >= featureIds.length)
                return null;
            return new Integer(featureIds[position]);
        }

        public boolean skipNextFeature() throws IOException {
            if (position >= featureIds.length)
                return false;
            position++;
            return true;
        }
        public void dispose() {
            featureIds = null;
            if (reader != null)
                reader.dispose();
        }
        public IlvCoordinate getUpperLeftCorner() {
            return reader.getUpperLeftCorner();
        }
        public IlvCoordinate getLowerRightCorner() {
            return reader.getLowerRightCorner();
        }
        public IlvCoordinateSystem getCoordinateSystem() {
            return reader.getCoordinateSystem();
        }
        public boolean isGeoreferenced() {
            return reader.isGeoreferenced();
        }
        public IlvFeatureRenderer getDefaultFeatureRenderer() {
            return reader.getDefaultFeatureRenderer();
        }
    }

    public IlvFeatureRenderer getDefaultFeatureRenderer() {
        return new IlvDefaultFeatureRenderer();
    }

    public boolean isPersistent() {
        return true;
    }

    /**
     * Sets the string encoding used to decode the DBF file.
     * The default is <code>null</code>, which means the
     * system character set is used.
     * @param stringEncoding The string encoding used
     * by the loader to decode the DBF file.
     */
    public void setStringEncoding(String stringEncoding) {
        this.stringEncoding = stringEncoding;
    }

    /**
     * Returns the string encoding used to decode the DBF file.
     */
    public String getStringEncoding() {
        return stringEncoding;
    }

    public void setCoordinateSystem(IlvCoordinateSystem coordinateSystem) {
        this.coordinateSystem = coordinateSystem;
    }

    public IlvCoordinateSystem getCoordinateSystem() {
        return coordinateSystem;
    }

    /**
     * Paths are first resolved against the document base. The current coordinate system and DBF
     * settings are copied onto each new reader, so setter calls affect only tiles loaded
     * afterwards.
     */
    protected IlvShapeFileReader getReader(String shp,
                                           String dbf,
                                           String shx) throws IOException {
        String shpName = LODResolver.ResolvePath(documentBase, shp);
        String dbfName = LODResolver.ResolvePath(documentBase, dbf);
        String shxName = LODResolver.ResolvePath(documentBase, shx);
        IlvShapeFileReader reader =
            new IlvShapeFileReader(shpName, dbfName, shxName);
        reader.setCoordinateSystem(getCoordinateSystem());
        // The DBF reader is absent when no attribute file was given.
        if (reader.getDBFReader() != null) {
            reader.getDBFReader().setStringEncoding(getStringEncoding());
            reader.getDBFReader().setInterningStringAttributes(
                                            isInterningStringAttributes());
        }
        return reader;
    }

    protected IlvShapeFileReader getReader(URL shp,
                                           URL dbf,
                                           URL shx) throws IOException {
        IlvShapeFileReader reader = new IlvShapeFileReader(shp, dbf, shx);
        reader.setCoordinateSystem(getCoordinateSystem());
        if (reader.getDBFReader() != null) {
            reader.getDBFReader().setStringEncoding(getStringEncoding());
            reader.getDBFReader().setInterningStringAttributes(
                                            isInterningStringAttributes());
        }
        return reader;
    }

    /**
     * Returns the path to the shapefile.
     * @return the path to the shapefile.
     */
    public final String getSHPFilename() {
        return shpFilename;
    }

    /**
     * Returns the path to the index file associated with the shapefile.
     * @return the path to the index file associated with the shapefile.
     */
    public final String getSHXFilename() {
        return shxFilename;
    }

    /**
     * Returns the path to the attributes file.
     * @return the path to the attributes file.
     */
    public final String getDBFFilename() {
        return dbfFilename;
    }

    /**
     * Returns the path to the spatial index file.
     * @return the path to the spatial index file.
     */
    public final String getSpatialIndexFilename() {
        return indexFilename;
    }

    /**
     * Returns the URL to the shapefile.
     * @return the URL to the shapefile.
     */
    public URL getSHPURL() {
        return shpURL;
    }

    /**
     * Returns the URL to the spatial index file.
     * @return the URL to the spatial index file.
     */
    public URL getSpatialIndexURL() {
        return spatialIndexURL;
    }

    /**
     * Returns the URL to the DBF file.
     * @return the URL to the DBF file.
     */
    public URL getDBFURL() {
        return dbfURL;
    }

    /**
     * Returns the URL to the SHX file.
     * @return the URL to the SHX file.
     */
    public URL getSHXURL() {
        return shxURL;
    }

    /**
     * Returns whether the String attributes are interned using
     * <code>String.intern()</code>.
     */
    public boolean isInterningStringAttributes() {
        return interningStringAttributes;
    }

    /**
     * If <code>interningStringAttributes</code> is set to <code>true</code>,
     * String attributes stored in the DBF file are interned using
     * <code>String.intern()</code>.
     *
     * @see java.lang.String#intern()
     */
    public void setInterningStringAttributes(boolean interningStringAttributes) {
        this.interningStringAttributes = interningStringAttributes;
    }
}
