package ilog.views.maps.graphic.style;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.graphic.IlvPathDecoration;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;
import java.io.IOException;

/**
 * A {@link ilog.views.maps.graphic.style.IlvMapStyle} designed for line
 * and area figures. The attributes of this style correspond to the properties
 * of an {@link ilog.views.graphic.IlvPolyline} or 
 * {@link ilog.views.maps.graphic.IlvAreaGraphic}.
 * <P>
 * The attributes are foreground, background, stroke, endCap, lineJoin, 
 * lineStyle, lineWidth, decoration, decorationOnly and decorationPaint.
 */
public class IlvPolylineStyle extends IlvMapStyle {

    /*** The name of the foreground attribute. */
    public static final String FOREGROUND      = "foreground";
    /*** The name of the decoration attribute. */
    public static final String DECORATION      = "decoration";
    /*** The name of the decorationOnly attribute. */
    public static final String DECORATION_ONLY = "decorationOnly";
    /*** The name of the decorationPaint attribute. */
    public static final String DECORATION_PAINT = "decorationPaint";
    /*** The name of the background attribute. */
    public static final String BACKGROUND      = "background";
    /*** The name of the stroke attribute. */
    public static final String STROKE          = "stroke";
    /*** The name of the endCap attribute. */
    public static final String END_CAP         = "endCap";
    /*** The name of the lineJoin attribute. */
    public static final String LINE_JOIN       = "lineJoin";
    /*** The name of the lineStyle attribute. */
    public static final String LINE_STYLE      = "lineStyle";
    /*** The name of the lineWidth attribute. */
    public static final String LINE_WIDTH      = "lineWidth";

    /*** The separator written when binary is set to true. */
    private static final String SEPARATOR = "separator";
    
    /**
     * A reference to an empty line style. Check for this reference to know if
     * the line style is empty.
     */
    private static final float[] EMPTY_LINE_STYLE = new float[0];
    
    /**
     * initDefaults runs first, so any field missing from the stream falls back to its default.
     * Every field is optional, and the fields are read in the same order write emits them.
     */
    public IlvPolylineStyle(IlvInputStream stream) 
        throws IlvReadFileException {
        super(stream);
        initDefaults();
        try {
            setForeground(stream.readColor(FOREGROUND));
        } catch (IlvFieldNotFoundException e) {
        }
        try {
            setBackground(stream.readColor(BACKGROUND));
        } catch (IlvFieldNotFoundException e) {
        }
        try {
            setStroke(stream.readStroke(STROKE));
        } catch (IlvFieldNotFoundException e) {
        }
        
        // The value is discarded. Reading it here consumes the separator that write emits between
        // stroke and endCap in binary mode.
        try {
            // read the separator.
            stream.readString(SEPARATOR);
        }
        catch (IlvFieldNotFoundException e) {
        }
        try {
            setEndCap(stream.readInt(END_CAP));
        } catch (IlvFieldNotFoundException e) {
        }
        try {
            setLineJoin(stream.readInt(LINE_JOIN));
        } catch (IlvFieldNotFoundException e) {
        }
        try {
            setLineStyle(stream.readFloatArray(LINE_STYLE));
        } catch (IlvFieldNotFoundException e) {
        }
        try {
            setLineWidth(stream.readFloat(LINE_WIDTH));
        } catch (IlvFieldNotFoundException e) {
        }
        
        try {
            // The cast requires the stored object to be an IlvPathDecoration.
            setDecoration((IlvPathDecoration)stream.readPersistentObject(DECORATION));
        } catch ( IlvFieldNotFoundException e) {}
        
        try {
            setDecorationOnly(stream.readBoolean(DECORATION_ONLY));
        } catch ( IlvFieldNotFoundException e) {}
        
        try {
            // Read with IlvMapUtil.readPaint to match IlvMapUtil.writePaint in write.
            setDecorationPaint(IlvMapUtil.readPaint(stream, DECORATION_PAINT));
        } catch ( IlvFieldNotFoundException e) {}
    }
    
