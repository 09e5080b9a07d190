/*
 * Wraps a Boolean as a feature attribute that is written to and read from the stream as a single
 * boolean named "value", and can be copied. The value can be null only when set through the
 * Boolean constructor or setter. In that case isTrue and isFalse throw NullPointerException, and
 * so does write, since it calls isTrue. toString gives "FALSE" for both false and null.
 * BooleanValue fetches a named attribute from an attribute property and maps a missing one to
 * false.
 */
package ilog.views.maps.attribute;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvAttributeProperty;
import ilog.views.maps.IlvFeatureAttribute;

import java.io.IOException;

public class IlvBooleanAttribute extends IlvFeatureAttribute
{
    private Boolean value;
    
    public IlvBooleanAttribute(final Boolean value) {
        this.value = value;
    }
    
    public IlvBooleanAttribute(final boolean b) {
        this.setValue(b);
    }
    
    public IlvBooleanAttribute(final IlvInputStream ilvInputStream) throws IlvReadFileException {
        super(ilvInputStream);
        // Reading always yields one of the two Boolean constants, never null.
        if (ilvInputStream.readBoolean("value")) {
            this.value = Boolean.TRUE;
        }
        else {
            this.value = Boolean.FALSE;
        }
    }
    
    public IlvBooleanAttribute(final IlvBooleanAttribute ilvBooleanAttribute) {
        super(ilvBooleanAttribute);
        this.value = ilvBooleanAttribute.value;
    }
    
    public void write(final IlvOutputStream ilvOutputStream) throws IOException {
        super.write(ilvOutputStream);
        ilvOutputStream.write("value", this.isTrue());
    }
    
    public Boolean getValue() {
        return this.value;
    }
    
    public void setValue(final Boolean value) {
        this.value = value;
    }
    
    public void setValue(final boolean b) {
        if (b) {
            this.value = Boolean.TRUE;
        }
        else {
            this.value = Boolean.FALSE;
        }
    }
    
    public boolean isTrue() {
        return this.value.equals(Boolean.TRUE);
    }
    
    public boolean isFalse() {
        return this.value.equals(Boolean.FALSE);
    }
    
    public String toString() {
        // Comparing with TRUE.equals tolerates a null value, which falls through to "FALSE".
        if (Boolean.TRUE.equals(this.value)) {
            return new String("TRUE");
        }
        return new String("FALSE");
    }
    
    public IlvFeatureAttribute copy() {
        return new IlvBooleanAttribute(this);
    }
    
    /**
     * Returns false both when the name is absent and when the stored value is false. The cast
     * throws ClassCastException if a different attribute type is stored under that name.
     */
    public static boolean BooleanValue(final IlvAttributeProperty ilvAttributeProperty, final String s) {
        final IlvBooleanAttribute ilvBooleanAttribute;
        if ((ilvBooleanAttribute = (IlvBooleanAttribute)ilvAttributeProperty.getValue(s)) == null) {
            return false;
        }
        return ilvBooleanAttribute.isTrue();
    }
}
