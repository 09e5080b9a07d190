/*
 * Stand-in for the framework interface ilog.views.event.NamedPropertyListener, which can't be had here.
 * Written from its callers in this project: notified when named properties of a holder change.
 */
package ilog.views.event;

import java.util.EventListener;

public interface NamedPropertyListener extends EventListener {
    void propertyChanged(NamedPropertyEvent event);
}
