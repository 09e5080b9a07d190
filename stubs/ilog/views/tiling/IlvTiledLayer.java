/*
 * Stand-in for the framework class ilog.views.tiling.IlvTiledLayer, which can't be had here.
 * Written from its callers in this project: a manager layer cut into tiles (a regular grid
 * from a tile origin, and/or free tiles). Each time a view draws it, the layer locks the
 * tiles that view shows, so its loader fills them, and unlocks the others.
 */
package ilog.views.tiling;

import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;

import java.awt.Graphics;

public class IlvTiledLayer extends IlvManagerLayer {
    /** Tiling mode: a regular grid of tiles cut from the tile origin, plus free tiles. */
    public static final int REGULAR_TILING = 0;
    /** Tiling mode: only the free tiles added to the controller. */
    public static final int FREE_TILING = 1;

    private final IlvRect tileOrigin;
    private final int tilingMode;
    private final IlvTileController controller;

    /**
     * Creates a tiled layer. <code>tileOrigin</code> is the tile (0, 0) of the grid; a null
     * <code>cache</code> means the default cache.
     */
    public IlvTiledLayer(IlvRect tileOrigin, IlvTileCache cache, int tilingMode) {
        this.tileOrigin = new IlvRect(tileOrigin);
        this.tilingMode = tilingMode;
        controller = new IlvTileController(this, cache);
    }

    public IlvTileController getTileController() {
        return controller;
    }

    /** Sets the loader that fills the tiles of this layer. */
    public void setTileLoader(IlvTileLoader loader) {
        controller.setTileLoader(loader);
    }

    IlvRect getTileOrigin() {
        return tileOrigin;
    }

    boolean isGridded() {
        return tilingMode == REGULAR_TILING;
    }

    /** Locks the tiles shown in <code>view</code> (none when hidden there), then draws. */
    @Override
    protected void draw(Graphics g, IlvManagerView view) {
        if (isVisible() && isVisible(view))
            controller.updateView(view);
        else
            controller.lockTiles(null, view);
        super.draw(g, view);
    }
}
