/*
 * Stand-in for the framework class ilog.views.util.psheet.IlvPropertyChangeEvent, which can't be
 * had here. Written from its callers in this project: the event a property sheet sends when one
 * of its editors changed a property; the property name is the displayed one, the key the
 * programmatic one.
 */
package ilog.views.util.psheet;

import java.beans.PropertyChangeEvent;

public class IlvPropertyChangeEvent extends PropertyChangeEvent {
    private final String propertyKey;

    /**
     * Creates an event.
     * @param editor The property editor that changed the value (the source).
     * @param displayName The displayed name of the property.
     * @param propertyKey The programmatic name of the property.
     */
    public IlvPropertyChangeEvent(Object editor, String displayName, Object oldValue,
                                  Object newValue, String propertyKey) {
        super(editor, displayName, oldValue, newValue);
        this.propertyKey = propertyKey;
    }

    /** The programmatic name of the changed property. */
    public String getPropertyKey() {
        return propertyKey;
    }
}
