/*
 * Stand-in for the framework class ilog.views.event.ManagerLayerVisibilityEvent, which can't be had here.
 * Written from its callers in this project: a layer was shown or hidden, in all views (null view) or in one view.
 */
package ilog.views.event;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;

public class ManagerLayerVisibilityEvent extends ManagerLayerEvent {
    private final IlvManagerView view;
    private final boolean visible;

    public ManagerLayerVisibilityEvent(IlvManager manager, IlvManagerLayer layer,
                                       IlvManagerView view, boolean visible) {
        super(manager, layer);
        this.view = view;
        this.visible = visible;
    }

    /** The view in which the visibility changed, or null for the layer's own visibility. */
    public IlvManagerView getManagerView() {
        return view;
    }

    /** The new visibility, a Boolean. */
    public Object getNewValue() {
        return Boolean.valueOf(visible);
    }

    /** The former visibility, a Boolean. */
    public Object getOldValue() {
        return Boolean.valueOf(!visible);
    }
}
