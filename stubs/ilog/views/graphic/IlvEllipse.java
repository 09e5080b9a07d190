/*
 * Stand-in for the framework class ilog.views.graphic.IlvEllipse, which can't be had here.
 * Written from its callers in this project: the outline of the ellipse inscribed in a
 * rectangle of the manager, drawn with the foreground colour.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.io.IOException;

public class IlvEllipse extends IlvGraphic {
    private IlvRect rect;
    private Color foreground = Color.black;

    /** Creates the ellipse inscribed in a copy of <code>rect</code>. */
    public IlvEllipse(IlvRect rect) {
        this.rect = new IlvRect(rect);
    }

    /** Copies <code>source</code>. */
    public IlvEllipse(IlvEllipse source) {
        super(source);
        rect = new IlvRect(source.rect);
        foreground = source.foreground;
    }

    /** Reads an ellipse written by {@link #write}. */
    public IlvEllipse(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        rect = stream.readRect("rect");
        foreground = stream.readColor("foreground");
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("rect", rect);
        stream.write("foreground", foreground);
    }

    public IlvGraphic copy() {
        return new IlvEllipse(this);
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color color) {
        foreground = color;
    }

    public IlvRect boundingBox(IlvTransformer t) {
        IlvRect r = new IlvRect(rect);
        return t == null ? r : t.apply(r);
    }

    public void applyTransform(IlvTransformer t) {
        t.apply(rect);
    }

    /** The outline drawn in the view rectangle <code>r</code>. */
    Shape shape(IlvRect r) {
        return new Ellipse2D.Float(r.x, r.y, r.width, r.height);
    }

    public void draw(Graphics g, IlvTransformer t) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(foreground);
        g2.draw(shape(boundingBox(t)));
    }
}
