package ilog.views.maps.format.shapefile;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapFeature;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads the shapes of a .shp file one after the other. The id of each feature
 * is its position (from 0) in the file.
 */
public class IlvSHPReader {
    private ByteBuffer buffer;
    private int position = ShapeFileFormat.HEADER_SIZE;
    private int count;

    /**
     * Opens the shapefile <code>fileName</code>.
     * @exception IOException If it can't be read.
     */
    public IlvSHPReader(String fileName) throws IOException {
        buffer = ShapeFileFormat.load(fileName);
    }

    /**
     * Returns the next feature, whose geometry is null for a null shape, or null
     * at the end of the file or once disposed.
     */
    public IlvMapFeature getNextFeature() throws IOException {
        if (buffer == null || position + 12 > ShapeFileFormat.end(buffer))
            return null;
        IlvMapFeature feature = new IlvMapFeature();
        feature.setId(Integer.valueOf(count++));
        feature.setGeometry(ShapeFileFormat.readGeometry(buffer, position));
        position += ShapeFileFormat.recordSize(buffer, position);
        return feature;
    }

    /** Returns the upper left corner (Xmin, Ymax) of the file's bounding box. */
    public IlvCoordinate getUpperLeftCorner() {
        return ShapeFileFormat.upperLeft(buffer);
    }

    /** Returns the lower right corner (Xmax, Ymin) of the file's bounding box. */
    public IlvCoordinate getLowerRightCorner() {
        return ShapeFileFormat.lowerRight(buffer);
    }

    /** Releases the file. */
    public void dispose() {
        buffer = null;
    }
}
