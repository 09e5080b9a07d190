/*
 * Stand-in for the framework class ilog.views.event.NamedPropertyEvent, which can't be had here.
 * Written from its callers in this project: a named property was set on (type 1) or removed from (type 2) its holder, the source.
 */
package ilog.views.event;

import ilog.views.IlvNamedProperty;

import java.util.EventObject;

public class NamedPropertyEvent extends EventObject {
    /** Type of an event for a property set (added or replacing another). */
    public static final int PROPERTY_SET = 1;
    /** Type of an event for a removed property. */
    public static final int PROPERTY_REMOVED = 2;

    private final String name;
    private final IlvNamedProperty oldValue, newValue;
    private final int type;

    public NamedPropertyEvent(Object holder, String name, IlvNamedProperty oldValue,
                              IlvNamedProperty newValue, int type) {
        super(holder);
        this.name = name;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.type = type;
    }

    public String getPropertyName() {
        return name;
    }

    /** The property that was stored before, or null. */
    public IlvNamedProperty getOldValue() {
        return oldValue;
    }

    /** The property stored now, or null when it was removed. */
    public IlvNamedProperty getNewValue() {
        return newValue;
    }

    /** {@link #PROPERTY_SET} or {@link #PROPERTY_REMOVED}. */
    public int getType() {
        return type;
    }
}
