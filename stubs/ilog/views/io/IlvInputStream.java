/*
 * Stand-in for the framework class ilog.views.io.IlvInputStream, which can't be had here.
 * Written from its callers in this project. It reads the format of the IlvOutputStream
 * stand-in (text or binary, told apart by the first byte): the whole stream is parsed at the
 * first read into objects holding their fields in order. readX(key) takes the next unread field
 * named key of the object being read (a key written several times is read that many times) and
 * throws IlvFieldNotFoundException when there is none. Persistent objects are rebuilt through
 * their (IlvInputStream) constructors, reading their own fields; a reference reads back as the
 * same instance.
 */
package ilog.views.io;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvNamedProperty;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.util.java2d.IlvPattern;
import ilog.views.util.java2d.IlvTexture;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IlvInputStream {
    /** A parsed object: its class name, id and fields in stream order. */
    static final class Node {
        final String className;
        final int id;
        final List<Object[]> fields = new ArrayList<Object[]>(); // {name, value, used}

        Node(String className, int id) {
            this.className = className;
            this.id = id;
        }

        /** Takes the first unread field named <code>key</code>. */
        Object take(String key) throws IlvFieldNotFoundException {
            for (Object[] f : fields)
                if (f[2] == null && f[0].equals(key)) {
                    f[2] = Boolean.TRUE;
                    return f[1];
                }
            throw new IlvFieldNotFoundException(key);
        }
    }

    /** A reference to an object written before. */
    static final class Ref {
        final int id;

        Ref(int id) {
            this.id = id;
        }
    }

    private InputStream input;
    private Node current;
    private final Map<Integer, Node> nodes = new HashMap<Integer, Node>();
    private final Map<Integer, Object> objects = new HashMap<Integer, Object>();
    private final Set<Integer> building = new HashSet<Integer>();
    private IlvGraphicBag bag;
    // parsing state
    private BufferedReader text;
    private DataInputStream data;
    private int pushedBack = -2;

    /** Creates a stream reading <code>stream</code>, parsed at the first read. */
    public IlvInputStream(InputStream stream) {
        input = stream;
    }

    /** The graphic bag being read into, or null. */
    public IlvGraphicBag getGraphicBag() {
        return bag;
    }

    /** The URL relative names of the stream are resolved against: none here, null. */
    public URL getDocumentBase() {
        // This stub always gives null, since no base can be set on it; the library class gives the
        // document base set on the stream, which relative file names such as image paths are
        // resolved against.
        return null;
    }

    /**
     * Reads a manager written by IlvOutputStream into <code>bag</code>: its layers are added
     * after the layers of the manager, with their graphics, then its named properties are set.
     * Another bag receives the graphics of every layer.
     */
    public void read(IlvGraphicBag bag) throws IOException, IlvReadFileException {
        Node top = top();
        this.bag = bag;
        IlvManager manager = bag instanceof IlvManager ? (IlvManager) bag : null;
        Object layers;
        try {
            layers = top.take(IlvOutputStream.LAYERS);
        } catch (IlvFieldNotFoundException e) {
            layers = new ArrayList<Object>();
        }
        for (Object o : list(layers, IlvOutputStream.LAYERS)) {
            Node node = (Node) o;
            boolean readable;
            try {
                Class.forName(node.className, false, loader())
                    .getDeclaredConstructor(IlvInputStream.class);
                readable = true;
            } catch (Exception e) {
                readable = false; // read as a plain layer
            }
            IlvManagerLayer layer = (IlvManagerLayer) (readable ? object(node)
                : build(node, IlvManagerLayer.class));
            if (manager != null)
                manager.addLayer(layer, -1);
            for (Object g : list(node.take(IlvOutputStream.GRAPHICS), IlvOutputStream.GRAPHICS)) {
                IlvGraphic graphic = (IlvGraphic) object(g);
                if (manager != null)
                    manager.addObject(graphic, layer.getIndex(), false);
                else
                    bag.addObject(graphic, false);
            }
        }
        if (manager != null) {
            try {
                Node m = (Node) top.take(IlvOutputStream.MANAGER);
                Node old = current;
                current = m;
                try {
                    for (IlvPersistentObject p : readPersistentObjects(IlvOutputStream.PROPERTIES))
                        manager.setNamedProperty((IlvNamedProperty) p);
                } finally {
                    current = old;
                }
            } catch (IlvFieldNotFoundException e) {
                // no properties
            }
        }
    }

    // ---------------------------------------------------------------- fields

    public IlvPersistentObject readPersistentObject(String key) throws IlvReadFileException {
        return (IlvPersistentObject) object(take(key));
    }

    public IlvPersistentObject[] readPersistentObjects(String key) throws IlvReadFileException {
        List<Object> l = list(take(key), key);
        IlvPersistentObject[] r = new IlvPersistentObject[l.size()];
        for (int i = 0; i < r.length; i++)
            r[i] = (IlvPersistentObject) object(l.get(i));
        return r;
    }

    public String readString(String key) throws IlvReadFileException {
        return string(take(key), key);
    }

    public String[] readStringArray(String key) throws IlvReadFileException {
        List<Object> l = list(take(key), key);
        String[] r = new String[l.size()];
        for (int i = 0; i < r.length; i++)
            r[i] = string(l.get(i), key);
        return r;
    }

    public boolean readBoolean(String key) throws IlvReadFileException {
        Object v = take(key);
        if (!(v instanceof Boolean))
            throw bad(key);
        return ((Boolean) v).booleanValue();
    }

    public int readInt(String key) throws IlvReadFileException {
        return (int) number(take(key), key);
    }

    public short readShort(String key) throws IlvReadFileException {
        return (short) number(take(key), key);
    }

    public float readFloat(String key) throws IlvReadFileException {
        return (float) number(take(key), key);
    }

    public double readDouble(String key) throws IlvReadFileException {
        return number(take(key), key);
    }

    public int[] readIntArray(String key) throws IlvReadFileException {
        double[] d = doubles(take(key), key);
        int[] r = new int[d.length];
        for (int i = 0; i < r.length; i++)
            r[i] = (int) d[i];
        return r;
    }

    public float[] readFloatArray(String key) throws IlvReadFileException {
        return floats(take(key), key);
    }

    public double[] readDoubleArray(String key) throws IlvReadFileException {
        return doubles(take(key), key);
    }

    public Color readColor(String key) throws IlvReadFileException {
        return color(take(key), key);
    }

    public Color[] readColorArray(String key) throws IlvReadFileException {
        List<Object> l = list(take(key), key);
        Color[] r = new Color[l.size()];
        for (int i = 0; i < r.length; i++)
            r[i] = color(l.get(i), key);
        return r;
    }

    public Font readFont(String key) throws IlvReadFileException {
        Object v = take(key);
        if (v == null)
            return null;
        List<Object> l = list(v, key);
        return new Font(string(l.get(0), key), (int) number(l.get(1), key), 1)
            .deriveFont((float) number(l.get(2), key));
    }

    public Stroke readStroke(String key) throws IlvReadFileException {
        Object v = take(key);
        if (v == null)
            return null;
        List<Object> l = list(v, key);
        return new BasicStroke((float) number(l.get(0), key), (int) number(l.get(1), key),
            (int) number(l.get(2), key), (float) number(l.get(3), key),
            l.get(4) == null ? null : floats(l.get(4), key), (float) number(l.get(5), key));
    }

    public GradientPaint readGradient(String key) throws IlvReadFileException {
        Object v = take(key);
        if (v == null)
            return null;
        List<Object> l = list(v, key);
        double[] p1 = doubles(l.get(0), key);
        double[] p2 = doubles(l.get(2), key);
        return new GradientPaint((float) p1[0], (float) p1[1], color(l.get(1), key),
            (float) p2[0], (float) p2[1], color(l.get(3), key), (Boolean) l.get(4));
    }

    public IlvPattern readPattern(String key) throws IlvReadFileException {
        return (IlvPattern) readPersistentObject(key);
    }

    public IlvTexture readTexture(String key) throws IlvReadFileException {
        return (IlvTexture) readPersistentObject(key);
    }

    public IlvRect readRect(String key) throws IlvReadFileException {
        Object v = take(key);
        if (v == null)
            return null;
        double[] d = doubles(v, key);
        return new IlvRect(d[0], d[1], d[2], d[3]);
    }

    public IlvPoint readPoint(String key) throws IlvReadFileException {
        Object v = take(key);
        if (v == null)
            return null;
        double[] d = doubles(v, key);
        return new IlvPoint(d[0], d[1]);
    }

    /** Reads a shape written by IlvOutputStream.write(key, windingKey, shape). */
    public Shape readShape(String key, String windingKey) throws IlvReadFileException {
        List<Object> segments = list(take(key), key);
        GeneralPath p = new GeneralPath(readInt(windingKey));
        for (Object o : segments) {
            double[] s = doubles(o, key);
            switch ((int) s[0]) {
            case 0: p.moveTo(s[1], s[2]); break;
            case 1: p.lineTo(s[1], s[2]); break;
            case 2: p.quadTo(s[1], s[2], s[3], s[4]); break;
            case 3: p.curveTo(s[1], s[2], s[3], s[4], s[5], s[6]); break;
            default: p.closePath();
            }
        }
        return p;
    }

    // ---------------------------------------------------------------- conversions

    private Object take(String key) throws IlvReadFileException {
        if (current == null)
            current = top();
        return current.take(key);
    }

    private static IlvReadFileException bad(String key) {
        return new IlvReadFileException("bad value for field " + key);
    }

    private static String string(Object v, String key) throws IlvReadFileException {
        if (v != null && !(v instanceof String))
            throw bad(key);
        return (String) v;
    }

    private static double number(Object v, String key) throws IlvReadFileException {
        if (!(v instanceof Double))
            throw bad(key);
        return ((Double) v).doubleValue();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object v, String key) throws IlvReadFileException {
        if (!(v instanceof List))
            throw bad(key);
        return (List<Object>) v;
    }

    private static double[] doubles(Object v, String key) throws IlvReadFileException {
        if (v == null)
            return null;
        List<Object> l = list(v, key);
        double[] r = new double[l.size()];
        for (int i = 0; i < r.length; i++)
            r[i] = number(l.get(i), key);
        return r;
    }

    private static float[] floats(Object v, String key) throws IlvReadFileException {
        double[] d = doubles(v, key);
        if (d == null)
            return null;
        float[] r = new float[d.length];
        for (int i = 0; i < r.length; i++)
            r[i] = (float) d[i];
        return r;
    }

    private static Color color(Object v, String key) throws IlvReadFileException {
        double[] d = doubles(v, key);
        return d == null ? null : new Color((int) d[0], (int) d[1], (int) d[2], (int) d[3]);
    }

    /** The object a value stands for: null, a new object, or one read before. */
    private Object object(Object v) throws IlvReadFileException {
        if (v == null)
            return null;
        int id;
        if (v instanceof Ref)
            id = ((Ref) v).id;
        else if (v instanceof Node)
            id = ((Node) v).id;
        else
            throw new IlvReadFileException("object expected");
        if (objects.containsKey(id))
            return objects.get(id);
        Node node = nodes.get(id);
        if (node == null)
            throw new IlvReadFileException("no object #" + id);
        if (!building.add(id))
            throw new IlvReadFileException("object #" + id + " refers to itself while read");
        try {
            Class<?> c = Class.forName(node.className, true, loader());
            Object o = build(node, c);
            objects.put(id, o);
            return o;
        } catch (ClassNotFoundException e) {
            throw (IlvReadFileException) new IlvReadFileException("unknown class "
                + node.className).initCause(e);
        } finally {
            building.remove(id);
        }
    }

    /** Calls the (IlvInputStream) constructor of <code>c</code> with <code>node</code> as the object being read. */
    private Object build(Node node, Class<?> c) throws IlvReadFileException {
        Node old = current;
        current = node;
        try {
            Constructor<?> k = c.getDeclaredConstructor(IlvInputStream.class);
            k.setAccessible(true);
            return k.newInstance(this);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            // a field missing inside an object is an error of that object, not of the caller's field
            if (t instanceof IlvReadFileException && !(t instanceof IlvFieldNotFoundException))
                throw (IlvReadFileException) t;
            throw (IlvReadFileException) new IlvReadFileException("cannot read "
                + node.className + ": " + t).initCause(t);
        } catch (Exception e) {
            throw (IlvReadFileException) new IlvReadFileException("cannot read "
                + node.className + ": " + e).initCause(e);
        } finally {
            current = old;
        }
    }

    private static ClassLoader loader() {
        ClassLoader l = Thread.currentThread().getContextClassLoader();
        return l != null ? l : IlvInputStream.class.getClassLoader();
    }

    // ---------------------------------------------------------------- parsing

    /** The top-level object of the stream, parsed at the first call. */
    private Node top() throws IlvReadFileException {
        if (input == null) {
            if (nodes.get(0) == null)
                throw new IlvReadFileException("unreadable stream");
            return nodes.get(0);
        }
        try {
            BufferedInputStream in = new BufferedInputStream(input);
            input = null;
            in.mark(1);
            int first = in.read();
            in.reset();
            Node top = new Node(null, 0);
            if (first == '#') {
                text = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String product = text.readLine();
                String reader = text.readLine();
                if (!product.startsWith("# " + IlvOutputStream.PRODUCT)
                    || reader == null || !reader.startsWith("#Reader"))
                    throw new IlvReadFileException("not an IVL stream");
            } else {
                data = new DataInputStream(in);
                if (data.readInt() != IlvOutputStream.MAGIC)
                    throw new IlvReadFileException("not an IVL stream");
                data.readFloat();
                data.readUTF();
            }
            nodes.put(0, top);
            fields(top, true);
            in.close();
            return top;
        } catch (IOException e) {
            throw (IlvReadFileException) new IlvReadFileException("cannot read: " + e).initCause(e);
        }
    }

    /** Reads fields into <code>node</code> up to its end (or the end of the stream). */
    private void fields(Node node, boolean top) throws IOException, IlvReadFileException {
        for (;;) {
            Object t = token();
            if (t == null && top || t == END)
                return;
            if (top && t instanceof Integer && ((Integer) t).intValue() == IlvOutputStream.LIST) {
                // in binary, the layer list of a manager comes without a name
                node.fields.add(new Object[] {IlvOutputStream.LAYERS, listRest(), null});
                continue;
            }
            if (!(t instanceof Word || t instanceof String))
                throw new IlvReadFileException("field name expected");
            String name = t instanceof Word ? ((Word) t).text : (String) t;
            node.fields.add(new Object[] {name, value(token()), null});
        }
    }

    private static final Object END = new Object();
    private static final Object LIST_END = new Object();

    /** A bare word: a field or class name. */
    private static final class Word {
        final String text;

        Word(String text) {
            this.text = text;
        }
    }

    private Object value(Object t) throws IOException, IlvReadFileException {
        if (t == NULL_VALUE)
            return null;
        if (t instanceof Integer) {
            int c = ((Integer) t).intValue();
            if (c == IlvOutputStream.LIST)
                return listRest();
            if (c == IlvOutputStream.OBJECT) {
                Object name = token();
                if (!(name instanceof Word))
                    throw new IlvReadFileException("class name expected");
                int id = data != null ? data.readInt() : (int) number(token(), "id");
                Node node = new Node(((Word) name).text, id);
                if (id != 0)
                    nodes.put(id, node);
                fields(node, false);
                return node;
            }
        }
        if (t instanceof Word || t instanceof Integer || t == END || t == LIST_END || t == null)
            throw new IlvReadFileException("value expected");
        return t;
    }

    private List<Object> listRest() throws IOException, IlvReadFileException {
        List<Object> l = new ArrayList<Object>();
        if (data != null) {
            for (int n = data.readInt(); n > 0; n--)
                l.add(value(token()));
        } else {
            for (Object t = token(); t != LIST_END; t = token())
                l.add(value(t));
        }
        return l;
    }

    /**
     * The next token: null at the end, a Word, a String, a Double, a Boolean, a Ref, NULL_VALUE,
     * END, LIST_END, or an Integer code for the start of a list or object.
     */
    private Object token() throws IOException, IlvReadFileException {
        return data != null ? binaryToken() : textToken();
    }

    private static final Object NULL_VALUE = new Object();

    private Object binaryToken() throws IOException {
        int c;
        try {
            c = data.readUnsignedByte();
        } catch (EOFException e) {
            return null;
        }
        switch (c) {
        case IlvOutputStream.NULL: return NULL_VALUE;
        case IlvOutputStream.TRUE: return Boolean.TRUE;
        case IlvOutputStream.FALSE: return Boolean.FALSE;
        case IlvOutputStream.NUMBER: return data.readDouble();
        case IlvOutputStream.REF: return new Ref(data.readInt());
        case IlvOutputStream.END: return END;
        case IlvOutputStream.STRING:
        case IlvOutputStream.WORD:
            byte[] b = new byte[data.readInt()];
            data.readFully(b);
            String s = new String(b, "UTF-8");
            return c == IlvOutputStream.WORD ? new Word(s) : s;
        default: return c;
        }
    }

    private int read() throws IOException {
        if (pushedBack != -2) {
            int c = pushedBack;
            pushedBack = -2;
            return c;
        }
        return text.read();
    }

    private Object textToken() throws IOException, IlvReadFileException {
        int c = read();
        while (c != -1 && Character.isWhitespace(c))
            c = read();
        switch (c) {
        case -1: return null;
        case '[': return IlvOutputStream.LIST;
        case ']': return LIST_END;
        case '{': return IlvOutputStream.OBJECT;
        case '}': return END;
        case '"':
            StringBuilder s = new StringBuilder();
            for (c = read(); c != '"'; c = read()) {
                if (c == -1)
                    throw new IlvReadFileException("unterminated string");
                if (c == '\\') {
                    c = read();
                    c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
                }
                s.append((char) c);
            }
            return s.toString();
        default:
            StringBuilder w = new StringBuilder();
            while (c != -1 && !Character.isWhitespace(c) && "[]{}\"".indexOf(c) < 0) {
                w.append((char) c);
                c = read();
            }
            pushedBack = c;
            String word = w.toString();
            if (word.equals("null"))
                return NULL_VALUE;
            if (word.equals("true") || word.equals("false"))
                return Boolean.valueOf(word);
            if (word.startsWith("@"))
                return new Ref(Integer.parseInt(word.substring(1)));
            char f = word.charAt(0);
            if (Character.isDigit(f) || f == '-' || f == '+' || f == '.'
                || word.equals("NaN") || word.equals("Infinity"))
                return Double.valueOf(word);
            return new Word(word);
        }
    }
}
