/*
 * Checks that the default image renderer turns a map feature holding an image into an icon that
 * spans the image's two projected corners and keeps the style's high-quality flag. The test sets
 * the image's corners, renders the feature, then compares the icon's bounding box and quality
 * flag.
 */
package ilog.views.maps.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvIcon;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.geometry.IlvMapImage;

import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Job: draw a georeferenced image between its projected corners.
 */
public class IlvDefaultImageRendererTest {

    @Test
    public void imageStretchedBetweenCorners() throws Exception {
        IlvMapImage image = new IlvMapImage();
        image.setRenderedImage(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB));
        // The expected box is derived from these corners: width 110 - 10 = 100 and height 70 - 20
        // = 50.
        image.upperLeftCorner = new IlvCoordinate(10, 70);
        image.lowerRightCorner = new IlvCoordinate(110, 20);
        IlvMapFeature f = new IlvMapFeature();
        f.setGeometry(image);
        IlvDefaultImageRenderer r = new IlvDefaultImageRenderer();
        r.getImageRenderingStyle().setHighQualityRendering(true);
        // The renderer's rendering style is read when the graphic is made, so the quality flag set
        // just above carries into the icon.
        IlvIcon icon = (IlvIcon) r.makeGraphic(f, null);
        IlvRect box = icon.boundingBox(null);
        // The top of the box is at -70 for an upper-left y of 70, so the rendered y axis points
        // the other way from the map's.
        assertEquals(new IlvRect(10f, -70f, 100f, 50f), box);
        assertTrue(icon.isHighQualityRendering());
    }
}
