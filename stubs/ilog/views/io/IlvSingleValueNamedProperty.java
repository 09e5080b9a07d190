/*
 * Stand-in for the framework class ilog.views.io.IlvSingleValueNamedProperty, which can't be
 * had here. Written from its callers in this project: a named property holding one value
 * (a boxed int, float, double or boolean, a string, a double array or a persistent object),
 * saved with its type so that it reads back as the same type.
 */
package ilog.views.io;

import ilog.views.IlvNamedProperty;

import java.io.IOException;

public class IlvSingleValueNamedProperty extends IlvNamedProperty {
    private Object value;

    /** Creates a property named <code>name</code> holding <code>value</code>. */
    public IlvSingleValueNamedProperty(String name, Object value) {
        super(name);
        this.value = value;
    }

    /** Copies the name and the value (shared) of <code>source</code>. */
    public IlvSingleValueNamedProperty(IlvSingleValueNamedProperty source) {
        super(source);
        value = source.value;
    }

    /** Reads a property written by {@link #write}. */
    public IlvSingleValueNamedProperty(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        String type = stream.readString("type");
        if (type.equals("null"))
            value = null;
        else if (type.equals(Integer.class.getName()))
            value = stream.readInt("value");
        else if (type.equals(Float.class.getName()))
            value = stream.readFloat("value");
        else if (type.equals(Double.class.getName()))
            value = stream.readDouble("value");
        else if (type.equals(Boolean.class.getName()))
            value = stream.readBoolean("value");
        else if (type.equals(String.class.getName()))
            value = stream.readString("value");
        else if (type.equals(double[].class.getName()))
            value = stream.readDoubleArray("value");
        else
            value = stream.readPersistentObject("value");
    }

    /** The value held. */
    public Object getValue() {
        return value;
    }

    /** The value as an int (it must be a Number). */
    public int intValue() {
        return ((Number) value).intValue();
    }

    /** The value as a float (it must be a Number). */
    public float floatValue() {
        return ((Number) value).floatValue();
    }

    /** The value as a boolean (it must be a Boolean). */
    public boolean booleanValue() {
        return ((Boolean) value).booleanValue();
    }

    @Override
    public IlvNamedProperty copy() {
        return new IlvSingleValueNamedProperty(this);
    }

    /** Writes the name, the value's type and the value. */
    @Override
    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("type", value == null ? "null"
            : value instanceof IlvPersistentObject ? IlvPersistentObject.class.getName()
            : value.getClass().getName());
        if (value != null) {
            stream.field("value");
            stream.value(value);
        }
    }
}
