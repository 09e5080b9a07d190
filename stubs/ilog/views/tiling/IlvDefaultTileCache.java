/*
 * Stand-in for the framework class ilog.views.tiling.IlvDefaultTileCache, which can't be had
 * here. Written from its callers in this project: a cache keeping at most a given number of
 * unlocked tiles, the oldest released first; one default instance is shared.
 */
package ilog.views.tiling;

public class IlvDefaultTileCache extends IlvTileCache {
    private static IlvDefaultTileCache defaultCache;
    private int cacheSize;

    /** A cache keeping at most <code>cacheSize</code> unlocked tiles. */
    public IlvDefaultTileCache(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    /** The shared cache (50 tiles). */
    public static synchronized IlvDefaultTileCache GetDefaultCache() {
        if (defaultCache == null)
            defaultCache = new IlvDefaultTileCache(50);
        return defaultCache;
    }

    /** Sets the number of unlocked tiles kept; extra ones are released at the next load. */
    public void setCacheSize(int size) {
        cacheSize = size;
    }

    /** Releases cached tiles beyond the cache size; <code>tile</code> may be null. */
    public void tileAboutToLoad(IlvTile tile) {
        releaseTiles(cacheSize);
    }

    @Override
    protected void tileCached(IlvTile tile) {
        super.tileCached(tile);
        releaseTiles(cacheSize);
    }
}
