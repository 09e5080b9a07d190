/*
 * Maps a numeric value to an ARGB color by linear interpolation across intervals. limits splits
 * the number line into limits.length + 1 intervals, and colors holds one more entry, so each
 * interval blends its two end colors. findInterval picks the interval, and interpolateRGB, getRed
 * and its siblings blend between colors[i] and colors[i + 1]. getValueRGB first turns map
 * attribute values into a double through convertToDouble. The arrays come from a constructor or a
 * stream and are written back under the same keys, and format and parse convert integers with the
 * locale number format.
 */
package ilog.views.maps.graphic.style;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.attribute.IlvBooleanAttribute;
import ilog.views.maps.attribute.IlvDoubleAttribute;
import ilog.views.maps.attribute.IlvIntegerAttribute;
import ilog.views.maps.beans.editor.IlvColorIntervalLimitFormat;
import ilog.views.util.IlvLocaleUtil;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;

/**
 * <code>IlvDoubleIntervalColorModel</code> defines a color model
 * used to encode a <code>double</code> value.
 */
public class IlvDoubleIntervalColorModel extends ColorModel implements
    IlvColorEncoder, IlvColorIntervalLimitFormat {

    public boolean equals(Object that) {
        if (that == this)
            return true;
        // Two models are equal when their color and limit arrays match element by element; limits
        // are compared with !=.
        if (that instanceof IlvDoubleIntervalColorModel) {
            IlvDoubleIntervalColorModel thatm = (IlvDoubleIntervalColorModel) that;
            if (colors.length != thatm.colors.length
                || limits.length != thatm.limits.length)
                return false;
            for (int i = colors.length - 1; i >= 0; i--)
                if (!colors[i].equals(thatm.colors[i]))
                    return false;
            for (int i = limits.length - 1; i >= 0; i--)
                if (limits[i] != thatm.limits[i])
                    return false;
            return true;
        }
        return false;
    }

    public int hashCode() {
        int res = colors.length % 65535 * (limits.length % 65535);
        int mres = 0;
        for (int i = limits.length - 1; i >= 0; i--) {
            mres = i * 123;
            res = (res & 0xaffffff) + mres;
        }
        return mres;
    }

    /**
     * The array constructor makes colors exactly two entries longer than limits; the blending code
     * reads colors[i + 1] for i up to limits.length.
     */
    private Color[] colors;
    private double[] limits;

    /**
     * Constructs a color model.
     * @param colors The colors used to compute interpolated colors.
     * @param limits The limits delimiting the intervals.
     */
    public IlvDoubleIntervalColorModel(Color colors[], double limits[]) {
        // The 16 passed to ColorModel is the pixel size in bits.
        super(16);
        if (colors.length != limits.length + 2) {
            throw new IllegalArgumentException(
                "The color array must have exactly two more elements than the limit array");
        }
        this.colors = colors;
        this.limits = limits;
    }

    /**
     * Constructs a color model from an input stream. Used for reading objects.
     * Called object by the {@link ilog.views.io.IlvInputStream#readPersistentObject}
     * method.
     */
    public IlvDoubleIntervalColorModel(IlvInputStream istr) throws IlvReadFileException {
        super(16);
        colors = istr.readColorArray("colors");
        limits = istr.readDoubleArray("limits");
    }

    /**
     * The int pixel is used directly as the value to encode, and alpha is blended the same way
     * interpolateRGB does it; getRed, getGreen and getBlue repeat the scheme for their channels.
     */
    public int getAlpha(int pixel) {
        int i = findInterval(pixel);
        double alpha1 = colors[i].getAlpha();
        double alpha2 = colors[i + 1].getAlpha();
        double v1, v2;
        if (i == 0) {
            v1 = Integer.MAX_VALUE;
            v2 = limits[0];
        } else if (i == limits.length) {
            v1 = limits[limits.length - 1];
            v2 = Integer.MIN_VALUE;
        } else {
            v1 = limits[i - 1];
            v2 = limits[i];
        }
        return (int) ((pixel - v2) / (v1 - v2)
                      * (alpha1 - alpha2) + alpha2);
    }

    public int getRed(int pixel) {
        int i = findInterval(pixel);
        double red1 = colors[i].getRed();
        double red2 = colors[i + 1].getRed();
        double v1, v2;
        if (i == 0) {
            v1 = Integer.MAX_VALUE;
            v2 = limits[0];
        } else if (i == limits.length) {
            v1 = limits[limits.length - 1];
            v2 = Integer.MIN_VALUE;
        } else {
            v1 = limits[i - 1];
            v2 = limits[i];
        }
        return (int) ((pixel - v2) / (v1 - v2)
                      * (red1 - red2) + red2);
    }

    public int getGreen(int pixel) {
        int i = findInterval(pixel);
        double green1 = colors[i].getGreen();
        double green2 = colors[i + 1].getGreen();
        double v1, v2;

        if (i == 0) {
            v1 = Integer.MAX_VALUE;
            v2 = limits[0];
        } else if (i == limits.length) {
            v1 = limits[limits.length - 1];
            v2 = Integer.MIN_VALUE;
        } else {
            v1 = limits[i - 1];
            v2 = limits[i];
        }
        return (int) ((pixel - v2) / (v1 - v2)
                      * (green1 - green2) + green2);
    }

    public int getBlue(int pixel) {
        int i = findInterval(pixel);
        double blue1 = colors[i].getBlue();
        double blue2 = colors[i + 1].getBlue();
        double v1, v2;

        if (i == 0) {
            v1 = Integer.MAX_VALUE;
            v2 = limits[0];
        } else if (i == limits.length) {
            v1 = limits[limits.length - 1];
            v2 = Integer.MIN_VALUE;
        } else {
            v1 = limits[i - 1];
            v2 = limits[i];
        }
        return (int) ((pixel - v2) / (v1 - v2)
                      * (blue1 - blue2) + blue2);
    }

    public int getRGB(int pixel) {
        return interpolateRGB(pixel);
    }

    public int getValueRGB(Object value) {
        return interpolateRGB(convertToDouble(value));
    }

    public static double convertToDouble(Object value) {
        double result = Double.NaN;
        if (value == null) return result;
        Class valueClass = value.getClass();
        // These are exact class tests, so a subclass of these attribute types is not matched here
        // and converts only if it is a Number. Booleans become 1.0 or 0.0; null and any other type
        // yield NaN.
        if (valueClass == IlvDoubleAttribute.class) {
            result = ((IlvDoubleAttribute) value).getValue();
        } else if (valueClass == IlvIntegerAttribute.class) {
            result = ((IlvIntegerAttribute) value).getValue();
        } else if (valueClass == IlvBooleanAttribute.class) {
            result = ((IlvBooleanAttribute) value).getValue().booleanValue() ? 1.0 : 0.0;
        } else if (value instanceof Number) {
            result = ((Number) value).doubleValue();
        }
        return result;
    }
    
    private int interpolateRGB(double pixelD) {
        double[] l = limits;
        Color[] c = colors;

        // NaN fails every >= test in findInterval, so it lands in the last interval with a NaN
        // ratio; Java casts NaN to 0, so every channel, and so the result, is 0.
        int i = findInterval(pixelD);
        Color color1 = c[i];
        Color color2 = c[i + 1];
        double blue1 = color1.getBlue();
        double blue2 = color2.getBlue();
        double green1 = color1.getGreen();
        double green2 = color2.getGreen();
        double red1 = color1.getRed();
        double red2 = color2.getRed();
        double alpha1 = color1.getAlpha();
        double alpha2 = color2.getAlpha();
        double v1, v2;
        // With limits decreasing, interval i spans [l[i], l[i-1]); ratio is 0 at v2, giving
        // color2, and 1 at v1, giving color1. The outer intervals stretch to Integer.MAX_VALUE and
        // Integer.MIN_VALUE, so colors[0] and the last color are reached only near those extremes.
        if (i == 0) {
            v1 = Integer.MAX_VALUE;
            v2 = l[0];
        } else if (i == l.length) {
            v1 = l[l.length - 1];
            v2 = Integer.MIN_VALUE;
        } else {
            v1 = l[i - 1];
            v2 = l[i];
        }
        // Example with limits {100, 0} and colors black, black, white, black: the value 50 falls
        // in interval 1 and ratio is (50 - 0) / (100 - 0) = 0.5. Red is then 0.5 * (0 - 255) + 255
        // = 127.5, truncated to 127; green and blue match, which gives mid grey.
        double ratio = (pixelD - v2) / (v1 - v2);
        // The int cast truncates each channel, and the channels are packed as alpha, red, green
        // and blue from the high byte down.
        return ((int) (ratio * (alpha1 - alpha2) + alpha2) << 24)
            | ((int) (ratio * (red1 - red2) + red2) << 16)
            | ((int) (ratio * (green1 - green2) + green2) << 8)
            | ((int) (ratio * (blue1 - blue2) + blue2) << 0);
    }

    private final int findInterval(double pixel) {
        double[] l = limits;
        int n = l.length;
        for (int i = 0; i < n; i++) {
            // Returns the first limit the value reaches, so decreasing limits are scanned from the
            // largest down; a value below every limit returns n, the last interval.
            if (pixel >= l[i]) return i;
        }
        return n;
    }

    /**
     * @return The limits defining the intervals.
     */
    public double[] getLimits() {
        // Returns the internal array, so changes made by the caller alter this model.
        return limits;
    }

    /**
     * @return The colors used to compute interpolated colors.
     */
    public Color[] getColors() {
        return colors;
    }

    /**
     * @return The number of intervals
     */
    public int getIntervalCount() {
        // n limits cut the line into n + 1 intervals.
        return limits.length + 1;
    }

    /* IlvPersistentObject interface */

    /**
     * Writes the contents of this object to an <code>IlvOutputStream</code>.
     * @param ostr The stream in which the object is written.
     */
    public void write(IlvOutputStream ostr) throws IOException {
        // These keys match the ones read by the stream constructor.
        ostr.write("colors", colors);
        ostr.write("limits", limits);
    }

    /**
     * Always returns <code>true</code>.
     */
    public boolean isPersistent() {
        return true;
    }

    // Uses a 32 bit color model
    public IlvDoubleIntervalColorModel(double min, double max) {
        // This constructor sets a 32-bit pixel size instead of 16.
        super(32);
        limits = makeLimits(min, max);
        colors = makeDefaultColors();
    }

    private static double[] makeLimits(double min, double max) {
        // Stored largest first, which gives three intervals: above max, between min and max, and
        // below min.
        return new double[] { max, min };
    }

    private Color[] makeDefaultColors() {
        // With limits {max, min}, values go from black at max to white at min, stay black above
        // max, and run from white at min toward black below it.
        return new Color[] { Color.black, Color.black, Color.white, Color.black };
    }

    public boolean allowLimitChange() {
        return true;
    }

    /**
     * Each instance creates its own format for the locale current at construction.
     */
    NumberFormat numberFormat = NumberFormat.getNumberInstance(IlvLocaleUtil.getCurrentLocale());

    public String format(int value) {
        return numberFormat.format(value);
    }

    public int parse(String format) {
        try {
            // intValue truncates a fractional result; text that fails to parse prints the stack
            // trace and yields 0.
            return numberFormat.parse(format).intValue();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
