/*
 * Stand-in for the framework class ilog.views.graphic.IlvGraphicPath, which can't be had here.
 * Written from its callers in this project: several point sequences of the manager drawn as
 * one graphic. The draw rule tells whether the pieces are stroked as open lines with the
 * foreground (0), filled as closed rings with the background under the even-odd rule, so
 * that inner rings make holes (1), or both (2).
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.io.IOException;

public class IlvGraphicPath extends IlvGraphic {
    /** Draw rules. */
    public static final int STROKE_ONLY = 0, FILL_ONLY = 1, STROKE_AND_FILL = 2;

    private IlvPointArray[] paths;
    private int drawRule = STROKE_ONLY;
    private Color foreground = Color.black;
    private Color background = Color.white;

    /** Creates a path of the given pieces, copied when <code>copy</code> is true. */
    public IlvGraphicPath(IlvPointArray[] paths, boolean copy) {
        this.paths = copy ? copyOf(paths) : paths;
    }

    /** Copies <code>source</code> and its points. */
    public IlvGraphicPath(IlvGraphicPath source) {
        super(source);
        paths = copyOf(source.paths);
        drawRule = source.drawRule;
        foreground = source.foreground;
        background = source.background;
    }

    /** Reads a path written by {@link #write}. */
    public IlvGraphicPath(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        int n = stream.readInt("pathCount");
        paths = new IlvPointArray[n];
        for (int i = 0; i < n; i++)
            paths[i] = new IlvPointArray(GraphicUtil.points(stream.readFloatArray("path")), false);
        drawRule = stream.readInt("drawRule");
        foreground = stream.readColor("foreground");
        background = stream.readColor("background");
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("pathCount", paths.length);
        for (IlvPointArray a : paths)
            stream.write("path", GraphicUtil.flatten(a.getPoints()));
        stream.write("drawRule", drawRule);
        stream.write("foreground", foreground);
        stream.write("background", background);
    }

    private static IlvPointArray[] copyOf(IlvPointArray[] paths) {
        IlvPointArray[] r = new IlvPointArray[paths.length];
        for (int i = 0; i < r.length; i++)
            r[i] = new IlvPointArray(paths[i].getPoints(), false);
        return r;
    }

    public IlvGraphic copy() {
        return new IlvGraphicPath(this);
    }

    /** The pieces themselves (not copies). */
    public IlvPointArray[] getPaths() {
        return paths;
    }

    public int getDrawRule() {
        return drawRule;
    }

    public void setDrawRule(int rule) {
        drawRule = rule;
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color color) {
        foreground = color;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color color) {
        background = color;
    }

    /** The pieces drawn through <code>t</code>, each closed if <code>closed</code>. */
    private GeneralPath shape(IlvTransformer t, boolean closed) {
        GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        for (IlvPointArray a : paths) {
            for (int i = 0; i < a.getNumberOfPoints(); i++) {
                IlvPoint p = new IlvPoint(a.getPoint(i));
                if (t != null)
                    t.apply(p);
                if (i == 0)
                    path.moveTo(p.x, p.y);
                else
                    path.lineTo(p.x, p.y);
            }
            if (closed && a.getNumberOfPoints() > 0)
                path.closePath();
        }
        return path;
    }

    public IlvRect boundingBox(IlvTransformer t) {
        IlvRect r = new IlvRect(shape(t, false).getBounds2D());
        if (drawRule != FILL_ONLY)
            r.expand(0.5f);
        return r;
    }

    public void applyTransform(IlvTransformer t) {
        for (IlvPointArray a : paths)
            for (int i = 0; i < a.getNumberOfPoints(); i++)
                t.apply(a.getPoint(i));
    }

    public void draw(Graphics g, IlvTransformer t) {
        Graphics2D g2 = (Graphics2D) g;
        if (drawRule != STROKE_ONLY) {
            g2.setColor(background);
            g2.fill(shape(t, true));
        }
        if (drawRule != FILL_ONLY) {
            g2.setColor(foreground);
            g2.setStroke(new BasicStroke(1f));
            g2.draw(shape(t, false));
        }
    }
}
