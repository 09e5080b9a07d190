/*
 * Stand-in for the framework class ilog.views.tiling.TileEvent, which can't be had here.
 * Written from its callers in this project: a tile controller fires one LOAD_REQUESTED event
 * per tile it asks its loader for, then one ADJUSTMENT_END event closing the batch.
 */
package ilog.views.tiling;

import java.util.EventObject;

public class TileEvent extends EventObject {
    /** A tile is about to be loaded. */
    public static final int LOAD_REQUESTED = 0;
    /** A batch of load requests is over; the event carries no tile. */
    public static final int ADJUSTMENT_END = 1;

    private final IlvTile tile;
    private final int type;

    /** Creates an event of the given type sent by <code>controller</code>. */
    public TileEvent(IlvTileController controller, IlvTile tile, int type) {
        super(controller);
        this.tile = tile;
        this.type = type;
    }

    /** The tile concerned, null for ADJUSTMENT_END. */
    public IlvTile getTile() {
        return tile;
    }

    /** LOAD_REQUESTED or ADJUSTMENT_END. */
    public int getType() {
        return type;
    }

    /** Whether this event closes a batch of load requests. */
    public boolean isAdjustmentEnd() {
        return type == ADJUSTMENT_END;
    }
}
