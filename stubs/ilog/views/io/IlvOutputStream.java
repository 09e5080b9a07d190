/*
 * Stand-in for the framework class ilog.views.io.IlvOutputStream, which can't be had here.
 * Written from its callers in this project. It writes its own format, read back by the
 * IlvInputStream stand-in: a header (text: the product line and the "#Reader : <reader>" line
 * that IlvMapInputStream's IVLChecker expects; binary: the int 0x524B, a float version and the
 * reader name in UTF), then named fields. A value is null, a number, a boolean, a string, a list
 * "[ ... ]" or an object "{ className id field value ... }". Persistent objects are written with
 * their class name and an id; an object written again is written as a reference "@id".
 * A tiled layer is written without the graphics its tiles hold: its tile loader loads them again.
 * Colors, fonts, strokes, gradients, rectangles and points are lists of their parts.
 * The binary form writes the same values as tagged tokens; a list there is the byte 40 and
 * its element count, and the layer list of a manager has no field name before it.
 */
package ilog.views.io;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvNamedProperty;
import ilog.views.tiling.IlvTiledLayer;
import ilog.views.util.java2d.IlvPattern;
import ilog.views.util.java2d.IlvTexture;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class IlvOutputStream {
    static final String PRODUCT = "ILOG Views Java";
    static final String READER = "ilog.views.io.IlvManagerReader";
    static final int MAGIC = 0x524B;
    static final String MANAGER = "Manager";
    static final String LAYERS = "Layers";
    static final String GRAPHICS = "graphics";
    static final String PROPERTIES = "properties";
    // binary tokens
    static final int NULL = 'N', TRUE = 'T', FALSE = 'F', NUMBER = 'D', STRING = 'S',
        WORD = 'W', LIST = 40, OBJECT = '{', END = '}', REF = '@';

    private final DataOutputStream out;
    private final boolean binary;
    private boolean headerWritten;
    private final Map<Object, Integer> ids = new IdentityHashMap<Object, Integer>();
    private IlvManager manager;
    private int depth;

    /** Creates a stream writing text, or binary tokens when <code>binary</code> is true. */
    public IlvOutputStream(OutputStream stream, boolean binary) {
        this.out = new DataOutputStream(new BufferedOutputStream(stream));
        this.binary = binary;
    }

    /** Whether this stream writes binary tokens. */
    public boolean getBinary() {
        return binary;
    }

    /** The manager being written, or null. */
    public IlvManager getManager() {
        return manager;
    }

    /** Writes the pending bytes (and the header, if not yet written) to the underlying stream. */
    public void flush() throws IOException {
        header();
        out.flush();
    }

    /**
     * Writes a manager: its persistent named properties when <code>saveProperties</code> is
     * true, then its layers through {@link #write(IlvManagerLayer[], boolean)}.
     */
    public void write(IlvManager manager, boolean saveProperties) throws IOException {
        this.manager = manager;
        field(MANAGER);
        token(OBJECT, "{ " + MANAGER + " 0");
        if (binary) {
            word(MANAGER);
            out.writeInt(0);
        }
        depth++;
        if (saveProperties) {
            List<IlvPersistentObject> saved = new ArrayList<IlvPersistentObject>();
            for (IlvNamedProperty p : manager.getNamedProperties())
                if (p.isPersistent())
                    saved.add(p);
            write(PROPERTIES, saved.toArray(new IlvPersistentObject[0]));
        }
        depth--;
        newLine();
        token(END, "}");
        IlvManagerLayer[] layers = new IlvManagerLayer[manager.getLayersCount()];
        for (int i = 0; i < layers.length; i++)
            layers[i] = manager.getManagerLayer(i);
        write(layers, saveProperties);
        flush();
    }

    /**
     * Writes layers: each layer is an object whose fields are those of its own
     * <code>write</code>, followed by the list of its graphics.
     */
    public void write(IlvManagerLayer[] layers, boolean saveProperties) throws IOException {
        if (!binary)
            field(LAYERS);
        else
            header();
        list(layers.length);
        for (IlvManagerLayer layer : layers)
            object(layer, true);
        endList();
    }

    public void write(String key, IlvPersistentObject value) throws IOException {
        field(key);
        value(value);
    }

    public void write(String key, IlvPersistentObject[] values) throws IOException {
        field(key);
        value(values);
    }

    /** Writes the persistent objects of an enumeration as a list. */
    public void write(String key, Enumeration values) throws IOException {
        List<Object> l = new ArrayList<Object>();
        while (values.hasMoreElements())
            l.add(values.nextElement());
        field(key);
        value(l.toArray());
    }

    public void write(String key, String value) throws IOException {
        field(key);
        value(value);
    }

    public void write(String key, String[] values) throws IOException {
        field(key);
        value(values);
    }

    public void write(String key, boolean value) throws IOException {
        field(key);
        value(Boolean.valueOf(value));
    }

    public void write(String key, int value) throws IOException {
        field(key);
        value(Integer.valueOf(value));
    }

    public void write(String key, float value) throws IOException {
        field(key);
        value(Float.valueOf(value));
    }

    public void write(String key, double value) throws IOException {
        field(key);
        value(Double.valueOf(value));
    }

    public void write(String key, int[] values) throws IOException {
        field(key);
        value(values);
    }

    public void write(String key, float[] values) throws IOException {
        field(key);
        value(values);
    }

    public void write(String key, double[] values) throws IOException {
        field(key);
        value(values);
    }

    public void write(String key, Color value) throws IOException {
        field(key);
        value(value);
    }

    public void write(String key, Color[] values) throws IOException {
        field(key);
        value(values);
    }

    public void write(String key, Font value) throws IOException {
        field(key);
        value(value);
    }

    public void write(String key, BasicStroke value) throws IOException {
        field(key);
        value(value);
    }

    public void write(String key, GradientPaint value) throws IOException {
        field(key);
        value(value);
    }

    public void write(String key, IlvPattern value) throws IOException {
        field(key);
        value(value);
    }

    public void write(String key, IlvTexture value) throws IOException {
        field(key);
        value(value);
    }

    /** Writes a rectangle (an IlvRect) as [x y width height]. */
    public void write(String key, Rectangle2D value) throws IOException {
        field(key);
        value(value);
    }

    /** Writes a point (an IlvPoint) as [x y]. */
    public void write(String key, Point2D value) throws IOException {
        field(key);
        value(value);
    }

    /**
     * Writes the path of a shape under <code>key</code> (a list of segments, each the
     * PathIterator segment type followed by its coordinates) and its winding rule under
     * <code>windingKey</code>.
     */
    public void write(String key, String windingKey, Shape shape) throws IOException {
        PathIterator it = shape.getPathIterator(null);
        List<Object> segments = new ArrayList<Object>();
        double[] c = new double[6];
        int[] sizes = {2, 2, 4, 6, 0};
        while (!it.isDone()) {
            int type = it.currentSegment(c);
            double[] s = new double[1 + sizes[type]];
            s[0] = type;
            System.arraycopy(c, 0, s, 1, sizes[type]);
            segments.add(s);
            it.next();
        }
        field(key);
        value(segments.toArray());
        write(windingKey, it.getWindingRule());
    }

    // ---------------------------------------------------------------- values

    /** Writes any value this format knows; arrays become lists. */
    void value(Object v) throws IOException {
        if (v == null) {
            token(NULL, "null");
        } else if (v instanceof Boolean) {
            token(((Boolean) v).booleanValue() ? TRUE : FALSE, v.toString());
        } else if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            if (binary) {
                out.writeByte(NUMBER);
                out.writeDouble(d);
            } else if (d == Math.rint(d) && Math.abs(d) < 1e15) {
                token(0, Long.toString((long) d));
            } else {
                token(0, Double.toString(d));
            }
        } else if (v instanceof String) {
            string(STRING, (String) v);
        } else if (v instanceof IlvPersistentObject) {
            object((IlvPersistentObject) v, false);
        } else if (v.getClass().isArray()) {
            int n = Array.getLength(v);
            list(n);
            for (int i = 0; i < n; i++)
                value(Array.get(v, i));
            endList();
        } else if (v instanceof Color) {
            Color c = (Color) v;
            value(new int[] {c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha()});
        } else if (v instanceof Font) {
            Font f = (Font) v;
            value(new Object[] {f.getName(), f.getStyle(), f.getSize2D()});
        } else if (v instanceof BasicStroke) {
            BasicStroke s = (BasicStroke) v;
            value(new Object[] {s.getLineWidth(), s.getEndCap(), s.getLineJoin(),
                s.getMiterLimit(), s.getDashArray(), s.getDashPhase()});
        } else if (v instanceof GradientPaint) {
            GradientPaint g = (GradientPaint) v;
            value(new Object[] {g.getPoint1(), g.getColor1(), g.getPoint2(), g.getColor2(),
                g.isCyclic()});
        } else if (v instanceof Rectangle2D) {
            Rectangle2D r = (Rectangle2D) v;
            value(new double[] {r.getX(), r.getY(), r.getWidth(), r.getHeight()});
        } else if (v instanceof Point2D) {
            Point2D p = (Point2D) v;
            value(new double[] {p.getX(), p.getY()});
        } else {
            throw new IOException("cannot write a " + v.getClass().getName());
        }
    }

    /**
     * Writes a persistent object, or a reference to it when it was written before. A manager
     * layer (<code>layer</code> true) is followed by its graphics.
     */
    private void object(IlvPersistentObject o, boolean layer) throws IOException {
        Integer id = ids.get(o);
        if (id != null) {
            if (binary) {
                out.writeByte(REF);
                out.writeInt(id);
            } else {
                token(0, "@" + id);
            }
            return;
        }
        id = ids.size() + 1;
        ids.put(o, id);
        token(OBJECT, "{ " + o.getClass().getName() + " " + id);
        if (binary) {
            word(o.getClass().getName());
            out.writeInt(id);
        }
        depth++;
        o.write(this);
        if (layer) {
            IlvManagerLayer l = (IlvManagerLayer) o;
            List<IlvGraphic> graphics = new ArrayList<IlvGraphic>();
            if (!(l instanceof IlvTiledLayer)) // its tile loader loads them again
                for (IlvGraphicEnumeration e = l.getElements(); e.hasMoreElements();)
                    graphics.add(e.nextElement());
            write(GRAPHICS, graphics.toArray(new IlvPersistentObject[0]));
        }
        depth--;
        newLine();
        token(END, "}");
    }

    // ---------------------------------------------------------------- tokens

    private void header() throws IOException {
        if (headerWritten)
            return;
        headerWritten = true;
        if (binary) {
            out.writeInt(MAGIC);
            out.writeFloat(1.0f);
            out.writeUTF(READER);
        } else {
            out.write(("# " + PRODUCT + " 1.0\n#Reader : " + READER + "\n").getBytes("UTF-8"));
        }
    }

    void field(String key) throws IOException {
        header();
        newLine();
        if (binary)
            word(key);
        else if (key.matches("[A-Za-z_][\\w.]*"))
            out.write(key.getBytes("UTF-8"));
        else
            string(STRING, key); // a name that the text reader would not take as a word
    }

    private void newLine() throws IOException {
        if (binary)
            return;
        out.write('\n');
        for (int i = 0; i < depth; i++)
            out.write(' ');
    }

    private void word(String w) throws IOException {
        string(WORD, w);
    }

    private void list(int n) throws IOException {
        if (binary) {
            out.writeByte(LIST);
            out.writeInt(n);
        } else {
            token(0, "[");
        }
    }

    private void endList() throws IOException {
        if (!binary)
            token(0, "]");
    }

    /** Writes a one-byte binary token, or the text form preceded by a space. */
    private void token(int code, String text) throws IOException {
        if (binary) {
            if (code != 0)
                out.writeByte(code);
        } else {
            out.write(' ');
            out.write(text.getBytes("UTF-8"));
        }
    }

    private void string(int code, String s) throws IOException {
        if (binary) {
            byte[] b = s.getBytes("UTF-8");
            out.writeByte(code);
            out.writeInt(b.length);
            out.write(b);
            return;
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\')
                sb.append('\\').append(c);
            else if (c == '\n')
                sb.append("\\n");
            else if (c == '\r')
                sb.append("\\r");
            else
                sb.append(c);
        }
        token(0, sb.append('"').toString());
    }
}
