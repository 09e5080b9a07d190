package ilog.views.maps.graphic.style;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.io.IOException;
import java.util.Arrays;

/**
 * This class defines a set of graphic properties that can be used to draw
 * a link from a geographical source point to a geographical destination point.
 */
public class IlvLinkStyle extends IlvMapStyle {

    public static final String FOREGROUND = "foreground";
    public static final String ORIENTED = "oriented";
    public static final String STROKE = "stroke";
    public static final String END_CAP = "endCap";

    public static final String LINE_JOIN = "lineJoin";
    public static final String LINE_STYLE = "lineStyle";
    public static final String LINE_WIDTH = "lineWidth";

    private static final String SEPARATOR = "separator";

    /**
     * This constructor reads a <code>IlvLinkStyle</code> from the specified
     * input file.
     */
    public IlvLinkStyle(IlvInputStream stream) throws IlvReadFileException {
        super(stream);

        // Defaults are installed after the superclass has read its part and before any field is
        // read. Every field below is optional, and an absent field leaves the default or no value.
        initDefaults();

        try {
            setForeground(stream.readColor(FOREGROUND));
        } catch (IlvFieldNotFoundException ex) {
            // optional field not found.
        }

        try {
            setOriented(stream.readBoolean(ORIENTED));
        } catch (IlvFieldNotFoundException ex) {
            // optional field not found.
        }

        try {
            setStroke(stream.readStroke(STROKE));
        } catch (IlvFieldNotFoundException ex) {
            // optional field not found.
        }

        // The separator value carries nothing and is discarded. write emits it only on binary
        // streams, so its absence is tolerated like any optional field.
        try {
            // Read and ignore !
            stream.readString(SEPARATOR);
        } catch(IlvFieldNotFoundException ex) {
        }

        try {
            setEndCap(stream.readInt(END_CAP));
        } catch (IlvFieldNotFoundException ex) {
            // optional field not found.
        }
        try {
            setLineJoin(stream.readInt(LINE_JOIN));
        } catch (IlvFieldNotFoundException ex) {
            // optional field not found.
        }
        try {
            // setLineStyle ignores an empty or all-zero array, so such a stored pattern is not
            // applied.
            setLineStyle(stream.readFloatArray(LINE_STYLE));
        } catch (IlvFieldNotFoundException ex) {
            // optional field not found.
        }

        try {
            setLineWidth(stream.readFloat(LINE_WIDTH));
        } catch (IlvFieldNotFoundException ex) {
            // optional field not found.
        }
    }

