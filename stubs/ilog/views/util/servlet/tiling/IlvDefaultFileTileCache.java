/*
 * Stand-in for the framework class ilog.views.util.servlet.tiling.IlvDefaultFileTileCache, which
 * can't be had here. Written from its callers in this project: it counts the bytes of the tile
 * files of an IlvFileTileManager and, past its size limit, deletes the oldest ones.
 */
package ilog.views.util.servlet.tiling;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class IlvDefaultFileTileCache {
    private final long maxSize;
    /** Tile files and their lengths, oldest first. */
    private final LinkedHashMap<File, Long> files = new LinkedHashMap<File, Long>();
    private long currentSize;

    /** A cache of at most <code>maxSize</code> bytes. */
    IlvDefaultFileTileCache(long maxSize) {
        this.maxSize = maxSize;
    }

    /** Returns the number of bytes of the tile files in the cache. */
    public synchronized long getCurrentSize() {
        return currentSize;
    }

    /**
     * Records a tile file just written (or replaced), then deletes the oldest other files while
     * the cache holds more than its size limit.
     */
    synchronized void added(File file) {
        Long old = files.put(file, Long.valueOf(file.length()));
        currentSize += file.length() - (old == null ? 0 : old.longValue());
        for (Iterator<Map.Entry<File, Long>> i = files.entrySet().iterator();
             currentSize > maxSize && i.hasNext();) {
            Map.Entry<File, Long> e = i.next();
            if (!e.getKey().equals(file)) {
                e.getKey().delete();
                currentSize -= e.getValue().longValue();
                i.remove();
            }
        }
    }
}
