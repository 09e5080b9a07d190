package ilog.views.maps.raster;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.raster.datasource.IlvThreadMonitoringData;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;
import ilog.views.maps.srs.coordtrans.IlvMathTransform;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The base of raster readers: a list of images, each described by its {@link IlvRasterProperties}
 * and holding its pixels in an {@link IlvRasterMappedBuffer}.
 * <p>
 * The properties of an image place its pixels in the raster space of the reader.
 * {@link #getInternalTransformation} maps that space to the coordinate system of the reader
 * ({@link #getCoordinateSystem}); with no internal transformation they are the same. The images are
 * shown in the coordinate system set by {@link #setTargetCoordinateSystem} (by default the one of
 * the reader), in manager coordinates, that is with the y axis pointing down. A reader with no
 * coordinate system shows its raster space as manager coordinates directly.
 */
public abstract class IlvRasterAbstractReader implements IlvPersistentObject {
    private final List<IlvRasterProperties> properties = new ArrayList<IlvRasterProperties>();
    private final List<IlvRasterMappedBuffer> buffers = new ArrayList<IlvRasterMappedBuffer>();
    private IlvCoordinateSystem targetCS;

    /** Creates a reader with no image. */
    public IlvRasterAbstractReader() {
    }

    /** Reads the images written by {@link #write}. */
    public IlvRasterAbstractReader(IlvInputStream stream) throws IlvReadFileException {
        IlvPersistentObject[] p = stream.readPersistentObjects("rasterProperties");
        IlvPersistentObject[] b = stream.readPersistentObjects("rasterBuffers");
        for (int i = 0; i < p.length; i++)
            addRaster((IlvRasterProperties) p[i], (IlvRasterMappedBuffer) b[i]);
    }

    /** Writes the properties and the buffers of the images. */
    public void write(IlvOutputStream stream) throws IOException {
        stream.write("rasterProperties", properties.toArray(new IlvPersistentObject[0]));
        stream.write("rasterBuffers", buffers.toArray(new IlvPersistentObject[0]));
    }

    /** Adds an image. */
    public void addRaster(IlvRasterProperties rp, IlvRasterMappedBuffer buffer) {
        properties.add(rp);
        buffers.add(buffer);
    }

    public int getImageCount() {
        return properties.size();
    }

    public IlvRasterProperties getRasterProperties(int index) {
        return properties.get(index);
    }

    public IlvRasterMappedBuffer getRasterMappedBuffer(int index) {
        return buffers.get(index);
    }

    /** Returns the coordinate system of the reader, or null if its images are not georeferenced. */
    public abstract IlvCoordinateSystem getCoordinateSystem();

    /**
     * Returns the transformation from the raster space of an image to the coordinate system of the
     * reader, or null if they are the same.
     */
    public abstract IlvMathTransform getInternalTransformation(int index);

    /** Returns the attributes of an image, or null. */
    public abstract IlvFeatureAttributeProperty getProperties(int index);

    /** Sets the coordinate system the images are shown in; null means that of the reader. */
    public void setTargetCoordinateSystem(IlvCoordinateSystem cs) {
        targetCS = cs;
    }

    /** Returns the transformation from the shown coordinate system to the reader's, or null. */
    IlvCoordinateTransformation getTargetToReaderTransformation() {
        IlvCoordinateSystem cs = getCoordinateSystem();
        if (cs == null)
            return null;
        return IlvCoordinateTransformation.CreateTransformation(targetCS == null ? cs : targetCS, cs);
    }

    /**
     * Returns the bounds of an image in manager coordinates: the box holding its corners once
     * shown in the target coordinate system.
     */
    public Rectangle2D.Double getImageBounds(int index) {
        IlvRasterProperties rp = getRasterProperties(index);
        IlvMathTransform internal = getInternalTransformation(index);
        IlvCoordinateTransformation t = getTargetToReaderTransformation();
        IlvCoordinateTransformation toTarget = t == null ? null : t.getInverse();
        Rectangle2D.Double bounds = null;
        for (int i = 0; i < 4; i++) {
            IlvCoordinate c = new IlvCoordinate(rp.getX() + (i % 2) * rp.getWidth(),
                                                rp.getY() + (i / 2) * rp.getHeight());
            try {
                if (internal != null)
                    internal.transform(c, c);
                if (toTarget != null) {
                    toTarget.transform(c, c);
                    c.y = -c.y;
                }
            } catch (IlvCoordinateTransformationException e) {
                continue;
            }
            if (bounds == null)
                bounds = new Rectangle2D.Double(c.x, c.y, 0, 0);
            else
                bounds.add(c.x, c.y);
        }
        return bounds == null ? new Rectangle2D.Double() : bounds;
    }

    /**
     * Returns a loader making the tiles of an image. With <code>createImagePyramid</code>, it is a
     * {@link IlvRasterSubsamplingLoader}, which shows a coarse image first and a finer one as the
     * tile is drawn larger.
     */
    public IlvRasterTileLoader getTileLoader(int index, boolean createImagePyramid) {
        IlvRasterProperties rp = getRasterProperties(index);
        IlvRasterMappedBuffer buffer = getRasterMappedBuffer(index);
        IlvCoordinateTransformation t = getTargetToReaderTransformation();
        IlvRasterTileLoader loader = createImagePyramid
            ? new IlvRasterSubsamplingLoader(rp, buffer, t, rp.getTileWidth())
            : new IlvRasterTileLoader(rp, buffer, t);
        IlvMathTransform internal = getInternalTransformation(index);
        if (internal != null)
            loader.setInternalTransformation(internal.getInverse());
        loader.setProperties(getProperties(index));
        return loader;
    }

    /** Reads the images again from their sources. Does nothing here; readers with files do it. */
    public void reload(IlvThreadMonitoringData monitoringData) {
    }

    /** Removes every image, freeing the temporary files of their buffers. */
    public void dispose() {
        for (IlvRasterMappedBuffer buffer : buffers)
            buffer.release();
        properties.clear();
        buffers.clear();
    }
}
