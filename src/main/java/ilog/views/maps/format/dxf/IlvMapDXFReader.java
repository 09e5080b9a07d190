package ilog.views.maps.format.dxf;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.IlvFeatureAttribute;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.attribute.IlvStringAttribute;
import ilog.views.maps.graphic.IlvMapGraphic;
import ilog.views.maps.graphic.IlvMapGraphicText;
import ilog.views.maps.graphic.IlvMapMarker;
import ilog.views.maps.graphic.IlvMapPolyline;
import ilog.views.maps.internalutil.FeatureFileReader;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;
import ilog.views.maps.srs.coordtrans.IlvMathTransform;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the entities of an ASCII DXF file (pairs of lines: a group code, then
 * its value). Each LINE, LWPOLYLINE, POLYLINE (with its VERTEX entities),
 * CIRCLE, ARC, POINT and TEXT entity of the ENTITIES section gives a feature
 * whose id is its graphic (a polyline, a marker or a text) and whose
 * attribute <code>Layer</code> is its DXF layer. The graphic carries the
 * properties <code>foreground</code> (the entity color, or that of its layer,
 * from the AutoCAD color index or a true color) and <code>lineWidth</code>
 * (the lineweight in pixels at 96 dpi, when one is set). Circles and arcs are
 * cut into segments of at most 5 degrees; polyline bulges are read as straight
 * segments; blocks are not inserted.
 * <p>
 * The DXF coordinates are placed on the map by an internal transformation,
 * or stretched over destination bounds, or else taken as they are in the
 * coordinate system of the reader.
 */
public class IlvMapDXFReader extends FeatureFileReader {
    private static final IlvAttributeInfoProperty INFO = new IlvAttributeInfoProperty(
        new String[] { "Layer" }, new Class[] { IlvStringAttribute.class }, new boolean[] { true });
    private static final float[] BRIGHTNESS = { 1f, .8f, .6f, .5f, .3f };
    private static final int[] GRAYS = { 51, 91, 132, 173, 214, 255 };

    private final URL url;
    private IlvMathTransform transformation;
    private Rectangle2D.Double destinationBounds;
    private List<Entity> entities;
    private Map<String, Group> layers;
    private Rectangle2D extent;

    /**
     * Creates a reader of the file or URL <code>name</code>.
     * @exception MalformedURLException If it is neither a URL nor a file name.
     */
    public IlvMapDXFReader(String name) throws MalformedURLException {
        this(toURL(name));
    }

    /** Creates a reader of the DXF file at <code>url</code>. */
    public IlvMapDXFReader(URL url) {
        this.url = url;
    }

    /** The code/value pairs of one DXF object, from its group code 0 on. */
    private static class Group {
        final String type;
        final List<Integer> codes = new ArrayList<Integer>();
        final List<String> values = new ArrayList<String>();

        Group(String type) {
            this.type = type;
        }

        String get(int code) {
            int i = codes.indexOf(Integer.valueOf(code));
            return i < 0 ? null : values.get(i);
        }

        double number(int code, double def) {
            String v = get(code);
            return v == null ? def : Double.parseDouble(v);
        }
    }

    /** An entity: its group and its points in DXF coordinates. */
    private static class Entity {
        final Group group;
        final List<double[]> points = new ArrayList<double[]>();

        Entity(Group group) {
            this.group = group;
        }
    }

    /**
     * Returns the layers of the file, from its LAYER table and its entities:
     * each name (the value of the <code>Layer</code> attribute) mapped to
     * itself.
     * @exception IOException If the file can't be read.
     */
    public Map readNameMap() throws IOException {
        parse();
        Map<String, String> names = new LinkedHashMap<String, String>();
        for (String layer : layers.keySet())
            names.put(layer, layer);
        for (Entity e : entities)
            names.put(layerOf(e), layerOf(e));
        return names;
    }

    private static String layerOf(Entity e) {
        String layer = e.group.get(8);
        return layer == null ? "0" : layer;
    }

    /** Sets the transformation from DXF coordinates to the map, and reads the features again. */
    public void setInternalTransformation(IlvMathTransform transformation) {
        this.transformation = transformation;
        destinationBounds = null;
        invalidate();
    }

    /**
     * Sets the area of the map over which the extent of the DXF drawing is
     * stretched, with y growing upward, and reads the features again.
     */
    public void setDestinationBounds(Rectangle2D.Double bounds) {
        destinationBounds = bounds;
        transformation = null;
        invalidate();
    }

