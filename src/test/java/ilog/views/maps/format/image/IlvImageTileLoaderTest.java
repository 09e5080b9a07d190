/*
 * Checks that IlvImageTileLoader builds each tile's file name from a pattern, and that it puts one
 * image per tile. In the pattern, %c and %r take the column and row, padded to the width of the
 * two sample strings: first the column's, then the row's, whatever their order in the pattern.
 * Small solid PNG files are written into a temporary folder. A 100 x 50 regular tiled layer in a
 * manager locks an area, and the icons the loader added are then inspected.
 */
package ilog.views.maps.format.image;

import static org.junit.Assert.assertEquals;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvIcon;
import ilog.views.tiling.IlvTiledLayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: serve pre-cut image tiles found by a file-name pattern, one image per
 * tile spanning the tile.
 */
public class IlvImageTileLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void writeTile(String name, int rgb) throws Exception {
        // The image is 4 x 2 and a single colour, so any pixel identifies the file that was
        // loaded.
        BufferedImage img = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 4; x++)
            for (int y = 0; y < 2; y++)
                img.setRGB(x, y, rgb);
        ImageIO.write(img, "png", new File(folder.getRoot(), name));
    }

    @Test
    public void loadsOneImagePerTileByPattern() throws Exception {
        // With column width "00" and row width "000", these files are column 0 (red) and column 1
        // (blue) of row 0.
        writeTile("t_00_000.png", 0xff0000);
        writeTile("t_01_000.png", 0x0000ff);
        String pattern = new File(folder.getRoot(), "t_%c_%r.png").getPath();
        IlvManager manager = new IlvManager();
        IlvTiledLayer layer = new IlvTiledLayer(new IlvRect(0, 0, 100, 50), null, IlvTiledLayer.REGULAR_TILING);
        manager.addLayer(layer, 0);
        layer.setTileLoader(new IlvImageTileLoader(pattern, "00", "000"));
        // tiles (0,0), (1,0) and (0,1), which has no file and stays empty
        layer.getTileController().lockTiles(new IlvRect(10, 10, 100, 50), this);

        // Icons are keyed by their left edge, 0 or 100, that is, by tile column.
        Map<Float, IlvIcon> byX = new HashMap<Float, IlvIcon>();
        for (IlvGraphicEnumeration e = manager.getObjects(); e.hasMoreElements();) {
            IlvGraphic g = e.nextElement();
            byX.put(g.boundingBox(null).x, (IlvIcon) g);
        }
        assertEquals(2, byX.size());
        // The icon covers the whole 100 x 50 tile, although its image is only 4 x 2.
        assertEquals(new IlvRect(100, 0, 100, 50), byX.get(100f).boundingBox(null));
        BufferedImage img = (BufferedImage) byX.get(100f).getImage();
        // `getRGB` returns opaque alpha, so blue reads 0xff0000ff.
        assertEquals(0xff0000ff, img.getRGB(0, 0));
        assertEquals(0xffff0000, ((BufferedImage) byX.get(0f).getImage()).getRGB(3, 1));
    }

    @Test
    public void rowBeforeColumnInThePatternKeepsEachItsFormat() throws Exception {
        writeTile("r01_c001.png", 0x00ff00);
        IlvManager manager = new IlvManager();
        IlvTiledLayer layer = new IlvTiledLayer(new IlvRect(0, 0, 100, 50), null, IlvTiledLayer.REGULAR_TILING);
        manager.addLayer(layer, 0);
        layer.setTileLoader(new IlvImageTileLoader(new File(folder.getRoot(), "r%r_c%c.png").getPath(), "000", "00"));
        // The area 110..120 by 60..70 lies in column 1, row 1 alone. The row pads to two digits
        // ("01") and the column to three ("001").
        layer.getTileController().lockTiles(new IlvRect(110, 60, 10, 10), this);
        assertEquals(1, manager.getCardinal());
        assertEquals(new IlvRect(100, 50, 100, 50), manager.getObjects().nextElement().boundingBox(null));
    }
}
