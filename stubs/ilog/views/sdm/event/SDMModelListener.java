/*
 * Stand-in for the framework interface ilog.views.sdm.event.SDMModelListener, which can't be had
 * here. Written from its callers in this project: hears the changes of an SDM model.
 */
package ilog.views.sdm.event;

import java.util.EventListener;

public interface SDMModelListener extends EventListener {
    /** An object was added to the model. */
    void objectAdded(SDMModelEvent event);

    /** An object was removed from the model. */
    void objectRemoved(SDMModelEvent event);

    /** A property of an object changed. */
    void dataChanged(SDMModelEvent event);

    /** The source of a link changed. */
    void linkSourceChanged(SDMModelEvent event);

    /** The destination of a link changed. */
    void linkDestinationChanged(SDMModelEvent event);

    /** A series of changes ended. */
    void adjustmentFinished(SDMModelEvent event);
}
