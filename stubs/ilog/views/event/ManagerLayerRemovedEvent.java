/*
 * Stand-in for the framework class ilog.views.event.ManagerLayerRemovedEvent, which can't be had here.
 * Written from its callers in this project: a layer was removed from a manager.
 */
package ilog.views.event;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;

public class ManagerLayerRemovedEvent extends ManagerLayerEvent {
    public ManagerLayerRemovedEvent(IlvManager manager, IlvManagerLayer layer) {
        super(manager, layer);
    }
}
