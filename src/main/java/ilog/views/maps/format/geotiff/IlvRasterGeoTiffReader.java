package ilog.views.maps.format.geotiff;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.format.image.IlvMappedMemoryCacheSeekableStream;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvProjectionDictionary;
import ilog.views.maps.projection.IlvTransverseMercatorProjection;
import ilog.views.maps.projection.IlvUniversalTransverseMercatorProjection;
import ilog.views.maps.raster.IlvAdjustableDelegateColorModel;
import ilog.views.maps.raster.IlvRasterAbstractReader;
import ilog.views.maps.raster.IlvRasterMappedBuffer;
import ilog.views.maps.raster.IlvRasterProperties;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvMathTransform;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;

import org.apache.batik.ext.awt.image.codec.tiff.TIFFDecodeParam;
import org.apache.batik.ext.awt.image.codec.tiff.TIFFDirectory;
import org.apache.batik.ext.awt.image.codec.tiff.TIFFField;
import org.apache.batik.ext.awt.image.codec.tiff.TIFFImageDecoder;

/**
 * Reads GeoTIFF files as rasters placed in their coordinate system.
 * <p>
 * The pixels are placed by the tie point (tag 33922: a raster point I, J and the model point X, Y
 * it falls on) and the pixel scale (tag 33550: the model width and height of a pixel). The
 * coordinate system comes from the GeoKeys: geographic models are taken as WGS84 in degrees;
 * projected models are a UTM zone on WGS84 (EPSG codes 326zz and 327zz) or a user-defined
 * projection named by its coordinate transformation code, with its natural origin and false
 * easting and northing. A file without georeferencing has one unit per pixel. The coordinate
 * system of the reader is that of the first georeferenced file.
 */
public class IlvRasterGeoTiffReader extends IlvRasterAbstractReader {
    static final int MODEL_PIXEL_SCALE_TAG = 33550;
    static final int MODEL_TIEPOINT_TAG = 33922;

    private IlvCoordinateSystem coordinateSystem;

    /** Creates a reader with no image. */
    public IlvRasterGeoTiffReader() {
    }

    /** Reads a reader written by {@link #write}. */
    public IlvRasterGeoTiffReader(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        try {
            coordinateSystem = (IlvCoordinateSystem) stream.readPersistentObject("coordinateSystem");
        } catch (IlvFieldNotFoundException e) {
            // not georeferenced
        }
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        if (coordinateSystem != null)
            stream.write("coordinateSystem", coordinateSystem);
    }

    /** Adds the first image of a GeoTIFF file. */
    public boolean addMap(String fileName) throws IOException {
        IlvMappedMemoryCacheSeekableStream stream = new IlvMappedMemoryCacheSeekableStream(fileName);
        TIFFDirectory directory = new TIFFDirectory(stream, 0);
        RenderedImage image =
            new TIFFImageDecoder(stream, new TIFFDecodeParam()).decodeAsRenderedImage(0);
        IlvRasterProperties rp = new IlvRasterProperties((IlvAdjustableDelegateColorModel) null);
        rp.setBaseName(fileName);
        int w = image.getWidth();
        int h = image.getHeight();
        rp.setColumnPixelCount(w);
        rp.setLinePixelCount(h);
        rp.setTileWidth(Math.min(IlvRasterProperties.DEFAULT_TILE_SIZE, w));
        rp.setTileHeight(Math.min(IlvRasterProperties.DEFAULT_TILE_SIZE, h));
        TIFFField scale = directory.getField(MODEL_PIXEL_SCALE_TAG);
        TIFFField tie = directory.getField(MODEL_TIEPOINT_TAG);
        if (scale == null || tie == null) {
            rp.setWidth(w);
            rp.setHeight(h);
        } else {
            GeotiffKeyDirectoryTagValue keys = new GeotiffKeyDirectoryTagValue(directory);
            double sx = scale.getAsDouble(0);
            double sy = scale.getAsDouble(1);
            double i = tie.getAsDouble(0);
            double j = tie.getAsDouble(1);
            // with PixelIsPoint the tie point is the center of the pixel, not its corner
            if (keys.getInt(GeotiffKeyDirectoryTagValue.GTRasterTypeGeoKey, 1)
                    == GeotiffKeyDirectoryTagValue.RasterPixelIsPoint) {
                i += 0.5;
                j += 0.5;
            }
            rp.setX(tie.getAsDouble(3) - i * sx);
            rp.setY(tie.getAsDouble(4) + j * sy);
            rp.setWidth(w * sx);
            rp.setHeight(-h * sy);
            rp.setHorizontalPixelDensity(sx);
            rp.setVerticalPixelDensity(-sy);
            if (coordinateSystem == null)
                coordinateSystem = makeCoordinateSystem(keys);
        }
        addRaster(rp, fillMappedRasterSource(rp, image));
        return true;
    }

