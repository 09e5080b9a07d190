package ilog.views.maps.format.shapefile;

import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvFeatureAttribute;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.attribute.IlvBooleanAttribute;
import ilog.views.maps.attribute.IlvDoubleAttribute;
import ilog.views.maps.attribute.IlvIntegerAttribute;
import ilog.views.maps.attribute.IlvStringAttribute;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Reads the attributes of the shapes of a shapefile from its dBASE III
 * (.dbf) file. Character fields give string attributes, numeric fields
 * integer attributes (no decimals, at most 9 digits) or double attributes,
 * logical fields boolean attributes, and any other field its text. Blank or
 * unreadable values are null.
 */
public class IlvDBFReader {
    private ByteBuffer buffer;
    private final int recordCount;
    private final int headerLength;
    private final int recordLength;
    private final char[] types;
    private final int[] offsets;
    private final int[] lengths;
    private final IlvAttributeInfoProperty info;
    private String stringEncoding;
    private boolean interning;

    /**
     * Opens the file <code>fileName</code>.
     * @exception IOException If it can't be read.
     */
    public IlvDBFReader(String fileName) throws IOException {
        this(ShapeFileFormat.load(fileName));
    }

    /**
     * Opens the file at <code>url</code>.
     * @exception IOException If it can't be read.
     */
    public IlvDBFReader(URL url) throws IOException {
        this(ShapeFileFormat.load(url));
    }

    private IlvDBFReader(ByteBuffer b) {
        buffer = b;
        recordCount = ShapeFileFormat.leInt(b, 4);
        headerLength = Short.reverseBytes(b.getShort(8)) & 0xffff;
        recordLength = Short.reverseBytes(b.getShort(10)) & 0xffff;
        int n = 0;
        while (32 + 32 * n < headerLength && b.get(32 + 32 * n) != 0x0d)
            n++;
        types = new char[n];
        offsets = new int[n];
        lengths = new int[n];
        String[] names = new String[n];
        Class[] classes = new Class[n];
        boolean[] nullable = new boolean[n];
        int offset = 1;
        for (int i = 0; i < n; i++) {
            int d = 32 + 32 * i;
            names[i] = text(d, 11, Charset.forName("ISO-8859-1")).trim();
            types[i] = (char) b.get(d + 11);
            lengths[i] = b.get(d + 16) & 0xff;
            int decimals = b.get(d + 17) & 0xff;
            offsets[i] = offset;
            offset += lengths[i];
            if (types[i] == 'N' && decimals == 0 && lengths[i] <= 9)
                types[i] = 'I';
            classes[i] = types[i] == 'I' ? IlvIntegerAttribute.class
                : types[i] == 'N' || types[i] == 'F' ? IlvDoubleAttribute.class
                : types[i] == 'L' ? IlvBooleanAttribute.class : IlvStringAttribute.class;
            nullable[i] = true;
        }
        info = new IlvAttributeInfoProperty(names, classes, nullable);
    }

    /** Returns the description of the attributes. */
    public IlvAttributeInfoProperty getAttributeInfo() {
        return info;
    }

    /** Returns the number of records. */
    public int getRecordCount() {
        return recordCount;
    }

    /**
     * Returns the attributes of the record <code>index</code> (from 0), or null
     * when there is no such record.
     */
    public IlvFeatureAttributeProperty readRecord(int index) throws IOException {
        if (buffer == null || index < 0 || index >= recordCount)
            return null;
        int start = headerLength + index * recordLength;
        IlvFeatureAttribute[] values = new IlvFeatureAttribute[types.length];
        Charset charset;
        try {
            charset = stringEncoding == null ? Charset.defaultCharset() : Charset.forName(stringEncoding);
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException(stringEncoding);
        }
        for (int i = 0; i < types.length; i++) {
            String s = text(start + offsets[i], lengths[i], charset);
            String t = s.trim();
            try {
                switch (types[i]) {
                case 'I':
                    values[i] = t.length() == 0 ? null : new IlvIntegerAttribute(Integer.parseInt(t));
                    break;
                case 'N':
                case 'F':
                    values[i] = t.length() == 0 ? null : new IlvDoubleAttribute(Double.parseDouble(t));
                    break;
                case 'L':
                    values[i] = t.length() == 0 || "?".equals(t) ? null
                        : new IlvBooleanAttribute("TtYy".indexOf(t.charAt(0)) >= 0);
                    break;
                case 'C':
                    s = trimEnd(s);
                    values[i] = new IlvStringAttribute(interning ? s.intern() : s);
                    break;
                default:
                    values[i] = new IlvStringAttribute(t);
                }
            } catch (NumberFormatException e) {
                values[i] = null;
            }
        }
        return new IlvFeatureAttributeProperty(info, values);
    }

    private String text(int pos, int length, Charset charset) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++)
            bytes[i] = buffer.get(pos + i);
        int n = 0;
        while (n < length && bytes[n] != 0)
            n++;
        return new String(bytes, 0, n, charset);
    }

    private static String trimEnd(String s) {
        int n = s.length();
        while (n > 0 && s.charAt(n - 1) == ' ')
            n--;
        return s.substring(0, n);
    }

    /**
     * Sets the encoding of the character fields; null, the default, means the
     * platform encoding.
     */
    public void setStringEncoding(String stringEncoding) {
        this.stringEncoding = stringEncoding;
    }

    /** Sets whether the strings read are interned with <code>String.intern()</code>. */
    public void setInterningStringAttributes(boolean interning) {
        this.interning = interning;
    }

    /** Releases the file. */
    public void dispose() {
        buffer = null;
    }
}
