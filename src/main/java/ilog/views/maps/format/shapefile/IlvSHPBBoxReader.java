package ilog.views.maps.format.shapefile;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads the bounding boxes of the shapes of a .shp file one after the other,
 * without reading their points.
 */
public class IlvSHPBBoxReader {
    private ByteBuffer buffer;
    private int position = ShapeFileFormat.HEADER_SIZE;

    /**
     * Opens the shapefile <code>fileName</code>.
     * @exception IOException If it can't be read.
     */
    public IlvSHPBBoxReader(String fileName) throws IOException {
        buffer = ShapeFileFormat.load(fileName);
    }

    /**
     * Returns the bounding box of the next shape: degenerate for a point, null
     * for a null shape and at the end of the file.
     */
    public IlvGeocodedRect readNextBoundingBox() throws IOException {
        if (buffer == null || position + 12 > ShapeFileFormat.end(buffer))
            return null;
        IlvGeocodedRect rect = ShapeFileFormat.readBox(buffer, position);
        position += ShapeFileFormat.recordSize(buffer, position);
        return rect;
    }

    /** Releases the file. */
    public void close() {
        buffer = null;
    }
}