    /**
     * Writes out this <code>IlvLinkStyle</code> object onto the
     * specified stream.
     */
    @Override
    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);

        // Each field is written only when getAttribute(..., false) is non-null. A skipped field is
        // later read back as not found, which the reading constructor tolerates.
        Color foreground = (Color) getAttribute(FOREGROUND, false);
        if (foreground != null) {
            stream.write(FOREGROUND, foreground);
        }

        Boolean oriented = (Boolean) getAttribute(ORIENTED, false);
        if (oriented != null) {
            stream.write(ORIENTED, oriented.booleanValue());
        }

        Stroke strk = (Stroke) getAttribute(STROKE, false);
        // Only BasicStroke instances are written. Any other Stroke implementation is not saved and
        // reads back as unset.
        if (strk instanceof BasicStroke) {
            stream.write(STROKE, (BasicStroke) strk);
        }

        // The separator sits between the stroke and the end cap only in binary output. The reader
        // accepts it being present or absent.
        if (stream.getBinary()) {
            // Dummy field.
            stream.write(SEPARATOR, "");
        }

        Integer endCap = (Integer) getAttribute(END_CAP, false);
        if (endCap != null) {
            stream.write(END_CAP, endCap.intValue());
        }

        Integer lineJoin = (Integer) getAttribute(LINE_JOIN, false);
        if (lineJoin != null) {
            stream.write(LINE_JOIN, lineJoin.intValue());
        }

        float[] lineStyle = (float[]) getAttribute(LINE_STYLE, false);
        if (lineStyle != null) {
            stream.write(LINE_STYLE, lineStyle);
        }

        Float lineWidth = (Float) getAttribute(LINE_WIDTH, false);
        if (lineWidth != null) {
            stream.write(LINE_WIDTH, lineWidth.floatValue());
        } 
    }

    /**
     * Constructs an empty style that uses the default value for all
     * properties.
     */
    public IlvLinkStyle() {
        super();
        initDefaults();
    }

    /**
     * Copy constructor.
     */
    public IlvLinkStyle(IlvLinkStyle nodeStyle) {
        // The cast selects the superclass constructor taking an IlvMapStyle.
        super((IlvMapStyle) nodeStyle);
        initDefaults();
        // Attributes are read with false, as write and equals do, and stored back on this copy.
        setAttribute(FOREGROUND, nodeStyle.getAttribute(FOREGROUND, false));
        setAttribute(ORIENTED, nodeStyle.getAttribute(ORIENTED, false));
        setAttribute(STROKE, nodeStyle.getAttribute(STROKE, false));
        setAttribute(END_CAP, nodeStyle.getAttribute(END_CAP, false));
        setAttribute(LINE_JOIN, nodeStyle.getAttribute(LINE_JOIN, false));
        setAttribute(LINE_STYLE, nodeStyle.getAttribute(LINE_STYLE, false));
        setAttribute(LINE_WIDTH, nodeStyle.getAttribute(LINE_WIDTH, false));
    }

    @Override
    public IlvMapStyle copy() {
        return new IlvLinkStyle(this);
    }

    /**
     * Init default values for the style properties.
     */
    private void initDefaults() {
        // STROKE and LINE_STYLE get no default, so getStroke and getLineStyle can return null. The
        // getters that unbox (foreground, end cap, join, width, oriented) rely on these entries
        // being present.
        getDefaultValues().put(FOREGROUND, Color.black);
        getDefaultValues().put(END_CAP, new Integer(BasicStroke.CAP_BUTT));
        getDefaultValues().put(LINE_JOIN, new Integer(BasicStroke.JOIN_ROUND));
        getDefaultValues().put(LINE_WIDTH, new Float(0.0f));
        getDefaultValues().put(ORIENTED, Boolean.FALSE);
    }

    @Override
    public int hashCode() {
        // Only the superclass hash is used. Objects equal under equals below also satisfy
        // super.equals, so this stays consistent with equals.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }

        if (!(obj instanceof IlvLinkStyle)) {
            return false;
        }

        IlvLinkStyle other = (IlvLinkStyle) obj;

        if (!objectEquals(getAttribute(FOREGROUND, false),
                          other.getAttribute(FOREGROUND, false))) {
            return false;
        }

        if (!objectEquals(getAttribute(STROKE, false),
                          other.getAttribute(STROKE, false))) {
            return false;
        }

        if (!Arrays.equals((float[]) getAttribute(LINE_STYLE, false),
                           (float[]) other.getAttribute(LINE_STYLE, false))) {
            return false;
        }

        if (!objectEquals(getAttribute(END_CAP, false),
                          other.getAttribute(END_CAP, false))) {
            return false;
        }

        if (!objectEquals(getAttribute(LINE_JOIN, false),
                          other.getAttribute(LINE_JOIN, false))) {
            return false;
        }

        if (!objectEquals(getAttribute(LINE_WIDTH, false),
                          other.getAttribute(LINE_WIDTH, false))) {
            return false;
        }

        if (!objectEquals(getAttribute(ORIENTED, false),
                          other.getAttribute(ORIENTED, false))) {
            return false;
        }

        return true;
    }

    /**
     * Returns the foreground color to use for the link.
     */
    public Color getForeground() {
        return (Color) getAttribute(FOREGROUND, true);
    }

    /**
     * Sets the foreground color to use for the link.
     * @param color the new foreground color.
     */
    public void setForeground(Color color) {
        setAttribute(FOREGROUND, color);
    }

    /**
     * Returns whether or not the Link connecting the nodes should be oriented.
     * @return  <code>true</code> if the Link is Oriented from source to
     *          destination; <code>false</code> otherwise.
     */
    public boolean isOriented() {
        // Unboxing relies on the ORIENTED default from initDefaults. Removing that default would
        // make this throw NullPointerException when the attribute is unset.
        return ((Boolean) getAttribute(ORIENTED, true)).booleanValue();
    }

    /**
     * Sets whether or not the links must be orientated.
     * @param oriented orientation of the links.
     */
    public void setOriented(boolean oriented) {
        setAttribute(ORIENTED, new Boolean(oriented));
    }

    /**
     * Sets the stroke to use for the link.
     */
    public void setStroke(Stroke stroke) {
        setAttribute(STROKE, stroke);
    }

    /**
     * Returns the stroke to use for the link.
     * @return the stroke.
     */
    public Stroke getStroke() {
        // Reads without a default, so this returns null until a stroke is set or read.
        return (Stroke) getAttribute(STROKE, false);
    }

    /**
     * Returns the way ends of unclosed links are finished.
     * ({@link BasicStroke#CAP_BUTT}, {@link BasicStroke#CAP_ROUND},
     * or {@link BasicStroke#CAP_SQUARE}) used to draw the link.
     * @return the end cap.
     */
    public int getEndCap() {
        // Unboxing relies on the END_CAP default, which is BasicStroke.CAP_BUTT unless set.
        return ((Integer) getAttribute(END_CAP, true)).intValue();
    }

    /**
     * Sets the way ends of unclosed links are finished.
     * ({@link BasicStroke#CAP_BUTT}, {@link BasicStroke#CAP_ROUND},
     * or {@link BasicStroke#CAP_SQUARE}).
     * @param endCap the end cap.
     * @see #getEndCap
     */
    public void setEndCap(int endCap) {
        setAttribute(END_CAP, new Integer(endCap));
    }

    /**
     * Returns the way vertices are joined
     * ({@link BasicStroke#JOIN_ROUND}, {@link BasicStroke#JOIN_BEVEL},
     * or {@link BasicStroke#JOIN_MITER}) used to draw the link.
     * @return the line join.
     */
    public int getLineJoin() {
        return ((Integer) getAttribute(LINE_JOIN, true)).intValue();
    }

    /**
     * Sets the way vertices are joined.
     * ({@link BasicStroke#JOIN_ROUND}, {@link BasicStroke#JOIN_BEVEL},
     * or {@link BasicStroke#JOIN_MITER}).
     * @param lineJoin the line join.
     * @see #getLineJoin
     */
    public void setLineJoin(int lineJoin) {
        setAttribute(LINE_JOIN, new Integer(lineJoin));
    }

    /**
     * Returns the dashes alternating pattern used to draw the link.
     * @return the line style (dashes pattern).
     */
    public float[] getLineStyle() {
        return (float[]) getAttribute(LINE_STYLE, false);
    }

    /**
     * Null is valid, and so is an array with at least one nonzero entry. An empty or all-zero
     * array is invalid, matching what BasicStroke rejects as a dash pattern. For example, {0, 0}
     * fails and {0, 4} passes.
     */
    static boolean isLineStyleValid(float[] lineStyle) {
        if (lineStyle == null) {
            return true;
        }

        for (int i = 0; i < lineStyle.length; i++) {
            if (lineStyle[i] != 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets the dashes alternating pattern used to draw the link.
     * @param lineStyle the line style (dashes pattern).
     */
    public void setLineStyle(float[] lineStyle) {
        // An invalid pattern is ignored silently and the previous value stays in place. Passing
        // null is accepted.
        if (isLineStyleValid(lineStyle)) {
            setAttribute(LINE_STYLE, lineStyle);

        }
    }

    /**
     * Sets the line width to use when drawing the link.
     */
    public void setLineWidth(float lineWidth) {
        setAttribute(LINE_WIDTH, new Float(lineWidth));
    }

    /**
     * Returns the line width to use when drawing the link.
     * @return the line width.
     */
    public float getLineWidth() {
        // Unboxing relies on the LINE_WIDTH default, which is 0.0f unless set.
        return ((Float) getAttribute(LINE_WIDTH, true)).floatValue();
    }

}
