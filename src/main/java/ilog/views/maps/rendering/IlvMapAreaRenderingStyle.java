package ilog.views.maps.rendering;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.util.java2d.IlvPattern;

import java.awt.Color;
import java.awt.Paint;
import java.io.IOException;

/**
 * A rendering style for areas: whether the inside is filled and the outline stroked, the fill
 * colour, pattern or paint, and the line style of the outline.
 * The fill precedence is pattern, then paint, then fill colour.
 */
public class IlvMapAreaRenderingStyle extends IlvMapRenderingStyle {

    private boolean fillingObject = true;
    private boolean drawingStroke = true;
    private IlvMapLineRenderingStyle lineRenderingStyle = new IlvMapLineRenderingStyle();
    private Color fillColor = Color.lightGray;
    private IlvPattern fillPattern;
    private Paint paint;
    private boolean paintAbsolute;
    private boolean paintZoomed;

    /**
     * Creates a style filling with light grey and stroking with the default line style.
     */
    public IlvMapAreaRenderingStyle() {
    }

    /**
     * Reads a style from a stream.
     */
    public IlvMapAreaRenderingStyle(IlvInputStream in) throws IlvReadFileException {
        fillingObject = in.readBoolean("filling");
        drawingStroke = in.readBoolean("drawingStroke");
        fillColor = in.readColor("areaColor");
        paintAbsolute = in.readBoolean("paintAbsolute");
        paintZoomed = in.readBoolean("paintZoomed");
        lineRenderingStyle = (IlvMapLineRenderingStyle) in.readPersistentObject("lineStyle");
        try {
            fillPattern = in.readPattern("fillPattern");
        } catch (IlvFieldNotFoundException e) {
            fillPattern = null;
        }
        try {
            paint = readPaint(in);
        } catch (IlvFieldNotFoundException e) {
            paint = null;
        }
    }

    /**
     * Writes this style.
     */
    public void write(IlvOutputStream out) throws IOException {
        out.write("filling", fillingObject);
        out.write("drawingStroke", drawingStroke);
        out.write("areaColor", fillColor);
        out.write("paintAbsolute", paintAbsolute);
        out.write("paintZoomed", paintZoomed);
        out.write("lineStyle", getLineRenderingStyle());
        if (fillPattern != null)
            out.write("fillPattern", fillPattern);
        writePaint(out, paint);
    }

    /** Tells whether the inside of areas is filled. */
    public boolean isFillingObject() {
        return fillingObject;
    }

    /** Sets whether the inside of areas is filled. */
    public void setFillingObject(boolean filling) {
        this.fillingObject = filling;
    }

    /** Tells whether the outline of areas is stroked. */
    public boolean isDrawingStroke() {
        return drawingStroke;
    }

    /** Sets whether the outline of areas is stroked. */
    public void setDrawingStroke(boolean drawingStroke) {
        this.drawingStroke = drawingStroke;
    }

    /** Returns the style of the outline, never null. */
    public IlvMapLineRenderingStyle getLineRenderingStyle() {
        if (lineRenderingStyle == null)
            lineRenderingStyle = new IlvMapLineRenderingStyle();
        return lineRenderingStyle;
    }

    /** Sets the style of the outline; null brings back a default one. */
    public void setLineRenderingStyle(IlvMapLineRenderingStyle style) {
        this.lineRenderingStyle = style;
    }

    /** Returns the fill colour. */
    public Color getFillColor() {
        return fillColor;
    }

    /** Sets the fill colour. */
    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    /** Returns the fill pattern, or null. */
    public IlvPattern getFillPattern() {
        return fillPattern;
    }

    /** Sets the fill pattern, which takes precedence over the paint and the fill colour. */
    public void setFillPattern(IlvPattern fillPattern) {
        this.fillPattern = fillPattern;
    }

    /** Returns the fill paint, or null. */
    public Paint getPaint() {
        return paint;
    }

    /** Sets the fill paint, which takes precedence over the fill colour. */
    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    /** Tells whether the paint is fixed in the view rather than relative to the shape. */
    public boolean isPaintAbsolute() {
        return paintAbsolute;
    }

    /** Sets whether the paint is fixed in the view rather than relative to the shape. */
    public void setPaintAbsolute(boolean paintAbsolute) {
        this.paintAbsolute = paintAbsolute;
    }

    /** Tells whether the paint follows the zoom. */
    public boolean isPaintZoomed() {
        return paintZoomed;
    }

    /** Sets whether the paint follows the zoom. */
    public void setPaintZoomed(boolean paintZoomed) {
        this.paintZoomed = paintZoomed;
    }
}
