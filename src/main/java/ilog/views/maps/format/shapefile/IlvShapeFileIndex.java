package ilog.views.maps.format.shapefile;

import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * Reads the index file (.shx) of a shapefile: after the 100-byte header, one
 * 8-byte record per shape giving its offset and content length in the .shp
 * file, both big-endian and in 16-bit words.
 */
public class IlvShapeFileIndex {
    private ByteBuffer buffer;

    /**
     * Opens the index file <code>fileName</code>.
     * @exception IOException If it can't be read.
     */
    public IlvShapeFileIndex(String fileName) throws IOException {
        buffer = ShapeFileFormat.load(fileName);
    }

    /**
     * Opens the index file at <code>url</code>.
     * @exception IOException If it can't be read.
     */
    public IlvShapeFileIndex(URL url) throws IOException {
        buffer = ShapeFileFormat.load(url);
    }

    /** Returns the number of shapes. */
    public int getRecordCount() {
        return (ShapeFileFormat.end(buffer) - ShapeFileFormat.HEADER_SIZE) / 8;
    }

    /** Returns the offset in bytes, in the .shp file, of the shape <code>index</code> (from 0). */
    int getRecordOffset(int index) {
        return 2 * buffer.getInt(ShapeFileFormat.HEADER_SIZE + 8 * index);
    }

    /** Returns the upper left corner (Xmin, Ymax) of the shapefile's bounding box. */
    public IlvCoordinate getUpperLeftCorner() {
        return ShapeFileFormat.upperLeft(buffer);
    }

    /** Returns the lower right corner (Xmax, Ymin) of the shapefile's bounding box. */
    public IlvCoordinate getLowerRightCorner() {
        return ShapeFileFormat.lowerRight(buffer);
    }

    /** Releases the file. */
    public void dispose() {
        buffer = null;
    }
}
