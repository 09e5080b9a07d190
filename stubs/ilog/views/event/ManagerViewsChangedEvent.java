/*
 * Stand-in for the framework class ilog.views.event.ManagerViewsChangedEvent, which can't be had here.
 * Written from its callers in this project: a view was added to (type 1) or removed from (type 2) a manager.
 */
package ilog.views.event;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;

import java.util.EventObject;

public class ManagerViewsChangedEvent extends EventObject {
    /** Type of an event for an added view. */
    public static final int VIEW_ADDED = 1;
    /** Type of an event for a removed view. */
    public static final int VIEW_REMOVED = 2;

    private final IlvManagerView view;
    private final int type;

    public ManagerViewsChangedEvent(IlvManager manager, IlvManagerView view, int type) {
        super(manager);
        this.view = view;
        this.type = type;
    }

    public IlvManagerView getManagerView() {
        return view;
    }

    /** {@link #VIEW_ADDED} or {@link #VIEW_REMOVED}. */
    public int getType() {
        return type;
    }

    public IlvManager getManager() {
        return (IlvManager) getSource();
    }
}