    /** Returns the coordinate system the GeoKeys describe, or null. */
    static IlvCoordinateSystem makeCoordinateSystem(GeotiffKeyDirectoryTagValue keys) {
        int model = keys.getInt(GeotiffKeyDirectoryTagValue.GTModelTypeGeoKey, 0);
        if (model == GeotiffKeyDirectoryTagValue.ModelTypeGeographic)
            return IlvGeographicCoordinateSystem.WGS84;
        if (model != GeotiffKeyDirectoryTagValue.ModelTypeProjected)
            return null;
        int code = keys.getInt(GeotiffKeyDirectoryTagValue.ProjectedCSTypeGeoKey,
                               GeotiffKeyDirectoryTagValue.KvUserDefined);
        IlvProjection projection;
        if ((code > 32600 && code <= 32660) || (code > 32700 && code <= 32760)) {
            projection = new IlvUniversalTransverseMercatorProjection(code % 100, code > 32700);
        } else {
            String name = GeotiffProjectionCodeDictionnary.getProjectionLiteral(
                keys.getInt(GeotiffKeyDirectoryTagValue.ProjCoordTransGeoKey, 0));
            projection = name == null ? null : new IlvProjectionDictionary().getProjection(name);
            if (projection == null)
                return null;
            double lon = keys.getDouble(GeotiffKeyDirectoryTagValue.ProjCenterLongGeoKey,
                keys.getDouble(GeotiffKeyDirectoryTagValue.ProjNatOriginLongGeoKey, 0));
            double lat = keys.getDouble(GeotiffKeyDirectoryTagValue.ProjCenterLatGeoKey,
                keys.getDouble(GeotiffKeyDirectoryTagValue.ProjNatOriginLatGeoKey, 0));
            projection.setLLCenter(Math.toRadians(lon), Math.toRadians(lat));
            projection.setFalseEasting(
                keys.getDouble(GeotiffKeyDirectoryTagValue.ProjFalseEastingGeoKey, 0));
            projection.setFalseNorthing(
                keys.getDouble(GeotiffKeyDirectoryTagValue.ProjFalseNorthingGeoKey, 0));
            if (projection instanceof IlvTransverseMercatorProjection)
                ((IlvTransverseMercatorProjection) projection).setScaleFactor(
                    keys.getDouble(GeotiffKeyDirectoryTagValue.ProjScaleAtNatOriginGeoKey, 1));
        }
        String citation = keys.getString(GeotiffKeyDirectoryTagValue.GTCitationGeoKey);
        return new IlvProjectedCoordinateSystem(citation != null ? citation : projection.toString(),
                                                projection);
    }

    /**
     * Puts the pixels of an image into a new buffer and sets the color model of the properties
     * to match: indexed images keep their palette and byte pixels, others become RGB int pixels.
     */
    public static IlvRasterMappedBuffer fillMappedRasterSource(IlvRasterProperties rp,
                                                               RenderedImage image) {
        BufferedImage bi;
        if (image instanceof BufferedImage) {
            bi = (BufferedImage) image;
        } else {
            ColorModel cm = image.getColorModel();
            WritableRaster raster =
                cm.createCompatibleWritableRaster(image.getWidth(), image.getHeight());
            image.copyData(raster);
            bi = new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
        }
        GeotiffImageConsumer consumer = new GeotiffImageConsumer();
        bi.getSource().startProduction(consumer);
        rp.setColorModel(new IlvAdjustableDelegateColorModel(consumer.getColorModel()));
        if (consumer.getIntPixels() != null)
            return new IlvRasterMappedBuffer(rp.getName(), consumer.getIntPixels());
        byte[] bytes = consumer.getBytePixels();
        return new IlvRasterMappedBuffer(rp.getName(), bytes != null ? bytes : new byte[0]);
    }

    public IlvCoordinateSystem getCoordinateSystem() {
        return coordinateSystem;
    }

    /** Returns null: the pixels are placed in the coordinate system of the file. */
    public IlvMathTransform getInternalTransformation(int index) {
        return null;
    }

    /** Returns null: the images have no attributes. */
    public IlvFeatureAttributeProperty getProperties(int index) {
        return null;
    }
}
