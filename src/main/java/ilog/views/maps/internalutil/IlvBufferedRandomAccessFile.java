package ilog.views.maps.internalutil;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Random access reader that allows efficient read of arbitrary small chunks of
 * data in a file, by partly buffering the file in a local buffer.
 */
public
class IlvBufferedRandomAccessFile implements IlvRandomAccessDataInput
{
  /**
   * Constructs a buffered random access file, using a given file name, and a
   * buffered size of 1024 bytes.
   */
  public IlvBufferedRandomAccessFile(String name)
    throws IllegalArgumentException, FileNotFoundException, SecurityException
  {
    // The default buffer is 1024 bytes.
    this(name, 1024);
  }

  /**
   * Constructs a buffered random access file, using a given file name, and a
   * given size for the file buffer.
   * @param name Filename to open.
   * @param size Initial buffer size.
   */
  public IlvBufferedRandomAccessFile(String name, int size)
    throws IllegalArgumentException, FileNotFoundException, SecurityException
  {
    // Open file
    file = new RandomAccessFile(name, "r");

    // Set initial buffer
    bufferSize  = size;
    // Reads always fill buffer.length bytes; bufferSize is not consulted again.
    buffer      = new byte[bufferSize];
    bufferLimit = 0;
    bufferPos   = 0;
  }

  /**
   * Close the file.
   */
  public final void close() throws IOException
  {
    file.close();
    // Setting file to null is what lets finalize skip a second close.
    file = null;
  }

  /**
   * Fills the buffer by reading the file from the bufferPos (which is
   * supposed to correspond, at the top of the method, to a file position).
   * <p>Resets the bufferPos to 0 after filling.
   */
  private void fillBuffer() throws IOException
  {
    // At end of file RandomAccessFile.read returns -1; the buffer is then left empty, and the
    // bufferPos >= bufferLimit test in callers reports end of file.
    bufferLimit = Math.max(0, file.read(buffer, 0, buffer.length));
    bufferPos   = 0;
  }

  // -------------------------------------------------------------
  // -------------------------------------------------------------
  // -- METHODS IMPLEMENTED FROM RandomAccessFile
  // -------------------------------------------------------------

  /**
   * Returns the current offset in this file.
   */
  public final long getFilePointer() throws IOException
  {
    // The real file is ahead of the logical position by the unread bytes. Example: after filling
    // 1024 bytes the file pointer is 2048; with bufferPos 100 this returns 2048 - 924 = 1124.
    return file.getFilePointer() - (bufferLimit - bufferPos);
  }

  /**
   * Gets the file length.
   */
  public final long length() throws IOException
  {
    return file.length();
  }

  /**
   * Reads a byte of data from this file.
   */
  public final int read() throws IOException
  {
    if (bufferPos >= bufferLimit) {
      fillBuffer();
      if (bufferPos >= bufferLimit) {
        return -1; // EOF?
      }
    }
    // The mask yields 0..255, keeping -1 free as the end-of-file marker.
    return ((int)buffer[bufferPos++] & 0xFF);
  }

  /**
   * Sets the file-pointer offset, measured from the beginning of this file,
   * at which the next read or write occurs.
   */
  public final void seek(long position) throws IOException
  {
    // I.e., how many bytes are to be moved (>0 forward, <0 backward).
    long delta = position - getFilePointer();

    // A target that still lies in the buffer only moves bufferPos, with no I/O. Otherwise the
    // buffer is emptied so the next read refills from the new file position.
    if (delta < 0) {
      // The new position is earlier than the current one.
      if (bufferPos + delta >= 0) {
        // Still within buffer
        bufferPos += delta;
      } else {
        // Out of buffer: reset.
        bufferPos = bufferLimit = 0;
        // Now really perform the seek() on the real file.
        file.seek(position);
      }
    } else if (delta > 0) {
      // The new position is later than the current one.
      if (bufferPos + delta <= bufferLimit) {
        // Still within buffer.
        bufferPos += delta;
      } else {
        // Out of buffer: Reset.
        bufferPos = bufferLimit = 0;
        // Now really perform the seek() on the real file.
        file.seek(position);
      }
    }
    // If delta == 0 then position = filePointer : do nothing.
  }

  public final void readFully(byte[] b) throws IOException
  {
    readFully(b, 0, b.length);
  }

