/*
 * Holds the drawing attributes of a general path (foreground, fill and stroke paints, fill and
 * stroke switches, absolute and zoomed painting flags, stroke width, end cap, line join, dash
 * array and a Stroke) as named attributes of an IlvMapStyle, each keyed by one of the public
 * string constants. All three constructors call initDefaults, which registers default values and
 * attaches a listener that rebuilds a BasicStroke whenever the line join changes. The stream
 * constructor and write use the same keys as field names. Copy, equals and write work only on
 * explicitly set values, fetched with getAttribute(key, false).
 */
package ilog.views.maps.graphic.style;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvMapUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;
import java.io.IOException;

/**
 * This class contains a style that can be applied to paths built from the
 * {@link ilog.views.graphic.IlvGeneralPathGraphic IlvGeneralPathGraphic}
 * class.
 *
 * The same object can be shared by several elements whose behavior is similar.
 */
public class IlvGeneralPathStyle
    extends IlvMapStyle
{

    /**
     * Each constant serves as the attribute key, as the field name in the stream format, and, for
     * the bean-exposed ones, as the JavaBeans property name.
     */
    public static final String FOREGROUND = "foreground";
    public static final String FILL_PAINT = "fillPaint";
    public static final String STROKE_PAINT = "strokePaint";
    public static final String FILL_ON = "fillOn";
    public static final String STROKE_ON = "strokeOn";
    public static final String PAINT_ABSOLUTE = "paintAbsolute";
    public static final String STROKE_WIDTH = "strokeWidth";
    public static final String PAINT_ZOOMED = "paintZoomed";
    public static final String END_CAP = "endCap";
    public static final String LINE_JOIN = "lineJoin";
    public static final String LINE_STYLE = "lineStyle";
    public static final String STROKE = "stroke";

    /**
     * Keeps the STROKE attribute in step with LINE_JOIN. Holding the listener in a field keeps it
     * reachable for as long as the style is. It only acts when the current stroke is a
     * BasicStroke; any other Stroke is left untouched.
     */
    StyleListener styleListener =new StyleListener(){
            public void styleChanged(StyleEvent se){
                if (LINE_JOIN.equals(se.getAttribute())){
                    Stroke str =getStroke();
                    if (str instanceof BasicStroke){
                        BasicStroke bsStr =(BasicStroke)str;
                        // A null new value (the join being cleared) falls back to 0, which is
                        // BasicStroke.JOIN_MITER.
                        int lj =0;
                        if (se.getNewValue() != null){
                            lj =((Integer)se.getNewValue()).intValue();
                        }
                        // BasicStroke is immutable, so a new one is built with the old width, cap,
                        // miter limit and dash pattern and only the join replaced. The cap comes
                        // from the old stroke, not from the END_CAP attribute.
                        BasicStroke stroke =
                            new BasicStroke(bsStr.getLineWidth(),
                                            bsStr.getEndCap(),
                                            lj,
                                            bsStr.getMiterLimit(),
                                            bsStr.getDashArray(),
                                            bsStr.getDashPhase());
                        // Replaces the STROKE attribute; other listeners see this as a separate
                        // STROKE change.
                        setStroke(stroke);
                    }
                }
            }
        };

    /**
     * Creates a default style object.
     */
    public IlvGeneralPathStyle(){
        super();
        // Registers the defaults and the line-join listener; nothing else is set, so every getter
        // that reads with defaults returns a registered default.
        initDefaults();
    }

    /**
     * Creates a style object from an input stream.
     * @param stream The stream to read.
     * @exception IlvReadFileException If there is an error while reading
     *                                  the file.
     */
    public IlvGeneralPathStyle(IlvInputStream stream)
        throws IlvReadFileException
    {
        super(stream);
        // Every field is optional: a missing one raises IlvFieldNotFoundException, which is
        // swallowed, and that attribute stays unset. Other read errors still propagate as
        // IlvReadFileException.
        try{
            setForeground((Color)IlvMapUtil.readPaint(stream, FOREGROUND));
        }catch (IlvFieldNotFoundException e){
        }
        try{
            setFillPaint(IlvMapUtil.readPaint(stream, FILL_PAINT));
        }catch (IlvFieldNotFoundException e){
        }
        try{
            setStrokePaint(IlvMapUtil.readPaint(stream, STROKE_PAINT));
        }catch (IlvFieldNotFoundException e){
        }
        
        try{
            setFillOn(stream.readBoolean(FILL_ON));
        }catch (IlvFieldNotFoundException e){
        }
        try{
            setStrokeOn(stream.readBoolean(STROKE_ON));
        }catch (IlvFieldNotFoundException e){
        }
        try{
            setPaintAbsolute(stream.readBoolean(PAINT_ABSOLUTE));
        }catch (IlvFieldNotFoundException e){
        }
        
        try{
            setStrokeWidth(stream.readFloat(STROKE_WIDTH));
        }catch (IlvFieldNotFoundException e){
        }
        
        try{
            // A second, capitalised spelling of the width field is also accepted. When both fields
            // are present, this later read wins.
            setStrokeWidth(stream.readFloat("StrokeWidth"));
        }catch (IlvFieldNotFoundException e){
        }
        
        try{
            setPaintZoomed(stream.readBoolean(PAINT_ZOOMED));
        }catch (IlvFieldNotFoundException e){
        }
        try{
            setEndCap(stream.readInt(END_CAP));
        }catch (IlvFieldNotFoundException e){
        }
        
        try{
            // The listener is not registered yet (initDefaults runs last), so reading the join
            // here does not rebuild the stroke. The STROKE field read next is stored exactly as
            // written.
            setLineJoin(stream.readInt(LINE_JOIN));
        }catch (IlvFieldNotFoundException e){
        }
        
        try{
            setStroke(stream.readStroke(STROKE));
        }catch (IlvFieldNotFoundException e){
        }
        
        try{
            setLineStyle(stream.readFloatArray(LINE_STYLE));
        }catch (IlvFieldNotFoundException e){
        }
        
        // Called after the reads, so the listener only reacts to changes made once construction is
        // complete.
        initDefaults();
    }

    /**
     * Creates a style from a copy style.
     */
    public IlvGeneralPathStyle(IlvGeneralPathStyle source){
        super(source);
        // initDefaults runs before copying, so copying LINE_JOIN below fires the listener and
        // rebuilds the stroke. STROKE is copied after it and overwrites that result with the
        // source's own stroke. Attributes unset in the source are copied as null.
        initDefaults();
        setAttribute(FOREGROUND, source.getAttribute(FOREGROUND, false));
        setAttribute(FILL_PAINT, source.getAttribute(FILL_PAINT, false));
        setAttribute(STROKE_PAINT, source.getAttribute(STROKE_PAINT, false));
        setAttribute(STROKE_ON, source.getAttribute(STROKE_ON, false));
        setAttribute(PAINT_ABSOLUTE,
                     source.getAttribute(PAINT_ABSOLUTE, false));
        setAttribute(STROKE_WIDTH,
                     source.getAttribute(STROKE_WIDTH, false));
        setAttribute(PAINT_ZOOMED,
                     source.getAttribute(PAINT_ZOOMED, false));
        setAttribute(END_CAP,
                     source.getAttribute(END_CAP, false));
        setAttribute(LINE_JOIN,
                     source.getAttribute(LINE_JOIN, false));
        setAttribute(LINE_STYLE,
                     source.getAttribute(LINE_STYLE, false));
        setAttribute(STROKE,
                     source.getAttribute(STROKE, false));
        setAttribute(FILL_ON,
                     source.getAttribute(FILL_ON, false));
    }

    /**
     * Returns an independent style object with the same explicit attributes. Attribute values
     * themselves are passed by reference.
     */
    public IlvMapStyle copy()
    {
        return new IlvGeneralPathStyle(this);
    }

    public void write(IlvOutputStream stream) throws IOException {
        // Only explicitly set attributes are written; unset ones are omitted, so reading the
        // stream back leaves them unset and lets the defaults apply.
        super.write(stream);
        // Foreground
        Object foreground = getAttribute(FOREGROUND, false);
        if (foreground != null){
            IlvMapUtil.writePaint(stream,
                                  (Paint)foreground,
                                  FOREGROUND);
        }

        // FillPaint
        Object fillPaint = getAttribute(FILL_PAINT, false);
        if (fillPaint != null){
            IlvMapUtil.writePaint(stream,
                                  (Paint)fillPaint,
                                  FILL_PAINT);
        }

        // StrokePaint
        Object strokePaint = getAttribute(STROKE_PAINT, false);
        if (strokePaint != null){
            IlvMapUtil.writePaint(stream,
                                  (Paint)strokePaint,
                                  STROKE_PAINT);
        }

        // FillOn
        Object fillOn = getAttribute(FILL_ON, false);
        if (fillOn != null){
            stream.write(FILL_ON, ((Boolean)fillOn).booleanValue());
        }

        // StrokeOn
        Object strokeOn = getAttribute(STROKE_ON, false);
        if (strokeOn != null){
            stream.write(STROKE_ON, ((Boolean)strokeOn).booleanValue());
        }

        // PaintAbsolute
        Object paintAbsolute = getAttribute(PAINT_ABSOLUTE, false);
        if (paintAbsolute != null){
            stream.write(PAINT_ABSOLUTE, ((Boolean)paintAbsolute).booleanValue());
        }

        // StrokeWidth
        Object strokeWidth = getAttribute(STROKE_WIDTH, false);
        if (strokeWidth != null){
            stream.write(STROKE_WIDTH, ((Float)strokeWidth).floatValue());
        }

        // PaintZoomed
        Object paintZoomed = getAttribute(PAINT_ZOOMED, false);
        if (paintZoomed != null){
            stream.write(PAINT_ZOOMED, ((Boolean)paintZoomed).booleanValue());
        }

        // EndCap
        Object endCap = getAttribute(END_CAP, false);
        if (endCap != null){
            stream.write(END_CAP, ((Integer)endCap).intValue());
        }

        // LineJoin
        Object lineJoin = getAttribute(LINE_JOIN, false);
        if (lineJoin != null){
            stream.write(LINE_JOIN, ((Integer)lineJoin).intValue());
        }

        // Stroke
        Object stroke = getAttribute(STROKE, false);
        if (stroke instanceof BasicStroke){
            // Only a BasicStroke can be written here. Any other Stroke is not saved.
            stream.write(STROKE, (BasicStroke)stroke);
        }

        // LineStyle
        Object lineStyle = getAttribute(LINE_STYLE, false);
        if (lineStyle != null){
            stream.write(LINE_STYLE, (float[])lineStyle);
        }

    }


    /**
     * <b>Internal Use only</b>
     */
    public int hashCode(){
        // Only the superclass hash is used. Styles that differ only in the attributes compared
        // below therefore share a hash code, which keeps hashCode consistent with equals.
        return super.hashCode();
    }
    
    /**
     * <b>Internal Use only</b>
     */
    public boolean equals(Object obj){
	// Compares explicit values only. A style with an attribute set to its default value does not
	// equal one where that attribute is unset.
	if(!super.equals(obj)) return false;
	if(!(obj instanceof IlvGeneralPathStyle)) return false;
	IlvGeneralPathStyle style=(IlvGeneralPathStyle)obj;
        
        if (!objectEquals(getAttribute(FOREGROUND, false),
                          style.getAttribute(FOREGROUND, false))) return false;

        if (!objectEquals(getAttribute(FILL_PAINT, false),
                          style.getAttribute(FILL_PAINT, false))) return false;
        
        if (!objectEquals(getAttribute(STROKE_PAINT, false),
                          style.getAttribute(STROKE_PAINT, false))) return false;
        
        if (!objectEquals(getAttribute(FILL_ON, false),
                          style.getAttribute(FILL_ON, false))) return false;
        
        if (!objectEquals(getAttribute(STROKE_ON, false),
                          style.getAttribute(STROKE_ON, false))) return false;
        
        if (!objectEquals(getAttribute(PAINT_ABSOLUTE, false),
                          style.getAttribute(PAINT_ABSOLUTE, false))) return false;
        
        if (!objectEquals(getAttribute(STROKE_WIDTH, false),
                          style.getAttribute(STROKE_WIDTH, false))) return false;
        
        if (!objectEquals(getAttribute(PAINT_ZOOMED, false),
                          style.getAttribute(PAINT_ZOOMED, false))) return false;
        
        if (!objectEquals(getAttribute(END_CAP, false),
                          style.getAttribute(END_CAP, false))) return false;
        
        if (!objectEquals(getAttribute(LINE_JOIN, false),
                          style.getAttribute(LINE_JOIN, false))) return false;
        
        // Arrays do not override equals, so the dash arrays are compared element by element. Two
        // nulls match, and one null against a non-null array does not.
        float[] f1 = (float[])getAttribute(LINE_STYLE, false);
        float[] f2 = (float[])style.getAttribute(LINE_STYLE, false);
        if ((f1 == null && f2 != null) ||
            (f1 != null && f2 == null)){
            return false;
        }
        if (f1 != null && f2 != null){
            if (f1.length != f2.length){
                return false;
            }
            for (int i=0; i< f1.length; i++){
                // Primitive float comparison: 0.0f and -0.0f count as equal, and a NaN entry never
                // matches, not even itself.
                if (f1[i] != f2[i]){
                    return false;
                }
            }
        }
        
        if (!objectEquals(getAttribute(STROKE, false),
                          style.getAttribute(STROKE, false))) return false;
        
	return true;
    }

    
    /**
     * Called by every constructor. Default values are consulted by getters passing true, and are
     * neither written nor compared.
     */
    private void initDefaults(){
        addWeakStyleListener(styleListener);

        getDefaultValues().put(FOREGROUND, Color.black);
        // These values describe the stroke and fill attributes to be used for
        // rendering contents of objects with this style.
        getDefaultValues().put(FILL_ON, Boolean.TRUE);

        getDefaultValues().put(STROKE_ON, Boolean.TRUE);

        getDefaultValues().put(PAINT_ABSOLUTE, Boolean.FALSE);
        
        // The default width is 1 unit.
        getDefaultValues().put(STROKE_WIDTH, new Float(1));

        getDefaultValues().put(PAINT_ZOOMED, Boolean.TRUE);

        // 0 equals BasicStroke.CAP_BUTT.
        getDefaultValues().put(END_CAP, new Integer(0));

        // 1 equals BasicStroke.JOIN_ROUND.
        getDefaultValues().put(LINE_JOIN, new Integer(1));

        getDefaultValues().put(LINE_STYLE, new Integer(0));

        // A default BasicStroke has width 1, a square cap, a miter join and no dashes.
        getDefaultValues().put(STROKE, new BasicStroke());
    }

    public Color getForeground(){
        // The cast assumes a Color. Stream reading casts FOREGROUND to Color as well.
        return (Color)getAttribute(FOREGROUND, true);
    }

    public void setForeground(Color fore){
        setAttribute(FOREGROUND, fore);
    }

    public void setFillPaint( Paint paint ){
        setAttribute(FILL_PAINT, paint);
    }

    public Paint getFillPaint(){
        // Reads without defaults, and no default is registered, so this returns null until a fill
        // paint is set.
        return (Paint)getAttribute(FILL_PAINT, false);
    }
    
    public void setStrokePaint( Paint paint ){
        setAttribute(STROKE_PAINT, paint);
    }

    public Paint getStrokePaint(){
        return (Paint)getAttribute(STROKE_PAINT, false);
    }

    public void setFillOn( boolean on ){
        setAttribute(FILL_ON, on);
    }

    public boolean isFillOn(){
        return ((Boolean)getAttribute(FILL_ON, true)).booleanValue();
    }

    public void setStrokeOn( boolean on ){
        setAttribute(STROKE_ON, on);
    }

    public boolean isStrokeOn(){
        return ((Boolean)getAttribute(STROKE_ON, true)).booleanValue();
    }

    public void setPaintAbsolute( boolean on ){
        setAttribute(PAINT_ABSOLUTE, on);
    }

    public boolean isPaintAbsolute(){
        return ((Boolean)getAttribute(PAINT_ABSOLUTE, true)).booleanValue();
    }

    public void setStrokeWidth( float strokeWidth ){
        // Stores the width only. It does not rebuild the STROKE attribute, unlike a line-join
        // change.
        setAttribute(STROKE_WIDTH, new Float(strokeWidth));
    }

    public float getStrokeWidth(){
        return ((Float)getAttribute(STROKE_WIDTH, true)).floatValue();
    }

    public void setPaintZoomed( boolean set ){
        setAttribute(PAINT_ZOOMED, set);
    }

    public boolean isPaintZoomed(){
        return ((Boolean)getAttribute(PAINT_ZOOMED, true)).booleanValue();
    }

    public int getEndCap(){
        return ((Integer)getAttribute(END_CAP, true)).intValue();
    }
    
    public void setEndCap(int cap){
        setAttribute(END_CAP, new Integer(cap));
    }

    public int getLineJoin(){
        return ((Integer)getAttribute(LINE_JOIN, true)).intValue();
    }

    public void setLineJoin(int lineJoin){
        setAttribute(LINE_JOIN, new Integer(lineJoin));
    }

    public float[] getLineStyle(){
        // Returns the stored array itself, or null when no explicit dash array has been set.
        return (float[])getAttribute(LINE_STYLE, false);
    }
    // A null array is accepted; otherwise at least one entry must be non-zero.
    static boolean hasNonZeroValue(float[] fs){
        if (fs == null) return true;
        for (int i=0; i< fs.length; i++){
            if (fs[i] != 0) return true;
        }
        return false;
    }
    /**
     * Arrays that are empty or all zero are silently ignored, and the previous value stays. For
     * example, {0f, 0f} is dropped, while {4f, 2f} or null is stored.
     */
    public void setLineStyle(float[] style){
        if (hasNonZeroValue(style))
            setAttribute(LINE_STYLE, style);
    }

    public void setStroke(Stroke stroke){
        setAttribute(STROKE, stroke);
    }

    /**
     * Passing true lets the default BasicStroke apply when no stroke has been set.
     */
    public Stroke getStroke(){
        return (Stroke)getAttribute(STROKE, true);
    }

}
