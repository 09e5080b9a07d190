package ilog.views.maps.graphic.style;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvMapUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.io.IOException;

/**
 * The style of map texts ({@link ilog.views.maps.graphic.IlvMapGraphicText}): paints of the
 * glyphs, of the background and of the frame, font, multi-line alignment, attachment to the
 * anchor, line spacing, antialiasing and the limits of the drawn height.
 */
public class IlvMapTextStyle extends IlvMapStyle {

    /** The paint filling the glyphs. */
    public static final String FILL_PAINT = "fillPaint";
    /** The paint outlining the glyphs. */
    public static final String STROKE_PAINT = "strokePaint";
    /** The paint filling the text box. */
    public static final String BACKGROUND_PAINT = "backgroundPaint";
    /** The paint of the frame of the text box. */
    public static final String FRAME_PAINT = "framePaint";
    /** The font. */
    public static final String FONT = "font";
    /** The alignment of the lines. */
    public static final String ALIGNMENT = "alignment";
    /** The point of the text box placed on the anchor. */
    public static final String ATTACHMENT = "attachment";
    /** The line spacing factor. */
    public static final String INTERLINE = "interline";
    /** The antialiasing flag. */
    public static final String ANTIALIASING = "antialiasing";
    /** The fractional metrics flag. */
    public static final String FRACTIONAL_METRICS = "fractionalMetrics";
    /** The largest drawn font height, in pixels. */
    public static final String MAXIMUM_HEIGHT = "maximumHeight";
    /** The smallest drawn font height, in pixels. */
    public static final String MINIMUM_HEIGHT = "minimumHeight";
    /** The space between the frame and the text, in pixels. */
    public static final String INNER_MARGIN = "innerMargin";

    private static final String[] PAINTS = { FILL_PAINT, STROKE_PAINT, BACKGROUND_PAINT, FRAME_PAINT };
    private static final String[] INTS = { ALIGNMENT, ATTACHMENT, MAXIMUM_HEIGHT, MINIMUM_HEIGHT,
                                           INNER_MARGIN };
    private static final String[] BOOLEANS = { ANTIALIASING, FRACTIONAL_METRICS };

    /**
     * Creates a style with black glyphs in the default font, centred on the anchor.
     */
    public IlvMapTextStyle() {
        initDefaults();
    }

    /**
     * Copy constructor; the values set locally in <code>source</code> are copied.
     */
    public IlvMapTextStyle(IlvMapTextStyle source) {
        super(source);
        initDefaults();
        String[][] all = { PAINTS, INTS, BOOLEANS, { FONT, INTERLINE } };
        for (int i = 0; i < all.length; i++)
            for (int j = 0; j < all[i].length; j++)
                setAttribute(all[i][j], source.getAttribute(all[i][j], false));
    }

    /**
     * Reads a style from a stream.
     */
    public IlvMapTextStyle(IlvInputStream in) throws IlvReadFileException {
        super(in);
        initDefaults();
        for (int i = 0; i < PAINTS.length; i++) {
            try {
                setAttribute(PAINTS[i], IlvMapUtil.readPaint(in, PAINTS[i]));
            } catch (IlvFieldNotFoundException e) {
            }
        }
        for (int i = 0; i < INTS.length; i++) {
            try {
                setAttribute(INTS[i], new Integer(in.readInt(INTS[i])));
            } catch (IlvFieldNotFoundException e) {
            }
        }
        for (int i = 0; i < BOOLEANS.length; i++) {
            try {
                setAttribute(BOOLEANS[i], Boolean.valueOf(in.readBoolean(BOOLEANS[i])));
            } catch (IlvFieldNotFoundException e) {
            }
        }
        try {
            setFont(in.readFont(FONT));
        } catch (IlvFieldNotFoundException e) {
        }
        try {
            setInterline(in.readFloat(INTERLINE));
        } catch (IlvFieldNotFoundException e) {
        }
    }

    /**
     * Writes the values set in this style (or inherited), not the defaults.
     */
    @Override
    public void write(IlvOutputStream out) throws IOException {
        super.write(out);
        for (int i = 0; i < PAINTS.length; i++) {
            Object p = getAttribute(PAINTS[i], false);
            if (p != null)
                IlvMapUtil.writePaint(out, (Paint) p, PAINTS[i]);
        }
        for (int i = 0; i < INTS.length; i++) {
            Object v = getAttribute(INTS[i], false);
            if (v != null)
                out.write(INTS[i], ((Integer) v).intValue());
        }
        for (int i = 0; i < BOOLEANS.length; i++) {
            Object v = getAttribute(BOOLEANS[i], false);
            if (v != null)
                out.write(BOOLEANS[i], ((Boolean) v).booleanValue());
        }
        Object font = getAttribute(FONT, false);
        if (font != null)
            out.write(FONT, (Font) font);
        Object interline = getAttribute(INTERLINE, false);
        if (interline != null)
            out.write(INTERLINE, ((Float) interline).floatValue());
    }