    /**
     * Only attributes set on this style are written, never the defaults.
     */
    public void write(IlvOutputStream stream) 
        throws IOException {
        super.write(stream);
        Color foreground = (Color)getAttribute(FOREGROUND, false);
        if (foreground != null)
            stream.write(FOREGROUND, foreground);
        Color background = (Color)getAttribute(BACKGROUND, false);
        if (background != null)
            stream.write(BACKGROUND, background);
        Stroke stroke = (Stroke)getAttribute(STROKE, false);
        // Only a BasicStroke is written; any other Stroke is kept in memory but left out of the
        // saved data.
        if (stroke instanceof BasicStroke) 
            stream.write(STROKE, (BasicStroke)stroke);
        // Written only in binary streams, between stroke and endCap, where the stream constructor
        // reads it back and ignores it.
        if (stream.getBinary())
            stream.write(SEPARATOR, "");
        Integer endCap = (Integer)getAttribute(END_CAP, false);
        if (endCap != null)
            stream.write(END_CAP, endCap.intValue());
        Integer lineJoin = (Integer)getAttribute(LINE_JOIN, false);
        if (lineJoin != null)
            stream.write(LINE_JOIN, lineJoin.intValue());
        // After setLineStyle(null), the stored value is the shared empty array, so a zero-length
        // array is written.
        float[] lineStyle = (float[])getAttribute(LINE_STYLE, false);
        if (lineStyle != null)
            stream.write(LINE_STYLE, lineStyle);
        Float lineWidth = (Float)getAttribute(LINE_WIDTH, false);
        if (lineWidth != null)
            stream.write(LINE_WIDTH, lineWidth.floatValue());

        // A decoration that is not an IlvPersistentObject is not written.
        IlvPathDecoration pStyle = getDecoration();
        if (pStyle != null && pStyle instanceof IlvPersistentObject)
            stream.write(DECORATION, (IlvPersistentObject)pStyle);

        Boolean decoOnly = (Boolean)getAttribute(DECORATION_ONLY, false);
        if (decoOnly != null)
            stream.write(DECORATION_ONLY, decoOnly.booleanValue());
        
        Paint decoPaint = getDecorationPaint();
        if (decoPaint != null)
            IlvMapUtil.writePaint(stream, decoPaint, DECORATION_PAINT);
    }

    /**
     * Creates a new polyline style.
     */
    public IlvPolylineStyle() {
        initDefaults();
    }

    /**
     * Creates a new style by copying the attributes of a given polyline
     * style.
     * @param style   The polyline style used as model to create this style
     */
    public IlvPolylineStyle(IlvPolylineStyle style) {
        // Copies the attributes set on the model; defaults are rebuilt by initDefaults.
        super(style);
        initDefaults();

        setAttribute(FOREGROUND,      style.getAttribute(FOREGROUND, false));
        setAttribute(DECORATION,      style.getAttribute(DECORATION,      false));
        setAttribute(DECORATION_ONLY, style.getAttribute(DECORATION_ONLY, false));
        setAttribute(DECORATION_PAINT, style.getAttribute(DECORATION_PAINT, false));
        setAttribute(BACKGROUND,      style.getAttribute(BACKGROUND, false));
        setAttribute(STROKE,     style.getAttribute(STROKE,          false));
        setAttribute(END_CAP,    style.getAttribute(END_CAP,         false));
        setAttribute(LINE_JOIN,  style.getAttribute(LINE_JOIN,       false));
        setAttribute(LINE_STYLE, style.getAttribute(LINE_STYLE,      false));
        setAttribute(LINE_WIDTH, style.getAttribute(LINE_WIDTH,      false));
    }

    public IlvMapStyle copy() {
        return new IlvPolylineStyle(this);
    }

