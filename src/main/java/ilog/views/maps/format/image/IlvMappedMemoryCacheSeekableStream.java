package ilog.views.maps.format.image;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.batik.ext.awt.image.codec.util.SeekableStream;

/**
 * A seekable stream over a file mapped in memory, so that a TIFF decoder moves freely in a large
 * file without reading it into the Java heap.
 */
public class IlvMappedMemoryCacheSeekableStream extends SeekableStream {
    private final MappedByteBuffer buffer;

    /** Maps the file <code>fileName</code>; throws FileNotFoundException if it doesn't exist. */
    public IlvMappedMemoryCacheSeekableStream(String fileName) throws IOException {
        RandomAccessFile file = new RandomAccessFile(fileName, "r");
        try {
            buffer = file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
        } finally {
            file.close();
        }
    }

    public int read() {
        return buffer.hasRemaining() ? buffer.get() & 0xff : -1;
    }

    public int read(byte[] b, int off, int len) {
        if (len == 0)
            return 0;
        if (!buffer.hasRemaining())
            return -1;
        len = Math.min(len, buffer.remaining());
        buffer.get(b, off, len);
        return len;
    }

    public long getFilePointer() {
        return buffer.position();
    }

    /** Moves to a position; beyond the end of the file, reads return -1. */
    public void seek(long pos) {
        buffer.position((int) Math.min(pos, buffer.limit()));
    }

    public boolean canSeekBackwards() {
        return true;
    }
}
