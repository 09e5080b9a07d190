/*
 * Stand-in for the framework class ilog.views.util.servlet.tiling.IlvFileTileManager, which can't
 * be had here. Written from its callers in this project. It writes each tile image as a JPEG or
 * PNG file under its root directory, in this layout:
 *   <root>/<tile width>x<tile height>/<column>_<row>.jpg   (or .png)
 * where the tile width and height are in manager units, rounded to 6 significant digits (one
 * directory per scale level), and column and row count from 0 at the top left of the tiled area.
 */
package ilog.views.util.servlet.tiling;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;

import javax.imageio.ImageIO;

public class IlvFileTileManager extends IlvTileManager {
    /** Tiles written as JPEG files (.jpg). */
    public static final int JPEG_FORMAT = 0;
    /** Tiles written as PNG files (.png), which keep transparency. */
    public static final int PNG_FORMAT = 1;

    private final File root;
    private final IlvDefaultFileTileCache cache;
    private int imageFormat = JPEG_FORMAT;

    /**
     * Creates a tile manager writing under <code>root</code>.
     * @param maxSwapSize The size limit of the tile files, in bytes.
     * @param expirationTime Unused here: tiles are written, never read back.
     */
    public IlvFileTileManager(File root, long maxSwapSize, long expirationTime) {
        this.root = root;
        cache = new IlvDefaultFileTileCache(maxSwapSize);
    }

    /** Sets the format of the tiles: JPEG_FORMAT (the default) or PNG_FORMAT. */
    public void setImageFormat(int format) {
        imageFormat = format == PNG_FORMAT ? PNG_FORMAT : JPEG_FORMAT;
    }

    /** Returns the cache counting the tile files written by this tile manager. */
    public IlvDefaultFileTileCache getCache() {
        return cache;
    }

    /** Returns the file of a tile in the current format (see the layout above). */
    private File getTileFile(Rectangle2D tile) {
        String level = round(tile.getWidth()) + "x" + round(tile.getHeight());
        String name = (int) tile.getX() + "_" + (int) tile.getY()
            + (imageFormat == PNG_FORMAT ? ".png" : ".jpg");
        return new File(new File(root, level), name);
    }

    private static String round(double d) {
        return new BigDecimal(d).round(new MathContext(6)).stripTrailingZeros().toPlainString();
    }

    public void putImage(Rectangle2D tile, BufferedImage image) throws IOException {
        File file = getTileFile(tile);
        file.getParentFile().mkdirs();
        if (!ImageIO.write(image, imageFormat == PNG_FORMAT ? "png" : "jpg", file))
            throw new IOException("no image writer for " + file);
        cache.added(file);
    }

    /** Returns the image of a tile, read from its file, or null if it has none. */
    public BufferedImage getImage(Rectangle2D tile) throws IOException {
        File file = getTileFile(tile);
        return file.isFile() ? ImageIO.read(file) : null;
    }
}
