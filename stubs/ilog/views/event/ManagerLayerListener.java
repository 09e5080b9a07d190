/*
 * Stand-in for the framework interface ilog.views.event.ManagerLayerListener, which can't be had here.
 * Written from its callers in this project: notified of the insertion, removal, move and changes of a manager's layers.
 */
package ilog.views.event;

import java.util.EventListener;

public interface ManagerLayerListener extends EventListener {
    void layerInserted(ManagerLayerInsertedEvent event);

    void layerRemoved(ManagerLayerRemovedEvent event);

    void layerMoved(ManagerLayerMovedEvent event);

    void layerChanged(ManagerLayerEvent event);
}
