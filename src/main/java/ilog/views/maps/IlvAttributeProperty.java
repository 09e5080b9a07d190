package ilog.views.maps;

import ilog.views.IlvNamedProperty;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.util.Arrays;

/**
 * The attribute values of a map feature or graphic, in the order given by an
 * {@link IlvAttributeInfoProperty}. Graphics hold it under {@link #NAME}.
 */
public class IlvAttributeProperty extends IlvNamedProperty {
    /** The name of this property. */
    public static final String NAME = "__IlvAttributeProperty";

    private IlvAttributeInfoProperty info;
    private Object[] values;

    /**
     * Creates the property.
     * @param info The description of the attributes.
     * @param values The values, one per attribute; null entries are allowed.
     */
    public IlvAttributeProperty(IlvAttributeInfoProperty info, Object[] values) {
        super(NAME);
        this.info = info;
        // an Object[] copy, so that unsafeSetValue may store any value
        this.values = Arrays.copyOf(values, values.length, Object[].class);
    }

    /**
     * Copy constructor: the info and the value objects are shared.
     */
    public IlvAttributeProperty(IlvAttributeProperty that) {
        super(that);
        this.info = that.info;
        this.values = that.values.clone();
    }

    /**
     * Reads the property written by {@link #write}; values that were not
     * written read back as null.
     */
    public IlvAttributeProperty(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        info = (IlvAttributeInfoProperty) stream.readPersistentObject("info");
        values = new Object[info.getAttributesCount()];
        for (int i = 0; i < values.length; i++) {
            try {
                values[i] = stream.readPersistentObject("value" + i);
            } catch (IlvFieldNotFoundException e) {
                values[i] = null;
            }
        }
    }

    /**
     * Writes the info and every persistent value; other values are not saved.
     */
    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("info", info);
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof IlvPersistentObject)
                stream.write("value" + i, (IlvPersistentObject) values[i]);
        }
    }

    /** Returns the description of the attributes. */
    public IlvAttributeInfoProperty getInfo() {
        return info;
    }

    /** Returns the value at an index. */
    public Object getValue(int index) {
        return values[index];
    }

    /**
     * Returns the value of the attribute of that name, or null when there is no
     * such attribute.
     */
    public Object getValue(String name) {
        int i = info.indexOf(name);
        return i < 0 ? null : values[i];
    }

    /**
     * Sets the value at an index.
     * @exception ClassCastException If the value is not of the attribute class.
     */
    public void setValue(int index, Object value) {
        Class c = info.getAttributeClass(index);
        if (value != null && !c.isInstance(value))
            throw new ClassCastException(value.getClass().getName() + " is not a " + c.getName());
        values[index] = value;
    }

    /**
     * Sets the value of the attribute of that name.
     * @exception IllegalArgumentException If there is no such attribute.
     * @exception ClassCastException If the value is not of the attribute class.
     */
    public void setValue(String name, Object value) {
        int i = info.indexOf(name);
        if (i < 0)
            throw new IllegalArgumentException("no attribute named " + name);
        setValue(i, value);
    }

    /** Sets the value at an index without checking its class. */
    public void unsafeSetValue(int index, Object value) {
        values[index] = value;
    }

    public IlvNamedProperty copy() {
        return new IlvAttributeProperty(this);
    }
}
