package ilog.views.maps.format.shapefile;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvDefaultFeatureRenderer;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapFeatureIterator;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;

import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * Reads the features of a shapefile: their geometry from the .shp file, found
 * through the offsets of the .shx file, and their attributes from the
 * optional .dbf file. The id of each feature is its position (from 0) in the
 * file. Read in sequence, it is a feature iterator; read by position, it
 * serves the tiles of an {@link IlvShapeFileTileLoader}.
 */
public class IlvShapeFileReader implements IlvMapFeatureIterator {
    private ByteBuffer shp;
    private IlvShapeFileIndex index;
    private IlvDBFReader dbfReader;
    private IlvCoordinateSystem coordinateSystem;
    private int next;

    /**
     * Opens a shapefile from its file names.
     * @param shp The .shp file.
     * @param dbf The .dbf file, or null.
     * @param shx The .shx file.
     * @exception IOException If a file can't be read.
     */
    public IlvShapeFileReader(String shp, String dbf, String shx) throws IOException {
        this.shp = ShapeFileFormat.load(shp);
        index = new IlvShapeFileIndex(shx);
        dbfReader = dbf == null ? null : new IlvDBFReader(dbf);
    }

    /**
     * Opens a shapefile from its URLs.
     * @param shp The .shp file.
     * @param dbf The .dbf file, or null.
     * @param shx The .shx file.
     * @exception IOException If a file can't be read.
     */
    public IlvShapeFileReader(URL shp, URL dbf, URL shx) throws IOException {
        this.shp = ShapeFileFormat.load(shp);
        index = new IlvShapeFileIndex(shx);
        dbfReader = dbf == null ? null : new IlvDBFReader(dbf);
    }

    /**
     * Returns the feature at position <code>recordIndex</code> (from 0), with
     * its attributes when there is a .dbf file.
     */
    public IlvMapFeature getFeatureAt(int recordIndex) throws IOException {
        if (shp == null || recordIndex < 0 || recordIndex >= index.getRecordCount())
            return null;
        IlvMapFeature feature = new IlvMapFeature();
        feature.setId(Integer.valueOf(recordIndex));
        feature.setGeometry(ShapeFileFormat.readGeometry(shp, index.getRecordOffset(recordIndex)));
        feature.setCoordinateSystem(coordinateSystem);
        if (dbfReader != null) {
            feature.setAttributeInfo(dbfReader.getAttributeInfo());
            feature.setAttributes(dbfReader.readRecord(recordIndex));
        }
        return feature;
    }

    /** Returns the next feature in file order, or null at the end. */
    public IlvMapFeature getNextFeature() throws IOException {
        return getFeatureAt(next++);
    }

    /** Returns the reader of the .dbf file, or null when there is none. */
    public IlvDBFReader getDBFReader() {
        return dbfReader;
    }

    public IlvCoordinate getUpperLeftCorner() {
        return ShapeFileFormat.upperLeft(shp);
    }

    public IlvCoordinate getLowerRightCorner() {
        return ShapeFileFormat.lowerRight(shp);
    }

    /** Sets the coordinate system of the shapes. */
    public void setCoordinateSystem(IlvCoordinateSystem coordinateSystem) {
        this.coordinateSystem = coordinateSystem;
    }

    public IlvCoordinateSystem getCoordinateSystem() {
        return coordinateSystem;
    }

    /** Whether a coordinate system is set. */
    public boolean isGeoreferenced() {
        return coordinateSystem != null;
    }

    public IlvFeatureRenderer getDefaultFeatureRenderer() {
        return new IlvDefaultFeatureRenderer();
    }

    /** Releases the files; no feature is read afterwards. */
    public void dispose() {
        shp = null;
        index.dispose();
        if (dbfReader != null)
            dbfReader.dispose();
    }
}
