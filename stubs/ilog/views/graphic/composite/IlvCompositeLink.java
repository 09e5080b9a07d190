/*
 * Stand-in for the framework class ilog.views.graphic.composite.IlvCompositeLink, which can't
 * be had here. Written from its callers in this project: a link between two graphics drawn as
 * a line of a colour and width, with an arrow head at the destination when oriented. The line
 * width is in manager units, so it grows with the zoom; a positive maximum line width caps the
 * drawn width in view pixels. Its ends are saved with it.
 */
package ilog.views.graphic.composite;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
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
import java.awt.geom.GeneralPath;
import java.io.IOException;

public class IlvCompositeLink extends IlvLinkImage {
    private float lineWidth;
    private float maximumLineWidth;
    private Color foreground = Color.black;

    /** Creates a link passing through <code>points</code> (manager coordinates, may be null). */
    public IlvCompositeLink(IlvGraphic from, IlvGraphic to, boolean oriented, IlvPoint[] points) {
        super(from, to, oriented, points);
    }

    /** Copies <code>source</code>, with the same ends. */
    public IlvCompositeLink(IlvCompositeLink source) {
        super(source);
        lineWidth = source.lineWidth;
        maximumLineWidth = source.maximumLineWidth;
        foreground = source.foreground;
    }

    /** Reads a link written by {@link #write}, with its ends. */
    public IlvCompositeLink(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        try {
            setFrom((IlvGraphic) stream.readPersistentObject("from"));
            setTo((IlvGraphic) stream.readPersistentObject("to"));
        } catch (IlvFieldNotFoundException e) {
            // ends set by the reader
        }
        lineWidth = stream.readFloat("lineWidth");
        maximumLineWidth = stream.readFloat("maximumLineWidth");
        foreground = stream.readColor("foreground");
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        if (getFrom() != null && getTo() != null) {
            stream.write("from", getFrom());
            stream.write("to", getTo());
        }
        stream.write("lineWidth", lineWidth);
        stream.write("maximumLineWidth", maximumLineWidth);
        stream.write("foreground", foreground);
    }

    public IlvGraphic copy() {
        return new IlvCompositeLink(this);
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

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color color) {
        foreground = color;
    }

    /**
     * Moves the point <code>index</code> to the view point (x, y) drawn through <code>t</code>.
     * The two ends follow their graphics and are not moved.
     */
    public void movePoint(int index, float x, float y, IlvTransformer t) {
        int n = getPointsCardinal();
        if (index <= 0 || index >= n - 1)
            return;
        IlvPoint[] inner = new IlvPoint[n - 2];
        for (int i = 0; i < inner.length; i++)
            inner[i] = getPointAt(i + 1, null);
        IlvPoint p = new IlvPoint(x, y);
        inner[index - 1] = t == null ? p : t.inverse(p);
        setIntermediateLinkPoints(inner);
    }

    /** The drawn line width in view pixels, at least 1. */
    private float viewWidth(IlvTransformer t) {
        double zoom = t == null ? 1 : t.zoomFactor();
        float w = (float) (getLineWidth() * zoom);
        float max = getMaximumLineWidth();
        return Math.max(1f, max > 0 && w > max ? max : w);
    }

    /** The arrow head length for a line of view width <code>w</code>. */
    private static float arrowLength(float w) {
        return 4 * w + 4;
    }

    public IlvRect boundingBox(IlvTransformer t) {
        IlvRect r = super.boundingBox(t);
        float w = viewWidth(t);
        r.expand(isOriented() ? arrowLength(w) : w / 2);
        return r;
    }

    public void draw(Graphics g, IlvTransformer t) {
        Graphics2D g2 = (Graphics2D) g;
        IlvPoint[] pts = getLinkPoints(t);
        float w = viewWidth(t);
        GeneralPath line = new GeneralPath();
        line.moveTo(pts[0].x, pts[0].y);
        for (int i = 1; i < pts.length; i++)
            line.lineTo(pts[i].x, pts[i].y);
        g2.setColor(getForeground());
        g2.setStroke(new BasicStroke(w));
        g2.draw(line);
        IlvPoint a = pts[pts.length - 2], b = pts[pts.length - 1];
        double len = Math.hypot(b.x - a.x, b.y - a.y);
        if (!isOriented() || len == 0)
            return;
        double ux = (b.x - a.x) / len, uy = (b.y - a.y) / len, l = arrowLength(w);
        GeneralPath head = new GeneralPath();
        head.moveTo(b.x, b.y);
        head.lineTo(b.x - l * ux - l / 2 * uy, b.y - l * uy + l / 2 * ux);
        head.lineTo(b.x - l * ux + l / 2 * uy, b.y - l * uy - l / 2 * ux);
        head.closePath();
        g2.fill(head);
    }
}
