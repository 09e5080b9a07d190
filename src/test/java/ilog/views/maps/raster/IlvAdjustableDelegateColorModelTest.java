package ilog.views.maps.raster;

import static org.junit.Assert.assertEquals;
import ilog.views.maps.raster.datasource.IlvRasterStyle;

import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;

import org.junit.Test;

/**
 * Job: adjust the brightness, contrast and saturation of a raster through the style of its tiles.
 */
public class IlvAdjustableDelegateColorModelTest {

    /** Returns the RGB pixels of an image. */
    static int[] rgb(Image image) throws InterruptedException {
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
        grabber.grabPixels();
        return (int[]) grabber.getPixels();
    }

    @Test
    public void styleAdjustsTheColorsOfTheIcons() throws Exception {
        IndexColorModel palette = new IndexColorModel(8, 2, new byte[] { (byte) 200, 50 },
                                                      new byte[] { 100, 50 }, new byte[] { 100, 50 });
        IlvRasterProperties rp = new IlvRasterProperties(new IlvAdjustableDelegateColorModel(palette));
        rp.setColumnPixelCount(2);
        rp.setWidth(2);
        rp.setHeight(1);
        rp.setTileWidth(2);
        rp.setTileHeight(1);
        IlvRasterTileLoader loader = new IlvRasterTileLoader(
            rp, new IlvRasterMappedBuffer("two", new byte[] { 0, 1 }), null);
        IlvRasterIcon icon = new IlvRasterIcon(loader, 1, new Point2D.Double(0, 0),
                                               new Point2D.Double(2, 1));
        assertEquals(0xc86464, rgb(icon.getImage())[0] & 0xffffff);

        IlvRasterStyle style = new IlvRasterStyle();
        icon.setStyle(style);
        // HSB brightness of (200,100,100) is 200/255; halved it gives (100,50,50)
        style.setBrightness(0.5);
        assertEquals(0x643232, rgb(icon.getImage())[0] & 0xffffff);
        // contrast 2 pushes 50 away from 128: 128 - 2*78 < 0, so black
        style.setBrightness(1);
        style.setContrast(2);
        assertEquals(0x000000, rgb(icon.getImage())[1] & 0xffffff);
        // no saturation leaves the gray of the brightest channel
        style.setContrast(1);
        style.setSaturation(0);
        assertEquals(0xc8c8c8, rgb(icon.getImage())[0] & 0xffffff);
        assertEquals(0.0, rp.getColorModel().getSaturation(), 0);
    }
}
