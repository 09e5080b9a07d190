/*
 * Checks that the basic reader loads PNG and TIFF images as rasters of one unit per pixel. It also
 * checks that the placement set with `setImageBounds` survives a reload. The same 3 x 2 image is
 * written twice: once with ImageIO as PNG, once with Batik's encoder as TIFF. Both files go into
 * one reader, and `assertPixels` checks size and colours for each index.
 */
package ilog.views.maps.format.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import ilog.views.maps.raster.IlvRasterMappedBuffer;
import ilog.views.maps.raster.IlvRasterProperties;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.apache.batik.ext.awt.image.codec.tiff.TIFFEncodeParam;
import org.apache.batik.ext.awt.image.codec.tiff.TIFFImageEncoder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: load a plain image and a TIFF image as rasters of one unit per pixel, place them, and
 * read them again.
 */
public class IlvRasterBasicImageReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A new image is built on each call, with red at (0, 0) and blue at (2, 1). The other pixels
     * keep their zero default.
     */
    static BufferedImage image() {
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_3BYTE_BGR);
        image.setRGB(0, 0, 0xff0000);
        image.setRGB(2, 1, 0x0000ff);
        return image;
    }

    /**
     * Pixel values are looked up by (column, line) index and turned into colours through the
     * raster's color model. The mask removes alpha.
     */
    static void assertPixels(IlvRasterBasicImageReader reader, int index) {
        IlvRasterProperties rp = reader.getRasterProperties(index);
        IlvRasterMappedBuffer buffer = reader.getRasterMappedBuffer(index);
        assertEquals(3, rp.getNumColumns());
        assertEquals(2, rp.getNumLines());
        int red = buffer.getIntPixel(rp.computePixelIndex(0, 0), 0);
        int blue = buffer.getIntPixel(rp.computePixelIndex(2, 1), 0);
        assertEquals(0xff0000, rp.getColorModel().getRGB(red) & 0xffffff);
        assertEquals(0x0000ff, rp.getColorModel().getRGB(blue) & 0xffffff);
    }

    @Test
    public void pngAndTiff() throws Exception {
        File png = folder.newFile("image.png");
        ImageIO.write(image(), "png", png);
        File tif = folder.newFile("image.tif");
        OutputStream out = new FileOutputStream(tif);
        new TIFFImageEncoder(out, new TIFFEncodeParam()).encode(image());
        out.close();

        IlvRasterBasicImageReader reader = new IlvRasterBasicImageReader();
        assertTrue(reader.addMap(png.getPath()));
        assertTrue(reader.addMap(tif.getPath()));
        assertEquals(2, reader.getImageCount());
        assertPixels(reader, 0);
        assertPixels(reader, 1);
        // At one unit per pixel, the bounds' width equals the 3 columns.
        assertEquals(3.0, reader.getImageBounds(1).width, 0);

        // placed over (10,20)-(16,24): two units per pixel
        reader.setImageBounds(1, 10, 20, 16, 24);
        // 16 - 10 = 6 units over 3 columns gives a density of 2.
        assertEquals(2.0, reader.getRasterProperties(1).getHorizontalPixelDensity(), 0);

        // read again, both images are back, the second one still placed
        reader.reload(null);
        assertEquals(2, reader.getImageCount());
        assertPixels(reader, 0);
        assertPixels(reader, 1);
        // The left edge 10 set before the reload is still in place after it.
        assertEquals(10.0, reader.getRasterProperties(1).getX(), 0);
        assertEquals(2.0, reader.getRasterProperties(1).getHorizontalPixelDensity(), 0);
    }
}
