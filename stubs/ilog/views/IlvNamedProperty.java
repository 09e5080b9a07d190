/*
 * Stand-in for the framework class ilog.views.IlvNamedProperty, which can't be had here.
 * Written from its callers in this project: a property stored under its name on a
 * graphic, a manager or a manager layer; saved with its holder when it is persistent.
 */
package ilog.views;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.io.Serializable;

public abstract class IlvNamedProperty implements IlvPersistentObject, Serializable {
    private static final String NAME_KEY = "propertyName";

    private String name;

    /** Creates a property with the given name. */
    public IlvNamedProperty(String name) {
        this.name = name;
    }

    /** Creates a property with the name of <code>source</code>. */
    public IlvNamedProperty(IlvNamedProperty source) {
        this.name = source.name;
    }

    /** Reads the name of a property written by {@link #write}. */
    public IlvNamedProperty(IlvInputStream stream) throws IlvReadFileException {
        this.name = stream.readString(NAME_KEY);
    }

    /** The name under which this property is stored. */
    public String getName() {
        return name;
    }

    /** Returns a copy of this property, given to the copy of its holder. */
    public abstract IlvNamedProperty copy();

    /** Whether this property is saved with its holder. */
    public boolean isPersistent() {
        return true;
    }

    /** Writes the name; subclasses add their fields after calling this. */
    public void write(IlvOutputStream stream) throws IOException {
        stream.write(NAME_KEY, name);
    }
}