    private void initDefaults() {
        getDefaultValues().put(FILL_PAINT, Color.black);
        getDefaultValues().put(FONT, new Font("Dialog", Font.PLAIN, 12));
        getDefaultValues().put(ALIGNMENT, new Integer(2));
        getDefaultValues().put(ATTACHMENT, new Integer(16));
        getDefaultValues().put(INTERLINE, new Float(1));
        getDefaultValues().put(ANTIALIASING, Boolean.FALSE);
        getDefaultValues().put(FRACTIONAL_METRICS, Boolean.FALSE);
        getDefaultValues().put(MAXIMUM_HEIGHT, new Integer(Integer.MAX_VALUE));
        getDefaultValues().put(MINIMUM_HEIGHT, new Integer(0));
        getDefaultValues().put(INNER_MARGIN, new Integer(0));
    }

    /** {@inheritDoc} */
    @Override
    public IlvMapStyle copy() {
        return new IlvMapTextStyle(this);
    }

    private int getInt(String key) {
        return ((Integer) getAttribute(key, true)).intValue();
    }

    private boolean getBoolean(String key) {
        return ((Boolean) getAttribute(key, true)).booleanValue();
    }

    /** Returns the paint filling the glyphs. */
    public Paint getFillPaint() {
        return (Paint) getAttribute(FILL_PAINT, true);
    }

    /** Sets the paint filling the glyphs. */
    public void setFillPaint(Paint p) {
        setAttribute(FILL_PAINT, p);
    }

    /** Returns the paint outlining the glyphs, or null. */
    public Paint getStrokePaint() {
        return (Paint) getAttribute(STROKE_PAINT, true);
    }

    /** Sets the paint outlining the glyphs. */
    public void setStrokePaint(Paint p) {
        setAttribute(STROKE_PAINT, p);
    }

    /** Returns the paint filling the text box, or null. */
    public Paint getBackgroundPaint() {
        return (Paint) getAttribute(BACKGROUND_PAINT, true);
    }

    /** Sets the paint filling the text box. */
    public void setBackgroundPaint(Paint p) {
        setAttribute(BACKGROUND_PAINT, p);
    }

    /** Returns the paint of the frame of the text box, or null. */
    public Paint getFramePaint() {
        return (Paint) getAttribute(FRAME_PAINT, true);
    }

    /** Sets the paint of the frame of the text box. */
    public void setFramePaint(Paint p) {
        setAttribute(FRAME_PAINT, p);
    }

    /** Returns the font. */
    public Font getFont() {
        return (Font) getAttribute(FONT, true);
    }

    /** Sets the font. */
    public void setFont(Font font) {
        setAttribute(FONT, font);
    }

    /** Returns the alignment of the lines. */
    public int getAlignment() {
        return getInt(ALIGNMENT);
    }

    /** Sets the alignment of the lines. */
    public void setAlignment(int alignment) {
        setAttribute(ALIGNMENT, new Integer(alignment));
    }

    /** Returns the attachment. */
    public int getAttachment() {
        return getInt(ATTACHMENT);
    }

    /** Sets the attachment. */
    public void setAttachment(int attachment) {
        setAttribute(ATTACHMENT, new Integer(attachment));
    }

    /** Returns the line spacing factor. */
    public float getInterline() {
        return ((Float) getAttribute(INTERLINE, true)).floatValue();
    }

    /** Sets the line spacing factor. */
    public void setInterline(float interline) {
        setAttribute(INTERLINE, new Float(interline));
    }

    /** Tells whether the text is antialiased. */
    public boolean isAntialiasing() {
        return getBoolean(ANTIALIASING);
    }

    /** Sets whether the text is antialiased. */
    public void setAntialiasing(boolean b) {
        setAttribute(ANTIALIASING, Boolean.valueOf(b));
    }

    /** Tells whether fractional font metrics are used. */
    public boolean isUsingFractionalMetrics() {
        return getBoolean(FRACTIONAL_METRICS);
    }

    /** Sets whether fractional font metrics are used. */
    public void setUsingFractionalMetrics(boolean b) {
        setAttribute(FRACTIONAL_METRICS, Boolean.valueOf(b));
    }

    /** Returns the largest drawn font height, in pixels. */
    public int getMaximumHeight() {
        return getInt(MAXIMUM_HEIGHT);
    }

    /** Sets the largest drawn font height, in pixels. */
    public void setMaximumHeight(int h) {
        setAttribute(MAXIMUM_HEIGHT, new Integer(h));
    }

    /** Returns the smallest drawn font height, in pixels. */
    public int getMinimumHeight() {
        return getInt(MINIMUM_HEIGHT);
    }

    /** Sets the smallest drawn font height, in pixels. */
    public void setMinimumHeight(int h) {
        setAttribute(MINIMUM_HEIGHT, new Integer(h));
    }

    /** Returns the space between the frame and the text, in pixels. */
    public int getInnerMargin() {
        return getInt(INNER_MARGIN);
    }

    /** Sets the space between the frame and the text, in pixels. */
    public void setInnerMargin(int m) {
        setAttribute(INNER_MARGIN, new Integer(m));
    }
}
