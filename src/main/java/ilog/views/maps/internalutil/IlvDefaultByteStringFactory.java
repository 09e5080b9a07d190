package ilog.views.maps.internalutil;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * The default <code>IlvByteStringFactory</code> implementation.
 */
public
class IlvDefaultByteStringFactory implements IlvByteStringFactory {

  String  charsetName;
  char [] charTable;

  /**
   * Constructs a <code>IlvDefaultByteStringFactory</code> instance.
   * @param charsetName The charset name to use.
   * If null the default charset is used
   */
  public IlvDefaultByteStringFactory(String charsetName) {
    this.charsetName = charsetName;
    charTable        = null;

    // With no charset given, the platform default is taken from a reader's getEncoding, which
    // reports historical names such as "Cp1252".
    String s = charsetName;
    if (s == null) {
      // No charset Name specified, check default charset name
      byte   b[]   = new byte[1];
      ByteArrayInputStream in = new ByteArrayInputStream(b);
      InputStreamReader reader = new InputStreamReader(in);
      s = reader.getEncoding();
    }

    // Try specific implementation
    if (s.equals("Cp1252")) {
      charTable = buildCharTable("Cp1252");
    }
  }

  /**
   * Implements getString method of the <code>IlvByteStringFactory</code>
   * interface.
   * @param b A byte array.
   * @param off Offset of the subarray.
   * @param len Index of the last byte of the subarray.
   * @exception UnsupportedEncodingException if a charset name is specified
   * on construction time and is not supported.
   */
  public String getString(byte b[], int off, int len)
    throws UnsupportedEncodingException {
    // This converts the last index into a byte count: off 2 and len 5 give 4.
    len = len - off + 1;
    if (charTable != null) {
      // Simply convert the byte[] to char[] : use specified subarray
      char [] c     = new char[len];
      char [] table = charTable;
      for (int i=0; i<len; i++) {
        // The mask maps negative bytes to indexes 128..255.
        c[i] = table[b[off+i]&0xFF];
      }
      return new String(c);
    } else if (charsetName != null) {
      return new String(b, off, len, charsetName);
    } else {
      return new String(b, off, len);
    }
  }

  /**
   * Builds a byte-to-char lookup table for the given charset, or returns
   * null if the charset is not supported.
   */
  private char [] buildCharTable(String s) {
    try {
      int    len = 256;
      char[] c   = new char[len];
      byte[] buf = new byte[1];
      // The loop starts at 1, so byte 0 maps to the char array's default of 0.
      for (int i=1; i<len; i++) {
        byte b = (byte)(i & 0x00FF);
        buf[0] = b;
        String str = new String(buf, 0, 1, s);
        c[i] = str.charAt(0);
      }
      return c;
    } catch (UnsupportedEncodingException e) {
      // A null table makes getString decode with the charset name instead.
      return null;
    }
  }
}
