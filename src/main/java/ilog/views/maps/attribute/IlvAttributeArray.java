/*
 * Stores an ordered, resizable list of feature attributes whose slots may be null, plus a common
 * class that checked setters test entries against. Writing stores the common class name and then
 * the entries through an inner enumeration that swaps a shared placeholder string attribute in for
 * each null slot. Reading matches that placeholder by class and text and puts null back in its
 * slot. The placeholder is created lazily, and both read and write create it before they compare
 * against it or emit it. The copy constructor gives the new array its own entries by calling
 * copy() on each non-null one.
 */
package ilog.views.maps.attribute;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvFeatureAttribute;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class IlvAttributeArray extends IlvFeatureAttribute
{
    /**
     * Defaults to IlvFeatureAttribute, so any attribute passes the check in setAttribute until a
     * narrower class is set.
     */
    private Class commonClass;
    private Vector attributes;
    // Placeholder written in place of null entries and turned back into null on read.
    private static IlvStringAttribute nullAttribute;
    
    public IlvAttributeArray() {
        super();
        this.commonClass = IlvFeatureAttribute.class;
        this.attributes = null;
        // Starts empty. With a capacity increment of 0, the Vector doubles its capacity whenever
        // it grows.
        this.attributes = new Vector(0, 0);
    }
    
    public IlvAttributeArray(final IlvInputStream ilvInputStream) throws IlvReadFileException {
        super(ilvInputStream);
        this.commonClass = IlvFeatureAttribute.class;
        this.attributes = null;
        final String string = ilvInputStream.readString("commonClassName");
        try {
            // An unknown class name falls back to IlvFeatureAttribute instead of failing the read.
            this.commonClass = Class.forName(string);
        }
        catch (ClassNotFoundException ex) {
            this.commonClass = IlvFeatureAttribute.class;
        }
        final IlvPersistentObject[] persistentObjects = ilvInputStream.readPersistentObjects("array");
        final int length = persistentObjects.length;
        (this.attributes = new Vector(length, 0)).setSize(length);
        ensureNullAttribute();
        for (int i = 0; i < length; ++i) {
            final IlvFeatureAttribute ilvFeatureAttribute;
            // An entry turns back into null only if it has the placeholder's class and exactly the
            // placeholder's text. Any other entry is kept as read, without a check against
            // commonClass.
            if ((ilvFeatureAttribute = (IlvFeatureAttribute)persistentObjects[i]).getClass() == IlvAttributeArray.nullAttribute.getClass() && ilvFeatureAttribute.toString().equals(IlvAttributeArray.nullAttribute.toString())) {
                this.attributes.setElementAt(null, i);
            }
            else {
                this.attributes.setElementAt(ilvFeatureAttribute, i);
            }
        }
    }
    
    public void write(final IlvOutputStream ilvOutputStream) throws IOException {
        super.write(ilvOutputStream);
        ilvOutputStream.write("commonClassName", this.commonClass.getName());
        ensureNullAttribute();
        // The enumeration walks the live list and emits the placeholder for each null slot, so the
        // stream never receives a null element.
        ilvOutputStream.write("array", new AttributeEnumeration());
    }
    
    public IlvAttributeArray(final IlvAttributeArray ilvAttributeArray) {
        super(ilvAttributeArray);
        this.commonClass = IlvFeatureAttribute.class;
        this.attributes = null;
        this.commonClass = ilvAttributeArray.commonClass;
        final int size = ilvAttributeArray.getSize();
        this.attributes = new Vector(size, 0);
        for (int i = 0; i < size; ++i) {
            final IlvFeatureAttribute attribute = ilvAttributeArray.getAttribute(i);
            // Null slots stay null. Every other slot holds the result of that entry's own copy().
            this.attributes.addElement(attribute == null ? null : attribute.copy());
        }
    }
    
    /**
     * n must be between 0 and getSize()-1, otherwise the Vector throws
     * ArrayIndexOutOfBoundsException. setAttribute has the same rule, so call setSize first to
     * grow the array.
     */
    public IlvFeatureAttribute getAttribute(final int n) {
        return (IlvFeatureAttribute)this.attributes.elementAt(n);
    }
    
    /**
     * Null is always accepted. A non-null value must be an instance of commonClass or a subclass,
     * otherwise an IllegalArgumentException is thrown and the slot is left unchanged.
     */
    public void setAttribute(final int n, final IlvFeatureAttribute ilvFeatureAttribute) {
        if (ilvFeatureAttribute != null && !this.commonClass.isAssignableFrom(ilvFeatureAttribute.getClass())) {
            throw new IllegalArgumentException("The attribute is not assignable to " + this.commonClass);
        }
        this.attributes.setElementAt(ilvFeatureAttribute, n);
    }
    
    /**
     * Skips the commonClass check, so a later setCommonClass call may throw because of an entry
     * stored here.
     */
    public void unsafeSetAttribute(final int n, final IlvFeatureAttribute ilvFeatureAttribute) {
        this.attributes.setElementAt(ilvFeatureAttribute, n);
    }
    
    public Class getCommonClass() {
        return this.commonClass;
    }
    
    /**
     * Checks every current non-null entry before changing the field, so a failed call leaves the
     * old common class in place.
     */
    public void setCommonClass(final Class commonClass) {
        for (int size = this.getSize(), i = 0; i < size; ++i) {
            final Object element;
            if ((element = this.attributes.elementAt(i)) != null && !commonClass.isAssignableFrom(element.getClass())) {
                throw new IllegalArgumentException("Attributes are incompatible with " + commonClass);
            }
        }
        this.commonClass = commonClass;
    }
    
    public int getSize() {
        return this.attributes.size();
    }
    
    /**
     * Growing adds null slots at the end, and shrinking drops the trailing entries.
     */
    public void setSize(final int n) {
        this.attributes.setSize(n);
    }
    
    public void removeAll() {
        this.attributes.setSize(0);
    }
    
    public synchronized String toString() {
        return "Array of " + this.commonClass.toString();
    }
    
    public IlvFeatureAttribute copy() {
        return new IlvAttributeArray(this);
    }
    
    private static void ensureNullAttribute() {
        // Built once and shared by all arrays. Its text is what the reading constructor compares
        // against.
        if (IlvAttributeArray.nullAttribute == null) {
            (IlvAttributeArray.nullAttribute = new IlvStringAttribute()).setString("__IlvNull");
        }
    }
    
    static {
        IlvAttributeArray.nullAttribute = null;
    }
    
    /**
     * Yields the entries in index order and rereads the list size on each hasMoreElements call.
     */
    final class AttributeEnumeration implements Enumeration
    {
        private int position;
        
        AttributeEnumeration() {
            this.position = 0;
        }
        
        public boolean hasMoreElements() {
            return this.position < IlvAttributeArray.this.attributes.size();
        }
        
        public Object nextElement() throws NoSuchElementException {
            if (!this.hasMoreElements()) {
                throw new NoSuchElementException();
            }
            Object o;
            // A null slot is reported as the shared placeholder so that write has a non-null
            // object for every index.
            if ((o = IlvAttributeArray.this.attributes.elementAt(this.position)) == null) {
                o = IlvAttributeArray.nullAttribute;
            }
            ++this.position;
            return o;
        }
    }
}