    /**
     * Background, stroke, decoration and decorationPaint have no default, so their getters return
     * null when unset. The empty line style is stored as the shared EMPTY_LINE_STYLE array so
     * getLineStyle can recognize it by reference.
     */
    private void initDefaults() {
        getDefaultValues().put(FOREGROUND,
                               Color.black);
        getDefaultValues().put(END_CAP,
                               new Integer(BasicStroke.CAP_BUTT));
        getDefaultValues().put(LINE_JOIN,
                               new Integer(BasicStroke.JOIN_ROUND));
        getDefaultValues().put(LINE_WIDTH, new Float(0.0f));
        getDefaultValues().put(DECORATION_ONLY, Boolean.FALSE);
        getDefaultValues().put(LINE_STYLE, EMPTY_LINE_STYLE);
    }

    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Compares foreground, endCap, lineJoin, lineWidth and decorationOnly only, each without
     * defaults. Background, stroke, lineStyle, decoration and decorationPaint are not compared.
     */
    public boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;
        if (!(obj instanceof IlvPolylineStyle))
            return false;
        IlvPolylineStyle style = (IlvPolylineStyle)obj;

        if (!objectEquals(getAttribute(FOREGROUND, false),
                          style.getAttribute(FOREGROUND, false)))
            return false;

        if (!objectEquals(getAttribute(END_CAP, false),
                          style.getAttribute(END_CAP, false)))
            return false;

        if (!objectEquals(getAttribute(LINE_JOIN, false),
                          style.getAttribute(LINE_JOIN, false)))
            return false;

        if (!objectEquals(getAttribute(LINE_WIDTH, false),
                          style.getAttribute(LINE_WIDTH, false)))
            return false;

