/*
 * Stand-in for the framework class ilog.views.graphic.IlvPolygon, which can't be had here.
 * Written from its callers in this project: a closed shape through points, filled with its
 * foreground colour.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.IOException;

public class IlvPolygon extends IlvPolyPoints {
    private Color foreground = Color.black;

    /** Creates a polygon through copies of <code>points</code>. */
    public IlvPolygon(IlvPoint[] points) {
        super(points, true);
    }

    /** Copies <code>source</code>. */
    public IlvPolygon(IlvPolygon source) {
        super(source);
        foreground = source.foreground;
    }

    /** Reads a polygon written by {@link #write}. */
    public IlvPolygon(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        foreground = stream.readColor("foreground");
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("foreground", foreground);
    }

    public IlvGraphic copy() {
        return new IlvPolygon(this);
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color color) {
        foreground = color;
    }

    public void draw(Graphics g, IlvTransformer t) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(foreground);
        g2.fill(path(t, true));
    }
}
