/*
 * Stand-in for the framework class ilog.views.graphic.IlvText, which can't be had here.
 * Written from its callers in this project: a text of constant size on screen, centred on a
 * point of the manager, in the default font and the foreground colour.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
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
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

public class IlvText extends IlvGraphic {
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private IlvPoint center;
    private String label;
    private Font font = IlvToolkit.defaultFont;

    /** Creates the text <code>label</code> centred on a copy of <code>center</code>. */
    public IlvText(IlvPoint center, String label) {
        this.center = new IlvPoint(center);
        this.label = label;
    }

    /** Copies <code>source</code>. */
    public IlvText(IlvText source) {
        super(source);
        center = new IlvPoint(source.center);
        label = source.label;
        font = source.font;
    }

    /** Reads a text written by {@link #write}. */
    public IlvText(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        center = stream.readPoint("center");
        label = stream.readString("label");
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("center", center);
        stream.write("label", label);
    }

    public IlvGraphic copy() {
        return new IlvText(this);
    }

    public String getLabel() {
        return label;
    }

    /** The text keeps its size whatever the zoom. */
    public boolean zoomable() {
        return false;
    }

    /** The text's layout, or null for an empty text. */
    private TextLayout layout() {
        return label == null || label.length() == 0 ? null : new TextLayout(label, font, FRC);
    }

    public IlvRect boundingBox(IlvTransformer t) {
        IlvPoint c = new IlvPoint(center);
        if (t != null)
            t.apply(c);
        TextLayout l = layout();
        if (l == null)
            return new IlvRect(c.x, c.y, 0, 0);
        Rectangle2D b = l.getBounds();
        return new IlvRect(c.x - b.getWidth() / 2, c.y - b.getHeight() / 2, b.getWidth(),
                           b.getHeight());
    }

    public void applyTransform(IlvTransformer t) {
        t.apply(center);
    }

    public void draw(Graphics g, IlvTransformer t) {
        TextLayout l = layout();
        if (l == null)
            return;
        IlvRect r = boundingBox(t);
        Rectangle2D b = l.getBounds();
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(Color.black);
        l.draw(g2, (float) (r.x - b.getX()), (float) (r.y - b.getY()));
    }
}
