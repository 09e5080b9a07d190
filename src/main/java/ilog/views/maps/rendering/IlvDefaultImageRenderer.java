package ilog.views.maps.rendering;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvIcon;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapRenderException;
import ilog.views.maps.geometry.IlvMapImage;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.RenderedImage;
import java.io.IOException;

/**
 * A renderer for {@link ilog.views.maps.geometry.IlvMapImage}. This class makes
 * an {@link ilog.views.graphic.IlvIcon} for an <code>IlvMapImage</code>.
 * <p>
 * This class recognizes the following protocols for 
 * <code>IlvMapImage</code> geometries. In decreasing order of precedence:
 * <ol>
 * <li> If IlvMapImage.getRenderedImage() != null :
 * <code> IlvIcon icon = new IlvIcon(renderedImage,  bounds);</code>
 * <li> Otherwise, the image is IlvMapImage.getImage(), or, if that is
 * <code>null</code>, an image created from the geometry's image producer:
 * <code> IlvIcon icon = new IlvIcon(image, bounds);</code>
 * </ol>
 * <p> In any case, the icon bounds are the projected corners of the
 * geometry, and its high quality rendering is taken from the image
 * rendering style.
 * @see #setSynchronousImageLoading(boolean)
 * @see #isSynchronousImageLoading()
 * 
 * @see ilog.views.maps.rendering.IlvDefaultCurveRenderer
 * @see ilog.views.maps.rendering.IlvDefaultMultiPointRenderer
 * @see ilog.views.maps.rendering.IlvDefaultPointRenderer
 */
public class IlvDefaultImageRenderer implements IlvFeatureRenderer {

    /**
     * Scratch objects reused by every makeGraphic call. One renderer should therefore not build
     * graphics from several threads at once.
     */
    private IlvPoint viewsPoint = new IlvPoint();
    private IlvRect viewsBounds = new IlvRect();
    private boolean synchronousImageLoading;
    /**
     * Created on the first synchronous load and kept for the following ones.
     */
    private MediaTracker mediaTracker;
    private IlvMapImageRenderingStyle imageRenderingStyle = null;

    /**
     * Creates a default image renderer. 
     */
    public IlvDefaultImageRenderer() {
    }

    /**
     * Constructor used in reading.
     */
    public IlvDefaultImageRenderer(IlvInputStream stream)
            throws IlvReadFileException {
        try {
           // Missing fields fall back to asynchronous loading and to a default style created on
           // first use.
           synchronousImageLoading = stream.readBoolean("synchronous");
        } catch (IlvFieldNotFoundException e) {
            synchronousImageLoading = false;
        }
        try{
            imageRenderingStyle = (IlvMapImageRenderingStyle)
                    stream.readPersistentObject("imageStyle");
        } catch (IlvFieldNotFoundException e){}
    }

    /**
     * Renders an {@link ilog.views.maps.geometry.IlvMapImage}.
     * @throws IlvMapRenderException If the domain object is not an
     * <code>IlvMapImage</code>.
     */
    public IlvGraphic makeGraphic(IlvMapFeature feature,
                                  IlvCoordinateTransformation transform)
        throws IlvMapRenderException,
            IlvCoordinateTransformationException
    {
        IlvMapImage mapImage;
        try {
            // A geometry of another type fails the cast and is reported as IlvMapRenderException.
            mapImage = (IlvMapImage)feature.getGeometry();
        } catch (Exception e) {
            throw new IlvMapRenderException("Not an image geometry");
        }
        if (mapImage == null)
            return null;

        IlvCoordinate ul = mapImage.upperLeftCorner;
        try {
            // Conversion failures are rethrown as IlvMapRenderException carrying the cause's
            // message.
            IlvProjectionUtil.ToViews(transform, ul, viewsPoint);
        } catch (IlvCoordinateTransformationException e) {
            throw new IlvMapRenderException("transform exception " +
                                            e.getMessage());
        }
        viewsBounds.x = viewsPoint.x;
        viewsBounds.y = viewsPoint.y;

        IlvCoordinate lr = mapImage.lowerRightCorner;
        try {
            IlvProjectionUtil.ToViews(transform, lr, viewsPoint);
        } catch (IlvCoordinateTransformationException e) {
            throw new IlvMapRenderException("transform exception " +
                                            e.getMessage());
        }
        // The size is the signed difference, lower right minus upper left. Upper left (10,20) and
        // lower right (110,70) give width 100 and height 50. The corners are not reordered here.
        viewsBounds.width = viewsPoint.x - viewsBounds.x;
        viewsBounds.height = viewsPoint.y - viewsBounds.y;

        IlvIcon icon = null;
        // First try a rendered image
        RenderedImage rimg = mapImage.getRenderedImage();
        // A rendered image takes precedence over the AWT image and the image producer.
        if (rimg != null)
            icon = new IlvIcon(rimg, viewsBounds);
        else {
            Image image = mapImage.getImage();
            // The producer is used only when there is no image. The created image is not stored
            // back, so each call creates a new one.
            if (image == null && mapImage.imageProducer != null) {
                image = Toolkit.getDefaultToolkit()
                    .createImage(mapImage.imageProducer);
            }
            if (synchronousImageLoading) {
                if (mediaTracker == null)
                    mediaTracker = new MediaTracker(new Component() {});
                 // Every image is tracked under ID 0 and removed after the wait, so the tracker
                 // holds at most the image being loaded.
                 mediaTracker.addImage(image, 0);
                 try {
                    mediaTracker.waitForID(0);
                } catch(InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                mediaTracker.removeImage(image);
            }
            icon = new IlvIcon(image, viewsBounds);
        }         
        // The high quality flag comes from the style, which getImageRenderingStyle creates if none
        // was set.
        if (icon != null)
            icon.setHighQualityRendering(getImageRenderingStyle().isHighQualityRendering());
        return icon;
    }

    /**
     * Controls whether asynchronous or synchronous image loading should be used.
     * If <code>true</code> image loading is synchronous.
     */
    public void setSynchronousImageLoading(boolean synchronous){
        this.synchronousImageLoading = synchronous;
    }

    /**
     * Indicates whether asynchronous or synchronous image loading is used.
     * If <code>true</code> image loading is synchronous.
     */
    public boolean isSynchronousImageLoading() {
        return synchronousImageLoading;
    }

    /**
     * Writes the image renderer.
     */
    public void write(IlvOutputStream stream) throws IOException {
        stream.write("synchronous", synchronousImageLoading);
        if (imageRenderingStyle != null)
            stream.write("imageStyle", imageRenderingStyle);
    }

    /**
     * Always returns <code>true</code>.
     */
    public boolean isPersistent() {
        return true;
    }

    /**
     * Returns the image style used by this renderer.
     */
    public IlvMapImageRenderingStyle getImageRenderingStyle() {
        if (imageRenderingStyle == null)
            imageRenderingStyle = new IlvMapImageRenderingStyle();
        return imageRenderingStyle;
    }

    /**
     * Specifies the image style used by this renderer.
     */
    public void setImageRenderingStyle(IlvMapImageRenderingStyle style) {
        imageRenderingStyle = style;
    }
}
