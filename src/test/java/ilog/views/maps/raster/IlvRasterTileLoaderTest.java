package ilog.views.maps.raster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import ilog.views.IlvManager;
import ilog.views.IlvRect;
import ilog.views.maps.IlvMapInputStream;
import ilog.views.maps.IlvMapOutputStream;
import ilog.views.maps.IlvRasterElevationColorModelFactory;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.tiling.IlvFreeTile;
import ilog.views.tiling.IlvTiledLayer;

import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: load a raster tile as an icon, with the pixels reprojected from the coordinate system of
 * the manager and shaded by the orientation of a shadeable style.
 */
public class IlvRasterTileLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * 4 x 2 altitudes in degrees, from (0E, 2N) to (4E, 0N); one peak at column 1 of line 0.
     */
    static IlvRasterProperties altitudes() {
        IlvRasterProperties rp = new IlvRasterProperties(
            IlvRasterElevationColorModelFactory.makeAdjustableElevationColorModel());
        rp.setTransparentColorIndex(-32768);
        rp.setColumnPixelCount(4);
        rp.setLinePixelCount(2);
        rp.setY(2);
        rp.setWidth(4);
        rp.setHeight(-2);
        rp.setVerticalPixelDensity(-1);
        rp.setTileWidth(4);
        rp.setTileHeight(2);
        return rp;
    }

    static IlvRasterMappedBuffer peak() {
        return new IlvRasterMappedBuffer("peak",
            new short[] { 100, 5000, 100, 100, 100, 100, 100, 100 });
    }

    @Test
    public void loadsReprojectedShadedIcon() throws Exception {
        IlvRasterProperties rp = altitudes();
        // the manager is in radians (KERNEL), the raster in degrees
        IlvRasterTileLoader loader = new IlvRasterTileLoader(rp, peak(),
            IlvCoordinateTransformation.CreateTransformation(IlvGeographicCoordinateSystem.KERNEL,
                                                             IlvGeographicCoordinateSystem.WGS84));
        IlvManager manager = new IlvManager();
        IlvTiledLayer layer = new IlvTiledLayer(new IlvRect(), null, IlvTiledLayer.FREE_TILING);
        manager.addLayer(layer, -1);
        layer.setTileLoader(loader);
        // the tile covers the raster: y points down in the manager
        IlvFreeTile tile = new IlvFreeTile(new Point2D.Double(0, -Math.toRadians(2)),
                                           new Point2D.Double(Math.toRadians(4), 0),
                                           layer.getTileController());
        layer.getTileController().addTile(tile);
        loader.load(tile);
        IlvRasterIcon icon = (IlvRasterIcon) tile.getObject(tile);
        assertEquals(1, manager.getCardinal());
        assertFalse(manager.isMovable(icon));

        IlvAdjustableDelegateColorModel cm = rp.getColorModel();
        int[] plain = IlvAdjustableDelegateColorModelTest.rgb(icon.getImage());
        assertEquals(8, plain.length);
        assertEquals(cm.getRGB(5000), plain[1]);
        assertEquals(cm.getRGB(100), plain[0]);

        // lit from the east, each pixel is compared with the pixel east of it: 5000 - 100 is more
        // than the threshold 20 * 120 * 1 degree, so the peak is drawn in a dark shade and the
        // pixel west of it, lower than its neighbour, in a bright shade
        IlvShadeableRasterStyle style = new IlvShadeableRasterStyle();
        style.setOrientation(IlvShadeableRasterStyle.EAST);
        icon.setStyle(style);
        int[] shaded = IlvAdjustableDelegateColorModelTest.rgb(icon.getImage());
        assertEquals(cm.darkShade(cm.getRGB(5000)), shaded[1]);
        assertEquals(cm.brightShade(cm.getRGB(100)), shaded[0]);
        assertEquals(cm.getRGB(100), shaded[5]);
        // lit from the north, the pixel south of the peak is the one compared with it
        style.setOrientation(IlvShadeableRasterStyle.NORTH);
        shaded = IlvAdjustableDelegateColorModelTest.rgb(icon.getImage());
        assertEquals(cm.getRGB(5000), shaded[1]);
        assertEquals(cm.getRGB(100), shaded[0]);
        assertEquals(cm.brightShade(cm.getRGB(100)), shaded[5]);
    }

    @Test
    public void savedWithItsPixelsAndSynchronousOnlyWhenGeneratingImages() throws Exception {
        IlvRasterTileLoader loader = new IlvRasterTileLoader(altitudes(), peak(), null);
        File image = folder.newFile("map.img");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IlvMapOutputStream out = new IlvMapOutputStream(bytes, image.getPath(), false);
        out.setWritingObjects(true);
        out.write("loader", loader);
        out.flush();
        out.closeImageStream();
        // the pixels went to the image file, and are now mapped from it
        assertEquals(5000, loader.getRasterMappedBuffer().getIntPixel(1, 0));
        IlvRasterTileLoader read = read(bytes.toByteArray(), image, Boolean.TRUE);
        assertEquals(5000, read.getRasterMappedBuffer().getIntPixel(1, 0));
        assertEquals(8, read.getRasterMappedBuffer().getArraySize());
        // the tiler generates images: tiles must be complete when drawn
        assertTrue(read.isSynchronous());
        assertFalse(read(bytes.toByteArray(), image, Boolean.FALSE).isSynchronous());
        assertFalse(read(bytes.toByteArray(), image, null).isSynchronous());
    }

    @Test
    public void removingTheTemporaryFilesLeavesThoseOfOtherPrograms() throws Exception {
        File other = File.createTempFile("jvm", ".tmp");
        try {
            IlvRasterTemporaryFileManager.removeAllFiles();
            assertTrue(other.exists());
        } finally {
            other.delete();
        }
    }

    private static IlvRasterTileLoader read(byte[] bytes, File image, Boolean generatingImage)
            throws Exception {
        IlvMapInputStream in = new IlvMapInputStream(new ByteArrayInputStream(bytes), image.getPath());
        in.setGeneratingImage(generatingImage);
        return (IlvRasterTileLoader) in.readPersistentObject("loader");
    }
}
