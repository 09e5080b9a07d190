package ilog.views.maps.projection;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A set of horizontal datums looked up by key. It is read from XML of this form,
 * where <code>ellipsoid</code> is a key of the given ellipsoid collection and the
 * shifts are in meters toward WGS 84:
 * <pre>
 * &lt;datums&gt;
 *   &lt;datum key="European_Datum_1950" ellipsoid="intl" dx="-87" dy="-98" dz="-121"
 *          region="Western Europe"/&gt;
 * &lt;/datums&gt;
 * </pre>
 * <code>name</code> defaults to <code>key</code>. Lookups ignore case and treat
 * '_' as a space; the name also finds the datum.
 */
public class IlvHorizontalDatumCollection {

    private static IlvHorizontalDatumCollection kernel;

    private Map<String, IlvHorizontalDatum> map = new HashMap<String, IlvHorizontalDatum>();

    private IlvHorizontalDatumCollection() {
    }

    /**
     * Reads a collection from XML.
     * @param in The XML.
     * @param ellipsoids The collection where the datums' ellipsoids are found.
     * @exception IOException If the stream cannot be read.
     * @exception IlvCollectionParseException If the XML is not valid or names an
     * unknown ellipsoid.
     */
    public IlvHorizontalDatumCollection(InputStream in, IlvEllipsoidCollection ellipsoids)
        throws IOException, IlvCollectionParseException {
        NodeList list = IlvEllipsoidCollection.parse(in, "datum");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            String key = IlvEllipsoidCollection.attr(e, "key");
            String name = IlvEllipsoidCollection.attr(e, "name");
            IlvEllipsoid ell = ellipsoids.getEllipsoid(e.getAttribute("ellipsoid"));
            if (ell == null)
                throw new IlvCollectionParseException("unknown ellipsoid "
                                                      + e.getAttribute("ellipsoid"));
            add(key, new IlvHorizontalShiftDatum(name != null ? name : key,
                                                 IlvEllipsoidCollection.attr(e, "region"), ell,
                                                 IlvEllipsoidCollection.number(e, "dx"),
                                                 IlvEllipsoidCollection.number(e, "dy"),
                                                 IlvEllipsoidCollection.number(e, "dz")));
        }
    }

    /**
     * Returns the built-in collection; it holds {@link IlvHorizontalShiftDatum#WGS84}.
     */
    public static synchronized IlvHorizontalDatumCollection GetKernelCollection() {
        if (kernel == null) {
            kernel = new IlvHorizontalDatumCollection();
            kernel.add(null, IlvHorizontalShiftDatum.WGS84);
        }
        return kernel;
    }

    /**
     * Returns a new collection holding the datums of both; those of the second
     * win on a shared key.
     */
    public static IlvHorizontalDatumCollection Merge(IlvHorizontalDatumCollection c1,
                                                     IlvHorizontalDatumCollection c2) {
        IlvHorizontalDatumCollection c = new IlvHorizontalDatumCollection();
        c.map.putAll(c1.map);
        c.map.putAll(c2.map);
        return c;
    }

    private void add(String key, IlvHorizontalDatum d) {
        if (d.getName() != null)
            map.put(IlvEllipsoidCollection.normalize(d.getName()), d);
        if (key != null)
            map.put(IlvEllipsoidCollection.normalize(key), d);
    }

    /**
     * Returns the datum of a key or name, or null.
     */
    public IlvHorizontalDatum getDatum(String key) {
        return key == null ? null : map.get(IlvEllipsoidCollection.normalize(key));
    }
}
