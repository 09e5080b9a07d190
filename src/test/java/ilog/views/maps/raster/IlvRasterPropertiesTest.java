package ilog.views.maps.raster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import ilog.views.maps.IlvCoordinate;

import org.junit.Test;

/**
 * Job: describe a raster stored in blocks, find the buffer index of a pixel and read a value
 * interpolated between pixels.
 */
public class IlvRasterPropertiesTest {

    /** 4 columns x 2 lines in two column blocks of 2 x 2 pixels, one map unit per pixel. */
    static IlvRasterProperties blocks() {
        IlvRasterProperties rp = new IlvRasterProperties((IlvAdjustableDelegateColorModel) null);
        rp.setColumnBlockCount(2);
        rp.setColumnPixelCount(2);
        rp.setLineBlockCount(1);
        rp.setLinePixelCount(2);
        rp.setWidth(4);
        rp.setHeight(2);
        rp.setTransparentColorIndex(-32768);
        return rp;
    }

    @Test
    public void pixelIndexAndInterpolation() {
        IlvRasterProperties rp = blocks();
        // block 0 holds columns 0-1, block 1 columns 2-3, each line by line
        IlvRasterMappedBuffer buffer = new IlvRasterMappedBuffer("blocks",
            new short[] { 10, 20, 40, -32768, 50, 60, 70, 80 });
        assertEquals(7, rp.computePixelIndex(3, 1));
        assertEquals(4, rp.computePixelIndex(new IlvCoordinate(2.5, 0.2)));
        assertEquals(IlvRasterProperties.NO_PIXEL, rp.computePixelIndex(4, 0));
        assertEquals(80, buffer.getIntPixel(rp.computePixelIndex(3, 1), -32768));
        // bilinear between the centers of columns 2-3 and lines 0-1: 50 + 0.25*10 + 0.25*20
        assertEquals(57.5, rp.getInterpolatedIntPixel(new IlvCoordinate(2.75, 0.75), buffer), 1e-9);
        // the void pixel (1,1) is left out: only the x neighbour is blended, 0.75*20 + 0.25*50
        assertEquals(27.5, rp.getInterpolatedIntPixel(new IlvCoordinate(1.75, 0.75), buffer), 1e-9);
        // as a diagonal it is replaced by the mean of the two side neighbours (20 + 40) / 2
        assertEquals(0.5625 * 10 + 0.1875 * 20 + 0.1875 * 40 + 0.0625 * 30,
                     rp.getInterpolatedIntPixel(new IlvCoordinate(0.75, 0.75), buffer), 1e-9);
        assertTrue(Double.isNaN(rp.getInterpolatedIntPixel(new IlvCoordinate(1.5, 1.5), buffer)));
        assertTrue(Double.isNaN(rp.getInterpolatedIntPixel(new IlvCoordinate(5, 1), buffer)));
        // row order 0 turns the image around
        rp.setRowOrder(0);
        assertEquals(7, rp.computePixelIndex(0, 0));
    }
}
