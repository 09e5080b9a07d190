/*
 * Holds one primitive int as a feature attribute that is written and read under the stream name
 * "value", can be copied, and prints as its decimal text. IntValue fetches a named attribute from
 * an attribute property and gives 0 when the name is absent.
 */
package ilog.views.maps.attribute;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvAttributeProperty;
import ilog.views.maps.IlvFeatureAttribute;

import java.io.IOException;

public class IlvIntegerAttribute extends IlvFeatureAttribute
{
    private int value;
    
    public IlvIntegerAttribute(final int value) {
        this.value = value;
    }
    
    public IlvIntegerAttribute(final IlvInputStream ilvInputStream) throws IlvReadFileException {
        super(ilvInputStream);
        this.value = ilvInputStream.readInt("value");
    }
    
    public IlvIntegerAttribute(final IlvIntegerAttribute ilvIntegerAttribute) {
        super(ilvIntegerAttribute);
        this.value = ilvIntegerAttribute.value;
    }
    
    public void write(final IlvOutputStream ilvOutputStream) throws IOException {
        super.write(ilvOutputStream);
        ilvOutputStream.write("value", this.value);
    }
    
    public int getValue() {
        return this.value;
    }
    
    public void setValue(final int value) {
        this.value = value;
    }
    
    public String toString() {
        // For example, -42 prints as "-42".
        return Integer.toString(this.value);
    }
    
    public IlvFeatureAttribute copy() {
        return new IlvIntegerAttribute(this);
    }
    
    /**
     * A missing name and a stored 0 both return 0 and cannot be told apart here. The cast throws
     * ClassCastException if another attribute type is stored under that name.
     */
    public static int IntValue(final IlvAttributeProperty ilvAttributeProperty, final String s) {
        final IlvIntegerAttribute ilvIntegerAttribute;
        if ((ilvIntegerAttribute = (IlvIntegerAttribute)ilvAttributeProperty.getValue(s)) == null) {
            return 0;
        }
        return ilvIntegerAttribute.getValue();
    }
}
