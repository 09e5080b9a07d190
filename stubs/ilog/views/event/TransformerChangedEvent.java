/*
 * Stand-in for the framework class ilog.views.event.TransformerChangedEvent, which can't be had here.
 * Written from its callers in this project: the transformer of a view (the source) changed.
 */
package ilog.views.event;

import ilog.views.IlvManagerView;
import ilog.views.IlvTransformer;

import java.util.EventObject;

public class TransformerChangedEvent extends EventObject {
    private final IlvTransformer oldValue, newValue;

    public TransformerChangedEvent(IlvManagerView view, IlvTransformer oldValue,
                                   IlvTransformer newValue) {
        super(view);
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /** The transformer before the change (a copy). */
    public IlvTransformer getOldValue() {
        return oldValue;
    }

    /** The transformer after the change (a copy). */
    public IlvTransformer getNewValue() {
        return newValue;
    }
}
