/*
 * Stand-in for the framework class ilog.views.graphic.IlvTextPath, which can't be had here.
 * Written from its callers in this project: a text whose glyphs follow a path of the manager,
 * one after another from the path's start, each turned along the path; the glyphs belong to
 * the manager, so they scale with the zoom. Glyphs past the path's end are left out. They are
 * filled with the foreground colour in the default font.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvToolkit;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.IOException;

public class IlvTextPath extends IlvGraphic {
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private Shape path;
    private String text;
    private Font font = IlvToolkit.defaultFont;

    /** Creates the text <code>text</code> along a copy of <code>path</code>. */
    public IlvTextPath(Shape path, String text) {
        this.path = new GeneralPath(path);
        this.text = text;
    }

    /** Copies <code>source</code>. */
    public IlvTextPath(IlvTextPath source) {
        super(source);
        path = new GeneralPath(source.path);
        text = source.text;
        font = source.font;
    }

    /** Reads a text path written by {@link #write}. */
    public IlvTextPath(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        path = stream.readShape("path", "windingRule");
        text = stream.readString("text");
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("path", "windingRule", path);
        stream.write("text", text);
    }

    public IlvGraphic copy() {
        return new IlvTextPath(this);
    }

    /** The glyph outlines laid along the path, in manager coordinates. */
    private Shape outline() {
        GeneralPath out = new GeneralPath();
        if (text == null)
            return out;
        GlyphVector gv = font.createGlyphVector(FRC, text);
        float[] c = new float[6];
        float x0 = 0, y0 = 0, x1 = 0, y1 = 0, walked = 0;
        int glyph = 0;
        for (PathIterator i = path.getPathIterator(null, 0.5); !i.isDone() && glyph < gv.getNumGlyphs();
             i.next()) {
            int type = i.currentSegment(c);
            if (type == PathIterator.SEG_MOVETO) {
                x0 = x1 = c[0];
                y0 = y1 = c[1];
                continue;
            }
            float x2 = type == PathIterator.SEG_CLOSE ? x0 : c[0];
            float y2 = type == PathIterator.SEG_CLOSE ? y0 : c[1];
            double len = Math.hypot(x2 - x1, y2 - y1);
            double start = walked;
            walked += len;
            // place every glyph whose start falls on this segment
            while (glyph < gv.getNumGlyphs()) {
                Point2D gp = gv.getGlyphPosition(glyph);
                double d = gp.getX() - start;
                if (d > len || len == 0)
                    break;
                AffineTransform at = new AffineTransform();
                at.translate(x1 + (x2 - x1) * d / len, y1 + (y2 - y1) * d / len);
                at.rotate(x2 - x1, y2 - y1);
                at.translate(-gp.getX(), 0);
                out.append(at.createTransformedShape(gv.getGlyphOutline(glyph)), false);
                glyph++;
            }
            x1 = x2;
            y1 = y2;
        }
        return out;
    }

    public IlvRect boundingBox(IlvTransformer t) {
        Shape s = outline();
        if (t != null)
            s = t.getAffineTransform().createTransformedShape(s);
        return new IlvRect(s.getBounds2D());
    }

    public void applyTransform(IlvTransformer t) {
        path = t.getAffineTransform().createTransformedShape(path);
    }

    public void draw(Graphics g, IlvTransformer t) {
        Graphics2D g2 = (Graphics2D) g;
        Shape s = outline();
        if (t != null)
            s = t.getAffineTransform().createTransformedShape(s);
        g2.setColor(Color.black);
        g2.fill(s);
    }
}
