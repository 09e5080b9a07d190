package ilog.views.maps.internalutil;

import java.io.UnsupportedEncodingException;

/**
 * This interface is intended to be used to convert some bytes data to java
 * <code>String</code> instances.
 */
public
interface IlvByteStringFactory {

  /**
   * Gets a String instance that fit in specified byte subarray.
   * @param b A byte array.
   * @param off Offset of the subarray.
   * @param len Index of the last byte of the subarray.
   * @exception UnsupportedEncodingException if a charset name is specified
   * on construction time and is not supported.
   */
  public abstract
  String getString(byte b[], int off, int len)
    throws UnsupportedEncodingException;

}
