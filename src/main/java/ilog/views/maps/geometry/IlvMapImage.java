/*
 * Describes an image placed over a rectangular map area given by its upper-left and lower-right
 * corners, with y growing upward so the upper-left y is the larger. contains, getOutline and
 * getBounds all read those two public corner fields, while the image, producer and rendered image
 * are only held.
 */
package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageProducer;
import java.awt.image.RenderedImage;

/**
 * An <code>IlvMapImage</code> is an area defined by a rectangle geographic bounds
 * and by a java <code>Image</code>.
 */ 
public class IlvMapImage extends IlvMapArea
{
    /**
     * Reused by getOutline for the two derived corners; each call overwrites them, so outlines
     * returned earlier change too.
     */
    private IlvCoordinate upperRightCorner = null;
    private IlvCoordinate lowerLeftCorner = null;

    private Image image;
    public IlvCoordinate upperLeftCorner = new IlvCoordinate();
    public IlvCoordinate lowerRightCorner = new IlvCoordinate();
    public ImageProducer imageProducer;
    private RenderedImage renderedImage;

    public void setImage(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    public void setRenderedImage(RenderedImage renderedImage) {
        this.renderedImage = renderedImage;
    }

    public RenderedImage getRenderedImage() {
        return renderedImage;
    }
    
    public boolean contains(IlvCoordinate point) {
        // Edges count as inside; with upper-left (0,10) and lower-right (20,0), point (20,5) is
        // contained.
        return (point.x >= upperLeftCorner.x &&
                point.x <= lowerRightCorner.x &&
                point.y >= lowerRightCorner.y &&
                point.y <= upperLeftCorner.y);
    }

    public IlvMapCurve getOutline() {
        IlvMapLineString contour = new IlvMapLineString();
        if (upperRightCorner == null) {
            upperRightCorner = new IlvCoordinate();
        }
        upperRightCorner.x = lowerRightCorner.x;
        upperRightCorner.y = upperLeftCorner.y;
        if (lowerLeftCorner == null) {
            lowerLeftCorner = new IlvCoordinate();
        }
        lowerLeftCorner.x  = upperLeftCorner.x;
        lowerLeftCorner.y  = lowerRightCorner.y;
        // The fresh line string has no counted points, so this appends upper-left itself; the
        // outline shares this image's corner objects and closes by repeating upper-left.
        contour.setStartPoint(upperLeftCorner);
        contour.lineTo(upperRightCorner);
        contour.lineTo(lowerRightCorner);
        contour.lineTo(lowerLeftCorner);
        contour.lineTo(upperLeftCorner);
        
        return contour;
    }

    public Rectangle2D getBounds(Rectangle2D bounds) {
        if (bounds == null) {
            bounds = new Rectangle2D.Double();
        }
        // With the corners above this gives x 0, y 0, width 20, height 10.
        bounds.setFrame(upperLeftCorner.x, lowerRightCorner.y, 
                        lowerRightCorner.x - upperLeftCorner.x, 
                        upperLeftCorner.y - lowerRightCorner.y);
        
        return bounds;
    }
    
}
