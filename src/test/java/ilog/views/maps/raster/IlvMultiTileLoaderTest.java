/*
 * Tests that a multi tile loader sends each free tile to the raster loader registered for it,
 * leaves a tile with no loader empty, clears a tile on release, and keeps each tile paired with
 * its loader after being written and read back. The helper builds raster loaders that differ only
 * in base name, so the base name shows which loader a tile got. The tiles sit side by side along
 * x, so after reading back, the x of a tile's bounding box tells which loader it should have.
 */
package ilog.views.maps.raster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import ilog.views.IlvManager;
import ilog.views.IlvRect;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.tiling.IlvFreeTile;
import ilog.views.tiling.IlvTile;
import ilog.views.tiling.IlvTiledLayer;

import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;

import org.junit.Test;

/**
 * Job: several raster loaders behind one tile loader, each for its own free tile, saved with
 * their tiles.
 */
public class IlvMultiTileLoaderTest {

    /**
     * Each call gets a new properties object from altitudes(), so setting the base name here
     * leaves the other loader's name unchanged.
     */
    static IlvRasterTileLoader loader(String name) {
        IlvRasterProperties rp = IlvRasterTileLoaderTest.altitudes();
        rp.setBaseName(name);
        return new IlvRasterTileLoader(rp, IlvRasterTileLoaderTest.peak(), null);
    }

    @Test
    public void eachTileGoesToItsLoader() throws Exception {
        IlvManager manager = new IlvManager();
        IlvTiledLayer layer = new IlvTiledLayer(new IlvRect(), null, IlvTiledLayer.FREE_TILING);
        manager.addLayer(layer, -1);
        IlvMultiTileLoader multi = new IlvMultiTileLoader();
        layer.setTileLoader(multi);
        // West spans x 0 to 4, east spans 4 to 8 and none spans 8 to 9, so only the west tile's
        // box starts at x 0.
        IlvFreeTile west = new IlvFreeTile(new Point2D.Double(0, 0), new Point2D.Double(4, 2),
                                           layer.getTileController());
        IlvFreeTile east = new IlvFreeTile(new Point2D.Double(4, 0), new Point2D.Double(8, 2),
                                           layer.getTileController());
        // This tile is never passed to addLoader, so loading it is expected to produce no icon.
        IlvFreeTile none = new IlvFreeTile(new Point2D.Double(8, 0), new Point2D.Double(9, 2),
                                           layer.getTileController());
        IlvRasterTileLoader westLoader = loader("west");
        IlvRasterTileLoader eastLoader = loader("east");
        multi.addLoader(westLoader, west);
        multi.addLoader(eastLoader, east);

        multi.load(west);
        multi.load(east);
        multi.load(none);
        assertSame(westLoader, ((IlvRasterIcon) west.getObject(west)).getLoader());
        assertSame(eastLoader, ((IlvRasterIcon) east.getObject(east)).getLoader());
        assertNull(none.getObject(none));
        // One icon for each registered tile; the unregistered tile adds nothing to the manager.
        assertEquals(2, manager.getCardinal());
        // Release must remove the icon from both the tile and the manager, leaving only the west
        // icon.
        multi.release(east);
        assertNull(east.getObject(east));
        assertEquals(1, manager.getCardinal());

        // saved and read back, the tiles keep their loaders
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IlvOutputStream out = new IlvOutputStream(bytes, false);
        out.write("multi", multi);
        out.flush();
        IlvInputStream in = new IlvInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        IlvMultiTileLoader read = (IlvMultiTileLoader) in.readPersistentObject("multi");
        // Both pairs are written even though east was released, because release clears the icon
        // but keeps the registration.
        assertEquals(2, read.loaders.size());
        for (Enumeration e = read.loaders.keys(); e.hasMoreElements();) {
            IlvTile tile = (IlvTile) e.nextElement();
            IlvRect box = new IlvRect();
            tile.boundingBox(box);
            // Box x is 0 only for the west tile, which picks the base name this tile's loader
            // should carry.
            assertEquals(box.x == 0 ? "west" : "east",
                         read.getLoader(tile).getRasterProperties().getBaseName());
        }
    }
}
