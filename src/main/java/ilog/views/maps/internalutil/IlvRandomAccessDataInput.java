package ilog.views.maps.internalutil;

import java.io.DataInput;
import java.io.IOException;

/**
 * Data input that can move to any position, like a read-only
 * <code>RandomAccessFile</code>.
 */
public interface IlvRandomAccessDataInput extends DataInput {

    /** Closes the input. */
    public void close() throws IOException;

    /** Returns the current position. */
    public long getFilePointer() throws IOException;

    /** Returns the length of the data. */
    public long length() throws IOException;

    /** Reads a byte, or returns -1 at the end. */
    public int read() throws IOException;

    /** Moves to a position. */
    public void seek(long position) throws IOException;
}
