package ilog.views.maps.format.svg;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.IlvFeatureAttribute;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.attribute.IlvStringAttribute;
import ilog.views.maps.graphic.style.IlvGeneralPathStyle;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.internalutil.FeatureFileReader;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;
import ilog.views.maps.srs.coordtrans.IlvMathTransform;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.CSSUtilities;
import org.apache.batik.bridge.UnitProcessor;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.css.engine.CSSStylableElement;
import org.apache.batik.css.engine.SVGCSSEngine;
import org.apache.batik.css.engine.value.Value;
import org.apache.batik.parser.AWTPathProducer;
import org.apache.batik.parser.AWTPolygonProducer;
import org.apache.batik.parser.AWTPolylineProducer;
import org.apache.batik.parser.ParseException;
import org.apache.batik.parser.AWTTransformProducer;
import org.apache.batik.util.SVGConstants;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSValue;

/**
 * Reads the shapes of an SVG file as map features. Batik parses the file,
 * computes the CSS style of each element and reads path data, points and
 * transforms. Each path, rect, circle, ellipse, line, polyline, polygon and
 * text element (its glyph outlines) in the svg, g, a and switch elements
 * becomes a general path, built through a {@link MapSVGGraphicFactory}, with
 * its fill, stroke and stroke width; the graphic is the id of the feature.
 * Its attribute <code>Style</code> names its appearance: its CSS class, if
 * any, then its fill, stroke and stroke width. Images, uses and hidden
 * elements are not read.
 * <p>
 * SVG user coordinates (y down) are those of the map views unless an
 * internal transformation (from x and -y) or destination bounds (over which
 * the extent of the drawing is stretched) are set.
 */
public class IlvMapSVGReader extends FeatureFileReader {
    private static final IlvAttributeInfoProperty INFO = new IlvAttributeInfoProperty(
        new String[] { "Style" }, new Class[] { IlvStringAttribute.class }, new boolean[] { true });
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private final URL url;
    private IlvMathTransform transformation;
    private Rectangle2D.Double destinationBounds;
    private List<Item> items;

    /** A shape read, in SVG user coordinates, with its paints. */
    private static class Item {
        Shape shape;
        Color fill;
        Color stroke;
        float width;
        String style;
    }

    /** Makes the CSS engine of the document work without building its graphics. */
    private static class Context extends BridgeContext {
        Context(Document document) {
            super(new UserAgentAdapter());
            setDocument(document);
            initializeDocument(document);
        }
    }

    /**
     * Creates a reader of the file or URL <code>name</code>.
     * @exception MalformedURLException If it is neither a URL nor a file name.
     */
    public IlvMapSVGReader(String name) throws MalformedURLException {
        this(toURL(name));
    }

    /** Creates a reader of the SVG file at <code>url</code>. */
    public IlvMapSVGReader(URL url) {
        this.url = url;
    }

    /**
     * Returns the styles of the file: for each name given by the attribute
     * <code>Style</code>, a general path style of the same fill, stroke and
     * stroke width.
     * @exception IOException If the file can't be read.
     */
    public HashMap<String, IlvMapStyle> readStyleMap() throws IOException {
        parse();
        HashMap<String, IlvMapStyle> map = new HashMap<String, IlvMapStyle>();
        for (Item it : items) {
            if (map.containsKey(it.style))
                continue;
            IlvGeneralPathStyle style = new IlvGeneralPathStyle();
            style.setFillOn(it.fill != null);
            if (it.fill != null)
                style.setFillPaint(it.fill);
            style.setStrokeOn(it.stroke != null);
            if (it.stroke != null)
                style.setStrokePaint(it.stroke);
            style.setStrokeWidth(it.width);
            map.put(it.style, style);
        }
        return map;
    }

    /** Sets the transformation from SVG coordinates (x, -y) to the map, and reads the features again. */
    public void setInternalTransformation(IlvMathTransform transformation) {
        this.transformation = transformation;
        destinationBounds = null;
        invalidate();
    }

    /**
     * Sets the area of the map over which the extent of the drawing is
     * stretched, with y growing upward, and reads the features again.
     */
    public void setDestinationBounds(Rectangle2D.Double bounds) {
        destinationBounds = bounds;
        transformation = null;
        invalidate();
    }

