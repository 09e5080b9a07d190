/*
 * Builds map tiles from a memory-mapped raster buffer and saves or restores its own settings
 * through the persistence stream. load() works out a tile's corner points, creates a raster icon
 * through makeIcon and setupIcon, and adds it to the tile. With preview subsampling above 1, it
 * first shows a coarse icon and a one-shot Swing timer switches it to full resolution later.
 * getRawImageProducer and getScaledImageProducer choose a byte or int pixel path from the buffer's
 * data type. The scaled paths sample getBytePixel or getIntPixel, which map a coordinate to a
 * buffer index. The shading fields set by setShading feed only the scaled int path, and one static
 * timer shared by every loader batches altitude refreshes after tile loads.
 */
package ilog.views.maps.raster;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvIcon;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvAltitudeDataSource;
import ilog.views.maps.IlvAltitudeProviderProperty;
import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvAttributeProperty;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapInputStream;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;
import ilog.views.maps.srs.coordtrans.IlvMathTransform;
import ilog.views.tiling.IlvFreeTile;
import ilog.views.tiling.IlvTile;
import ilog.views.tiling.IlvTileLoader;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.io.IOException;

import javax.swing.Timer;

public class IlvRasterTileLoader
        implements IlvTileLoader, IlvPersistentObject {

    /**
     * Field names in the persisted stream; write and the stream constructor must use the same key
     * for each value.
     */
    private static String bufferKey = "buffer";
    private static String previewSubsamplingKey = "previewSubsampling";
    private static String previewDelayKey = "previewDelay";
    private static String rasterPropertiesKey = "rasterProperties";
    private static String transformationKey = "transformation";
    private static String internalTransformationKey = "internalTransformation";
    private static String imagePropertiesKey = "imageProperties";
    private boolean highQualityRendering = false;
    /**
     * Values above 1 make load show a subsampled icon first and switch it to subsampling 1 after
     * previewDelay; 1 creates the full-resolution icon at once.
     */
    private int previewSubsampling = 1;
    /**
     * Milliseconds, because it is passed directly as the delay of a javax.swing.Timer.
     */
    private int previewDelay = 500;
    /**
     * Applied after transformation in the pixel lookups, and only while transformPixels is true.
     */
    private IlvMathTransform internalTransformation;

    private IlvAttributeProperty properties;
    private final IlvRasterMappedBuffer rasterMappedBuffer;
    private final IlvRasterProperties rasterProperties;
    private IlvCoordinateTransformation transformation;
    /**
     * Set to false by updateTransformUsage when the internal transformation equals the inverse of
     * transformation; the pixel lookups then skip both transforms and only flip y.
     */
    private boolean transformPixels = true;
    /**
     * When true, load blocks on a MediaTracker until the preview image has loaded before adding
     * the icon.
     */
    private boolean synchronous = false;
    private MediaTracker mediaTracker;
    /**
     * Static, so it applies to every loader; load passes its negation to callJITLoaderIfNecessary.
     */
    static boolean loadRetryingOnOutOfMemory = true;
    /**
     * A single non-repeating timer shared by all loaders, so tile loads within its 500 ms window
     * lead to one altitude refresh.
     */
    static AltitudeChangedTimer altitudeChangedTimer =
            new AltitudeChangedTimer();

    /**
     * Reads values in the order write stores them. A missing transformation, internal
     * transformation or image properties field becomes null, and any other missing field makes the
     * read fail.
     */
    public IlvRasterTileLoader(IlvInputStream stream)
            throws IlvReadFileException {
        previewSubsampling = stream.readInt(previewSubsamplingKey);
        previewDelay = stream.readInt(previewDelayKey);
        rasterMappedBuffer =
                (IlvRasterMappedBuffer) stream.readPersistentObject(bufferKey);
        rasterProperties =
                (IlvRasterProperties) stream.readPersistentObject(rasterPropertiesKey);
        try {
            transformation = (IlvCoordinateTransformation)
                    stream.readPersistentObject(transformationKey);
        } catch (IlvFieldNotFoundException exc) {
            transformation = null;
        }
        try {
            internalTransformation =
                    (IlvMathTransform) stream.readPersistentObject(
                            internalTransformationKey);
        } catch (IlvFieldNotFoundException exc) {
            internalTransformation = null;
        }
        // Must run after both transformations are read, because it compares one with the inverse
        // of the other.
        updateTransformUsage();

        try {
            properties = (IlvAttributeProperty)
                    stream.readPersistentObject(imagePropertiesKey);

        } catch (IlvFieldNotFoundException exc) {
            properties = null;
        }
        // Only an explicit true (images being generated, as by the tiler) switches to synchronous
        // loading; a null answer keeps loads asynchronous.
        if (stream instanceof IlvMapInputStream) {
            Boolean isGeneratingImage =
                    ((IlvMapInputStream) stream).isGeneratingImage();
            if (isGeneratingImage != null && isGeneratingImage) {
                setSynchronous(true);
            }
        }
    }

    /**
     * Changes the flag only when both transformations are non-null; otherwise the flag keeps its
     * current value, which starts as true.
     */
    private void updateTransformUsage() {
        if (transformation != null && internalTransformation != null) {
            final boolean inverseIsEqual =
                    transformation.getInverse().getTransform().equals(internalTransformation);
            if (inverseIsEqual) {
                transformPixels = false;
            } else {
                transformPixels = true;
            }
        }
    }

    /**
     * Leaves internalTransformation null and previewSubsampling at 1, so load builds
     * full-resolution icons unless setPreviewSubsampling is called.
     */
    public IlvRasterTileLoader(IlvRasterProperties rp,
                               IlvRasterMappedBuffer buffer,
                               IlvCoordinateTransformation transformation) {
        rasterMappedBuffer = buffer;
        rasterProperties = rp;
        this.transformation = transformation;
        this.properties = null;
    }

    public IlvMathTransform getInternalTransformation() {
        return internalTransformation;
    }

    public IlvRasterMappedBuffer getRasterMappedBuffer() {
        return rasterMappedBuffer;
    }

    public final IlvRasterProperties getRasterProperties() {
        return rasterProperties;
    }

    /**
     * Produces the whole raster unscaled, numColumns by numLines. SHORT and INT share the int
     * path. Any other data type returns null, whereas getScaledImageProducer throws in that case.
     */
    public ImageProducer getRawImageProducer() {
        final int rasterDataType = rasterMappedBuffer.getRasterDataType();
        if (rasterDataType == IlvRasterMappedBuffer.SHORT ||
            rasterDataType == IlvRasterMappedBuffer.INT) {
            return createIntImageProducer();
        } else if (rasterDataType == IlvRasterMappedBuffer.BYTE) {
            return createByteImageProducer();
        }
        return null;
    }

    public IlvCoordinateTransformation getTransformation() {
        return transformation;
    }

    public boolean isPersistent() {
        return true;
    }

    public static boolean isLoadRetryingOnOutOfMemory() {
        return loadRetryingOnOutOfMemory;
    }

    public static void setLoadRetryingOnOutOfMemory(boolean loadRetryingOnOutOfMemory) {
        IlvRasterTileLoader.loadRetryingOnOutOfMemory =
                loadRetryingOnOutOfMemory;
    }

    /**
     * A tile that already holds an object is left untouched, so repeated loads add no second icon.
     * Otherwise load builds one icon, adds it as the tile's object, makes it immovable and then
     * calls rasterTileLoaded.
     */
    public void load(IlvTile tile) throws Exception {
        if (tile.getObject(tile) != null) {
            return;
        }
        getRasterMappedBuffer().callJITLoaderIfNecessary(getRasterProperties(),
                                                         !isLoadRetryingOnOutOfMemory());
        Point2D.Double topLeft;
        Point2D.Double bottomRight;
        // Free tiles give their corners directly. Other tiles give a box that is turned into
        // corners: x=10, y=20, width 100, height 50 gives top-left (10,20) and bottom-right
        // (110,70).
        if (tile instanceof IlvFreeTile) {
            IlvFreeTile freeTile = (IlvFreeTile) tile;
            topLeft = new Point2D.Double();
            bottomRight = new Point2D.Double();
            freeTile.boundingPoints(topLeft, bottomRight);
        } else {
            IlvRect boundingBox = new IlvRect();
            tile.boundingBox(boundingBox);
            topLeft = new Point2D.Double(boundingBox.x,
                                         boundingBox.y);
            bottomRight = new Point2D.Double(boundingBox.x + boundingBox.width,
                                             boundingBox.y + boundingBox.height);
        }
        if (getPreviewSubsampling() > 1) {
            final IlvRasterIcon rasterIcon =
                    makeIcon(getPreviewSubsampling(), topLeft,
                             bottomRight);
            // MediaTracker needs a Component, so an empty anonymous one is created once and
            // reused. An interrupt restores the thread's interrupt flag and the load goes on
            // without waiting further.
            if (isSynchronous()) {
                Image img = ((IlvIcon) rasterIcon).getImage();
                if (mediaTracker == null)
                    mediaTracker = new MediaTracker(new Component() {
                    });
                mediaTracker.addImage(img, 0);
                try {
                    mediaTracker.waitForID(0);
                } catch (InterruptedException e1) {
                    Thread.currentThread().interrupt();
                }
                // The image is removed after waiting, so the reused tracker holds no images from
                // earlier tiles.
                mediaTracker.removeImage(img);
            }
            setupIcon(rasterIcon);
            tile.addObject(rasterIcon, tile);
            tile.getController().getManager().setMovable(rasterIcon, false);
            // After previewDelay the icon is switched to subsampling 1 and redrawn. This happens
            // only if it still has a graphic bag, so an icon released in the meantime is not
            // redrawn.
            Timer timer = new Timer(previewDelay, new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    IlvGraphic g = (IlvGraphic) rasterIcon;
                    if (g.getGraphicBag() != null) {
                        rasterIcon.setSubsampling(1);
                        g.reDraw();
                    }
                }
            });
            timer.setRepeats(false);
            timer.start();
        } else {
            final IlvRasterIcon icon = makeIcon(1, topLeft,
                                                bottomRight);
            setupIcon(icon);
            tile.addObject(icon, tile);
            tile.getController().getManager().setMovable(icon, false);
        }
        rasterTileLoaded(tile);
    }

    /**
     * Called when a tile is loaded.
     */
    protected void rasterTileLoaded(IlvTile tile) {
        // Only loaders whose image properties declare an altitude attribute trigger the shared
        // altitude timer.
        if (hasAltitudeAttribute()) {
            // Send properties event (including all properties) in order to update the altimeter
            synchronized (altitudeChangedTimer) {
                altitudeChangedTimer.setManager(tile.getController().getManager());
                if (!altitudeChangedTimer.isRunning()) {
                    altitudeChangedTimer.start();
                }
            }
        }
    }

    /**
     * Returns true as soon as one attribute class is IlvAltitudeDataSource or a subtype of it.
     * Returns false when the properties or their info are null, or when there are no attributes.
     */
    boolean hasAltitudeAttribute() {
        if (properties != null) {
            IlvAttributeInfoProperty info = properties.getInfo();
            if (info != null) {
                int count = info.getAttributesCount();
                for (int i = 0; i < count; i++) {
                    Class attClass = info.getAttributeClass(i);
                    if (IlvAltitudeDataSource.class.isAssignableFrom(attClass)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Override hook. pp is the initial subsampling, 1 for full resolution, and p1 and p2 are the
     * tile's top-left and bottom-right corners.
     */
    protected IlvRasterIcon makeIcon(int pp, Point2D.Double p1,
                                     Point2D.Double p2) {
        return new IlvRasterIcon(this, pp, p1,
                                 p2);
    }

    /**
     * Reads highQualityRendering and properties when called, so changing either later only affects
     * icons set up afterwards.
     */
    protected void setupIcon(IlvRasterIcon icon) {
        ((IlvIcon) icon).setAutoResizing(false);
        ((IlvIcon) icon).setHighQualityRendering(highQualityRendering);
        if (properties != null) {
            ((IlvGraphic) icon).setNamedProperty(properties);
        }
    }


    /**
     * An IllegalArgumentException from removing the icon is ignored, so the buffer data is still
     * unloaded through the buffer's loader when one is set.
     */
    public void release(IlvTile tile) {
        final IlvIcon object = (IlvIcon) tile.getObject(tile);
        if (object != null) {
            try {
                tile.removeObject(object);
            } catch (IllegalArgumentException exc) {
            }
        }
        if (getRasterMappedBuffer().getLoader() != null) {
            getRasterMappedBuffer().getLoader().unloadData(getRasterMappedBuffer(),
                                                           getRasterProperties()
            );
        }
    }

    /**
     * Takes effect only for icons created by later loads, because setupIcon reads the flag.
     */
    public void setHighQualityRendering(boolean hqr) {
        highQualityRendering = hqr;
    }

    public boolean isHighQualityRendering() {
        return highQualityRendering;
    }

    /**
     * Affects icons set up after the call and the altitude check in rasterTileLoaded.
     */
    public void setProperties(IlvAttributeProperty properties) {
        this.properties = properties;
    }

    /**
     * Recomputes transformPixels, because the new transformation may or may not be the inverse of
     * the internal one.
     */
    public void setTransformation(IlvCoordinateTransformation transformation) {
        this.transformation = transformation;
        updateTransformUsage();
    }

    /**
     * Null transformation or properties are left out of the stream, and the internal
     * transformation is written only if it is an IlvPersistentObject. Fields that are left out
     * come back as null when the object is read again.
     */
    public void write(IlvOutputStream stream)
            throws IOException {
        stream.write(previewSubsamplingKey, previewSubsampling);
        stream.write(previewDelayKey, previewDelay);
        stream.write(bufferKey, rasterMappedBuffer);
        stream.write(rasterPropertiesKey, rasterProperties);
        if (transformation != null) {
            stream.write(transformationKey, transformation);
        }
        if (internalTransformation instanceof IlvPersistentObject) {
            stream.write(
                    internalTransformationKey, (IlvPersistentObject) internalTransformation);
        }
        if (properties != null) {
            stream.write(imagePropertiesKey, properties);
        }
    }

    /**
     * The byte path needs the transparent index to fit an unsigned byte (below 256); otherwise it
     * falls back to int pixels. Pixels are stored row-major, so with w=4 column 1 of row 2 goes to
     * index 9.
     */
    private ImageProducer createByteImageProducer() {
        final int transparentColorIndex =
                rasterProperties.getTransparentColorIndex();
        if (transparentColorIndex < 256) {
            final int w = rasterProperties.getNumColumns();
            final int h = rasterProperties.getNumLines();
            final IlvAdjustableDelegateColorModel colorModel =
                    rasterProperties.getColorModel();
            final byte[] pixels = new byte[w * h];
            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    final int pixel =
                            rasterProperties.computePixelIndex(j, i);
                    pixels[i * w + j] = (byte) rasterMappedBuffer.getBytePixel(
                            pixel,
                            transparentColorIndex);
                }
            }
            return new MemoryImageSource(w, h,
                                         colorModel,
                                         pixels, 0, w);
        } else {
            return createIntImageProducer();
        }
    }

    /**
     * Same row-major layout as the byte path, with one int per pixel looked up through
     * computePixelIndex(column, line).
     */
    private ImageProducer createIntImageProducer() {
        final int w = rasterProperties.getNumColumns();
        final int h = rasterProperties.getNumLines();
        final int[] pixels = new int[w * h];
        final IlvAdjustableDelegateColorModel colorModel =
                rasterProperties.getColorModel();
        final int transparentColorIndex =
                rasterProperties.getTransparentColorIndex();
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                final int pixel =
                        rasterProperties.computePixelIndex(j, i);
                pixels[i * w + j] = rasterMappedBuffer.getIntPixel(pixel,
                                                                   transparentColorIndex);
            }
        }
        return new MemoryImageSource(w, h,
                                     colorModel,
                                     pixels, 0, w);
    }

    /**
     * The output is tileWidth/pp by tileHeight/pp, at least 1 by 1, and each output cell samples
     * the centre of its share of r. With tileWidth 256 and pp 4, w is 64; with r.x 0 and width
     * 640, cell 0 samples x = 0.5 * 640 / 64 = 5.
     */
    private ImageProducer createScaledByteProducer(int pp,
                                                   IlvRect r) {
        final int transparentColorIndex =
                rasterProperties.getTransparentColorIndex();
        if (transparentColorIndex < 256) {
            final int w =
                    Math.max(1, rasterProperties.getTileWidth() / pp);
            final int h =
                    Math.max(1, rasterProperties.getTileHeight() / pp);
            final byte[] pixels = new byte[w * h];
            final IlvAdjustableDelegateColorModel colorModel =
                    rasterProperties.getColorModel();
            IlvCoordinate c = new IlvCoordinate();
            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    c.x = r.x + (j + 0.5) * r.width / w;
                    c.y = r.y + (i + 0.5) * r.height / h;
                    pixels[i * w + j] = (byte) getBytePixel(c, transparentColorIndex);
                }
            }
            return new MemoryImageSource(w, h,
                                         colorModel,
                                         pixels, 0, w);
        } else {
            return createScaledIntProducer(pp, r);
        }
    }

    /**
     * Turns an orientation into a neighbour offset, where shadingOffsetX moves rows and
     * shadingOffsetY moves columns. NONE turns shading off. A value matching no case still turns
     * shading on and keeps the previous offsets.
     */
    void setShading(double altitude, int altitudeStep, int orientation) {
        shadingEnabled = true;
        switch (orientation) {
            case IlvShadeableRasterStyle.NONE:
                shadingOffsetX = 0;
                shadingOffsetY = 0;
                shadingEnabled = false;
                break;
            case IlvShadeableRasterStyle.SOUTH_EAST:
                shadingOffsetX = -1;
                shadingOffsetY = -1;
                break;
            case IlvShadeableRasterStyle.SOUTH:
                shadingOffsetX = -1;
                shadingOffsetY = 0;
                break;
            case IlvShadeableRasterStyle.SOUTH_WEST:
                shadingOffsetX = -1;
                shadingOffsetY = 1;
                break;
            case IlvShadeableRasterStyle.EAST:
                shadingOffsetX = 0;
                shadingOffsetY = -1;
                break;
            case IlvShadeableRasterStyle.WEST:
                shadingOffsetX = 0;
                shadingOffsetY = 1;
                break;
            case IlvShadeableRasterStyle.NORTH_EAST:
                shadingOffsetX = 1;
                shadingOffsetY = -1;
                break;
            case IlvShadeableRasterStyle.NORTH:
                shadingOffsetX = 1;
                shadingOffsetY = 0;
                break;
            case IlvShadeableRasterStyle.NORTH_WEST:
                shadingOffsetX = 1;
                shadingOffsetY = 1;
                break;
        }
        this.altitude = altitude;
        this.altitudeStep = altitudeStep;
    }

    /**
     * Package-level shading state, written by setShading and read only by createScaledIntProducer.
     */
    boolean shadingEnabled = false;
    int shadingOffsetX = 0;
    int shadingOffsetY = 0;
    double altitude;
    int altitudeStep;

    /**
     * Builds the scaled int image. When shading is on, each cell's value is compared with one
     * neighbour cell chosen by the shading offsets.
     */
    private ImageProducer createScaledIntProducer(int pp, IlvRect r) {
        final int transparentColorIndex =
                rasterProperties.getTransparentColorIndex();
        final int w =
                Math.max(1, rasterProperties.getTileWidth() / pp);
        final int h =
                Math.max(1, rasterProperties.getTileHeight() / pp);
        final int[] pixels = new int[w * h];
        final IlvAdjustableDelegateColorModel colorModel =
                rasterProperties.getColorModel();
        // Threshold a height difference must exceed before a cell is shaded. With altitude 20, pp
        // 1 and a horizontal density of 0.01, it is 20 * 1 * 120 * 0.01 = 24.
        double altitudeMin = altitude * pp * 120 *
                             rasterProperties.getHorizontalPixelDensity();
        IlvCoordinate c = new IlvCoordinate();
        IlvCoordinate cx = new IlvCoordinate();
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                c.x = r.x + (j + 0.5) * r.width / w;
                c.y = r.y + (i + 0.5) * r.height / h;
                if (shadingEnabled) {
                    // Sampling mutates its coordinate argument, so the cell coordinate and the
                    // neighbour coordinate use separate objects, and both are rebuilt on every
                    // pass of the loop.
                    int altitudePixelValue = getIntPixel(c, transparentColorIndex);
                    // For NORTH (offsets 1, 0) this samples the cell one row up, i - 1.
                    cx.x = r.x + (j - shadingOffsetY + 0.5) * r.width / w;
                    cx.y = r.y + (i - shadingOffsetX + 0.5) * r.height / h;
                    int xpixel = getIntPixel(cx, transparentColorIndex);
                    int pixelValue = altitudePixelValue;
                    pixels[i * w + j] = pixelValue;
                    // if both altitudes of neighboring pixels are valid
                    if (xpixel != transparentColorIndex && altitudePixelValue != transparentColorIndex) {
                        // if both are positive (yeah!)
                        if (xpixel > 0 && altitudePixelValue > 0) {
                            // if the first one is more than altMin higher than the last one
                            if (altitudePixelValue - xpixel > altitudeMin) {
                                // shade down
                                pixelValue += altitudeStep;
                            }
                                // if the last one is more than altMin higher than the first one
                            else if (xpixel - altitudePixelValue > altitudeMin) {
                                // shade up
                                pixelValue += 2 * altitudeStep;
                            }
                        }
                    }
                    // The value is raised by altitudeStep when this cell exceeds its neighbour by
                    // more than altitudeMin, and by twice altitudeStep when the neighbour is
                    // higher by that much. With step 10000, cell 500, neighbour 450 and threshold
                    // 24, the result is 10500.
                    pixels[i * w + j] = pixelValue;
                } else { // no shade
                    pixels[i * w + j] = getIntPixel(c, transparentColorIndex);
                }
            }
        }
        return new MemoryImageSource(w, h,
                                     colorModel,
                                     pixels, 0, w);
    }

    /**
     * Changes c in place: when a transformation is set, y is negated first, then both transforms
     * are applied if transformPixels is true. A failed transformation returns the transparent
     * index, so that cell is drawn transparent.
     */
    protected int getBytePixel(IlvCoordinate c,
                               int transparentColorIndex) {
        try {
            if (transformation != null) {
                c.y = -c.y;
                if (transformPixels) {
                    transformation.transform(c, c);
                }
            }
            if (internalTransformation != null && transformPixels) {
                internalTransformation.transform(c, c);
            }
            final int pixel =
                    rasterProperties.computePixelIndex(c);
            return rasterMappedBuffer.getBytePixel(pixel, transparentColorIndex);
        } catch (IlvCoordinateTransformationException exc) {
            return transparentColorIndex;
        }

    }

    /**
     * Int version of getBytePixel, with the same in-place mapping of c and the same transparent
     * result when a transformation fails.
     */
    protected int getIntPixel(IlvCoordinate c,
                              int transparentColorIndex) {
        try {
            if (transformation != null) {
                c.y = -c.y;
                if (transformPixels) {
                    transformation.transform(c, c);
                }
            }
            if (internalTransformation != null && transformPixels) {
                internalTransformation.transform(c, c);
            }
            final int pixel =
                    rasterProperties.computePixelIndex(c);
            return rasterMappedBuffer.getIntPixel(pixel, transparentColorIndex);
        } catch (IlvCoordinateTransformationException exc) {
            return transparentColorIndex;
        }
    }

    /**
     * Picks the scaled producer from the buffer's data type; SHORT and INT share the int path, and
     * any other type throws IllegalStateException.
     */
    public ImageProducer getScaledImageProducer(int pp, IlvRect r) {
        ImageProducer producer = null;
        IlvMathTransform inverse = null;
        int rasterDataType =
                rasterMappedBuffer.getRasterDataType();
        if (rasterDataType == IlvRasterMappedBuffer.SHORT ||
            rasterDataType == IlvRasterMappedBuffer.INT) {
            producer = createScaledIntProducer(pp, r);
        } else if (rasterDataType == IlvRasterMappedBuffer.BYTE) {
            producer = createScaledByteProducer(pp, r);
        } else {
            throw new IllegalStateException(
                    "Invalid data source type " + rasterDataType);
        }
        return producer;
    }

    /**
     * Recomputes transformPixels, because a new internal transformation may now match the inverse
     * of transformation.
     */
    void setInternalTransformation(IlvMathTransform it) {
        this.internalTransformation = it;
        updateTransformUsage();
    }

    public int getPreviewSubsampling() {
        return previewSubsampling;
    }

    /**
     * Both values apply to later loads only; an icon already waiting on its preview timer keeps
     * the old delay.
     */
    public void setPreviewSubsampling(int pp, int pd) {
        previewSubsampling = pp;
        previewDelay = pd;
    }

    public IlvAttributeProperty getProperties() {
        return properties;
    }

    public int getPreviewDelay() {
        return previewDelay;
    }

    public boolean isSynchronous() {
        return synchronous;
    }

    /**
     * The stream constructor also sets this to true when the map stream reports that images are
     * being generated.
     */
    public void setSynchronous(boolean synchronous) {
        this.synchronous = synchronous;
    }

    /**
     * One-shot Swing timer, 500 ms, that acts as its own listener. When it fires, it sets the
     * manager's existing altitude provider property on the manager again; nothing happens when the
     * manager or the property is null.
     */
    private static final class AltitudeChangedTimer extends javax.swing.Timer implements ActionListener {

        IlvManager manager;

        private AltitudeChangedTimer() {
            // Constructed with no listener, then registered as its own listener.
            super(500, null);
            addActionListener(this);
            setRepeats(false);
        }

        void setManager(IlvManager manager) {
            this.manager = manager;
        }

        public void actionPerformed(ActionEvent e) {
            if (manager != null) {
                IlvAltitudeProviderProperty prop =
                        (IlvAltitudeProviderProperty) manager.getNamedProperty("__IlvAltitudeProviderProperty");
                if (prop != null) {
                    manager.setNamedProperty(prop);
                }
            }
        }

    }
}
