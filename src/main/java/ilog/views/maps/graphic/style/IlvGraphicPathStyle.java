package ilog.views.maps.graphic.style;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvMapUtil;

import java.awt.Color;
import java.awt.Paint;
import java.io.IOException;

/**

 * This class contains a style that can be applied to paths built from
 * {@link ilog.views.graphic.IlvGeneralPathGraphic 
 *         IlvGeneralPathGraphic}.
 *
 * The same object can be shared by several elements whose behavior is similar.
 */
public class IlvGraphicPathStyle
    extends IlvPolylineStyle
{
    public static final String DO_STROKE = "drawingStroke";
    public static final String DO_FILL = "filling";
    public static final String PAINT = "paint";

    /**
     * Creates a style object from an input stream.
     * @param is The stream to read.
     * @exception IlvReadFileException If there is an error while reading
     *                                  the file.
     */
    public IlvGraphicPathStyle(IlvInputStream is) throws IlvReadFileException{
        super(is);
        // Defaults are set before reading, and a field missing from the stream leaves its
        // attribute on these defaults.
        initDefaults();

        try{
            setPaint(IlvMapUtil.readPaint(is, PAINT));
        }catch (IlvFieldNotFoundException e){
        }
        
        try{
            setDrawingStroke(is.readBoolean(DO_STROKE));
        }catch (IlvFieldNotFoundException e){
        }
            
        try{
            setFilling(is.readBoolean(DO_FILL));
        }catch (IlvFieldNotFoundException e){
        }
    }

    public void write(IlvOutputStream os) throws IOException{
        super.write(os);
        Paint paint = (Paint)getAttribute(PAINT, false);
        if (paint != null){
            IlvMapUtil.writePaint(os, paint, PAINT);
        }
        Boolean drawingStroke = (Boolean)getAttribute(DO_STROKE, false);
        if (drawingStroke != null){
            os.write(DO_STROKE, drawingStroke.booleanValue());
        }
        Boolean filling = (Boolean)getAttribute(DO_FILL, false);
        if (filling != null){
            os.write(DO_FILL, filling.booleanValue());
        }
    }


    /**
     * Constructs an empty graphic path style.
     */
    public IlvGraphicPathStyle() {
        super();
        initDefaults();
    }

    /**
     * Constructs a graphic path style from another style.
     * @param src The style from which to copy the contents as default values
     *            for this style.
     */
    public IlvGraphicPathStyle(IlvGraphicPathStyle src) {
        super(src);
        initDefaults();
        // Copies the source's own values as read without defaults. The defaults themselves come
        // from initDefaults.
        setAttribute(DO_STROKE, src.getAttribute(DO_STROKE, false));
        setAttribute(DO_FILL, src.getAttribute(DO_FILL, false));
        setAttribute(PAINT, src.getAttribute(PAINT, false));
    }

    public IlvMapStyle copy() {
        return new IlvGraphicPathStyle(this);
    }

    private void initDefaults(){
        getDefaultValues().put(DO_STROKE, Boolean.TRUE);
        getDefaultValues().put(DO_FILL, Boolean.TRUE);
        // With a null default, getPaint returns null when neither a paint nor a background is set.
        getDefaultValues().put(PAINT, null);
    }

    /**
     * <b>Internal Use only</b>
     */
    public int hashCode(){
        return super.hashCode();
    }
    
    /**
     * <b>Internal Use only</b>
     */
    public boolean equals(Object obj){
	if(!super.equals(obj)) return false;
	if(!(obj instanceof IlvGraphicPathStyle)) return false;
	IlvGraphicPathStyle style=(IlvGraphicPathStyle)obj;

        // Only values set on the styles themselves are compared, not defaults.
        if (!objectEquals(style.getAttribute(DO_STROKE, false),
                          getAttribute(DO_STROKE, false))) return false;
        if (!objectEquals(style.getAttribute(DO_FILL, false),
                          getAttribute(DO_FILL, false))) return false;
        if (!objectEquals(style.getAttribute(PAINT, false),
                          getAttribute(PAINT, false))) return false;

	return true;
    }

    /**
     * Modifies whether boundaries are drawn.
     * @param set Whether the boundary of the object is drawn when
     *        displaying it.
     */
    public void setDrawingStroke( boolean set ){
        setAttribute(DO_STROKE, set);
    }

    /**
     * @return True if the boundary is drawn, false otherwise.
     * @see #setDrawingStroke
     */
    public boolean isDrawingStroke() {
        return ((Boolean)getAttribute(DO_STROKE, true)).booleanValue();
    }

    /**
     * Modifies whether the interior of the object is filled.
     * @param set Whether the interior of the object is filled when
     *        displaying it. The fill color is specified in the
     *        style.
     * @see #getPaint
     */
    public void setFilling( boolean set ){
        setAttribute(DO_FILL, set);
    }

    /**
     * @return True if the interior is filled, false otherwise.
     * @see #setFilling
     */
    public boolean isFilling() {
        return ((Boolean)getAttribute(DO_FILL, true)).booleanValue();
    }

    /**
     * Sets the paint used for stroking and filling the contour paths of the graphic path.
     * @param paint The new paint.
     * @see #getPaint()
     * @see #setFilling
     * @see #setDrawingStroke
     */
    public void setPaint(Paint paint) {
        setAttribute(PAINT, paint);
    }

    /**
     * @return The paint used to stroke and fill the paths.
     * @see #getPaint()
     * @see #setFilling
     * @see #setDrawingStroke
     */
    public Paint getPaint() {
        // Lookup order is the explicit paint, then the background colour, then the default.
        // Example: with no paint and a red background, red is returned.
        Paint explicitPaint = (Paint)getAttribute(PAINT, false);
        if(explicitPaint!=null) return explicitPaint;
        Color background = getBackground();
        if (background != null)
            return background;
        else
            return (Paint) getAttribute(PAINT, true);
    }

    // --------------------------------------------------------------------
    // IlvStyle overrides
    // --------------------------------------------------------------------
    
    public boolean isInherited(String propertyName){
        // attributeInfo is never reported as inherited.
        if("attributeInfo".equals(propertyName)) return false;
	boolean b=super.isInherited(propertyName);
        if(!PAINT.equals(propertyName)) return b;
        // getPaint falls back to the background, so the paint counts as inherited only when the
        // background is inherited too.
        return b && super.isInherited("background");
    }

    public void setInherited(String propertyName, boolean inherited){
	super.setInherited(propertyName, inherited);
        // Keeps background inheritance in step with paint, matching the check in isInherited.
        if(PAINT.equals(propertyName)) 
            super.setInherited("background", inherited);
    }
}
