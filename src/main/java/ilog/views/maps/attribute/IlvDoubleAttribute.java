/*
 * Holds one primitive double as a feature attribute that is written and read under the stream name
 * "value", can be copied, and prints with Double.toString. DoubleValue fetches a named attribute
 * from an attribute property and returns NaN when the name is absent.
 */
package ilog.views.maps.attribute;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvAttributeProperty;
import ilog.views.maps.IlvFeatureAttribute;

import java.io.IOException;

public class IlvDoubleAttribute extends IlvFeatureAttribute
{
    private double value;
    
    public IlvDoubleAttribute(final double value) {
        this.value = value;
    }
    
    public IlvDoubleAttribute(final IlvInputStream ilvInputStream) throws IlvReadFileException {
        super(ilvInputStream);
        this.value = ilvInputStream.readDouble("value");
    }
    
    public IlvDoubleAttribute(final IlvDoubleAttribute ilvDoubleAttribute) {
        super(ilvDoubleAttribute);
        this.value = ilvDoubleAttribute.value;
    }
    
    public void write(final IlvOutputStream ilvOutputStream) throws IOException {
        super.write(ilvOutputStream);
        ilvOutputStream.write("value", this.value);
    }
    
    public double getValue() {
        return this.value;
    }
    
    public void setValue(final double value) {
        this.value = value;
    }
    
    public String toString() {
        // For example, 1.0 prints as "1.0" and 1e7 as "1.0E7".
        return Double.toString(this.value);
    }
    
    public IlvFeatureAttribute copy() {
        return new IlvDoubleAttribute(this);
    }
    
    /**
     * Test the result with Double.isNaN, because NaN == NaN is false. A stored NaN looks the same
     * as a missing attribute. The cast throws ClassCastException if another attribute type is
     * stored under that name.
     */
    public static double DoubleValue(final IlvAttributeProperty ilvAttributeProperty, final String s) {
        final IlvDoubleAttribute ilvDoubleAttribute;
        if ((ilvDoubleAttribute = (IlvDoubleAttribute)ilvAttributeProperty.getValue(s)) == null) {
            return Double.NaN;
        }
        return ilvDoubleAttribute.getValue();
    }
}