    /**
     * Takes the DXF coordinates as they are in <code>cs</code>, and reads the
     * features again.
     */
    public void setCoordinateSystem(IlvCoordinateSystem cs) {
        transformation = null;
        destinationBounds = null;
        super.setCoordinateSystem(cs);
    }

    private void parse() throws IOException {
        if (entities != null)
            return;
        List<Group> groups = new ArrayList<Group>();
        BufferedReader r = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
        try {
            Group g = null;
            for (String code, value; (code = r.readLine()) != null && (value = r.readLine()) != null;) {
                int c = Integer.parseInt(code.trim());
                if (c == 0)
                    groups.add(g = new Group(value.trim()));
                else if (g != null) {
                    g.codes.add(Integer.valueOf(c));
                    g.values.add(value.trim());
                }
            }
        } catch (NumberFormatException e) {
            throw new IOException("Not an ASCII DXF file: " + url);
        } finally {
            r.close();
        }
        entities = new ArrayList<Entity>();
        layers = new LinkedHashMap<String, Group>();
        String section = null;
        Entity polyline = null;
        for (Group g : groups) {
            if ("SECTION".equals(g.type)) {
                section = g.get(2);
            } else if ("ENDSEC".equals(g.type)) {
                section = null;
            } else if ("LAYER".equals(g.type) && "TABLES".equals(section)) {
                layers.put(g.get(2), g);
            } else if ("ENTITIES".equals(section)) {
                if (polyline != null && "VERTEX".equals(g.type)) {
                    polyline.points.add(new double[] { g.number(10, 0), g.number(20, 0) });
                } else if (polyline != null && "SEQEND".equals(g.type)) {
                    close(polyline);
                    polyline = null;
                } else {
                    Entity e = entity(g);
                    if (e != null)
                        entities.add(e);
                    polyline = "POLYLINE".equals(g.type) ? e : null;
                }
            }
        }
        extent = null;
        for (Entity e : entities) {
            for (double[] p : e.points) {
                if (extent == null)
                    extent = new Rectangle2D.Double(p[0], p[1], 0, 0);
                else
                    extent.add(p[0], p[1]);
            }
        }
    }

    /** Reads the points of an entity; null for an entity of another type. */
    private static Entity entity(Group g) {
        Entity e = new Entity(g);
        String t = g.type;
        if ("LINE".equals(t)) {
            e.points.add(new double[] { g.number(10, 0), g.number(20, 0) });
            e.points.add(new double[] { g.number(11, 0), g.number(21, 0) });
        } else if ("LWPOLYLINE".equals(t)) {
            for (int i = 0; i < g.codes.size(); i++)
                if (g.codes.get(i).intValue() == 10)
                    e.points.add(new double[] { Double.parseDouble(g.values.get(i)),
                                                Double.parseDouble(g.values.get(i + 1)) });
            close(e);
        } else if ("CIRCLE".equals(t) || "ARC".equals(t)) {
            double start = "ARC".equals(t) ? g.number(50, 0) : 0;
            double end = "ARC".equals(t) ? g.number(51, 0) : 360;
            if (end <= start)
                end += 360;
            int n = (int) Math.ceil((end - start) / 5);
            double r = g.number(40, 0);
            for (int i = 0; i <= n; i++) {
                double a = Math.toRadians(start + (end - start) * i / n);
                e.points.add(new double[] { g.number(10, 0) + r * Math.cos(a), g.number(20, 0) + r * Math.sin(a) });
            }
        } else if ("POINT".equals(t) || "TEXT".equals(t) || "POLYLINE".equals(t)) {
            if (!"POLYLINE".equals(t))
                e.points.add(new double[] { g.number(10, 0), g.number(20, 0) });
        } else {
            return null;
        }
        return e;
    }

    /** Closes a polyline whose flags (group 70) have bit 1 set. */
    private static void close(Entity e) {
        if (((int) e.group.number(70, 0) & 1) != 0 && !e.points.isEmpty())
            e.points.add(e.points.get(0));
    }

