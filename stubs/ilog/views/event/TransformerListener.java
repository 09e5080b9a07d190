/*
 * Stand-in for the framework interface ilog.views.event.TransformerListener, which can't be had here.
 * Written from its callers in this project: notified when the transformer of a view changes.
 */
package ilog.views.event;

import java.util.EventListener;

public interface TransformerListener extends EventListener {
    void transformerChanged(TransformerChangedEvent event);
}