        if (!objectEquals(getAttribute(DECORATION_ONLY, false),
                          style.getAttribute(DECORATION_ONLY, false)))
            return false;
        return true;
    }

    /**
     * Gets the foreground of the figure. The foreground is the color set using
     * {@link #setForeground setForeground} or from the
     * {@link #getDefaultValues default values} associated with this style.
     * @return The foreground of the figure
     */
    public Color getForeground() {
        return (Color)getAttribute(FOREGROUND, true);
    }

    /**
     * Changes the foreground of the figure. The default implementation stores
     * the foreground in an attribute of this style.
     * @param color The new color of the foreground.
     */
    public void setForeground(Color color) {
        setAttribute(FOREGROUND, color);
    }

    /**
     * Gets the background of the figure.
     * @return The background of the figure
     */
    public Color getBackground() {
        // No default exists for the background, so this returns null when unset.
        return (Color)getAttribute(BACKGROUND, false);
    }

    /**
     * Changes the background of the figure.
     * @param color The new color of the background.
     */
    public void setBackground(Color color) {
        setAttribute(BACKGROUND, color);
    }

    public void setStroke(Stroke stroke) {
        setAttribute(STROKE, stroke);
    }
    
    public Stroke getStroke() {
        // No default exists for the stroke, so this returns null when unset.
        return (Stroke)getAttribute(STROKE, false);
    }
    /**
     * Returns a value indicating the style of the line ends.
     * @return one of the values {@link BasicStroke#CAP_ROUND},
     * {@link BasicStroke#CAP_BUTT}, {@link BasicStroke#CAP_SQUARE}.
     */
    public int getEndCap() {
        return ((Integer)getAttribute(END_CAP, true)).intValue();
    }

    /**
     * Controls the style of the line ends.
     * @param endCap one of the values {@link BasicStroke#CAP_ROUND},
     * {@link BasicStroke#CAP_BUTT}, {@link BasicStroke#CAP_SQUARE}.
     */
    public void setEndCap(int endCap) {
        setAttribute(END_CAP, new Integer(endCap));
    }

    /** Returns a value indicating the style at points of
     * intersections between lines. 
     * @return one of the values {@link BasicStroke#JOIN_ROUND},
     * {@link BasicStroke#JOIN_BEVEL}, {@link BasicStroke#JOIN_MITER}.
     */
    public int getLineJoin() {
        return ((Integer)getAttribute(LINE_JOIN, true)).intValue();
    }

    /**
     * Controls the style at points of intersections between lines.
     * @param lineJoin one of the values {@link BasicStroke#JOIN_ROUND},
     * {@link BasicStroke#JOIN_BEVEL}, {@link BasicStroke#JOIN_MITER}.
     */
    public void setLineJoin(int lineJoin) {
        setAttribute(LINE_JOIN, new Integer(lineJoin));
    }

    /**
     * Returns the dash pattern used to draw lines for this figure.
     * @return the line style or <code>null</code> if this figure
     * has no line style.
     */
    public float[] getLineStyle() {
        // The reference test maps the shared empty array to null. It also returns null when no
        // line style was ever set, since the default is not consulted.
        float[] style = (float[]) getAttribute(LINE_STYLE, false);
        if(style == EMPTY_LINE_STYLE)
            style = null;
        return style;
    }
    
    /**
     * Returns true for null or an empty array, and false only when every element equals 0.0f. For
     * example, {0, 0} gives false and {0, 3} gives true. -0.0f counts as zero and NaN counts as
     * non-zero.
     */
    static boolean hasNonZeroValue(float a[]) {
        if (a == null || a.length == 0)
            return true;
        for (int i = 0; i < a.length; i++) {
            if (a[i] != 0.0f)
                return true;
        }
        return false;
    }

    /**
     * Controls the pattern of dashes for line drawing.
     * Setting <code>lineStyle</code> to <code>null</code>
     * means use a solid line.
     * @param lineStyle the desired dash pattern.
     */
    public void setLineStyle(float[] lineStyle) {
        // null and zero-length arrays are replaced by the shared empty array so getLineStyle can
        // recognize them.
        if(lineStyle == null || lineStyle.length == 0)
            lineStyle = EMPTY_LINE_STYLE;

        // a dash pattern made only of zeros is not stored
        if(hasNonZeroValue(lineStyle))
            setAttribute(LINE_STYLE, lineStyle);
    }

    /**
     * Controls the width of the lines drawn for the figure. By default,
     * the line width is 0.
     * @param lineWidth the desired line width.
     */
    public void setLineWidth(float lineWidth) {
        setAttribute(LINE_WIDTH, new Float(lineWidth));
    }

    /**
     * Returns the width of the lines drawn for the figure.
     * <br>
     * @return the line width.
     */
    public float getLineWidth() {
        // Falls back to the default 0.0f when no width was set.
        return ((Float)getAttribute(LINE_WIDTH, true)).floatValue();
    }

    /**
     * Set the decoration style.
     * @param decoration The decoration style.
     */
    public void setDecoration(IlvPathDecoration decoration) {
        setAttribute(DECORATION, decoration);
    }

    /**
     * Returns the decoration style.
     * @return The decoration style.
     */
    public IlvPathDecoration getDecoration() {
        return (IlvPathDecoration)getAttribute(DECORATION, false);
    }

    /**
     * Sets whether this style uses the decoration style only, or if it
     * also display the normal shape.
     */
    public void setDecorationOnly(boolean decorationOnly) {
        // The boolean is boxed into a Boolean, which isDecorationOnly unboxes.
        setAttribute(DECORATION_ONLY, decorationOnly);
    }

    /**
     * Returns whether this style uses the decoration style only, or if it
     * also display the normal shape.
     */
    public boolean isDecorationOnly() {
        return ((Boolean)getAttribute(DECORATION_ONLY, true)).booleanValue();
    }
    
    /**
     * Sets the paint used to fill the decorated shape.
     */
    public void setDecorationPaint(Paint decorationPaint) {
        setAttribute(DECORATION_PAINT, decorationPaint);
    }
    
    /**
     * Returns the paint used to fill the decorated shape.
     */
    public Paint getDecorationPaint() {
        return (Paint)getAttribute(DECORATION_PAINT, false);
    }
}
