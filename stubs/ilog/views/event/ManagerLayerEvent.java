/*
 * Stand-in for the framework class ilog.views.event.ManagerLayerEvent, which can't be had here.
 * Written from its callers in this project: a change of a layer of a manager (the event's source).
 */
package ilog.views.event;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;

import java.util.EventObject;

public class ManagerLayerEvent extends EventObject {
    private final IlvManagerLayer layer;

    public ManagerLayerEvent(IlvManager manager, IlvManagerLayer layer) {
        super(manager);
        this.layer = layer;
    }

    /** The layer concerned. */
    public IlvManagerLayer getLayer() {
        return layer;
    }

    /** The manager of the layer. */
    public IlvManager getManager() {
        return (IlvManager) getSource();
    }
}
