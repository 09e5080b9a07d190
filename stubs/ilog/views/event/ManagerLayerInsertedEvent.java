/*
 * Stand-in for the framework class ilog.views.event.ManagerLayerInsertedEvent, which can't be had here.
 * Written from its callers in this project: a layer was inserted in a manager.
 */
package ilog.views.event;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;

public class ManagerLayerInsertedEvent extends ManagerLayerEvent {
    public ManagerLayerInsertedEvent(IlvManager manager, IlvManagerLayer layer) {
        super(manager, layer);
    }
}
