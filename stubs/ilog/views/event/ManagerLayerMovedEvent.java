/*
 * Stand-in for the framework class ilog.views.event.ManagerLayerMovedEvent, which can't be had here.
 * Written from its callers in this project: a layer of a manager changed index.
 */
package ilog.views.event;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;

public class ManagerLayerMovedEvent extends ManagerLayerEvent {
    public ManagerLayerMovedEvent(IlvManager manager, IlvManagerLayer layer) {
        super(manager, layer);
    }
}
