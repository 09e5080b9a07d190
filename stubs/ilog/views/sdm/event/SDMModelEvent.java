/*
 * Stand-in for the framework class ilog.views.sdm.event.SDMModelEvent, which can't be had here.
 * Written from its callers in this project: tells which object of an SDM model (the source)
 * changed.
 */
package ilog.views.sdm.event;

import java.util.EventObject;

public class SDMModelEvent extends EventObject {
    private final Object object;

    /** An event from <code>model</code> about <code>object</code>. */
    public SDMModelEvent(Object model, Object object) {
        super(model);
        this.object = object;
    }

    /** The object added, removed or changed. */
    public Object getObject() {
        return object;
    }
}
