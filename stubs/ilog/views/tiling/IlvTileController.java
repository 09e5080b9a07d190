/*
 * Stand-in for the framework class ilog.views.tiling.IlvTileController, which can't be had
 * here. Written from its callers in this project: the tiles of one tiled layer. Views lock
 * the tiles they show; a tile newly locked is loaded through the loader (its listeners are
 * told first), a tile no view locks goes to the cache, which releases it later. A graphic
 * added under a key is shared by the tiles of the layer holding that key.
 */
package ilog.views.tiling;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IlvTileController {
    private final IlvTiledLayer layer;
    private final IlvTileCache cache;
    private IlvTileLoader loader;
    private IlvTileLockFilter lockFilter;
    final List<IlvTile> freeTiles = new ArrayList<IlvTile>();
    private final Map<Point, IlvTile> gridTiles = new HashMap<Point, IlvTile>();
    private final Map<Object, Set<IlvTile>> locks = new HashMap<Object, Set<IlvTile>>();
    private final List<TileListener> listeners = new ArrayList<TileListener>();
    /** Graphics added under a key, shared by the tiles of this layer, and the tiles holding each. */
    private final Map<Object, IlvGraphic> sharedObjects = new HashMap<Object, IlvGraphic>();
    private final Map<Object, Set<IlvTile>> holders = new HashMap<Object, Set<IlvTile>>();

    IlvTileController(IlvTiledLayer layer, IlvTileCache cache) {
        this.layer = layer;
        this.cache = cache != null ? cache : IlvDefaultTileCache.GetDefaultCache();
    }

    /** The tiled layer of this controller. */
    public IlvTiledLayer getLayer() {
        return layer;
    }

    /** The manager of the layer, or null. */
    public IlvManager getManager() {
        return layer.getManager();
    }

    public IlvTileLoader getTileLoader() {
        return loader;
    }

    void setTileLoader(IlvTileLoader loader) {
        this.loader = loader;
    }

    public IlvTileCache getCache() {
        return cache;
    }

    IlvRect getTileOrigin() {
        return layer.getTileOrigin();
    }

    /** Adds a free tile to this controller. */
    public synchronized void addTile(IlvTile tile) {
        tile.setController(this);
        freeTiles.add(tile);
    }

    /** Sets the filter deciding which views may lock tiles (null: all). */
    public void setLockFilter(IlvTileLockFilter filter) {
        lockFilter = filter;
    }

    public void addTileListener(TileListener l) {
        listeners.add(l);
    }

    public void removeTileListener(TileListener l) {
        listeners.remove(l);
    }

    /** Locks the tiles <code>view</code> shows, if the lock filter allows it. */
    public void updateView(IlvManagerView view) {
        boolean allowed = lockFilter == null || lockFilter.isLockAllowed(this, view);
        lockTiles(allowed ? view.getVisibleArea() : null, view);
    }

    /**
     * Makes <code>locker</code> lock exactly the tiles meeting <code>region</code> (none when
     * null): tiles newly locked are loaded unless still loaded, tiles it no longer locks and
     * nobody else locks go to the cache.
     */
    public void lockTiles(IlvRect region, Object locker) {
        Set<IlvTile> now = region == null ? new LinkedHashSet<IlvTile>() : getTiles(region);
        List<IlvTile> toLoad = new ArrayList<IlvTile>();
        List<IlvTile> unlocked = new ArrayList<IlvTile>();
        synchronized (this) {
            Set<IlvTile> before = locks.remove(locker);
            if (!now.isEmpty())
                locks.put(locker, now);
            if (before != null)
                for (IlvTile t : before)
                    if (!now.contains(t) && --t.lockCount == 0)
                        unlocked.add(t);
            for (IlvTile t : now)
                if (before == null || !before.contains(t)) {
                    if (t.lockCount++ == 0)
                        cache.tileRemoved(t);
                    if (!t.loadRequested) {
                        t.loadRequested = true;
                        toLoad.add(t);
                    }
                }
        }
        for (IlvTile t : unlocked)
            cache.tileCached(t);
        for (IlvTile t : toLoad) {
            cache.tileAboutToLoad(t);
            fire(new TileEvent(this, t, TileEvent.LOAD_REQUESTED));
            try {
                if (loader != null)
                    loader.load(t);
            } catch (Exception e) {
                t.notifyError(e);
            }
        }
        if (!toLoad.isEmpty())
            fire(new TileEvent(this, null, TileEvent.ADJUSTMENT_END));
    }

    /** Releases a tile: its loader frees it, then the tile drops what is left. */
    void releaseTile(IlvTile tile) {
        if (loader != null)
            loader.release(tile);
        tile.clear();
    }

    /**
     * Makes <code>tile</code> hold the graphic shared under <code>key</code>; when no other tile
     * holds one, <code>graphic</code> becomes it (nothing when null). Returns the graphic held,
     * or null.
     */
    synchronized IlvGraphic hold(IlvTile tile, Object key, IlvGraphic graphic) {
        Set<IlvTile> s = holders.get(key);
        if (s == null) {
            if (graphic == null)
                return null;
            holders.put(key, s = new HashSet<IlvTile>());
        }
        s.add(tile);
        if (graphic != null && s.size() == 1)
            sharedObjects.put(key, graphic);
        return sharedObjects.get(key);
    }

    /** Makes <code>tile</code> drop <code>key</code>; returns whether no tile holds it any more. */
    synchronized boolean drop(IlvTile tile, Object key) {
        Set<IlvTile> s = holders.get(key);
        if (s != null) {
            s.remove(tile);
            if (!s.isEmpty())
                return false;
            holders.remove(key);
            sharedObjects.remove(key);
        }
        return true;
    }

    /** The free tiles and the grid cells (created on demand) meeting <code>region</code>. */
    private synchronized Set<IlvTile> getTiles(IlvRect region) {
        Set<IlvTile> result = new LinkedHashSet<IlvTile>();
        IlvRect box = new IlvRect();
        for (IlvTile t : freeTiles) {
            t.boundingBox(box);
            if (box.intersects(region))
                result.add(t);
        }
        IlvRect o = getTileOrigin();
        if (layer.isGridded() && o.width > 0 && o.height > 0) {
            int c0 = (int) Math.floor((region.x - o.x) / o.width);
            int c1 = (int) Math.ceil((region.x + region.width - o.x) / o.width);
            int r0 = (int) Math.floor((region.y - o.y) / o.height);
            int r1 = (int) Math.ceil((region.y + region.height - o.y) / o.height);
            for (int c = c0; c < Math.max(c1, c0 + 1); c++)
                for (int r = r0; r < Math.max(r1, r0 + 1); r++) {
                    Point key = new Point(c, r);
                    IlvTile t = gridTiles.get(key);
                    if (t == null)
                        gridTiles.put(key, t = new IlvTile(this, c, r));
                    result.add(t);
                }
        }
        return result;
    }

    private void fire(TileEvent e) {
        for (TileListener l : new ArrayList<TileListener>(listeners))
            l.tileChanged(e);
    }
}
