package ilog.views.maps.raster;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvMapInputStream;
import ilog.views.maps.IlvMapOutputStream;
import ilog.views.maps.IlvMapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * The pixel values of a raster image, kept out of the Java heap in a memory-mapped file: a
 * temporary file while the values are only in memory, the image file of the map once it is saved
 * with an {@link IlvMapOutputStream}. Values are bytes (read as 0 to 255), shorts (signed) or ints.
 * <p>
 * A buffer can be created empty and given a {@link JITDataLoader} that fills it when its pixels are
 * first needed ({@link #callJITLoaderIfNecessary}). Such a buffer gives its temporary file back
 * once it has not been used for a while, and is filled again on its next use.
 */
public class IlvRasterMappedBuffer implements IlvPersistentObject {

    /**
     * Fills a buffer when its pixels are needed, and may empty it when they no longer are.
     */
    public interface JITDataLoader {
        /** Fills <code>buffer</code> with the pixels of the image described by <code>properties</code>. */
        void loadData(IlvRasterMappedBuffer buffer, IlvRasterProperties properties);

        /** Called when the tiles showing the image are released. */
        void unloadData(IlvRasterMappedBuffer buffer, IlvRasterProperties properties);
    }

    /** The data type of byte pixels. */
    static final int BYTE = 1;
    /** The data type of short pixels. */
    static final int SHORT = 2;
    /** The data type of int pixels. */
    static final int INT = 3;

    /** The delay after which an idle buffer that a loader can fill again frees its file. */
    static final int IDLE_RELEASE_DELAY = 60000;

    private final String name;
    private int type;
    private int size;
    private volatile ByteBuffer data;
    /** The file holding the values, from <code>position</code>; null while they are in memory. */
    private File file;
    private long position;
    /** The temporary file made by this buffer, if <code>file</code> is one. */
    private File tempFile;
    private JITDataLoader loader;

    /** Creates a buffer of byte pixels. */
    public IlvRasterMappedBuffer(String name, byte[] values) {
        this.name = name;
        setBytes(values);
    }

    /** Creates a buffer of short pixels. */
    public IlvRasterMappedBuffer(String name, short[] values) {
        this.name = name;
        setShorts(values);
    }

    /** Creates a buffer of int pixels. */
    public IlvRasterMappedBuffer(String name, int[] values) {
        this.name = name;
        setInts(values);
    }

    /**
     * Reads a buffer written by {@link #write}. Its values are mapped from the image file of an
     * {@link IlvMapInputStream}; with another stream, or when that file is missing, the buffer is
     * empty (its loader, if one is set, fills it again).
     */
    public IlvRasterMappedBuffer(IlvInputStream stream) throws IlvReadFileException {
        name = stream.readString("name");
        type = stream.readInt("type");
        int count = stream.readInt("size");
        long pos;
        try {
            pos = (long) stream.readDouble("position");
        } catch (IlvFieldNotFoundException e) {
            return; // values not saved
        }
        if (stream instanceof IlvMapInputStream) {
            IlvMapInputStream in = (IlvMapInputStream) stream;
            try {
                if (in.getImageFilename() != null) {
                    file = new File(in.getImageFilename());
                    position = pos;
                    size = count;
                    return;
                }
                if (in.getImageRandomAccessFile() != null) {
                    data = in.getImageRandomAccessFile().getChannel()
                        .map(FileChannel.MapMode.READ_ONLY, pos, (long) count * elementSize());
                    size = count;
                    return;
                }
            } catch (IOException e) {
                // reported below as missing
            }
            in.notifyMissingRasterData();
        }
    }

    /**
     * Writes the description of this buffer. Its values go to the image file of an
     * {@link IlvMapOutputStream} that saves objects, which maps them again from there once the file
     * is complete; other streams get no values.
     */
    public void write(IlvOutputStream stream) throws IOException {
        stream.write("name", name);
        stream.write("type", type);
        stream.write("size", getArraySize());
        ByteBuffer values = data();
        if (values == null || !(stream instanceof IlvMapOutputStream))
            return;
        IlvMapOutputStream out = (IlvMapOutputStream) stream;
        FileOutputStream image = out.getImageStream();
        if (image == null)
            return;
        FileChannel channel = image.getChannel();
        long pos = channel.position();
        ByteBuffer copy = values.duplicate();
        copy.clear();
        while (copy.hasRemaining())
            channel.write(copy);
        out.registerMappedBufferPosition(this, pos);
        stream.write("position", (double) pos); // exact below 2^53
    }

    /** Returns the data type: 1 for byte pixels, 2 for short pixels, 3 for int pixels. */
    public int getRasterDataType() {
        return type;
    }

    /** Returns the number of pixel values in this buffer. */
    public int getArraySize() {
        return data() == null ? 0 : size;
    }

    /** Replaces the values by byte pixels. */
    public void setBytes(byte[] values) {
        store(BYTE, values, values.length);
    }

    /** Replaces the values by short pixels. */
    public void setShorts(short[] values) {
        store(SHORT, values, values.length);
    }

    /** Replaces the values by int pixels. */
    public void setInts(int[] values) {
        store(INT, values, values.length);
    }

    /**
     * Returns the pixel at an index, or <code>transparentIndex</code> for
     * {@link IlvRasterProperties#NO_PIXEL} or an index out of the buffer.
     */
    public int getIntPixel(int pixelIndex, int transparentIndex) {
        ByteBuffer values = data();
        if (values == null || pixelIndex < 0 || pixelIndex >= size)
            return transparentIndex;
        switch (type) {
        case BYTE:
            return values.get(pixelIndex) & 0xff;
        case SHORT:
            return values.getShort(pixelIndex * 2);
        default:
            return values.getInt(pixelIndex * 4);
        }
    }

    /** Same as {@link #getIntPixel}, for byte pixels. */
    public int getBytePixel(int pixelIndex, int transparentIndex) {
        return getIntPixel(pixelIndex, transparentIndex);
    }

    public JITDataLoader getLoader() {
        return loader;
    }

    public void setLoader(JITDataLoader loader) {
        this.loader = loader;
    }

    /**
     * Makes the loader fill this buffer if it is empty. An OutOfMemoryError during the load is
     * retried once after freeing memory, unless <code>noRetryOnOOM</code> is true.
     * @return true if this buffer has a loader.
     */
    public boolean callJITLoaderIfNecessary(IlvRasterProperties properties, boolean noRetryOnOOM) {
        if (loader == null)
            return false;
        if (getArraySize() == 0) {
            try {
                loader.loadData(this, properties);
            } catch (OutOfMemoryError e) {
                if (noRetryOnOOM)
                    throw e;
                IlvMapUtil.freeMemoryNow(null);
                loader.loadData(this, properties);
            }
        }
        File f = tempFile;
        if (f != null)
            IlvRasterTemporaryFileManager.scheduleIdleRelease(this, f, IDLE_RELEASE_DELAY);
        return true;
    }

    /**
     * Drops the mapping of the values, so that their file can be deleted or replaced. The values
     * are mapped again from the file when next read, unless it is gone.
     */
    public void closeMap() {
        if (file != null)
            data = null;
    }

    /**
     * Takes the values from a file (the saved image file) at a position, giving back the temporary
     * file.
     */
    public synchronized void remap(String filename, long pos) {
        release();
        file = new File(filename);
        position = pos;
        data = null;
    }

    /** Deletes the temporary file of this buffer, if any. */
    synchronized void release() {
        if (tempFile != null) {
            IlvRasterTemporaryFileManager.releaseFile(this, tempFile);
            tempFile = null;
        }
    }

    private int elementSize() {
        return type == BYTE ? 1 : type == SHORT ? 2 : 4;
    }

    /** Returns the values, mapping their file again if needed; null if there are none. */
    private ByteBuffer data() {
        ByteBuffer values = data;
        if (values != null)
            return values;
        synchronized (this) {
            if (data == null && file != null) {
                if (!file.exists()) {
                    // the idle timer deleted it: the buffer is empty until reloaded
                    file = null;
                    tempFile = null;
                } else {
                    try {
                        data = map(file, FileChannel.MapMode.READ_ONLY, position);
                    } catch (IOException e) {
                        file = null;
                    }
                }
            }
            return data;
        }
    }

    private ByteBuffer map(File f, FileChannel.MapMode mode, long pos) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(f, mode == FileChannel.MapMode.READ_ONLY ? "r" : "rw");
        try {
            return raf.getChannel().map(mode, pos, (long) size * elementSize());
        } finally {
            raf.close();
        }
    }

    /** Puts the values into a new temporary file, or in memory if none can be made. */
    private synchronized void store(int dataType, Object values, int count) {
        release();
        type = dataType;
        size = count;
        file = null;
        position = 0;
        data = null;
        if (count == 0) {
            data = ByteBuffer.allocate(0);
            return;
        }
        ByteBuffer buffer;
        try {
            File f = IlvRasterTemporaryFileManager.createTempFileFor(
                this, name == null ? "" : name.replaceAll("\\W", ""));
            buffer = map(f, FileChannel.MapMode.READ_WRITE, 0);
            file = f;
            tempFile = f;
        } catch (IOException e) {
            buffer = ByteBuffer.allocate(count * elementSize());
        }
        if (dataType == BYTE)
            buffer.put((byte[]) values);
        else if (dataType == SHORT)
            buffer.asShortBuffer().put((short[]) values);
        else
            buffer.asIntBuffer().put((int[]) values);
        data = buffer;
    }
}
