package ilog.views.maps.format.dted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import ilog.views.IlvManager;
import ilog.views.IlvRect;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.raster.IlvRasterAltitudeDataSource;
import ilog.views.maps.raster.IlvRasterIcon;
import ilog.views.maps.raster.IlvRasterProperties;
import ilog.views.maps.raster.IlvRasterTileLoader;
import ilog.views.tiling.IlvFreeTile;
import ilog.views.tiling.IlvTiledLayer;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.PixelGrabber;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: show a DTED cell as an elevation raster and read its altitudes.
 */
public class IlvRasterDTEDReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The altitude of the post at longitude line col, latitude point row (from the south). */
    static int altitude(int col, int row) {
        return 1000 + 10 * col + row;
    }

    /**
     * Writes a level 0 cell (121 x 121 posts every 30 seconds) whose south-west post is at 7E 45N;
     * the post of line 3, point 4 is void.
     */
    public static File writeCell(File file) throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        byte[] uhl = new byte[80];
        Arrays.fill(uhl, (byte) ' ');
        String fields = "UHL1" + "0070000E" + "0450000N" + "0300" + "0300";
        System.arraycopy(fields.getBytes("US-ASCII"), 0, uhl, 0, fields.length());
        System.arraycopy("01210121".getBytes("US-ASCII"), 0, uhl, 47, 8);
        out.write(uhl);
        out.write(new byte[648 + 2700]);
        for (int col = 0; col < 121; col++) {
            out.write(0xAA);
            out.write(new byte[] { 0, 0, (byte) col, 0, (byte) col, 0, 0 });
            for (int row = 0; row < 121; row++)
                out.writeShort(col == 3 && row == 4 ? 0xFFFF : altitude(col, row));
            out.writeInt(0);
        }
        out.close();
        return file;
    }

    @Test
    public void altitudesOfALevel0Cell() throws Exception {
        File cell = writeCell(folder.newFile("e007n45.dt0"));
        IlvRasterDTEDReader reader = new IlvRasterDTEDReader();
        reader.addMap(cell.getPath());
        assertEquals(1, reader.getImageCount());
        IlvRasterProperties rp = reader.getRasterProperties(0);
        assertEquals(121, rp.getNumColumns());
        assertEquals(121, rp.getNumLines());
        // the pixels are centered on the posts, half a spacing (1/240 degree) around the cell
        Rectangle2D.Double bounds = reader.getImageBounds(0);
        assertEquals(7 - 1 / 240.0, bounds.x, 1e-9);
        assertEquals(-(46 + 1 / 240.0), bounds.y, 1e-9);
        assertEquals(1 + 1 / 120.0, bounds.height, 1e-9);

        IlvRasterAltitudeDataSource altitudes =
            (IlvRasterAltitudeDataSource) reader.getProperties(0).getAttribute(0);
        // 7.5E 45.25N is the post of line 60, point 30
        assertEquals(altitude(60, 30), altitudes.getAltitude(new IlvCoordinate(7.5, 45.25)), 1e-6);
        // a quarter of a spacing east and north of it
        assertEquals(altitude(60, 30) + 0.25 * 10 + 0.25 * 1,
                     altitudes.getAltitude(new IlvCoordinate(7.5 + 0.25 / 120, 45.25 + 0.25 / 120)),
                     1e-6);
        assertTrue(Double.isNaN(altitudes.getAltitude(new IlvCoordinate(7 + 3 / 120.0, 45 + 4 / 120.0))));
        assertTrue(Double.isNaN(altitudes.getAltitude(new IlvCoordinate(9, 45.5))));
        assertEquals(-32768, rp.getTransparentColorIndex());

        // shown in a tile over the whole cell, each post is one pixel in the elevation colors
        IlvRasterTileLoader loader = reader.getTileLoader(0, false);
        IlvManager manager = new IlvManager();
        IlvTiledLayer layer = new IlvTiledLayer(new IlvRect(), null, IlvTiledLayer.FREE_TILING);
        manager.addLayer(layer, -1);
        IlvFreeTile tile = new IlvFreeTile(new Point2D.Double(bounds.getMinX(), bounds.getMinY()),
                                           new Point2D.Double(bounds.getMaxX(), bounds.getMaxY()),
                                           layer.getTileController());
        layer.getTileController().addTile(tile);
        loader.load(tile);
        PixelGrabber grabber = new PixelGrabber(
            ((IlvRasterIcon) tile.getObject(tile)).getImage(), 0, 0, -1, -1, true);
        grabber.grabPixels();
        int[] rgb = (int[]) grabber.getPixels();
        assertEquals(121 * 121, rgb.length);
        assertEquals(rp.getColorModel().getRGB(altitude(60, 30)), rgb[90 * 121 + 60]);
        assertEquals(0, rgb[116 * 121 + 3] >>> 24);
    }
}
