/*
 * Stand-in for the framework interface ilog.views.tiling.IlvTileLoader, which can't be had
 * here. Written from its callers in this project: fills a tile with graphics when the tile
 * controller asks for it, and frees them when the tile is released.
 */
package ilog.views.tiling;

public interface IlvTileLoader {
    /** Adds the graphics of <code>tile</code> to it (IlvTile.addObject). */
    void load(IlvTile tile) throws Exception;

    /** Frees what load put in <code>tile</code>; the tile drops any graphic left afterwards. */
    void release(IlvTile tile);

    /** Whether this loader is saved with its tiled layer. */
    boolean isPersistent();
}
