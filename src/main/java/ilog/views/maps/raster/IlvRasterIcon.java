package ilog.views.maps.raster;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvIcon;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.graphic.IlvMapGraphic;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.graphic.style.StyleEvent;
import ilog.views.maps.graphic.style.StyleListener;
import ilog.views.maps.raster.datasource.IlvRasterStyle;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.geom.Point2D;

/**
 * The image of one raster tile, made by its {@link IlvRasterTileLoader} at a subsampling (1 for
 * every pixel of the tile, 2 for one pixel out of two...) and shown between two corners in manager
 * coordinates. The image is made when first needed, and made again when the subsampling or the
 * style changes. An {@link IlvRasterStyle} applies its brightness, contrast and saturation (and
 * shading) to the raster of the loader.
 */
public class IlvRasterIcon extends IlvIcon implements IlvMapGraphic {
    private final IlvRasterTileLoader loader;
    private final Point2D.Double p1;
    private final Point2D.Double p2;
    private int subsampling;
    private boolean imageMade;
    private IlvMapStyle style;
    private final StyleListener styleListener = new StyleListener() {
        public void styleChanged(StyleEvent event) {
            applyStyle();
            reDraw();
        }
    };

    /**
     * Creates the icon of a tile whose upper-left corner is <code>p1</code> and lower-right corner
     * <code>p2</code>.
     */
    public IlvRasterIcon(IlvRasterTileLoader loader, int subsampling,
                         Point2D.Double p1, Point2D.Double p2) {
        super((Image) null, new IlvRect((float) p1.x, (float) p1.y,
                                        (float) (p2.x - p1.x), (float) (p2.y - p1.y)));
        this.loader = loader;
        this.subsampling = subsampling;
        this.p1 = new Point2D.Double(p1.x, p1.y);
        this.p2 = new Point2D.Double(p2.x, p2.y);
    }

    public IlvRasterTileLoader getLoader() {
        return loader;
    }

    public int getSubsampling() {
        return subsampling;
    }

    /** Sets the subsampling; the image is made again when next needed. */
    public void setSubsampling(int subsampling) {
        this.subsampling = subsampling;
        imageMade = false;
    }

    /** Makes the image again from the raster, filling the buffer first if its loader must. */
    public void updateImage() {
        loader.getRasterMappedBuffer().callJITLoaderIfNecessary(
            loader.getRasterProperties(), !IlvRasterTileLoader.isLoadRetryingOnOutOfMemory());
        IlvRect r = new IlvRect();
        r.setRect(p1.x, p1.y, p2.x - p1.x, p2.y - p1.y);
        setImage(Toolkit.getDefaultToolkit().createImage(loader.getScaledImageProducer(subsampling, r)));
        imageMade = true;
    }

    @Override
    public Image getImage() {
        if (!imageMade)
            updateImage();
        return super.getImage();
    }

    @Override
    public void draw(Graphics g, IlvTransformer t) {
        getImage();
        super.draw(g, t);
    }

    public IlvMapStyle getStyle() {
        return style;
    }

    /** Sets the style, and applies it when it is an {@link IlvRasterStyle}. */
    public void setStyle(IlvMapStyle style) {
        if (this.style != null)
            this.style.removeStyleListener(styleListener);
        this.style = style;
        if (style != null) {
            style.addStyleListener(styleListener);
            applyStyle();
        }
    }

    private void applyStyle() {
        if (style instanceof IlvRasterStyle) {
            IlvRasterStyle rasterStyle = (IlvRasterStyle) style;
            rasterStyle.updateReader(loader.getRasterProperties());
            rasterStyle.updateLoader(loader);
            imageMade = false;
        }
    }

    public IlvGraphic copy() {
        IlvRasterIcon icon = new IlvRasterIcon(loader, subsampling, p1, p2);
        icon.setAutoResizing(false);
        icon.setHighQualityRendering(isHighQualityRendering());
        icon.setStyle(style);
        return icon;
    }

    /** Returns a copy: the pixels are placed by the loader, whatever the transformation. */
    public IlvGraphic copy(IlvCoordinateTransformation transformation) {
        return copy();
    }

    /** Returns the corners, the loader and the image of this tile. */
    public IlvMapGeometry makeGeometry() {
        IlvMapRasterGeometry geometry = new IlvMapRasterGeometry();
        geometry.upperLeftCorner.x = p1.x;
        geometry.upperLeftCorner.y = -p1.y;
        geometry.lowerRightCorner.x = p2.x;
        geometry.lowerRightCorner.y = -p2.y;
        geometry.setImage(getImage());
        geometry.projectedP1 = new Point2D.Double(p1.x, p1.y);
        geometry.projectedP2 = new Point2D.Double(p2.x, p2.y);
        geometry.loader = loader;
        return geometry;
    }
}
