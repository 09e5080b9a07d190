/*
 * Stand-in for the framework class ilog.views.util.servlet.tiling.IlvTileManager, which can't be
 * had here. Written from its callers in this project: a store of tile images, each known by a
 * rectangle holding its column, its row and its size in manager units.
 */
package ilog.views.util.servlet.tiling;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

public abstract class IlvTileManager {
    /**
     * Stores the image of a tile at once (the caller may draw over <code>image</code> afterwards).
     * @param tile x and y: the column and row of the tile; width and height: its size in manager
     * units.
     */
    public abstract void putImage(Rectangle2D tile, BufferedImage image) throws IOException;

    /** Returns the stored image of a tile, or null if there is none. */
    public abstract BufferedImage getImage(Rectangle2D tile) throws IOException;
}
