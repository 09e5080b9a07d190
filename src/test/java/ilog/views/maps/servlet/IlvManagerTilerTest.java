package ilog.views.maps.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import ilog.views.IlvManager;
import ilog.views.io.IlvSingleValueNamedProperty;
import ilog.views.maps.IlvMapOutputStream;
import ilog.views.util.servlet.tiling.IlvFileTileManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: generate the tiles of every scale level of a map file (the sample the README runs).
 * The sample is 200 km x 100 km, tiled 256 pixels wide at 1:4,000,000, 1:2,000,000 and
 * 1:1,000,000, so its tiles are 256, 128 and 64 km wide.
 */
public class IlvManagerTilerTest {
    static final String SAMPLE = "src/main/webapp/samples/sample.ivl";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The tile file names of each level, from the coarsest. */
    static String tiles(File dir) {
        StringBuilder s = new StringBuilder();
        for (String level : new String[] {"256000x256000", "128000x128000", "64000x64000"}) {
            String[] names = new File(dir, level).list();
            Arrays.sort(names);
            s.append(level).append(Arrays.toString(names));
        }
        return s.toString();
    }

    @Test
    public void tilesEveryScaleLevelAsPngAndJpeg() throws Exception {
        File png = tmp.newFolder("png");
        IlvManagerTiler tiler = new IlvManagerTiler();
        tiler.setImageFormat(IlvFileTileManager.PNG_FORMAT);
        tiler.createTiles(SAMPLE, null, png, Long.MAX_VALUE);
        assertEquals("256000x256000[0_0.png]128000x128000[0_0.png, 1_0.png]64000x64000"
                     + "[0_0.png, 0_1.png, 1_0.png, 1_1.png, 2_0.png, 2_1.png, 3_0.png, 3_1.png]",
                     tiles(png));
        // tile 1_0 at 1:1,000,000 (4 pixels a km) shows x 64-128 km, y 0-64 km: land is drawn,
        // the road along y = 50 km is not (its layer is no thin-client background)
        BufferedImage tile = ImageIO.read(new File(png, "64000x64000/1_0.png"));
        assertEquals(0xffbedc96, tile.getRGB(24, 200));
        // out of the map, a PNG tile is transparent
        assertEquals(0, ImageIO.read(new File(png, "64000x64000/3_1.png")).getRGB(100, 100) >>> 24);

        File jpeg = tmp.newFolder("jpeg");
        new IlvManagerTiler().createTiles(SAMPLE, null, jpeg, Long.MAX_VALUE);
        assertEquals(tiles(png).replace(".png", ".jpg"), tiles(jpeg));
        // out of the map, a JPEG tile is white
        assertEquals(0xffffffff, ImageIO.read(new File(jpeg, "64000x64000/3_1.jpg")).getRGB(100, 100));
    }

    @Test
    public void sizeLimitEndsEachLevelAfterItsFirstTile() throws Exception {
        File dir = tmp.newFolder();
        new IlvManagerTiler().createTiles(SAMPLE, null, dir, 1);
        assertEquals("256000x256000[0_0.jpg]128000x128000[0_0.jpg]64000x64000[0_0.jpg]", tiles(dir));
    }

    /** Saves a map file holding only <code>property</code>. */
    String mapWith(IlvSingleValueNamedProperty property) throws Exception {
        IlvManager m = new IlvManager(0);
        m.setNamedProperty(property);
        String path = new File(tmp.getRoot(), property.getName() + ".ivl").getPath();
        IlvMapOutputStream out = new IlvMapOutputStream(path, false);
        out.write(m, true);
        out.close();
        return path;
    }

    @Test
    public void usageAndMapsWithoutTileSizeOrScaleLevels() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            IlvManagerTiler.main(new String[] {SAMPLE});
        } finally {
            System.setOut(stdout);
        }
        assertTrue(printed.toString().startsWith("Usage: IlvManagerTiler <map file> <output directory>"));

        String noTileSize = mapWith(new IlvSingleValueNamedProperty("__scaleLevelsProperty",
                                                                   new double[] {1e-6}));
        String noScales = mapWith(new IlvSingleValueNamedProperty("__tileSizeProperty", 256));
        String[][] cases = {{noTileSize, "The map has no tile size property."},
                            {noScales, "The map has no scale levels property."}};
        for (String[] c : cases) {
            try {
                new IlvManagerTiler().createTiles(c[0], null, tmp.newFolder(), Long.MAX_VALUE);
                fail(c[0]);
            } catch (IllegalArgumentException e) {
                assertEquals(c[1], e.getMessage());
            }
        }
    }
}
