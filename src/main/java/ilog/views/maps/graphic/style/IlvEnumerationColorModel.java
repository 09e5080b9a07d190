package ilog.views.maps.graphic.style;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.beans.editor.IlvColorIntervalLimitFormat;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class extends {@link IndexColorModel} to add
 * enumeration values names.
 * <p>
 * This class allows associating a name to each index of the color model.
 * <p>
 * Color models and names can be read from and written to ilv files.
 */
public class IlvEnumerationColorModel extends IndexColorModel
    implements
    IlvColorEncoder,
    IlvColorIntervalLimitFormat {

    final Hashtable indexByName;
    final String[] names;

    /**
     * Creates a color model that stores a given list of different
     * enumeration values. All values are converted to their
     * <code>String</code> representation to compute names. A random <em>RGB</em>
     * color is computed for each index.
     * <p>Also note that enumeration values are converted to String
     * when retrieved from the color model.
     * @param values The values of the enumeration the color model is
     * created for.
     */
    public static IlvEnumerationColorModel makeModel(ArrayList values) {
        int size = values.size();
        byte[] reds = new byte[size];
        byte[] greens = new byte[size];
        byte[] blues = new byte[size];
        String[] names = new String[size];

        for (int i = 0; i < size; i++) {
            Color c = IlvMapUtil.RandomLightColor();
            // The casts keep the low 8 bits, which IndexColorModel reads as unsigned 0 to 255.
            reds[i] = (byte) c.getRed();
            greens[i] = (byte) c.getGreen();
            blues[i] = (byte) c.getBlue();
            // Names come from toString, so distinct values with equal strings collapse to one
            // index on lookup.
            names[i] = values.get(i).toString();
        }
        return new IlvEnumerationColorModel(pixelSizeFor(size),
                                            size,
                                            reds,
                                            greens,
                                            blues,
                                            names);
    }

    private IlvEnumerationColorModel(int pixel_bits,
                                     int size,
                                     byte[] r,
                                     byte[] g,
                                     byte[] b,
                                     String[] names) {
        super(pixel_bits,
              size,
              r,
              g,
              b);
        this.names = names;
        indexByName = new Hashtable();
        // A duplicate name maps to its last index, so parse never returns the earlier one.
        for (int i = 0; i < names.length; i++)
            indexByName.put(names[i], new Integer(i));
    }

    /**
     * Converts an <code>IlvEnumerationColorModel</code> to a new one
     * with different colors.
     * @param cmap The new colors in <em>RGB</em> format.
     * @param model The original color model to extract the names from.
     */
    public IlvEnumerationColorModel(int[] cmap,
                                    IlvEnumerationColorModel model) {
        super(((ColorModel) model).getPixelSize(),
              cmap.length,
              cmap,
              0,
              ((ColorModel) model).hasAlpha(),
              -1, // no transparent pixel
              ((ColorModel) model).getTransferType());
        // The names and the lookup table are shared with model, not copied. format indexes names
        // directly, so cmap should hold the same number of entries as names.
        indexByName = model.indexByName;
        names = model.names;
    }

    public boolean allowLimitChange() {
        return false;
    }

    public String format(int pixel) {
        // pixel must be a valid index into names.
        return names[pixel];
    }

    public int parse(String format) {
        Integer i = (Integer) indexByName.get(format);
        if (i != null)
            return i.intValue();
        // Unknown names fall back to index 0, so they get the first color.
        return 0;
    }

    public int getValueRGB(Object value) {
        // The value is matched against the names through its string form.
        return getRGB(parse(value.toString()));
    }

    private static int pixelSizeFor(int size) {
        // Uses 8 bits per pixel up to 255 entries and 16 beyond that; for example, 300 values give
        // 16.
        return size < 256 ? 8 : 16;
    }

    // ostr the output stream
    /**
     * Writes the contents of IlvEnumerationColorModel into an IlvOutputStream.
     * @param ostr The stream in which the object is written.
     */
    public void write(IlvOutputStream ostr) throws IOException {
        int size = getMapSize();
        byte[] r = new byte[size];
        byte[] g = new byte[size];
        byte[] b = new byte[size];
        byte[] a = new byte[size];
        getReds(r);
        getGreens(g);
        getBlues(b);
        getAlphas(a);
        Color[] colors = new Color[size];
        for (int i = 0; i < colors.length; i++) {
            // Masking with 0xFF undoes the sign extension of byte, so 200 stored as -56 is written
            // back as 200.
            colors[i] = new Color(r[i] & 0x00FF, g[i] & 0x00FF, b[i] & 0x00FF, a[i] & 0x00FF);
        }
        ostr.write("Colors", colors);
        ostr.write("Names", names);
    }

    // istr the input stream
    /**
     * Constructs an enum color model from an input stream. Used for reading objects.
     * Called object by the {@link ilog.views.io.IlvInputStream#readPersistentObject}
     * method.
     * @param istr The input stream from which the enum color model is read.
     */
    public IlvEnumerationColorModel(IlvInputStream istr) throws IlvReadFileException {
        // readColorRGBs must run before the superclass constructor, which needs the color table,
        // so a static helper feeds it through this(...).
        this(readColorRGBs(istr), istr);
    }

    private IlvEnumerationColorModel(int[] cmap, IlvInputStream istr)
        throws IlvReadFileException {
        // Colors are read with alpha, so this model is translucent even when every entry is
        // opaque.
        super(pixelSizeFor(cmap.length),
              cmap.length,
              cmap,
              0,
              true,
              -1, // no transparent pixel
              DataBuffer.TYPE_USHORT);
        names = istr.readStringArray("Names");
        indexByName = new Hashtable();
        for (int i = 0; i < names.length; i++) {
            indexByName.put(names[i], new Integer(i));
        }
    }

    private static int[] readColorRGBs(IlvInputStream istr) throws IlvReadFileException {
        Color[] colors = istr.readColorArray("Colors");
        int[] rgbs = new int[colors.length];
        for (int i = 0; i < rgbs.length; i++)
            rgbs[i] = colors[i].getRGB();
        return rgbs;
    }
}
