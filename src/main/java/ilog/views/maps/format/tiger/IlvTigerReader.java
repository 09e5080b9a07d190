package ilog.views.maps.format.tiger;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvDefaultFeatureRenderer;
import ilog.views.maps.IlvFeatureAttribute;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapFeatureIterator;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.attribute.IlvDoubleAttribute;
import ilog.views.maps.attribute.IlvIntegerAttribute;
import ilog.views.maps.attribute.IlvStringAttribute;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.geometry.IlvMapMultiArea;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.geometry.IlvMapPolygon;
import ilog.views.maps.geometry.IlvMapSegmentRing;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the features of one set of TIGER/Line files (<code>TGRssccc.RT1</code>,
 * <code>.RT2</code>, ...; fixed-width records, coordinates in millionths of a
 * degree, NAD83). First come the complete chains of record type 1, with the
 * shape points of record type 2: line strings carrying the RT1 attributes.
 * Then the landmarks of record type 7: a point where the landmark has
 * coordinates, otherwise the polygons (RT8) it covers, outlined by the chains
 * that bound them (RTI). Last the key geographic locations of record type 9,
 * outlined the same way. Missing RT7, RT8, RT9 or RTI files just give no
 * landmarks. Coordinates are longitudes and latitudes in degrees.
 */
public class IlvTigerReader implements IlvMapFeatureIterator {
    private final String path;
    private final URL url;
    private IlvTigerFeatureClass featureClass;
    private IlvTigerRT1BasicDataReader chains;
    private IlvTigerRT2CoordinatesReader shapes;
    private Iterator<IlvMapFeature> landmarks;

    /**
     * Creates a reader of the files named as <code>path</code> with the suffix
     * of each record type (<code>.RT1</code>, <code>.RT2</code>, ...).
     */
    public IlvTigerReader(String path) {
        this.path = path;
        this.url = null;
    }

    /**
     * Creates a reader of the files at <code>url</code> with the suffix of each
     * record type.
     */
    public IlvTigerReader(URL url) {
        this.path = null;
        this.url = url;
    }

    /**
     * Keeps only the chains of a feature class (the first letters of their
     * CFCC); null, the default, keeps them all. Landmarks are always read.
     */
    public void setFeatureClassFilter(IlvTigerFeatureClass featureClass) {
        this.featureClass = featureClass;
    }

    /**
     * Opens the file of record type <code>rt</code> of the set
     * <code>path</code> names: its suffix, if it is one of <code>.RTx</code>,
     * is replaced by <code>.RT</code> and the upper case record type.
     * @exception IOException If the file can't be opened.
     */
    public static BufferedReader openRecordReader(String path, char rt) throws IOException {
        return reader(new FileInputStream(new File(recordName(path, rt))));
    }

    /**
     * Opens the file of record type <code>rt</code> of the set at
     * <code>url</code>.
     * @exception IOException If the file can't be opened.
     */
    public static BufferedReader openRecordReader(URL url, char rt) throws IOException {
        return reader(new URL(recordName(url.toExternalForm(), rt)).openStream());
    }

    private static BufferedReader reader(InputStream in) throws IOException {
        return new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
    }

    private static String recordName(String name, char rt) {
        int n = name.length();
        if (n >= 4 && name.regionMatches(true, n - 4, ".RT", 0, 3))
            name = name.substring(0, n - 4);
        return name + ".RT" + Character.toUpperCase(rt);
    }

    /**
     * Reads the fields of a record of type <code>rt</code>, as the
     * {@link IlvTigerDataDictionnary} lays them out. Blank fields are null;
     * longitudes and latitudes are turned into degrees.
     */
    public static IlvFeatureAttributeProperty parseRecord(String line, char rt) {
        IlvTigerDataDictionnary.DictionnaryElement[] fields =
            IlvTigerDataDictionnary.getRecordDescription(rt);
        IlvFeatureAttribute[] values = new IlvFeatureAttribute[fields.length];
        for (int i = 0; i < fields.length; i++) {
            int start = fields[i].getStartPos();
            if (start < 0 || start >= line.length())
                continue;
            String text = line.substring(start, Math.min(fields[i].getEndPos(), line.length())).trim();
            if (text.length() == 0)
                continue;
            Class type = fields[i].getClassType();
            try {
                if (type == IlvStringAttribute.class)
                    values[i] = new IlvStringAttribute(text);
                else if (type == IlvIntegerAttribute.class)
                    values[i] = new IlvIntegerAttribute(Integer.parseInt(text));
                else
                    values[i] = new IlvDoubleAttribute(Double.parseDouble(text)
                                                       / IlvTigerRT2CoordinatesReader.COORDINATE_SCALE);
            } catch (NumberFormatException e) {
                // an unreadable number is left null
            }
        }
        return new IlvFeatureAttributeProperty(IlvTigerDataDictionnary.getAttributeInfo(rt), values);
    }

