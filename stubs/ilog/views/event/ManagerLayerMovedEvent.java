/*
 * Stand-in for the framework class ilog.views.event.ManagerLayerMovedEvent, which can't be had here.
 * Written from its callers in this project: a layer of a manager changed index.
 */
package ilog.views.event;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;

public class ManagerLayerMovedEvent extends ManagerLayerEvent {
    private final int oldIndex;

    public ManagerLayerMovedEvent(IlvManager manager, IlvManagerLayer layer, int oldIndex) {
        super(manager, layer);
        this.oldIndex = oldIndex;
    }

    /** The index the layer had before the move. */
    public int getOldIndex() {
        return oldIndex;
    }

    /** The index of the layer after the move. */
    public int getNewIndex() {
        return getLayer().getIndex();
    }
}