    protected List<IlvMapFeature> readFeatures() throws IOException {
        parse();
        List<IlvMapFeature> features = new ArrayList<IlvMapFeature>();
        IlvCoordinateSystemProperty csProperty =
            getCoordinateSystem() == null ? null : new IlvCoordinateSystemProperty(getCoordinateSystem());
        for (Entity e : entities) {
            IlvGraphic g;
            try {
                g = makeGraphic(e);
            } catch (IlvCoordinateTransformationException ex) {
                continue;
            }
            if (g == null)
                continue;
            if (csProperty != null)
                g.setNamedProperty(csProperty);
            IlvMapFeature feature = new IlvMapFeature();
            feature.setId(g);
            feature.setGeometry(((IlvMapGraphic) g).makeGeometry());
            feature.setCoordinateSystem(getCoordinateSystem());
            feature.setAttributeInfo(INFO);
            feature.setAttributes(new IlvFeatureAttributeProperty(INFO, new IlvFeatureAttribute[] {
                new IlvStringAttribute(layerOf(e)) }));
            features.add(feature);
        }
        return features;
    }

    private IlvGraphic makeGraphic(Entity e) throws IlvCoordinateTransformationException {
        if (e.points.isEmpty())
            return null;
        IlvPoint[] points = new IlvPoint[e.points.size()];
        for (int i = 0; i < points.length; i++)
            points[i] = place(e.points.get(i));
        Group layer = layers.get(layerOf(e));
        Color color = color(e.group, layer);
        IlvGraphic g;
        if ("POINT".equals(e.group.type)) {
            g = new IlvMapMarker(points[0]);
            g.setForeground(color);
        } else if ("TEXT".equals(e.group.type)) {
            IlvMapGraphicText text = new IlvMapGraphicText(points[0], e.group.get(1));
            text.setFillPaint(color);
            g = text;
        } else {
            IlvMapPolyline polyline = new IlvMapPolyline(points);
            polyline.setForeground(color);
            g = polyline;
        }
        g.setProperty("foreground", color);
        double weight = e.group.number(370, -1);
        if (weight == -1 && layer != null)
            weight = layer.number(370, -1);
        if (weight > 0) {
            int width = Math.max(1, (int) Math.round(weight * 96 / 2540));
            g.setProperty("lineWidth", Integer.valueOf(width));
            if (g instanceof IlvMapPolyline)
                ((IlvMapPolyline) g).setLineWidth(width);
        }
        return g;
    }

    /** Returns the map point, in view coordinates (y down), of a DXF point. */
    private IlvPoint place(double[] p) throws IlvCoordinateTransformationException {
        double x = p[0];
        double y = p[1];
        if (transformation != null) {
            IlvCoordinate c = transformation.transform(new IlvCoordinate(x, y), new IlvCoordinate());
            x = c.x;
            y = c.y;
        } else if (destinationBounds != null) {
            Rectangle2D.Double b = destinationBounds;
            x = b.x + (extent.getWidth() == 0 ? 0 : (x - extent.getMinX()) * b.width / extent.getWidth());
            y = b.y + (extent.getHeight() == 0 ? 0 : (y - extent.getMinY()) * b.height / extent.getHeight());
        }
        return new IlvPoint((float) x, (float) -y);
    }

    /**
     * Returns the color of an entity: its true color (group 420), else its
     * color index (group 62), BYLAYER (256) and BYBLOCK (0) taking the index
     * of its layer.
     */
    private static Color color(Group entity, Group layer) {
        if (entity.get(420) != null)
            return new Color((int) entity.number(420, 0) & 0xffffff);
        int index = (int) entity.number(62, 256);
        if ((index == 0 || index == 256) && layer != null)
            index = Math.abs((int) layer.number(62, 7));
        return aci(index);
    }

    /** Returns a color of the AutoCAD color index (7, for white or black, is black). */
    static Color aci(int i) {
        switch (i) {
        case 1: return Color.RED;
        case 2: return Color.YELLOW;
        case 3: return Color.GREEN;
        case 4: return Color.CYAN;
        case 5: return Color.BLUE;
        case 6: return Color.MAGENTA;
        case 8: return new Color(128, 128, 128);
        case 9: return new Color(192, 192, 192);
        default:
            break;
        }
        if (i >= 10 && i <= 249) {
            // 24 hues 15 degrees apart; even indexes saturated, odd ones half
            int d = i % 10;
            return Color.getHSBColor((i / 10 - 1) / 24f, d % 2 == 0 ? 1f : .5f, BRIGHTNESS[d / 2]);
        }
        if (i >= 250 && i <= 255)
            return new Color(GRAYS[i - 250], GRAYS[i - 250], GRAYS[i - 250]);
        return Color.BLACK;
    }
}