    /**
     * Returns the next chain, then the next landmark, or null at the end.
     */
    public IlvMapFeature getNextFeature() throws IOException {
        if (landmarks == null) {
            if (chains == null) {
                chains = newChainReader();
                chains.setFeatureClassFilter(featureClass);
                shapes = path != null ? new IlvTigerRT2CoordinatesReader(path)
                    : new IlvTigerRT2CoordinatesReader(url);
            }
            if (chains.hasNext()) {
                chains.next();
                IlvFeatureAttributeProperty attributes = chains.read();
                return feature(IlvIntegerAttribute.IntValue(attributes, "TLID"),
                               shapes.makeGeometry(attributes), attributes);
            }
            landmarks = readLandmarks().iterator();
        }
        return landmarks.hasNext() ? landmarks.next() : null;
    }

    private IlvTigerRT1BasicDataReader newChainReader() {
        return path != null ? new IlvTigerRT1BasicDataReader(path) : new IlvTigerRT1BasicDataReader(url);
    }

    private IlvMapFeature feature(int id, IlvMapGeometry geometry, IlvFeatureAttributeProperty attributes) {
        IlvMapFeature feature = new IlvMapFeature();
        feature.setId(Integer.valueOf(id));
        feature.setGeometry(geometry);
        feature.setAttributeInfo(attributes.getInfo());
        feature.setAttributes(attributes);
        feature.setCoordinateSystem(getCoordinateSystem());
        return feature;
    }

    /**
     * Makes the landmark and key location features: RTI gives the polygons on
     * each side of each chain, and a chain bounds a landmark (or key location)
     * when only one of its sides belongs to it.
     */
    private List<IlvMapFeature> readLandmarks() throws IOException {
        List<IlvMapFeature> result = new ArrayList<IlvMapFeature>();
        IlvTigerRT7LandmarkPropertiesReader rt7 = path != null ? new IlvTigerRT7LandmarkPropertiesReader(path)
            : new IlvTigerRT7LandmarkPropertiesReader(url);
        IlvTigerRT8LandmarksReader rt8 = path != null ? new IlvTigerRT8LandmarksReader(path)
            : new IlvTigerRT8LandmarksReader(url);
        IlvTigerRT9KeyLocationsReader rt9 = path != null ? new IlvTigerRT9KeyLocationsReader(path)
            : new IlvTigerRT9KeyLocationsReader(url);
        // boundary chains (TLIDs) of each landmark (Integer LAND) and key location (polygon key)
        Map<Object, List<Integer>> boundaries = new LinkedHashMap<Object, List<Integer>>();
        try {
            BufferedReader rti = path != null ? openRecordReader(path, 'I') : openRecordReader(url, 'I');
            try {
            for (String line; (line = rti.readLine()) != null;) {
                IlvFeatureAttributeProperty a = parseRecord(line, 'i');
                Integer tlid = Integer.valueOf(IlvIntegerAttribute.IntValue(a, "TLID"));
                String left = IlvStringAttribute.StringValue(a, "CENIDL") + IlvIntegerAttribute.IntValue(a, "POLYIDL");
                String right = IlvStringAttribute.StringValue(a, "CENIDR") + IlvIntegerAttribute.IntValue(a, "POLYIDR");
                addBoundary(boundaries, rt8.getLandId(left), rt8.getLandId(right), tlid);
                addBoundary(boundaries, rt9.getProperties(left) != null ? left : null,
                            rt9.getProperties(right) != null ? right : null, tlid);
            }
            } finally {
                rti.close();
            }
        } catch (IOException e) {
            // no RTI file: area landmarks have no outline
        }
        Map<Integer, IlvMapLineString> lines = readChains(boundaries);
        if (exists('7')) {
            for (Enumeration e = rt7.keys(); e.hasMoreElements();) {
                Integer land = (Integer) e.nextElement();
                IlvFeatureAttributeProperty a = rt7.getProperties(land);
                double lon = IlvDoubleAttribute.DoubleValue(a, "LALONG");
                double lat = IlvDoubleAttribute.DoubleValue(a, "LALAT");
                IlvMapGeometry g = !Double.isNaN(lon) && !Double.isNaN(lat)
                    ? new IlvMapPoint(new IlvCoordinate(lon, lat)) : area(boundaries.get(land), lines);
                if (g != null)
                    result.add(feature(land.intValue(), g, a));
            }
        }
        for (Map.Entry<Object, List<Integer>> e : boundaries.entrySet()) {
            IlvMapGeometry g;
            if (e.getKey() instanceof String && (g = area(e.getValue(), lines)) != null) {
                IlvFeatureAttributeProperty a = rt9.getProperties((String) e.getKey());
                result.add(feature(IlvIntegerAttribute.IntValue(a, "POLYID"), g, a));
            }
        }
        return result;
    }

