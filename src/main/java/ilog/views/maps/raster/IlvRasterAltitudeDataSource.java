package ilog.views.maps.raster;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvAltitudeDataSource;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureAttribute;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;
import ilog.views.maps.srs.coordtrans.IlvMathTransform;

import java.io.IOException;

/**
 * The altitude attribute of an elevation raster: gives the altitude at a location, interpolated
 * between the pixels of one image of a raster reader.
 */
public class IlvRasterAltitudeDataSource extends IlvFeatureAttribute implements IlvAltitudeDataSource {
    private final IlvRasterAbstractReader reader;
    private final int imageIndex;

    /** Creates the attribute giving the altitudes of image <code>imageIndex</code> of a reader. */
    public IlvRasterAltitudeDataSource(IlvRasterAbstractReader reader, int imageIndex) {
        this.reader = reader;
        this.imageIndex = imageIndex;
    }

    /** Reads an attribute written by {@link #write}. */
    public IlvRasterAltitudeDataSource(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        reader = (IlvRasterAbstractReader) stream.readPersistentObject("reader");
        imageIndex = stream.readInt("imageIndex");
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("reader", reader);
        stream.write("imageIndex", imageIndex);
    }

    public IlvFeatureAttribute copy() {
        return new IlvRasterAltitudeDataSource(reader, imageIndex);
    }

    /**
     * Returns the altitude at a location given in the coordinate system of the reader, or NaN
     * where the image has no value.
     */
    public double getAltitude(IlvCoordinate location) {
        if (imageIndex >= reader.getImageCount())
            return Double.NaN;
        IlvRasterProperties rp = reader.getRasterProperties(imageIndex);
        IlvRasterMappedBuffer buffer = reader.getRasterMappedBuffer(imageIndex);
        IlvCoordinate c = new IlvCoordinate(location);
        IlvMathTransform internal = reader.getInternalTransformation(imageIndex);
        try {
            if (internal != null)
                internal.getInverse().transform(c, c);
        } catch (IlvCoordinateTransformationException e) {
            return Double.NaN;
        }
        buffer.callJITLoaderIfNecessary(rp, !IlvRasterTileLoader.isLoadRetryingOnOutOfMemory());
        return rp.getInterpolatedIntPixel(c, buffer);
    }
}