  public final void readFully(byte[] b, int off, int len)
    throws IOException
  {
    if (bufferLimit - bufferPos >= len) {
      System.arraycopy(buffer, bufferPos, b, off, len);
      bufferPos += len;
    } else {
      // On a short file EOFException is thrown, and the bytes read before it stay in b.
      while (len-- != 0) {
	int ch = read();
	if (ch < 0)
	  throw new EOFException();
	b[off++] = (byte)ch;
      }
    }
  }

  public final boolean readBoolean() throws IOException
  {
    int ch = read();
    if (ch < 0) {
      throw new EOFException();
    }
    return (ch != 0);
  }

  public final byte readByte() throws IOException
  {
    int ch = read();
    if (ch < 0) {
      throw new EOFException();
    }
    return (byte)(ch);
  }

  public final int readUnsignedByte() throws IOException
  {
    // Same as read, except end of file throws instead of returning -1.
    if (bufferPos >= bufferLimit) {
      fillBuffer();
      if (bufferPos >= bufferLimit) {
        throw new EOFException(); // EOF?
      }
    }
    return ((int)buffer[bufferPos++] & 0xFF);
  }

  public final short readShort() throws IOException
  {
    int ch1 = read();
    int ch2 = read();
    // Any -1 from read makes the OR negative.
    if ((ch1 | ch2) < 0) {
      throw new EOFException();
    }
    // Big-endian: the first byte is the high one.
    return (short)((ch1 << 8) + (ch2 << 0));
  }

  public final int readUnsignedShort() throws IOException
  {
    int ch1 = read();
    int ch2 = read();
    if ((ch1 | ch2) < 0) {
      throw new EOFException();
    }
    return (ch1 << 8) + (ch2 << 0);
  }

  public final char readChar() throws IOException
  {
    int ch1 = read();
    int ch2 = read();
    if ((ch1 | ch2) < 0) {
      throw new EOFException();
    }
    return (char)((ch1 << 8) + (ch2 << 0));
  }

  public final int readInt() throws IOException
  {
    // When more than four bytes remain in the buffer they are decoded in place. Otherwise read
    // refills across the buffer boundary.
    if ((bufferPos + 4) < bufferLimit) {
      byte[] buf = this.buffer;
      int    i   = this.bufferPos;
      int ch1 = (int)buf[i++] & 0xFF;
      int ch2 = (int)buf[i++] & 0xFF;
      int ch3 = (int)buf[i++] & 0xFF;
      int ch4 = (int)buf[i++] & 0xFF;
      this.bufferPos = i;
      // Bytes 00 00 01 02 give 258.
      return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
    } else {
      int ch1 = read();
      int ch2 = read();
      int ch3 = read();
      int ch4 = read();
      if ((ch1 | ch2 | ch3 | ch4) < 0) {
	throw new EOFException();
      }
      return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
    }
  }

  public final long readLong() throws IOException
  {
    // The high word is read first. The low word is masked so that a negative int such as -1 adds
    // 0xFFFFFFFF instead of sign-extending.
    return ((long)readInt() << 32) + ((long)readInt() & 0xFFFFFFFFL);
  }

  public final float readFloat() throws IOException
  {
    return Float.intBitsToFloat(readInt());
  }

  public final double readDouble() throws IOException
  {
    return Double.longBitsToDouble(readLong());
  }

  /** Not implemented. */
  public final String readLine() throws IOException
  {
    return null;
  }

  /** Not implemented. */
  public final String readUTF() throws IOException
  {
    return null;
  }

  /** Seeks forward by the given amount and always returns it, even past
      the end of the file. */
  public final int skipBytes(int n) throws IOException
  {
    seek(getFilePointer() + n);
    return n;
  }

  /**
   * Closes the file if it is still open.
   */
  @Override
  public void finalize() {
    // An IOException on close is ignored here.
    try {
      if (file != null) {
        close();
      }
    } catch(IOException e) {

    }
  }

  // -------------------------------------------------------------
  // -------------------------------------------------------------
  // -- ATTRIBUTES
  // -------------------------------------------------------------

  /**
   * The actual file, being read.
   */
  private RandomAccessFile file;

  /**
   * The file buffer.
   */
  private byte[] buffer;

  /**
   * Size of the buffer.
   */
  private int bufferSize;

  /**
   * Limit of file in buffer. Can be smaller than buffer sized at end of file.
   */
  private int bufferLimit;

  /**
   * The position of cursor in buffer.
   */
  private int bufferPos;
}
