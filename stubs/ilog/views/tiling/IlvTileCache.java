/*
 * Stand-in for the framework class ilog.views.tiling.IlvTileCache, which can't be had here.
 * Written from its callers in this project: keeps the tiles that no view locks any more, so
 * that showing them again costs nothing, and releases them when room is needed.
 */
package ilog.views.tiling;

import java.util.ArrayList;
import java.util.LinkedList;

public abstract class IlvTileCache {
    /** Unlocked, still loaded tiles, oldest first. */
    private final LinkedList<IlvTile> tiles = new LinkedList<IlvTile>();

    /** Called before <code>tile</code> (may be null) is loaded, to make room. */
    public abstract void tileAboutToLoad(IlvTile tile);

    /** Keeps a tile that was just unlocked. */
    protected synchronized void tileCached(IlvTile tile) {
        tiles.remove(tile);
        tiles.addLast(tile);
    }

    /** Forgets a cached tile that is locked again. */
    protected synchronized void tileRemoved(IlvTile tile) {
        tiles.remove(tile);
    }

    /** Releases the oldest cached tiles until at most <code>max</code> are left. */
    protected void releaseTiles(int max) {
        ArrayList<IlvTile> released = new ArrayList<IlvTile>();
        synchronized (this) {
            while (tiles.size() > Math.max(0, max))
                released.add(tiles.removeFirst());
        }
        for (IlvTile t : released)
            t.getController().releaseTile(t);
    }
}
