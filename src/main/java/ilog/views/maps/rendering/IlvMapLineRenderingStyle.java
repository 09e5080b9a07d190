package ilog.views.maps.rendering;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.IlvScaleController;
import ilog.views.maps.graphic.IlvPathDecoration;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;
import java.io.IOException;

/**
 * A rendering style for lines: colour or paint, width, dash pattern, end cap, line join,
 * a custom Java 2D stroke and a path decoration.
 * <p>
 * The line width and dash lengths are in pixels. When the width is zoomed, they are given at the
 * reference scale of the style and turned into target coordinate system units, so that the line
 * grows when the view zooms in.
 */
public class IlvMapLineRenderingStyle extends IlvMapRenderingStyle {

    private Color foreground = Color.black;
    private float lineWidth = 0;
    private boolean lineWidthZoomed;
    private float scale = 0.000001f;
    private float[] lineStyle;
    private int endCap = BasicStroke.CAP_ROUND;
    private int lineJoin = BasicStroke.JOIN_ROUND;
    private Stroke stroke;
    private Paint paint;
    private boolean paintAbsolute;
    private boolean paintZoomed;
    private IlvPathDecoration pathDecoration;

    /**
     * Creates a style drawing solid black lines of width 0 (thinnest).
     */
    public IlvMapLineRenderingStyle() {
    }

    /**
     * Reads a style from a stream.
     */
    public IlvMapLineRenderingStyle(IlvInputStream in) throws IlvReadFileException {
        foreground = in.readColor("foreground");
        lineWidth = in.readFloat("lineWidth");
        lineWidthZoomed = in.readBoolean("lineWidthZoomed");
        scale = in.readFloat("scale");
        endCap = in.readInt("endCap");
        lineJoin = in.readInt("lineJoin");
        paintAbsolute = in.readBoolean("paintAbsolute");
        paintZoomed = in.readBoolean("paintZoomed");
        try {
            lineStyle = in.readFloatArray("lineStyle");
        } catch (IlvFieldNotFoundException e) {
            lineStyle = null;
        }
        try {
            paint = readPaint(in);
        } catch (IlvFieldNotFoundException e) {
            paint = null;
        }
        stroke = readStroke(in);
        try {
            pathDecoration = (IlvPathDecoration) in.readPersistentObject("decoration");
        } catch (IlvFieldNotFoundException e) {
            pathDecoration = null;
        }
    }

    /**
     * Writes this style. A decoration that is not persistent is not written.
     */
    public void write(IlvOutputStream out) throws IOException {
        out.write("foreground", foreground);
        out.write("lineWidth", lineWidth);
        out.write("lineWidthZoomed", lineWidthZoomed);
        out.write("scale", scale);
        out.write("endCap", endCap);
        out.write("lineJoin", lineJoin);
        out.write("paintAbsolute", paintAbsolute);
        out.write("paintZoomed", paintZoomed);
        if (lineStyle != null)
            out.write("lineStyle", lineStyle);
        writePaint(out, paint);
        writeStroke(out, stroke);
        if (pathDecoration instanceof IlvPersistentObject)
            out.write("decoration", (IlvPersistentObject) pathDecoration);
    }

    /** Returns the line colour. */
    public Color getForeground() {
        return foreground;
    }

    /** Sets the line colour. */
    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    /** Returns the line width, in pixels. */
    public float getLineWidth() {
        return lineWidth;
    }

    /** Sets the line width, in pixels. */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /** Tells whether the line width follows the zoom of the view. */
    public boolean isLineWidthZoomed() {
        return lineWidthZoomed;
    }

    /** Sets whether the line width follows the zoom of the view. */
    public void setLineWidthZoomed(boolean zoomed) {
        this.lineWidthZoomed = zoomed;
    }

    /** Returns the map scale at which a zoomed width is given (default 1:1,000,000). */
    public float getScale() {
        return scale;
    }

    /** Sets the map scale at which a zoomed width is given. */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Returns the size of one pixel at the reference scale, in units of the target coordinate
     * system; 1 when the scale is not positive or the target system has no linear unit.
     */
    double getScaleFactor(IlvCoordinateSystem target) {
        if (scale <= 0 || target == null)
            return 1.0;
        IlvLinearUnit unit = IlvProjectionUtil.GetLinearUnit(target);
        if (unit == null)
            return 1.0;
        return unit.fromMeters(IlvScaleController.GetScreenPixelSizeMM() / 1000.0 / scale);
    }

    /**
     * Returns the line width in target coordinate system units, for graphics drawn with zoomed
     * widths.
     * @param source The source coordinate system of the data.
     * @param target The coordinate system of the graphics.
     */
    public float getScaledLineWidth(IlvCoordinateSystem source, IlvCoordinateSystem target) {
        return (float) (lineWidth * getScaleFactor(target));
    }

    /** Returns the dash pattern, or null for a solid line. */
    public float[] getLineStyle() {
        return lineStyle;
    }

    /** Sets the dash pattern, in pixels; null for a solid line. */
    public void setLineStyle(float[] lineStyle) {
        this.lineStyle = lineStyle;
    }

    /**
     * Returns the dash pattern, in target units when the width is zoomed, else as set.
     */
    public float[] getScaledLineStyle(IlvCoordinateSystem source, IlvCoordinateSystem target) {
        if (lineStyle == null || !lineWidthZoomed)
            return lineStyle;
        double f = getScaleFactor(target);
        float[] res = new float[lineStyle.length];
        for (int i = 0; i < res.length; i++)
            res[i] = (float) (lineStyle[i] * f);
        return res;
    }

    /** Returns the end cap, a BasicStroke CAP constant. */
    public int getEndCap() {
        return endCap;
    }

    /** Sets the end cap, a BasicStroke CAP constant. */
    public void setEndCap(int endCap) {
        this.endCap = endCap;
    }

    /** Returns the line join, a BasicStroke JOIN constant. */
    public int getLineJoin() {
        return lineJoin;
    }

    /** Sets the line join, a BasicStroke JOIN constant. */
    public void setLineJoin(int lineJoin) {
        this.lineJoin = lineJoin;
    }

    /** Returns the custom stroke, or null to build one from width, dashes, cap and join. */
    public Stroke getStroke() {
        return stroke;
    }

    /** Sets a custom stroke; it replaces width, dashes, cap and join. */
    public void setStroke(Stroke stroke) {
        this.stroke = stroke;
    }

    /** Returns the paint used instead of the foreground colour, or null. */
    public Paint getPaint() {
        return paint;
    }

    /** Sets the paint used instead of the foreground colour. */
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

    /** Returns the path decoration, or null. */
    public IlvPathDecoration getPathDecoration() {
        return pathDecoration;
    }

    /** Sets the path decoration, drawn when curves are rendered as general paths. */
    public void setPathDecoration(IlvPathDecoration decoration) {
        this.pathDecoration = decoration;
    }
}
