package ilog.views.maps;

import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.internalutil.IlvMapGraphicUtility;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;
import ilog.views.util.IlvLocaleUtil;

import java.awt.Color;
import java.awt.Paint;
import java.io.IOException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Random;
import java.util.ResourceBundle;

/**
 * Utilities of the maps library: messages, view scale, transformations of
 * manager points and paint persistence.
 */
public final class IlvMapUtil {
    /** The bundle holding the messages of the library. */
    private static final String BUNDLE = "ilog.views.maps.messages";
    /** Number of points tried along each side of a transformed rectangle. */
    private static final int RECT_SAMPLES = 8;
    private static final Random random = new Random();

    private IlvMapUtil() {
    }

    /**
     * Returns a message in the current locale.
     * @param c The class asking for the message.
     * @param key The message key.
     * @return The message, or the key itself when there is no such message.
     */
    public static String getString(Class c, String key) {
        return getString(c, key, IlvLocaleUtil.getCurrentLocale());
    }

    /**
     * Returns a message in the given locale.
     * @param c The class asking for the message; its class loader finds the bundle.
     * @param key The message key.
     * @param locale The locale.
     * @return The message, or the key itself when there is no such message.
     */
    public static String getString(Class c, String key, Locale locale) {
        try {
            ClassLoader loader = c.getClassLoader();
            if (loader == null)
                loader = IlvMapUtil.class.getClassLoader();
            return ResourceBundle.getBundle(BUNDLE, locale, loader).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Asks the virtual machine to reclaim unused memory at once, for example to
     * release mapped files before they are deleted.
     * @param o Unused.
     */
    public static void freeMemoryNow(Object o) {
        System.gc();
        System.runFinalization();
    }

    /**
     * Returns the scale denominator of a view: 25000 for a view at 1/25,000.
     */
    public static double computeViewScale(IlvManagerView view) {
        return 1 / IlvScaleController.GetScale(view);
    }

    /**
     * Transforms a point in manager coordinates (y downwards) and returns the
     * result in manager coordinates.
     */
    public static IlvPoint transform(IlvPoint p, IlvCoordinateTransformation t)
        throws IlvCoordinateTransformationException {
        IlvCoordinate c = new IlvCoordinate(p.x, -p.y);
        t.transform(c, c);
        return new IlvPoint((float) c.x, (float) -c.y);
    }

    /**
     * Transforms a rectangle of map coordinates (y upwards) and returns the
     * bounds of the result. Points along the sides are transformed too, as a
     * side may curve.
     */
    public static IlvRect transform(IlvRect r, IlvCoordinateTransformation t)
        throws IlvCoordinateTransformationException {
        IlvRect result = null;
        IlvCoordinate c = new IlvCoordinate();
        for (int i = 0; i <= RECT_SAMPLES; i++) {
            double f = (double) i / RECT_SAMPLES;
            double[] xy = { r.getMinX() + f * r.getWidth(), r.getMinY(),
                            r.getMinX() + f * r.getWidth(), r.getMaxY(),
                            r.getMinX(), r.getMinY() + f * r.getHeight(),
                            r.getMaxX(), r.getMinY() + f * r.getHeight() };
            for (int k = 0; k < xy.length; k += 2) {
                c.x = xy[k];
                c.y = xy[k + 1];
                t.transform(c, c);
                if (result == null)
                    result = new IlvRect(c.x, c.y, 0, 0);
                else
                    result.add(c.x, c.y);
            }
        }
        return result;
    }

    /**
     * Reads a paint written by {@link #writePaint}.
     * @exception ilog.views.io.IlvFieldNotFoundException If no paint was written
     * under the key.
     */
    public static Paint readPaint(IlvInputStream in, String key) throws IlvReadFileException {
        return IlvMapGraphicUtility.ReadPaint(key, in);
    }

    /**
     * Writes a paint under a key.
     */
    public static void writePaint(IlvOutputStream out, Paint paint, String key)
        throws IOException {
        IlvMapGraphicUtility.WritePaint(key, out, paint);
    }

    /**
     * Returns a random light color, each component between 128 and 255.
     */
    public static Color RandomLightColor() {
        return new Color(128 + random.nextInt(128), 128 + random.nextInt(128),
                         128 + random.nextInt(128));
    }
}
