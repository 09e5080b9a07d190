/*
 * Stand-in for the framework class ilog.views.util.servlet.tiling.IlvDefaultFileTileCache, which
 * can't be had here. Written from its callers in this project: it counts the bytes of the tile
 * files of an IlvFileTileManager and, past its size limit, deletes the least recently used ones.
 */
package ilog.views.util.servlet.tiling;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class IlvDefaultFileTileCache {
    private final long maxSize;
    /** Tile files and their lengths, least recently used first. */
    private final LinkedHashMap<File, Long> files = new LinkedHashMap<File, Long>(16, 0.75f, true);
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
     * Records a tile file just written (or replaced), then deletes the least recently used other
     * files while the cache holds more than its size limit.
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

    /** Marks a tile file as just used. */
    synchronized void used(File file) {
        files.get(file);
    }

    /** Forgets a tile file and deletes it. */
    synchronized void remove(File file) {
        Long old = files.remove(file);
        if (old != null)
            currentSize -= old.longValue();
        file.delete();
    }
}
