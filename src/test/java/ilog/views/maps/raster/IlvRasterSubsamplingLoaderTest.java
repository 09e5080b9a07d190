package ilog.views.maps.raster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.tiling.IlvFreeTile;
import ilog.views.tiling.IlvTiledLayer;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;

import org.junit.Test;

/**
 * Job: a raster tile shown coarse first, and loaded again finer when its icon is drawn larger.
 */
public class IlvRasterSubsamplingLoaderTest {

    @Test
    public void reloadsFinerWhenDrawnLarger() throws Exception {
        IlvManager manager = new IlvManager();
        IlvFreeTile tile = blankTile(manager);

        tile.getController().getTileLoader().load(tile);
        IlvRasterIcon coarse = (IlvRasterIcon) tile.getObject(tile);
        // no view yet: the coarsest level, a 256 tile at one pixel out of 32
        assertEquals(32, coarse.getSubsampling());
        assertEquals(8, coarse.getImage().getWidth(null));

        Graphics2D g = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB).createGraphics();
        // drawn 32 pixels wide: 256 * 1.6 / 32 = 12.8, rounded down to a power of two
        coarse.draw(g, new IlvTransformer(0.125, 0, 0, 0.125, 0, 0));
        IlvRasterIcon finer = (IlvRasterIcon) tile.getObject(tile);
        assertNotSame(coarse, finer);
        assertEquals(8, finer.getSubsampling());
        assertEquals(1, manager.getCardinal());
        // drawn at full size: every pixel
        finer.draw(g, new IlvTransformer());
        IlvRasterIcon finest = (IlvRasterIcon) tile.getObject(tile);
        assertEquals(1, finest.getSubsampling());
        assertEquals(256, finest.getImage().getWidth(null));
        assertEquals(1, manager.getCardinal());
    }

    @Test
    public void startsNoCoarserThanTheCoarsestLevelInAZoomedOutView() throws Exception {
        IlvManager manager = new IlvManager();
        // the 256 tile is drawn 8 pixels wide
        new IlvManagerView(manager, new IlvTransformer(1 / 32d, 0, 0, 1 / 32d, 0, 0));
        IlvFreeTile tile = blankTile(manager);

        tile.getController().getTileLoader().load(tile);
        assertEquals(32, ((IlvRasterIcon) tile.getObject(tile)).getSubsampling());
    }

    /** A 256 x 256 blank raster tile in a free tiled layer of the manager, not loaded yet. */
    private static IlvFreeTile blankTile(IlvManager manager) {
        IlvRasterProperties rp = new IlvRasterProperties(new IlvAdjustableDelegateColorModel(
            new IndexColorModel(8, 2, new byte[] { 0, -1 }, new byte[] { 0, -1 }, new byte[] { 0, -1 })));
        rp.setColumnPixelCount(256);
        rp.setLinePixelCount(256);
        rp.setWidth(256);
        rp.setHeight(256);
        byte[] pixels = new byte[256 * 256];
        IlvRasterSubsamplingLoader loader = new IlvRasterSubsamplingLoader(
            rp, new IlvRasterMappedBuffer("blank", pixels), null, 256);
        IlvTiledLayer layer = new IlvTiledLayer(new IlvRect(), null, IlvTiledLayer.FREE_TILING);
        manager.addLayer(layer, -1);
        layer.setTileLoader(loader);
        IlvFreeTile tile = new IlvFreeTile(new Point2D.Double(0, 0), new Point2D.Double(256, 256),
                                           layer.getTileController());
        layer.getTileController().addTile(tile);
        return tile;
    }
}