    /** Takes the SVG coordinates as map views coordinates in <code>cs</code>, and reads the features again. */
    public void setCoordinateSystem(IlvCoordinateSystem cs) {
        transformation = null;
        destinationBounds = null;
        super.setCoordinateSystem(cs);
    }

    private void parse() throws IOException {
        if (items != null)
            return;
        Document document = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName())
            .createDocument(url.toExternalForm());
        Context context = new Context(document);
        List<Item> list = new ArrayList<Item>();
        try {
            read(context, document.getDocumentElement(), new AffineTransform(), null, list);
        } catch (ParseException e) {
            throw new IOException(e.getMessage());
        } finally {
            context.dispose();
        }
        items = list;
    }

    private static void read(BridgeContext context, Element e, AffineTransform ctm, String cls, List<Item> list) {
        if (!SVGConstants.SVG_NAMESPACE_URI.equals(e.getNamespaceURI()) || !(e instanceof CSSStylableElement)
            || "none".equals(css(e, SVGCSSEngine.DISPLAY_INDEX).getStringValue()))
            return;
        String tag = e.getLocalName();
        AffineTransform t = new AffineTransform(ctm);
        if (e.hasAttribute("transform"))
            t.concatenate(AWTTransformProducer.createAffineTransform(e.getAttribute("transform")));
        if (e.hasAttribute("class"))
            cls = e.getAttribute("class");
        if ("svg".equals(tag) || "g".equals(tag) || "a".equals(tag) || "switch".equals(tag)) {
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element)
                    read(context, (Element) n, t, cls, list);
            return;
        }
        Shape shape = shape(context, e, tag);
        if (shape == null || !"visible".equals(css(e, SVGCSSEngine.VISIBILITY_INDEX).getStringValue()))
            return;
        Item it = new Item();
        it.shape = t.createTransformedShape(shape);
        it.fill = paint(e, SVGCSSEngine.FILL_INDEX, SVGCSSEngine.FILL_OPACITY_INDEX);
        it.stroke = paint(e, SVGCSSEngine.STROKE_INDEX, SVGCSSEngine.STROKE_OPACITY_INDEX);
        it.width = css(e, SVGCSSEngine.STROKE_WIDTH_INDEX).getFloatValue();
        it.style = (cls != null ? cls + ": " : "") + "fill=" + hex(it.fill) + ",stroke=" + hex(it.stroke)
            + ",width=" + it.width;
        list.add(it);
    }

    /** Returns the shape of a shape or text element, in its own coordinates; null for other elements. */
    private static Shape shape(BridgeContext context, Element e, String tag) {
        UnitProcessor.Context uc = UnitProcessor.createContext(context, e);
        int rule = "evenodd".equals(css(e, SVGCSSEngine.FILL_RULE_INDEX).getStringValue())
            ? PathIterator.WIND_EVEN_ODD : PathIterator.WIND_NON_ZERO;
        try {
            if ("path".equals(tag))
                return AWTPathProducer.createShape(new StringReader(e.getAttribute("d")), rule);
            if ("polyline".equals(tag))
                return AWTPolylineProducer.createShape(new StringReader(e.getAttribute("points")), rule);
            if ("polygon".equals(tag))
                return AWTPolygonProducer.createShape(new StringReader(e.getAttribute("points")), rule);
        } catch (IOException ex) {
            return null;
        }
        float x = length(e, "x", UnitProcessor.HORIZONTAL_LENGTH, uc);
        float y = length(e, "y", UnitProcessor.VERTICAL_LENGTH, uc);
        if ("rect".equals(tag)) {
            float rx = length(e, e.hasAttribute("rx") ? "rx" : "ry", UnitProcessor.HORIZONTAL_LENGTH, uc);
            float ry = length(e, e.hasAttribute("ry") ? "ry" : "rx", UnitProcessor.VERTICAL_LENGTH, uc);
            return new RoundRectangle2D.Float(x, y, length(e, "width", UnitProcessor.HORIZONTAL_LENGTH, uc),
                                              length(e, "height", UnitProcessor.VERTICAL_LENGTH, uc),
                                              2 * rx, 2 * ry);
        }
        float cx = length(e, "cx", UnitProcessor.HORIZONTAL_LENGTH, uc);
        float cy = length(e, "cy", UnitProcessor.VERTICAL_LENGTH, uc);
        if ("circle".equals(tag)) {
            float r = length(e, "r", UnitProcessor.OTHER_LENGTH, uc);
            return new Ellipse2D.Float(cx - r, cy - r, 2 * r, 2 * r);
        }
        if ("ellipse".equals(tag)) {
            float rx = length(e, "rx", UnitProcessor.HORIZONTAL_LENGTH, uc);
            float ry = length(e, "ry", UnitProcessor.VERTICAL_LENGTH, uc);
            return new Ellipse2D.Float(cx - rx, cy - ry, 2 * rx, 2 * ry);
        }
        if ("line".equals(tag))
            return new Line2D.Float(length(e, "x1", UnitProcessor.HORIZONTAL_LENGTH, uc),
                                    length(e, "y1", UnitProcessor.VERTICAL_LENGTH, uc),
                                    length(e, "x2", UnitProcessor.HORIZONTAL_LENGTH, uc),
                                    length(e, "y2", UnitProcessor.VERTICAL_LENGTH, uc));
        if ("text".equals(tag)) {
            String text = e.getTextContent().trim().replaceAll("\\s+", " ");
            if (text.length() == 0)
                return null;
            TextLayout layout = new TextLayout(text, font(e), FRC);
            String anchor = css(e, SVGCSSEngine.TEXT_ANCHOR_INDEX).getStringValue();
            if ("middle".equals(anchor))
                x -= layout.getAdvance() / 2;
            else if ("end".equals(anchor))
                x -= layout.getAdvance();
            return layout.getOutline(AffineTransform.getTranslateInstance(x, y));
        }
        return null;
    }

    /** Returns a length attribute in user units (the first of a list), 0 when absent. */
    private static float length(Element e, String attribute, short direction, UnitProcessor.Context uc) {
        String v = e.getAttribute(attribute).trim();
        if (v.length() == 0)
            return 0;
        return UnitProcessor.svgToUserSpace(v.split("[\\s,]+")[0], attribute, direction, uc);
    }

    private static Value css(Element e, int index) {
        return CSSUtilities.getComputedStyle(e, index);
    }

    /** Returns the font of a text element from its computed family, size, weight and style. */
    private static Font font(Element e) {
        String family = css(e, SVGCSSEngine.FONT_FAMILY_INDEX).item(0).getStringValue();
        if ("sans-serif".equals(family))
            family = Font.SANS_SERIF;
        else if ("serif".equals(family))
            family = Font.SERIF;
        else if ("monospace".equals(family))
            family = Font.MONOSPACED;
        Value weight = css(e, SVGCSSEngine.FONT_WEIGHT_INDEX);
        boolean bold = weight.getPrimitiveType() == CSSPrimitiveValue.CSS_IDENT
            ? "bold".equals(weight.getStringValue()) : weight.getFloatValue() >= 600;
        String style = css(e, SVGCSSEngine.FONT_STYLE_INDEX).getStringValue();
        int s = (bold ? Font.BOLD : 0) | ("normal".equals(style) ? 0 : Font.ITALIC);
        return new Font(family, s, 1).deriveFont(css(e, SVGCSSEngine.FONT_SIZE_INDEX).getFloatValue());
    }

    /**
     * Returns the color of a fill or stroke, with its opacity: null for none,
     * gray for a paint server (gradient or pattern) without a fallback color.
     */
    private static Color paint(Element e, int index, int opacityIndex) {
        Value v = css(e, index);
        if (v.getCssValueType() == CSSValue.CSS_VALUE_LIST)
            v = v.item(0).getPrimitiveType() == CSSPrimitiveValue.CSS_URI && v.getLength() > 1 ? v.item(1) : v.item(0);
        if (v.getPrimitiveType() == CSSPrimitiveValue.CSS_URI)
            return Color.GRAY;
        if (v.getPrimitiveType() != CSSPrimitiveValue.CSS_RGBCOLOR)
            return null;
        int alpha = Math.round(255 * Math.max(0, Math.min(1, css(e, opacityIndex).getFloatValue())));
        return new Color(component(v.getRed()), component(v.getGreen()), component(v.getBlue()), alpha);
    }

    private static int component(Value v) {
        return Math.max(0, Math.min(255, Math.round(v.getFloatValue())));
    }

    private static String hex(Color c) {
        return c == null ? "none" : String.format("%06X", c.getRGB() & 0xffffff)
            + (c.getAlpha() < 255 ? String.format("%02X", c.getAlpha()) : "");
    }

    protected List<IlvMapFeature> readFeatures() throws IOException {
        parse();
        IlvManager manager = new IlvManager();
        MapSVGGraphicFactory factory = new MapSVGGraphicFactory(manager);
        int layer = factory.findFreeLayer(manager).getIndex();
        AffineTransform placement = placement();
        Map<IlvGraphic, String> styles = new IdentityHashMap<IlvGraphic, String>();
        for (Item it : items) {
            IlvGeneralPath path = factory.createGeneralPath();
            try {
                path.setInternalShape(placement != null ? placement.createTransformedShape(it.shape)
                                      : transform(it.shape));
            } catch (IlvCoordinateTransformationException e) {
                continue;
            }
            path.setFillOn(it.fill != null);
            if (it.fill != null)
                path.setFillPaint(it.fill);
            path.setStrokeOn(it.stroke != null);
            if (it.stroke != null)
                path.setStrokePaint(it.stroke);
            path.setStroke(new BasicStroke(it.width));
            factory.addObject(path, manager, layer);
            styles.put(path, it.style);
        }
        ArrayList features = new ArrayList();
        factory.extractFeatures(features);
        IlvCoordinateSystemProperty csProperty =
            getCoordinateSystem() == null ? null : new IlvCoordinateSystemProperty(getCoordinateSystem());
        for (Object o : features) {
            IlvMapFeature f = (IlvMapFeature) o;
            IlvGraphic g = (IlvGraphic) f.getId();
            if (csProperty != null)
                g.setNamedProperty(csProperty);
            f.setCoordinateSystem(getCoordinateSystem());
            f.setAttributeInfo(INFO);
            f.setAttributes(new IlvFeatureAttributeProperty(INFO, new IlvFeatureAttribute[] {
                new IlvStringAttribute(styles.get(g)) }));
        }
        return features;
    }

    /**
     * Returns the affine placement of the SVG coordinates in the views: none,
     * or the stretch over the destination bounds; null when an internal
     * transformation is set.
     */
    private AffineTransform placement() {
        AffineTransform t = new AffineTransform();
        if (transformation != null)
            return null;
        if (destinationBounds == null || items.isEmpty())
            return t;
        Rectangle2D extent = items.get(0).shape.getBounds2D();
        for (Item it : items)
            extent.add(it.shape.getBounds2D());
        Rectangle2D.Double b = destinationBounds;
        t.translate(b.x, -(b.y + b.height));
        t.scale(extent.getWidth() == 0 ? 1 : b.width / extent.getWidth(),
                extent.getHeight() == 0 ? 1 : b.height / extent.getHeight());
        t.translate(-extent.getMinX(), -extent.getMinY());
        return t;
    }

    /** Moves the points of a shape through the internal transformation, from (x, -y) to (X, -Y). */
    private Shape transform(Shape shape) throws IlvCoordinateTransformationException {
        GeneralPath result = new GeneralPath(shape.getPathIterator(null).getWindingRule());
        float[] c = new float[6];
        IlvCoordinate p = new IlvCoordinate();
        for (PathIterator i = shape.getPathIterator(null); !i.isDone(); i.next()) {
            int type = i.currentSegment(c);
            int n = type == PathIterator.SEG_CUBICTO ? 3 : type == PathIterator.SEG_QUADTO ? 2
                : type == PathIterator.SEG_CLOSE ? 0 : 1;
            for (int k = 0; k < n; k++) {
                transformation.transform(new IlvCoordinate(c[2 * k], -c[2 * k + 1]), p);
                c[2 * k] = (float) p.x;
                c[2 * k + 1] = (float) -p.y;
            }
            switch (type) {
            case PathIterator.SEG_MOVETO: result.moveTo(c[0], c[1]); break;
            case PathIterator.SEG_LINETO: result.lineTo(c[0], c[1]); break;
            case PathIterator.SEG_QUADTO: result.quadTo(c[0], c[1], c[2], c[3]); break;
            case PathIterator.SEG_CUBICTO: result.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]); break;
            default: result.closePath();
            }
        }
        return result;
    }
}
