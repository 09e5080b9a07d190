package ilog.views.maps.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvMapUtil;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

/**
 * A point marker drawn as a character of a font (a symbol font, for instance), centred on its
 * point and keeping its size when the view zooms. The glyph is filled with the fill paint,
 * outlined with the stroke paint, and rotated by the rotation angle.
 */
public class IlvFontMarker extends IlvGraphic {

    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private final IlvPoint point;
    private Font font;
    private char character;
    private Paint fillPaint;
    private Paint strokePaint;
    private double rotation;
    private boolean antialiasing;

    /**
     * Creates a font marker.
     * @param point The location; it is copied.
     * @param font The font of the glyph.
     * @param c The character drawn.
     */
    public IlvFontMarker(IlvPoint point, Font font, char c) {
        this.point = new IlvPoint(point);
        this.font = font;
        this.character = c;
    }

    /**
     * Copy constructor.
     */
    public IlvFontMarker(IlvFontMarker source) {
        super(source);
        point = new IlvPoint(source.point);
        font = source.font;
        character = source.character;
        fillPaint = source.fillPaint;
        strokePaint = source.strokePaint;
        rotation = source.rotation;
        antialiasing = source.antialiasing;
    }

    /**
     * Reads a font marker written by {@link #write}; a paint not written is null.
     */
    public IlvFontMarker(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        point = stream.readPoint("point");
        font = stream.readFont("font");
        character = (char) stream.readInt("character");
        try {
            fillPaint = IlvMapUtil.readPaint(stream, "fill");
        } catch (IlvFieldNotFoundException e) {
            // no fill
        }
        try {
            strokePaint = IlvMapUtil.readPaint(stream, "stroke");
        } catch (IlvFieldNotFoundException e) {
            // no outline
        }
        rotation = stream.readDouble("rotation");
        antialiasing = stream.readBoolean("antialiasing");
    }

    /** Writes the point, the glyph, its paints, the rotation and the antialiasing. */
    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("point", point);
        stream.write("font", font);
        stream.write("character", (int) character);
        IlvMapUtil.writePaint(stream, fillPaint, "fill");
        IlvMapUtil.writePaint(stream, strokePaint, "stroke");
        stream.write("rotation", rotation);
        stream.write("antialiasing", antialiasing);
    }

    /** {@inheritDoc} */
    public IlvGraphic copy() {
        return new IlvFontMarker(this);
    }

    /** Returns a copy of the location. */
    public IlvPoint getPoint() {
        return new IlvPoint(point);
    }

    /** Sets the fill paint of the glyph; null for no fill. */
    public void setFillPaint(Paint paint) {
        fillPaint = paint;
    }

    /** Returns the fill paint. */
    public Paint getFillPaint() {
        return fillPaint;
    }

    /** Sets the outline paint of the glyph; null for no outline. */
    public void setStrokePaint(Paint paint) {
        strokePaint = paint;
    }

    /** Returns the outline paint. */
    public Paint getStrokePaint() {
        return strokePaint;
    }

    /** Sets the rotation, in degrees, counterclockwise on the screen. */
    public void setRotation(double degrees) {
        rotation = degrees;
    }

    /** Returns the rotation, in degrees. */
    public double getRotation() {
        return rotation;
    }

    /** Sets whether the glyph is antialiased. */
    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    /** Tells whether the glyph is antialiased. */
    public boolean isAntialiasing() {
        return antialiasing;
    }

    /**
     * Returns the glyph outline in view coordinates: centred on the transformed point and rotated.
     */
    Shape glyph(IlvTransformer t) {
        IlvPoint p = new IlvPoint(point);
        if (t != null)
            t.apply(p);
        Shape s = font.createGlyphVector(FRC, new char[] { character }).getOutline();
        Rectangle2D b = s.getBounds2D();
        AffineTransform at = AffineTransform.getTranslateInstance(p.x, p.y);
        at.rotate(-Math.toRadians(rotation));
        at.translate(-b.getCenterX(), -b.getCenterY());
        return at.createTransformedShape(s);
    }

    /** {@inheritDoc} */
    public IlvRect boundingBox(IlvTransformer t) {
        return new IlvRect(glyph(t).getBounds2D());
    }

    /** Draws the glyph. */
    public void draw(Graphics dst, IlvTransformer t) {
        Graphics2D g = (Graphics2D) dst;
        Shape s = glyph(t);
        Object aa = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        Paint old = g.getPaint();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasing
                           ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        if (fillPaint != null) {
            g.setPaint(fillPaint);
            g.fill(s);
        }
        if (strokePaint != null) {
            g.setPaint(strokePaint);
            g.draw(s);
        }
        g.setPaint(old);
        if (aa != null)
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aa);
    }

    /** Moves the point; the glyph keeps its size. */
    public void applyTransform(IlvTransformer t) {
        t.apply(point);
    }
}
