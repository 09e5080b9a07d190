package ilog.views.maps.raster;

import static org.junit.Assert.assertEquals;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvTransformer;
import ilog.views.maps.format.image.IlvRasterBasicImageReader;
import ilog.views.tiling.IlvTiledLayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collection;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: split the image of a raster reader into a pyramid of tiled layers, each shown in its own
 * zoom range.
 */
public class IlvRasterSplitterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pyramidOfTwoLevels() throws Exception {
        File png = folder.newFile("wide.png");
        ImageIO.write(new BufferedImage(1024, 512, BufferedImage.TYPE_INT_RGB), "png", png);
        IlvRasterBasicImageReader reader = new IlvRasterBasicImageReader();
        reader.addMap(png.getPath());
        // 4 x 2 tiles of 256 pixels: a level of 2 x 1 tiles over the full one
        Collection layers = new IlvRasterSplitter(null).createTiledLayers(reader, -1, 2, null, false, false);
        assertEquals(2, layers.size());
        IlvTiledLayer coarse = (IlvTiledLayer) layers.toArray()[0];
        IlvTiledLayer fine = (IlvTiledLayer) layers.toArray()[1];
        IlvManager manager = new IlvManager();
        manager.addLayer(coarse, -1);
        manager.addLayer(fine, -1);

        // the whole image at a zoom of 1/4: only the coarse level, below 256 / 512
        IlvManagerView view = new IlvManagerView(manager, new IlvTransformer(0.25, 0, 0, 0.25, 0, 0));
        view.setSize(256, 128);
        coarse.getTileController().updateView(view);
        fine.getTileController().updateView(view);
        assertEquals(2, coarse.getCardinal());
        assertEquals(0, fine.getCardinal());

        // the upper-left 200 x 100 at full size: one tile of the fine level
        view.setTransformer(new IlvTransformer());
        view.setSize(200, 100);
        fine.getTileController().updateView(view);
        assertEquals(1, fine.getCardinal());
    }
}
