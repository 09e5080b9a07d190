/*
 * Stand-in for the framework interface ilog.views.tiling.TileListener, which can't be had here.
 * Written from its callers in this project: told by a tile controller when a tile is to be
 * loaded, and when a batch of such requests ends.
 */
package ilog.views.tiling;

import java.util.EventListener;

public interface TileListener extends EventListener {
    /** Called for each load request of a tile and at the end of each batch of requests. */
    void tileChanged(TileEvent event);
}
