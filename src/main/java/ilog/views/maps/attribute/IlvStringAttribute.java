/*
 * Holds text as either a String or a char array, whichever was set last. Each setter clears the
 * other field, so only one of them is active at a time. getString turns the char array into text
 * that ends at the first NUL character. When both fields are null it returns a fixed marker text,
 * and write stores that marker too, so a null string reads back from the stream as the marker, not
 * as null. StringValue fetches a named attribute from an attribute property and returns null when
 * it is absent.
 */
package ilog.views.maps.attribute;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvAttributeProperty;
import ilog.views.maps.IlvFeatureAttribute;

import java.io.IOException;

public class IlvStringAttribute extends IlvFeatureAttribute
{
    private String string;
    /**
     * setChars keeps the caller's array itself, so later changes to that array show up in
     * getString.
     */
    private char[] chars;
    
    public IlvStringAttribute() {
        // Both fields start null, so getString gives the marker until text is set.
        this.setString(null);
    }
    
    public IlvStringAttribute(final String string) {
        this.setString(string);
    }
    
    public IlvStringAttribute(final IlvStringAttribute ilvStringAttribute) {
        super(ilvStringAttribute);
        this.setString(ilvStringAttribute.getString());
    }
    
    public IlvStringAttribute(final IlvInputStream ilvInputStream) throws IlvReadFileException {
        super(ilvInputStream);
        this.setString(ilvInputStream.readString("value"));
    }
    
    public void write(final IlvOutputStream ilvOutputStream) throws IOException {
        super.write(ilvOutputStream);
        ilvOutputStream.write("value", this.toString());
    }
    
    public void setChars(final char[] chars) {
        this.chars = chars;
        this.string = null;
    }
    
    public void setString(final String string) {
        this.string = string;
        this.chars = null;
    }
    
    public String getString() {
        if (this.string != null) {
            return this.string;
        }
        if (this.chars != null) {
            // The text ends at the first NUL character, if any.
            int n = this.chars.length;
            for (int i = 0; i < this.chars.length; ++i) {
                if (this.chars[i] == '\0') {
                    n = i;
                    break;
                }
            }
            // For example, {'a','b','\0','c'} gives "ab", an array with no NUL gives all of its
            // chars, and an empty array gives "".
            return new String(this.chars, 0, n);
        }
        return "__ null __";
    }
    
    /**
     * Gives the same text as getString. write uses this as the stored value.
     */
    public String toString() {
        final String string;
        if ((string = this.getString()) == null) {
            return "__ null __";
        }
        return string;
    }
    
    public IlvFeatureAttribute copy() {
        return new IlvStringAttribute(this);
    }
    
    /**
     * Returns null only when the name is absent. The cast throws ClassCastException if another
     * attribute type is stored under that name.
     */
    public static String StringValue(final IlvAttributeProperty ilvAttributeProperty, final String s) {
        final IlvStringAttribute ilvStringAttribute;
        if ((ilvStringAttribute = (IlvStringAttribute)ilvAttributeProperty.getValue(s)) == null) {
            return null;
        }
        return ilvStringAttribute.getString();
    }
}
