/*
 * Stand-in for the framework interface ilog.views.event.ManagerViewsChangedListener, which can't be had here.
 * Written from its callers in this project: notified when views are added to or removed from a manager.
 */
package ilog.views.event;

import java.util.EventListener;

public interface ManagerViewsChangedListener extends EventListener {
    void viewChanged(ManagerViewsChangedEvent event);
}
