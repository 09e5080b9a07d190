/*
 * Stand-in for the framework class ilog.views.graphic.IlvGeneralPath, which can't be had here.
 * Written from its callers in this project: a Java2D shape of the manager, filled and/or
 * stroked with paints. The shape is kept as given and an own transformer (applyTransform
 * composes into it) places it in the manager. The stroke width is in the shape's units, so
 * it grows with the zoom; a positive maximum stroke width caps the drawn width in view
 * pixels. A paint that is not a plain colour is laid out in view pixels, or with the shape
 * when the paint is zoomed, from the shape's box corner unless the paint is absolute.
 * Only plain-colour paints and basic strokes are saved.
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
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

public class IlvGeneralPath extends IlvGraphic {
    private Shape shape;
    private IlvTransformer transformer = new IlvTransformer();
    private Paint fillPaint = Color.black;
    private Paint strokePaint = Color.black;
    private boolean fillOn;
    private boolean strokeOn = true;
    private Stroke stroke = new BasicStroke(1f);
    private float maximumStrokeWidth;
    private boolean paintAbsolute;
    private boolean paintZoomed;

    /** Creates an empty path. */
    public IlvGeneralPath() {
        this(new GeneralPath());
    }

    /** Creates a path of a copy of <code>shape</code>, stroked in black. */
    public IlvGeneralPath(Shape shape) {
        this.shape = new GeneralPath(shape);
    }

    /** Copies <code>source</code>. */
    public IlvGeneralPath(IlvGeneralPath source) {
        super(source);
        shape = new GeneralPath(source.shape);
        transformer = new IlvTransformer(source.transformer);
        fillPaint = source.fillPaint;
        strokePaint = source.strokePaint;
        fillOn = source.fillOn;
        strokeOn = source.strokeOn;
        stroke = source.stroke;
        maximumStrokeWidth = source.maximumStrokeWidth;
        paintAbsolute = source.paintAbsolute;
        paintZoomed = source.paintZoomed;
    }

    /** Reads a path written by {@link #write}. */
    public IlvGeneralPath(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        shape = stream.readShape("shape", "windingRule");
        transformer = GraphicUtil.transformer(stream.readDoubleArray("transformer"));
        fillPaint = readColor(stream, "fillPaint");
        strokePaint = readColor(stream, "strokePaint");
        fillOn = stream.readBoolean("fillOn");
        strokeOn = stream.readBoolean("strokeOn");
        try {
            stroke = stream.readStroke("stroke");
        } catch (IlvFieldNotFoundException e) {
            // keeps the default stroke
        }
        maximumStrokeWidth = stream.readFloat("maximumStrokeWidth");
        paintAbsolute = stream.readBoolean("paintAbsolute");
        paintZoomed = stream.readBoolean("paintZoomed");
    }

    private static Color readColor(IlvInputStream stream, String key) throws IlvReadFileException {
        try {
            return stream.readColor(key);
        } catch (IlvFieldNotFoundException e) {
            return null;
        }
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("shape", "windingRule", shape);
        stream.write("transformer", GraphicUtil.values(transformer));
        if (fillPaint instanceof Color)
            stream.write("fillPaint", (Color) fillPaint);
        if (strokePaint instanceof Color)
            stream.write("strokePaint", (Color) strokePaint);
        stream.write("fillOn", fillOn);
        stream.write("strokeOn", strokeOn);
        if (stroke instanceof BasicStroke)
            stream.write("stroke", (BasicStroke) stroke);
        stream.write("maximumStrokeWidth", maximumStrokeWidth);
        stream.write("paintAbsolute", paintAbsolute);
        stream.write("paintZoomed", paintZoomed);
    }

    public IlvGraphic copy() {
        return new IlvGeneralPath(this);
    }

    /** The shape itself, in the path's own coordinates (see {@link #getTransformer}). */
    public Shape getShape() {
        return shape;
    }

    /** Replaces the shape, keeping the path's transformer. */
    public void setInternalShape(Shape shape) {
        this.shape = shape;
    }

    /** A copy of the transformer from the shape's coordinates to the manager's. */
    public IlvTransformer getTransformer() {
        return new IlvTransformer(transformer);
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public void setFillPaint(Paint paint) {
        fillPaint = paint;
    }

    public Paint getStrokePaint() {
        return strokePaint;
    }

    public void setStrokePaint(Paint paint) {
        strokePaint = paint;
    }

    public boolean isFillOn() {
        return fillOn;
    }

    public void setFillOn(boolean on) {
        fillOn = on;
    }

    public boolean isStrokeOn() {
        return strokeOn;
    }

    public void setStrokeOn(boolean on) {
        strokeOn = on;
    }

    public Stroke getStroke() {
        return stroke;
    }

    public void setStroke(Stroke stroke) {
        this.stroke = stroke;
    }

    public void setMaximumStrokeWidth(float width) {
        maximumStrokeWidth = width;
    }

    public boolean isPaintAbsolute() {
        return paintAbsolute;
    }

    public void setPaintAbsolute(boolean absolute) {
        paintAbsolute = absolute;
    }

    public boolean isPaintZoomed() {
        return paintZoomed;
    }

    public void setPaintZoomed(boolean zoomed) {
        paintZoomed = zoomed;
    }

    /** The path's transformer followed by <code>t</code>. */
    private IlvTransformer full(IlvTransformer t) {
        IlvTransformer f = new IlvTransformer(transformer);
        if (t != null)
            f.compose(t);
        return f;
    }

    /** The stroke drawn through <code>f</code>, its width in view pixels. */
    private Stroke viewStroke(IlvTransformer f) {
        Stroke s = getStroke();
        if (s == null)
            s = new BasicStroke(1f);
        if (!(s instanceof BasicStroke))
            return s;
        float w = ((BasicStroke) s).getLineWidth();
        return GraphicUtil.withWidth(s, GraphicUtil.viewWidth(w, maximumStrokeWidth, f));
    }

    public IlvRect boundingBox(IlvTransformer t) {
        IlvTransformer f = full(t);
        Shape view = f.getAffineTransform().createTransformedShape(shape);
        if (isStrokeOn())
            view = viewStroke(f).createStrokedShape(view);
        return new IlvRect(view.getBounds2D());
    }

    public void applyTransform(IlvTransformer t) {
        transformer.compose(t);
    }

    public void draw(Graphics g, IlvTransformer t) {
        Graphics2D g2 = (Graphics2D) g;
        IlvTransformer f = full(t);
        AffineTransform at = f.getAffineTransform();
        Shape view = at.createTransformedShape(shape);
        if (isFillOn() && getFillPaint() != null)
            fill(g2, view, getFillPaint(), at);
        Stroke s = viewStroke(f);
        // a line thinner than a pixel is drawn one pixel wide, as polylines are
        if (s instanceof BasicStroke && ((BasicStroke) s).getLineWidth() < 1f)
            s = GraphicUtil.withWidth(s, 1f);
        if (isStrokeOn() && getStrokePaint() != null)
            fill(g2, s.createStrokedShape(view), getStrokePaint(), at);
    }

    /** Fills the view shape with the paint laid out as the paint flags say. */
    private void fill(Graphics2D g2, Shape view, Paint paint, AffineTransform at) {
        if (paint instanceof Color) {
            g2.setPaint(paint);
            g2.fill(view);
            return;
        }
        AffineTransform pt = isPaintZoomed() ? new AffineTransform(at) : new AffineTransform();
        if (!isPaintAbsolute()) {
            Rectangle2D b = (isPaintZoomed() ? shape : view).getBounds2D();
            pt.translate(b.getX(), b.getY());
        }
        try {
            Shape local = pt.createInverse().createTransformedShape(view);
            Graphics2D g3 = (Graphics2D) g2.create();
            g3.transform(pt);
            g3.setPaint(paint);
            g3.fill(local);
            g3.dispose();
        } catch (NoninvertibleTransformException e) {
            // a flat transform draws nothing
        }
    }

    /** The number of points of the shape: one per move or line, two per quad, three per cubic. */
    public int getPointsCardinal() {
        int n = 0;
        for (PathIterator i = shape.getPathIterator(null); !i.isDone(); i.next())
            n += pointCount(i.currentSegment(new double[6]));
        return n;
    }

    /** The point <code>index</code> of the shape, placed in the manager and drawn through <code>t</code>. */
    public IlvPoint getPointAt(int index, IlvTransformer t) {
        double[] c = new double[6];
        for (PathIterator i = shape.getPathIterator(full(t).getAffineTransform()); !i.isDone();
             i.next()) {
            int n = pointCount(i.currentSegment(c));
            if (index < n)
                return new IlvPoint(c[2 * index], c[2 * index + 1]);
            index -= n;
        }
        throw new IndexOutOfBoundsException("no point " + index);
    }

    private static int pointCount(int segment) {
        switch (segment) {
        case PathIterator.SEG_MOVETO:
        case PathIterator.SEG_LINETO:
            return 1;
        case PathIterator.SEG_QUADTO:
            return 2;
        case PathIterator.SEG_CUBICTO:
            return 3;
        default:
            return 0;
        }
    }
}
