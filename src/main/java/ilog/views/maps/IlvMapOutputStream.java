/*
 * Writes a manager to a map stream and manages a separate image file for raster data. Raster
 * writers open the image stream lazily through getImageStream and register each mapped buffer with
 * its offset. write(IlvManager) then calls closeImageStream, which finalizes the image file and
 * remaps the registered buffers onto it. If the image file cannot be opened, a temporary file is
 * used and moved into place. Empty or never-opened image files are deleted. When object writing is
 * off, the manager is tagged as not saved and only an empty layer list is written. File suffixes
 * are static settings shared by all instances.
 */
package ilog.views.maps;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvSingleValueNamedProperty;
import ilog.views.maps.raster.IlvRasterMappedBuffer;
import ilog.views.swing.IlvThreadedActivityMonitor;
import ilog.views.swing.IlvThreadedActivityMonitorProperty;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This is an output stream that adds image saving capabilities.
 * <P>
 * The writing of map still objects
 * other than iterators can be disabled by calling
 * <code>setWritingObjects(false)</code>. Writing the raster data can be done
 * on demand by calling the method <code>getImageStream</code> which returns a
 * FileOutputStream associated to the image file or <code>null</code> is image
 * saving is disabled.
 */
public class IlvMapOutputStream
    extends IlvOutputStream
{
    /**
     * Defaults used while setFileSuffix or setImageFileSuffix holds no non-null value.
     */
    private static final String DEFAULT_FILE_SUFFIX = ".ivl";
    private static final String DEFAULT_IMAGE_FILE_SUFFIX = ".img";
    static final String IMAGE_FILENAME_PROPERTY_NAME = "imageFilename";

    /**
     * Progress message shown on the manager's activity monitor by both write methods.
     */
    private static final String SAVING_MESSAGE =
        IlvMapUtil.getString(IlvMapOutputStream.class,
                             "IlvMapOutputStream.savingMessage");

    /**
     * True until setWritingObjects(false) is called; then only an empty layer list is written and
     * getImageStream returns null.
     */
    private boolean writingObjects = true;
    /**
     * The raw stream given to the constructor; the empty-layer-list path writes to it directly,
     * bypassing the superclass, and close() closes it.
     */
    private OutputStream outputStream;
    /**
     * Opened lazily by getImageStream and closed and set back to null by closeImageStream; null
     * means no image data has been requested since the last close.
     */
    private FileOutputStream imageStream;
    /**
     * Path of the image file, not of the map file: the file-name constructor derives it with
     * withImageFileSuffix, while the stream constructor uses its argument as is. Null turns off
     * image saving.
     */
    private String filename;
    /**
     * Maps each registered raster buffer to a Long byte offset in the image file, used to remap
     * the buffers once the file is final.
     */
    private Hashtable mappedBufferPositions = new Hashtable();

    public static final String VERSION_PROPERTY_NAME =
        "VersionPropertyName";
    public static final String CONTENTS_NOT_SAVED_PROPERTY_NAME =
        "ContentsNotSavedPropertyName";
    public static final String SKIP_MAPLAYER_CREATION_PROPERTY_NAME =
        "SkipMapLayerCreationPropertyName";

    /**
     * Set by getImageStream when the image file could not be opened and data goes to filename +
     * ".tmp"; closeImageStream then moves that file over the image file.
     */
    boolean usingTempImageFile = false;
    /**
     * Static, so a suffix set once applies to every instance; null means the default.
     */
    private static String fileSuffix;
    private static String imageFileSuffix;

    /**
     * The filename argument is used directly as the image file path; pass null to write no image
     * file.
     */
    public IlvMapOutputStream(OutputStream os,
                              String filename,
                              boolean binary) {
        super(os, binary);
        this.outputStream = os;
        this.filename = filename;
    }

    /**
     * The map is written to filename exactly as given, and images go to a derived path: "roads"
     * writes the map to "roads" and images to "roads.img".
     */
    public IlvMapOutputStream(String filename, boolean binary)
        throws FileNotFoundException {
        this(new FileOutputStream(filename),
             withImageFileSuffix(filename),
             binary);
    }

    /**
     * Appends the map file suffix unless the name already ends with it, compared
     * case-insensitively: with the default, "map" gives "map.ivl" and "MAP.IVL" is returned
     * unchanged. Null gives null.
     */
    static String withFileSuffix(String filename) {
        String outputFilename = null;
        if (filename != null) {
            String fileSuffix = getFileSuffix();
            // The length test keeps substring from getting a negative start for names shorter than
            // the suffix, such as "a".
            if (filename.length() < fileSuffix.length() ||
                !filename.substring(filename.length() - fileSuffix.length()).
                equalsIgnoreCase(fileSuffix)) {
                outputFilename = filename + getFileSuffix();
            } else {
                outputFilename = filename;
            }
        }
        return outputFilename;
    }

    /**
     * With the defaults, "map" gives "map.img" and "map.ivl" gives "map.img": the file suffix is
     * replaced by the image suffix. Null gives null.
     */
    static String withImageFileSuffix(String filename) {
        String outputFilename = null;
        if (filename != null) {
            String fileSuffix = getFileSuffix();
            // The comparison ignores case, so "MAP.IVL" gives "MAP.img".
            if (filename.length() < fileSuffix.length() ||
                !filename.substring(filename.length() - fileSuffix.length()).
                equalsIgnoreCase(getFileSuffix())) {
                outputFilename = filename + getImageFileSuffix();
            } else {
                outputFilename = filename.
                    substring(0, filename.length() - fileSuffix.length()) +
                    getImageFileSuffix();
            }
        }
        return outputFilename;
    }

    /**
     * Reports progress around the superclass write. When object writing is off, it instead writes
     * an empty layer list in the stream's binary or text form and ignores the given layers.
     */
    @Override
    public void write(IlvManagerLayer[] layers, boolean saveProperties)
        throws IOException
    {
        IlvThreadedActivityMonitor monitor =
            IlvThreadedActivityMonitorProperty.GetThreadedActivityMonitor(getManager());
        if (isWritingObjects()) {
            monitor.updateActivityProgress(this, 10, SAVING_MESSAGE);
            super.write(layers, saveProperties);
            monitor.updateActivityProgress(this, 90, SAVING_MESSAGE);
        } else {
            // write an empty layer list
            flush();
            if (getBinary()) {
                DataOutputStream os = new DataOutputStream(outputStream);
                // Binary form: a one-byte marker followed by an int of zero.
                os.writeByte(40);
                os.writeInt(0);
            } else {
                byte[] buf = new String("\nLayers []\n").getBytes();
                outputStream.write(buf);
            }
        }
    }

    /**
     * Closes only the underlying stream; the image stream is handled by closeImageStream.
     */
    public void close() throws IOException {
        if (outputStream != null) {
            outputStream.close();
        }
    }

    /**
     * Tags the manager with the product version before writing, so both can be written with its
     * properties. When object writing is off, it also adds a contents-not-saved flag; otherwise it
     * removes that flag. After writing, it finalizes the image file. The manager keeps these
     * properties after the call.
     */
    @Override
    public void write(IlvManager m, boolean saveProperties)
        throws IOException
    {
        IlvThreadedActivityMonitor monitor = null;
        try {
            monitor =
                IlvThreadedActivityMonitorProperty.GetThreadedActivityMonitor(m);
            monitor.updateActivityProgress(this, 1, SAVING_MESSAGE);

            m.setNamedProperty(new IlvSingleValueNamedProperty(VERSION_PROPERTY_NAME,
                                                               IlvMapsProduct.getVersion()));

            if (!isWritingObjects()) {
                m.setNamedProperty(new IlvSingleValueNamedProperty(CONTENTS_NOT_SAVED_PROPERTY_NAME,
                                                                   true));
            } else {
                m.removeNamedProperty(CONTENTS_NOT_SAVED_PROPERTY_NAME);
            }

            super.write(m, saveProperties);

            // Reached only if the superclass write returns normally; after an exception the image
            // stream stays open.
            closeImageStream();
        } finally {
            // Progress 100 is reported on success and on failure alike.
            if (monitor != null) {
                monitor.updateActivityProgress(this, 100, SAVING_MESSAGE);
            }
        }
    }

    /**
     * Will be called automatically upon <code>write(IlvManager)</code>,
     * so normally it doesn't need to be called explicitly. Explicit call is
     * needed only when exceptions will be thrown during save.
     * If stream has not yet been written image file will be deleted.
     * @throws IOException
     */
    public void closeImageStream() throws IOException {
        // Without an image path there is nothing to finalize.
        if (filename == null) {
            return;
        }
        File file = new File(filename);
        File outputFile = new File(filename + ".tmp");
        boolean delete = false;
        // A null stream means getImageStream never opened one, so whatever file sits at the image
        // path is deleted below.
        if (imageStream != null) {
            imageStream.flush();
            imageStream.close();
            imageStream = null;
        } else {
            delete = true;
        }

        // close rasters even if not saved
        if (isWritingObjects()) {
            // Each registered buffer is unmapped before the image file is deleted, renamed or
            // copied over.
            Enumeration enumeration = mappedBufferPositions.keys();
            while (enumeration.hasMoreElements()) {
                IlvRasterMappedBuffer buf = (IlvRasterMappedBuffer)enumeration.nextElement();
                buf.closeMap();
            }
            IlvMapUtil.freeMemoryNow(null);
        }

        if (delete) {
            file.delete();
            return;
        }

        // Data written to the .tmp file replaces the image file. It is renamed if the old file
        // could be deleted; otherwise its bytes are copied into the image file and the .tmp file
        // is deleted.
        if (usingTempImageFile) {
            // move the temp file over the image file, by renaming or copying
            if (file.delete()) {
                outputFile.renameTo(file);
            } else {
                long ln = outputFile.length();
                FileOutputStream dst =
                    new FileOutputStream(file);
                try {
                    FileInputStream src =
                        new FileInputStream(outputFile);
                    try {
                        dst.getChannel().transferFrom(
                            src.getChannel(), 0, ln);
                        dst.flush();
                    } finally {
                        src.close();
                    }
                } finally {
                    dst.close();
                }
                outputFile.delete();
            }
        }

        // didn't write anything
        if (file.length() == 0) {
            file.delete();
        } else {
            // Points each buffer at its registered offset in the final image file.
            if (isWritingObjects()) {
                // remap to the output file
                Enumeration enumeration = mappedBufferPositions.keys();
                while (enumeration.hasMoreElements()) {
                    IlvRasterMappedBuffer buf = (IlvRasterMappedBuffer)enumeration.nextElement();
                    long position = ((Long)mappedBufferPositions.get(buf)).longValue();
                    buf.remap(filename, position);
                }
            }
        }
    }

    /**
     * Takes effect on the next write or getImageStream call.
     */
    public void setWritingObjects(boolean writeObjects) {
        this.writingObjects = writeObjects;
    }

    public boolean isWritingObjects() {
        return writingObjects;
    }

    /**
     * Opens the image stream on the first call after a close and clears earlier buffer positions,
     * so registerMappedBufferPosition calls must come after it. Returns null when object writing
     * is off or there is no image path. If the image file cannot be opened, a .tmp file beside it
     * is used, and a failure there propagates.
     */
    public FileOutputStream getImageStream()
        throws FileNotFoundException {
        if (!isWritingObjects()) {
            return null;
        }
        if (imageStream == null) {
            mappedBufferPositions.clear();
            usingTempImageFile = false;
            if (filename != null) {
                try {
                    imageStream =
                        new FileOutputStream(filename);
                } catch (FileNotFoundException e) {
                    // problem w/ writing to output file, use a temp file
                    imageStream =
                        new FileOutputStream(filename + ".tmp");
                    usingTempImageFile = true;
                }
            }
        }
        return imageStream;
    }

    /**
     * A null buffer is ignored; registering the same buffer again replaces its offset.
     */
    public void registerMappedBufferPosition(IlvRasterMappedBuffer buffer,
                                         long position) {
        if (buffer != null) {
            mappedBufferPositions.put(buffer, new Long(position));
        }
    }

    /**
     * @param suffix may be <code>null</code>. In that case, the default
     * suffix is used.
     * @see #setImageFileSuffix
     */
    public static void setFileSuffix(String suffix) {
        // Example: "map" and ".map" both store ".map".
        fileSuffix = suffix;
        if (fileSuffix == null) {
            return;
        }
        if (!fileSuffix.startsWith(".")) {
            fileSuffix = "." + fileSuffix;
        }
    }
    public static String getFileSuffix() {
        return fileSuffix != null ? fileSuffix : DEFAULT_FILE_SUFFIX;
    }
    /**
     * @param suffix image file suffix or <code>null</code>
     * @see #setFileSuffix
     */
    public static void setImageFileSuffix(String suffix) {
        // Same rule as setFileSuffix: a missing leading dot is added.
        imageFileSuffix = suffix;
        if (imageFileSuffix == null) {
            return;
        }
        if (!imageFileSuffix.startsWith(".")) {
            imageFileSuffix = "." + imageFileSuffix;
        }
    }
    public static String getImageFileSuffix() {
        return imageFileSuffix != null ?
            imageFileSuffix : DEFAULT_IMAGE_FILE_SUFFIX;
    }
}
