/*
 * Stand-in for the framework class ilog.views.graphic.IlvPolyline, which can't be had here.
 * Written from its callers in this project: an open line through points. The line width is
 * in manager units, so it grows with the zoom; a positive maximum line width caps the drawn
 * width in view pixels.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.IOException;

public class IlvPolyline extends IlvPolyPoints {
    private Color foreground = Color.black;
    private float lineWidth;
    private float maximumLineWidth;
    private float[] lineStyle;
    private int endCap = BasicStroke.CAP_BUTT;
    private int lineJoin = BasicStroke.JOIN_MITER;

    /** Creates a polyline through copies of <code>points</code>. */
    public IlvPolyline(IlvPoint[] points) {
        this(points, true);
    }

    /** Creates a polyline through <code>points</code>, copied when <code>copy</code> is true. */
    public IlvPolyline(IlvPoint[] points, boolean copy) {
        super(points, copy);
    }

    /** Copies <code>source</code>. */
    public IlvPolyline(IlvPolyline source) {
        super(source);
        foreground = source.foreground;
        lineWidth = source.lineWidth;
        maximumLineWidth = source.maximumLineWidth;
        lineStyle = source.lineStyle;
        endCap = source.endCap;
        lineJoin = source.lineJoin;
    }

    /** Reads a polyline written by {@link #write}. */
    public IlvPolyline(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        foreground = stream.readColor("foreground");
        lineWidth = stream.readFloat("lineWidth");
        maximumLineWidth = stream.readFloat("maximumLineWidth");
        try {
            lineStyle = stream.readFloatArray("lineStyle");
        } catch (IlvFieldNotFoundException e) {
            // solid
        }
        endCap = stream.readInt("endCap");
        lineJoin = stream.readInt("lineJoin");
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("foreground", foreground);
        stream.write("lineWidth", lineWidth);
        stream.write("maximumLineWidth", maximumLineWidth);
        if (lineStyle != null)
            stream.write("lineStyle", lineStyle);
        stream.write("endCap", endCap);
        stream.write("lineJoin", lineJoin);
    }

    public IlvGraphic copy() {
        return new IlvPolyline(this);
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color color) {
        foreground = color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getMaximumLineWidth() {
        return maximumLineWidth;
    }

    public void setMaximumLineWidth(float width) {
        maximumLineWidth = width;
    }

    /** The dash array, or null for a solid line. */
    public float[] getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(float[] dash) {
        lineStyle = dash;
    }

    public int getEndCap() {
        return endCap;
    }

    public void setEndCap(int cap) {
        endCap = cap;
    }

    public int getLineJoin() {
        return lineJoin;
    }

    public void setLineJoin(int join) {
        lineJoin = join;
    }

    /** The stroke used to draw through <code>t</code>: width in view pixels, at least 1. */
    BasicStroke stroke(IlvTransformer t) {
        float w = Math.max(1f, GraphicUtil.viewWidth(getLineWidth(), getMaximumLineWidth(), t));
        float[] dash = getLineStyle();
        if (dash != null && dash.length == 0)
            dash = null;
        return new BasicStroke(w, getEndCap(), getLineJoin(), 10f, dash, 0f);
    }

    public void draw(Graphics g, IlvTransformer t) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(getForeground());
        g2.setStroke(stroke(t));
        g2.draw(path(t, false));
    }

    /** The box of the points, grown by half the drawn line width. */
    public IlvRect boundingBox(IlvTransformer t) {
        IlvRect r = super.boundingBox(t);
        r.expand(stroke(t).getLineWidth() / 2);
        return r;
    }
}