    private boolean exists(char rt) {
        try {
            (path != null ? openRecordReader(path, rt) : openRecordReader(url, rt)).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void addBoundary(Map<Object, List<Integer>> boundaries, Object left, Object right,
                                    Integer tlid) {
        if (left != null && left.equals(right))
            return;
        for (Object key : new Object[] { left, right }) {
            if (key == null)
                continue;
            List<Integer> list = boundaries.get(key);
            if (list == null)
                boundaries.put(key, list = new ArrayList<Integer>());
            list.add(tlid);
        }
    }

    /** Reads again all the chains (whatever their class) to get those that bound areas. */
    private Map<Integer, IlvMapLineString> readChains(Map<Object, List<Integer>> boundaries) throws IOException {
        Map<Integer, IlvMapLineString> lines = new HashMap<Integer, IlvMapLineString>();
        for (List<Integer> list : boundaries.values())
            for (Integer tlid : list)
                lines.put(tlid, null);
        if (lines.isEmpty())
            return lines;
        IlvTigerRT1BasicDataReader all = newChainReader();
        while (all.hasNext()) {
            all.next();
            IlvFeatureAttributeProperty a = all.read();
            Integer tlid = Integer.valueOf(IlvIntegerAttribute.IntValue(a, "TLID"));
            if (lines.containsKey(tlid))
                lines.put(tlid, shapes.makeGeometry(a));
        }
        all.close();
        return lines;
    }

    /**
     * Joins the chains end to end into closed rings; a ring inside an earlier
     * one is a hole of it. Returns null when no ring closes.
     */
    private static IlvMapGeometry area(List<Integer> tlids, Map<Integer, IlvMapLineString> lines) {
        if (tlids == null)
            return null;
        List<IlvMapLineString> left = new ArrayList<IlvMapLineString>();
        for (Integer tlid : tlids)
            if (lines.get(tlid) != null)
                left.add(lines.get(tlid));
        IlvMapMultiArea areas = new IlvMapMultiArea();
        while (!left.isEmpty()) {
            IlvMapLineString ring = new IlvMapLineString();
            append(ring, left.remove(0), false);
            boolean found = true;
            while (found && !same(ring.getStartPoint(), ring.getEndPoint())) {
                found = false;
                for (int i = 0; i < left.size() && !found; i++) {
                    IlvMapLineString l = left.get(i);
                    boolean reverse = same(ring.getEndPoint(), l.getEndPoint());
                    if (reverse || same(ring.getEndPoint(), l.getStartPoint())) {
                        append(ring, left.remove(i), reverse);
                        found = true;
                    }
                }
            }
            if (!found || ring.getPointCount() < 4)
                continue;
            IlvMapSegmentRing r = new IlvMapSegmentRing(ring);
            IlvMapPolygon outer = null;
            for (int i = 0; i < areas.getCardinal() && outer == null; i++)
                if (((IlvMapPolygon) areas.getArea(i)).getExteriorRing().contains(ring.getPoint(0)))
                    outer = (IlvMapPolygon) areas.getArea(i);
            if (outer != null)
                outer.addInteriorRing(r);
            else
                areas.addArea(new IlvMapPolygon(r));
        }
        if (areas.getCardinal() == 0)
            return null;
        return areas.getCardinal() == 1 ? areas.getArea(0) : areas;
    }

    private static void append(IlvMapLineString ring, IlvMapLineString l, boolean reverse) {
        int n = l.getPointCount();
        for (int i = ring.getPointCount() == 0 ? 0 : 1; i < n; i++)
            ring.addPoint(new IlvCoordinate(l.getPoint(reverse ? n - 1 - i : i)));
    }

    private static boolean same(IlvCoordinate a, IlvCoordinate b) {
        return a.x == b.x && a.y == b.y;
    }

    /** Returns NAD83 longitudes and latitudes in degrees, taken as WGS84. */
    public IlvCoordinateSystem getCoordinateSystem() {
        return IlvGeographicCoordinateSystem.WGS84;
    }

    public boolean isGeoreferenced() {
        return true;
    }

    /** Returns null: the files give no extent. */
    public IlvCoordinate getUpperLeftCorner() {
        return null;
    }

    /** Returns null: the files give no extent. */
    public IlvCoordinate getLowerRightCorner() {
        return null;
    }

    public IlvFeatureRenderer getDefaultFeatureRenderer() {
        return new IlvDefaultFeatureRenderer();
    }

    /** Closes the files; the next call to {@link #getNextFeature} starts again. */
    public void dispose() {
        try {
            if (chains != null)
                chains.close();
        } catch (IOException e) {
            // nothing left to release
        }
        chains = null;
        shapes = null;
        landmarks = null;
    }
}
