package ilog.views.maps.rendering;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvIcon;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.IlvMapRenderException;
import ilog.views.maps.geometry.IlvMapRaster;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.IOException;

/**
 * A renderer for {@link ilog.views.maps.geometry.IlvMapRaster}: it makes an
 * {@link ilog.views.graphic.IlvIcon} of the values, stretched between the projected corners.
 * The values are shown as grey levels from black (the smallest) to white (the largest);
 * the value {@link #NO_VALUE} is transparent.
 */
public class IlvDefaultRasterRenderer implements IlvFeatureRenderer {

    /** The value marking a missing sample, drawn transparent. */
    public static final short NO_VALUE = Short.MIN_VALUE;

    /**
     * Creates a raster renderer.
     */
    public IlvDefaultRasterRenderer() {
    }

    /**
     * Reads a raster renderer from a stream; it has no settings.
     */
    public IlvDefaultRasterRenderer(IlvInputStream stream) {
    }

    /**
     * Renders an {@link ilog.views.maps.geometry.IlvMapRaster}.
     * @throws IlvMapRenderException If the geometry is not a raster.
     */
    public IlvGraphic makeGraphic(IlvMapFeature feature, IlvCoordinateTransformation transform)
        throws IlvMapRenderException, IlvCoordinateTransformationException {
        IlvMapGeometry geometry = feature.getGeometry();
        if (geometry == null)
            return null;
        if (!(geometry instanceof IlvMapRaster))
            throw new IlvMapRenderException("Not an IlvMapRaster geometry");
        IlvMapRaster raster = (IlvMapRaster) geometry;
        int w = raster.getWidth();
        int h = raster.getHeight();
        short[] values = raster.getValues();
        if (w <= 0 || h <= 0 || values == null || values.length < w * h)
            throw new IlvMapRenderException("Raster without values");
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < w * h; i++) {
            if (values[i] != NO_VALUE) {
                min = Math.min(min, values[i]);
                max = Math.max(max, values[i]);
            }
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < w * h; i++) {
            if (values[i] == NO_VALUE)
                continue;
            int grey = max == min ? 255 : (int) (255L * (values[i] - min) / (max - min));
            image.setRGB(i % w, i / w, 0xff000000 | grey << 16 | grey << 8 | grey);
        }
        IlvPoint ul = new IlvPoint();
        IlvPoint lr = new IlvPoint();
        IlvProjectionUtil.ToViews(transform, raster.getUpperLeftCorner(), ul);
        IlvProjectionUtil.ToViews(transform, raster.getLowerRightCorner(), lr);
        IlvRect bounds = new IlvRect(Math.min(ul.x, lr.x), Math.min(ul.y, lr.y),
                                     Math.abs(lr.x - ul.x), Math.abs(lr.y - ul.y));
        return new IlvIcon((RenderedImage) image, bounds);
    }

    /**
     * Writes nothing: the renderer has no settings.
     */
    public void write(IlvOutputStream stream) throws IOException {
    }

    /**
     * Always returns <code>true</code>.
     */
    public boolean isPersistent() {
        return true;
    }
}
