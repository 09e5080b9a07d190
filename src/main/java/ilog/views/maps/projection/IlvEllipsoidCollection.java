package ilog.views.maps.projection;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A set of ellipsoids looked up by key. It is read from XML of this form:
 * <pre>
 * &lt;ellipsoids&gt;
 *   &lt;ellipsoid key="0" id="intl" name="International 1924" a="6378388" invf="297"/&gt;
 *   &lt;ellipsoid key="clrk66" name="Clarke 1866" a="6378206.4" b="6356583.8"/&gt;
 *   &lt;ellipsoid key="sphere" name="Sphere" a="6370997" invf="0"/&gt;
 * &lt;/ellipsoids&gt;
 * </pre>
 * The shape is given by <code>invf</code> (inverse flattening, 0 for a sphere),
 * <code>b</code> (semi-minor axis) or <code>es</code> (squared eccentricity).
 * <code>key</code> defaults to <code>id</code>, then to <code>name</code>. Lookups
 * ignore case and treat '_' as a space; the id and name also find the ellipsoid.
 */
public class IlvEllipsoidCollection {

    private static IlvEllipsoidCollection kernel;

    private Map<String, IlvEllipsoid> map = new HashMap<String, IlvEllipsoid>();

    private IlvEllipsoidCollection() {
    }

    /**
     * Reads a collection from XML.
     * @exception IOException If the stream cannot be read.
     * @exception IlvCollectionParseException If the XML is not a valid collection.
     */
    public IlvEllipsoidCollection(InputStream in) throws IOException, IlvCollectionParseException {
        NodeList list = parse(in, "ellipsoid");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            String id = attr(e, "id");
            String name = attr(e, "name");
            double a = number(e, "a");
            double es;
            if (attr(e, "invf") != null) {
                double invf = number(e, "invf");
                es = invf == 0 ? 0 : IlvEllipsoid.ESFromFlattening(1 / invf);
            } else if (attr(e, "b") != null) {
                double b = number(e, "b");
                es = 1 - b * b / (a * a);
            } else {
                es = number(e, "es");
            }
            String key = attr(e, "key");
            add(key != null ? key : id != null ? id : name, new IlvEllipsoid(a, es, id, name));
        }
    }

    /**
     * Returns the built-in collection of common ellipsoids, keyed by their
     * PROJ-style ids (WGS84, GRS80, clrk66, intl, ...).
     */
    public static synchronized IlvEllipsoidCollection GetKernelCollection() {
        if (kernel == null) {
            IlvEllipsoidCollection c = new IlvEllipsoidCollection();
            c.add(null, IlvEllipsoid.WGS84);
            c.add(null, IlvEllipsoid.SPHERE);
            c.addF("GRS80", "GRS 1980(IUGG, 1980)", 6378137.0, 298.257222101);
            c.addF("WGS72", "WGS 72", 6378135.0, 298.26);
            c.addF("intl", "International 1924", 6378388.0, 297.0);
            c.addF("bessel", "Bessel 1841", 6377397.155, 299.1528128);
            c.addF("krass", "Krassovsky 1940", 6378245.0, 298.3);
            c.addF("clrk80", "Clarke 1880 mod.", 6378249.145, 293.4663);
            c.addF("clrk80ign", "Clarke 1880 IGN", 6378249.2, 293.4660212936269);
            c.addF("aust_SA", "Australian Natl & S. Amer. 1969", 6378160.0, 298.25);
            c.addF("evrst30", "Everest 1830", 6377276.345, 300.8017);
            c.addB("clrk66", "Clarke 1866", 6378206.4, 6356583.8);
            c.addB("airy", "Airy 1830", 6377563.396, 6356256.910);
            kernel = c;
        }
        return kernel;
    }

    private void addF(String id, String name, double a, double invf) {
        add(null, new IlvEllipsoid(a, IlvEllipsoid.ESFromFlattening(1 / invf), id, name));
    }

    private void addB(String id, String name, double a, double b) {
        add(null, new IlvEllipsoid(a, 1 - b * b / (a * a), id, name));
    }

    private void add(String key, IlvEllipsoid e) {
        if (e.getName() != null)
            map.put(normalize(e.getName()), e);
        if (e.getId() != null)
            map.put(normalize(e.getId()), e);
        if (key != null)
            map.put(normalize(key), e);
    }

    /**
     * Returns the ellipsoid of a key, id or name, or null.
     */
    public IlvEllipsoid getEllipsoid(String key) {
        return key == null ? null : map.get(normalize(key));
    }

    static String normalize(String key) {
        return key.trim().replace('_', ' ').toLowerCase();
    }

    static NodeList parse(InputStream in, String tag)
        throws IOException, IlvCollectionParseException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://xml.org/sax/features/external-general-entities", false);
            f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            f.setXIncludeAware(false);
            f.setExpandEntityReferences(false);
            Document doc = f.newDocumentBuilder().parse(in);
            return doc.getElementsByTagName(tag);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IlvCollectionParseException(e.getMessage());
        }
    }

    static String attr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    static double number(Element e, String name) throws IlvCollectionParseException {
        try {
            return Double.parseDouble(e.getAttribute(name));
        } catch (NumberFormatException x) {
            throw new IlvCollectionParseException("bad " + name + " in " + e.getTagName()
                                                  + " " + attr(e, "key"));
        }
    }
}
