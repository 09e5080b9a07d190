package ilog.views.maps;

import ilog.views.IlvNamedProperty;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * Describes the attributes of map features: for each one its name, its class
 * and whether it may be null.
 */
public class IlvAttributeInfoProperty extends IlvNamedProperty {
    /** The name of this property. */
    public static final String NAME = "__IlvAttributeInfoProperty";

    private String[] names;
    private Class[] classes;
    private boolean[] nullable;

    /**
     * Creates the description of a list of attributes.
     * @param names The attribute names.
     * @param classes The attribute classes.
     * @param nullable For each attribute, whether its value may be null.
     */
    public IlvAttributeInfoProperty(String[] names, Class[] classes, boolean[] nullable) {
        super(NAME);
        this.names = names.clone();
        this.classes = classes.clone();
        this.nullable = nullable.clone();
    }

    /**
     * Copy constructor.
     */
    public IlvAttributeInfoProperty(IlvAttributeInfoProperty source) {
        this(source.names, source.classes, source.nullable);
    }

    /**
     * Reads the description written by {@link #write}.
     * @exception IlvReadFileException If the stream is not valid or an attribute
     * class is unknown.
     */
    public IlvAttributeInfoProperty(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        names = stream.readStringArray("names");
        String[] classNames = stream.readStringArray("classes");
        classes = new Class[names.length];
        nullable = new boolean[names.length];
        for (int i = 0; i < names.length; i++) {
            try {
                classes[i] = Class.forName(classNames[i]);
            } catch (ClassNotFoundException e) {
                throw new IlvReadFileException("unknown attribute class " + classNames[i]);
            }
            nullable[i] = stream.readBoolean("nullable" + i);
        }
    }

    /**
     * Writes the names, the class names and the null flags.
     */
    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        String[] classNames = new String[classes.length];
        for (int i = 0; i < classes.length; i++)
            classNames[i] = classes[i].getName();
        stream.write("names", names);
        stream.write("classes", classNames);
        for (int i = 0; i < nullable.length; i++)
            stream.write("nullable" + i, nullable[i]);
    }

    /** Returns the number of attributes. */
    public int getAttributesCount() {
        return names.length;
    }

    /** Returns the name of an attribute. */
    public String getAttributeName(int i) {
        return names[i];
    }

    /** Returns the class of the values of an attribute. */
    public Class getAttributeClass(int i) {
        return classes[i];
    }

    /** Returns the index of the first attribute of that name, or -1. */
    int indexOf(String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name))
                return i;
        }
        return -1;
    }

    public IlvNamedProperty copy() {
        return new IlvAttributeInfoProperty(this);
    }
}
