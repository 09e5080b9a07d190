/*
 * Writes TIGER/Line fixed-width record files under one base name, then reads them with
 * IlvTigerReader given only the RT1 path. The record helper places values in 1-based columns, and
 * chain, shapePoints and sides fill the RT1, RT2 and RTI layouts. Tests check that chains come as
 * line strings with their shape points and attributes, that landmarks and key locations become
 * points or polygons built from the chains' sides, that the class filter keeps only roads, and
 * that shape points stay with their own chain.
 */
package ilog.views.maps.format.tiger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.attribute.IlvStringAttribute;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.geometry.IlvMapPolygon;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: read TIGER/Line chains (RT1 with the shape points of RT2) with their
 * attributes, then the landmarks (RT7, RT8, RT9 through RTI).
 */
public class IlvTigerReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A record of <code>length</code> blanks with values at 1-based inclusive columns. */
    private static String record(char type, int length, Object... fields) {
        StringBuilder sb = new StringBuilder();
        // The record type goes in column 1, and the rest is blank up to length.
        sb.append(type);
        while (sb.length() < length)
            sb.append(' ');
        for (int i = 0; i < fields.length; i += 3) {
            // Fields come as triplets of start column, end column and value.
            int start = (Integer) fields[i] - 1, end = (Integer) fields[i + 1];
            String v = fields[i + 2].toString();
            boolean number = v.matches("[-+]?\\d+");
            // Digits with an optional sign are right-aligned to the end column, other values
            // left-aligned at the start; e.g. tlid 1001 in columns 6..15 fills columns 12..15.
            int at = number ? end - v.length() : start;
            sb.replace(at, at + v.length(), v);
        }
        return sb.toString();
    }

    private static String chain(int tlid, String dirp, String name, String type, String cfcc,
                                int frLon, int frLat, int toLon, int toLat) {
        // RT1 columns: TLID 6..15, direction prefix 18..19, name 20..49, type 50..53, CFCC 56..58,
        // then from and to longitude (10 columns) and latitude (9 columns) in millionths of a
        // degree. Latitudes get an explicit sign, as in +40000000, to fill their nine columns.
        return record('1', 228, 6, 15, tlid, 18, 19, dirp, 20, 49, name, 50, 53, type, 56, 58, cfcc,
                      191, 200, frLon, 201, 209, String.format("%+09d", frLat),
                      210, 219, toLon, 220, 228, String.format("%+09d", toLat));
    }

    private static String shapePoints(int tlid, int rtsq, int lon, int lat) {
        // RT2 holds the TLID and a sequence number, then ten longitude/latitude pairs of 19
        // characters from column 19.
        String line = record('2', 18, 6, 15, tlid, 16, 18, rtsq)
            + String.format("%+010d%+09d", lon, lat);
        for (int i = 1; i < 10; i++)
            line += "+000000000+00000000";
        return line;
    }

    private static String sides(int tlid, int left, int right) {
        // RTI holds the TLID at 11..20, then for the left and right sides a five-character id
        // followed by a polygon id (46..55 and 61..70).
        return record('I', 70, 11, 20, tlid, 41, 45, "12345", 46, 55, left, 56, 60, "12345", 61, 70, right);
    }

    private String write(String suffix, String... lines) throws IOException {
        // Every file shares the base TGR01001, so the reader, given the RT1 path alone, finds the
        // others.
        File f = new File(folder.getRoot(), "TGR01001." + suffix);
        FileWriter w = new FileWriter(f);
        for (String l : lines)
            w.write(l + "\r\n");
        w.close();
        return f.getPath();
    }

    @Test
    public void readsChainsThenLandmarks() throws Exception {
        // a block of four chains around polygon 1; chain 1004 runs against the others
        String rt1 = write("RT1",
              chain(1001, "N", "Main", "St", "A41", -100000000, 40000000, -99990000, 40000000),
              chain(1002, "", "Oak", "Ave", "A41", -99990000, 40000000, -99990000, 40010000),
              chain(1003, "", "Blue", "Riv", "H11", -99990000, 40010000, -100000000, 40010000),
              chain(1004, "", "", "", "F10", -100000000, 40000000, -100000000, 40010000));
        // One shape point for chain 1001, between its from and to nodes.
        write("RT2", shapePoints(1001, 1, -99995000, 39999000));
        // Chains 1001..1003 have polygon 1 on the left; chain 1004, running north along the west
        // edge, has it on the right.
        write("RTI", sides(1001, 1, 99), sides(1002, 1, 99), sides(1003, 1, 99), sides(1004, 99, 1));
        // RT8 links polygon 1 to landmark 7.
        write("RT8", record('8', 35, 11, 15, "12345", 16, 25, 1, 26, 35, 7));
        // Landmark 7 has no coordinates, so it becomes the area of polygon 1; landmark 8 has a
        // position and becomes a point.
        write("RT7", record('7', 73, 11, 20, 7, 22, 24, "D85", 25, 54, "Central Park"),
              record('7', 73, 11, 20, 8, 22, 24, "D43", 25, 54, "City Hall",
                     55, 64, -99995000, 65, 73, "+40005000"));
        // A key location tied to polygon 1 by its polygon id.
        write("RT9", record('9', 87, 11, 15, "12345", 16, 25, 1, 27, 29, "D43", 30, 59, "Lincoln School"));

        Map<String, IlvMapFeature> byName = new HashMap<String, IlvMapFeature>();
        IlvTigerReader reader = new IlvTigerReader(rt1);
        IlvMapFeature f;
        int chains = 0;
        while ((f = reader.getNextFeature()) != null) {
            // Chains carry NAME, landmarks LANAME and key locations KGLNAME.
            String name = IlvStringAttribute.StringValue(f.getAttributes(), "NAME");
            if (name == null)
                name = IlvStringAttribute.StringValue(f.getAttributes(), "LANAME");
            if (name == null)
                name = IlvStringAttribute.StringValue(f.getAttributes(), "KGLNAME");
            if (f.getGeometry() instanceof IlvMapLineString)
                chains++;
            byName.put(name, f);
        }
        reader.dispose();
        // Landmarks and key locations are not line strings, so only the four chains count.
        assertEquals(4, chains);

        // The name joins direction prefix, name and type.
        IlvMapLineString main = (IlvMapLineString) byName.get("N Main St").getGeometry();
        // From node, shape point and to node.
        assertEquals(3, main.getPointCount());
        // -99995000 millionths of a degree is -99.995.
        assertEquals(-99.995, main.getPoint(1).x, 1e-9);
        assertEquals(39.999, main.getPoint(1).y, 1e-9);
        assertEquals(-99.99, main.getEndPoint().x, 1e-9);
        assertEquals("H11", IlvStringAttribute.StringValue(byName.get("Blue Riv").getAttributes(), "CFCC"));

        IlvCoordinate hall = ((IlvMapPoint) byName.get("City Hall").getGeometry()).getPoint();
        assertEquals(-99.995, hall.x, 1e-9);
        assertEquals(40.005, hall.y, 1e-9);
        // the park is the polygon its four chains close, with the shape point of Main St
        IlvMapPolygon park = (IlvMapPolygon) byName.get("Central Park").getGeometry();
        IlvMapLineString ring = (IlvMapLineString) park.getExteriorRing().getOutline();
        // Four corners, the Main St shape point and the repeated start make six points.
        assertEquals(6, ring.getPointCount());
        assertTrue(park.contains(new IlvCoordinate(-99.995, 40.005)));
        assertTrue(byName.get("Lincoln School").getGeometry() instanceof IlvMapPolygon);

        // only the roads
        reader = new IlvTigerReader(rt1);
        // Only the two A41 chains are roads.
        reader.setFeatureClassFilter(IlvTigerFeatureClass.ROADS);
        chains = 0;
        while ((f = reader.getNextFeature()) != null)
            if (f.getGeometry() instanceof IlvMapLineString)
                chains++;
        assertEquals(2, chains);
    }

    @Test
    public void shapePointsOfAChainDoNotGoToAnother() throws Exception {
        // 1173741825 = 100000001 + 2^30: with an int key tlid*100+rtsq both chains share their keys
        String rt1 = write("RT1",
              chain(100000001, "", "First", "St", "A41", -100000000, 40000000, -99990000, 40000000),
              chain(1173741825, "", "Second", "St", "A41", -99000000, 41000000, -98990000, 41000000));
        write("RT2", shapePoints(1173741825, 1, -98995000, 41001000));
        // The shape point must stay with chain 1173741825 only.
        IlvTigerReader reader = new IlvTigerReader(rt1);
        // The first chain has just its from and to nodes.
        assertEquals(2, ((IlvMapLineString) reader.getNextFeature().getGeometry()).getPointCount());
        assertEquals(3, ((IlvMapLineString) reader.getNextFeature().getGeometry()).getPointCount());
        assertNull(reader.getNextFeature());
    }
}
