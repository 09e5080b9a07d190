/*
 * Stand-in for the framework class ilog.views.tiling.IlvTiledLayer, which can't be had here.
 * Written from its callers in this project: a manager layer cut into tiles (a regular grid
 * from a tile origin, and/or free tiles). Each time a view draws it, the layer locks the
 * tiles that view shows, so its loader fills them, and unlocks the others. It is saved with
 * its tile loader, when persistent, and its free tiles, not with the graphics of its tiles.
 */
package ilog.views.tiling;

import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.awt.Graphics;
import java.io.IOException;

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

    /** Reads a layer written by {@link #write}; its tiles load again through its loader. */
    public IlvTiledLayer(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        tileOrigin = stream.readRect("tileOrigin");
        tilingMode = stream.readInt("tilingMode");
        controller = new IlvTileController(this, null);
        try {
            setTileLoader((IlvTileLoader) stream.readPersistentObject("tileLoader"));
        } catch (IlvFieldNotFoundException e) {
            // a loader that is not saved
        }
        for (IlvPersistentObject tile : stream.readPersistentObjects("freeTiles"))
            controller.addTile((IlvTile) tile);
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("tileOrigin", tileOrigin);
        stream.write("tilingMode", tilingMode);
        IlvTileLoader loader = controller.getTileLoader();
        if (loader != null && loader.isPersistent())
            stream.write("tileLoader", (IlvPersistentObject) loader);
        stream.write("freeTiles", controller.freeTiles.toArray(new IlvPersistentObject[0]));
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
