/*
 * Writes a tiny shapefile set byte by byte (.shp and .shx in the ESRI layout, plus a dBASE III
 * .dbf), builds a .ssx spatial index with IlvShapeFileTiler, then loads tiles into an
 * IlvTiledLayer through IlvShapeFileTileLoader. It checks which graphics appear, with their
 * geometry and .dbf attributes. The point, poly, polygonWithHole and header helpers build record
 * contents, writeShapes wraps them into records and the offset index, and writeDbf adds one
 * attribute row per record in the same order. graphicsByName reads the manager back keyed by the
 * NAME attribute, so names must be unique within a test.
 */
package ilog.views.maps.format.shapefile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvGraphicPath;
import ilog.views.graphic.IlvMarker;
import ilog.views.graphic.IlvPolyline;
import ilog.views.maps.IlvAttributeProperty;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.attribute.IlvIntegerAttribute;
import ilog.views.maps.attribute.IlvStringAttribute;
import ilog.views.maps.geometry.IlvMapPolygon;
import ilog.views.maps.internalutil.LODResolver;
import ilog.views.tiling.IlvDefaultTileCache;
import ilog.views.tiling.IlvTiledLayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: build a spatial index for a shapefile, then load it tile by tile with
 * the attributes of its .dbf file.
 */
public class IlvShapeFileTileLoaderTest {
    /**
     * Each test writes its files into a fresh folder that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A record content: shape type then little-endian values. */
    private static byte[] point(double x, double y) {
        // Shape type 1 then x and y make 20 bytes, though the buffer holds 44, so writeShapes cuts
        // point records at 20.
        return le(44).putInt(1).putDouble(x).putDouble(y).array();
    }

    private static byte[] poly(int type, double... xy) {
        // Content is the type (4), bounding box (32), part and point counts (8), one part start
        // (4), then the coordinates; e.g. four values give 4 + 32 + 8 + 4 + 32 = 80 bytes.
        ByteBuffer b = le(4 + 32 + 8 + 4 + 8 * xy.length).putInt(type);
        // Bounds start inverted so the first point sets them.
        double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
        for (int i = 0; i < xy.length; i += 2) {
            x0 = Math.min(x0, xy[i]); x1 = Math.max(x1, xy[i]);
            y0 = Math.min(y0, xy[i + 1]); y1 = Math.max(y1, xy[i + 1]);
        }
        // One part, starting at point 0.
        b.putDouble(x0).putDouble(y0).putDouble(x1).putDouble(y1).putInt(1).putInt(xy.length / 2).putInt(0);
        for (double v : xy)
            b.putDouble(v);
        return b.array();
    }

    /** A polygon of two rings: a clockwise outline and a counter-clockwise hole. */
    private static byte[] polygonWithHole() {
        double[] outer = { 10, 10, 10, 40, 40, 40, 40, 10, 10, 10 };
        double[] hole = { 20, 20, 30, 20, 30, 30, 20, 30, 20, 20 };
        // Two part starts make the fixed part 8 bytes instead of 4.
        ByteBuffer b = le(4 + 32 + 8 + 8 + 8 * (outer.length + hole.length)).putInt(5);
        // Bounds (10, 10)-(40, 40), 2 parts, 10 points, with parts starting at points 0 and 5.
        b.putDouble(10).putDouble(10).putDouble(40).putDouble(40).putInt(2).putInt(10).putInt(0).putInt(5);
        for (double v : outer)
            b.putDouble(v);
        for (double v : hole)
            b.putDouble(v);
        return b.array();
    }

    private static ByteBuffer le(int size) {
        // Record contents and the later header fields are little-endian, while ByteBuffer starts
        // big-endian.
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] header(int lengthInBytes) {
        ByteBuffer b = ByteBuffer.allocate(100);
        // The file code and the file length in 16-bit words stay big-endian; the byte order
        // switches only afterwards, and the absolute puts keep their fixed offsets.
        b.putInt(0, 9994).putInt(24, lengthInBytes / 2);
        // Version 1000 and shape type 5 (polygon), little-endian.
        b.order(ByteOrder.LITTLE_ENDIAN).putInt(28, 1000).putInt(32, 5);
        // The extent (0, 0)-(100, 100) as xmin, ymin, xmax, ymax; the tile origin (0, -100)
        // checked below follows from it.
        b.putDouble(36, 0).putDouble(44, 0).putDouble(52, 100).putDouble(60, 100);
        return b.array();
    }

    /** Writes the .shp and .shx files of the record contents (a point has 20 bytes). */
    private static void writeShapes(File shp, File shx, List<byte[]> contents) throws IOException {
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        ByteBuffer index = ByteBuffer.allocate(8 * contents.size());
        for (int i = 0; i < contents.size(); i++) {
            byte[] c = contents.get(i);
            // c[0] is the low byte of the little-endian shape type, so only point contents are
            // trimmed; e.g. the 4-byte null shape keeps its 4 bytes.
            int length = c[0] == 1 ? 20 : c.length;
            // Each index entry holds the record's offset from the file start and its content
            // length, both in 16-bit words and big-endian; e.g. the first record sits at offset
            // 50.
            index.putInt((100 + records.size()) / 2).putInt(length / 2);
            // The record header holds the 1-based record number and the content length in words,
            // big-endian.
            records.write(ByteBuffer.allocate(8).putInt(i + 1).putInt(length / 2).array());
            records.write(c, 0, length);
        }
        // Header lengths count the 100 header bytes too.
        write(shp, header(100 + records.size()), records.toByteArray());
        write(shx, header(100 + index.capacity()), index.array());
    }

    /** Writes a dBASE III file with a NAME (C 10) and a POP (N 6) field. */
    private static void writeDbf(File dbf, String[] names, String[] pops, String charset) throws IOException {
        // Room for the 32-byte header, two 32-byte field descriptors, the 0x0d terminator, 17
        // bytes per row and the 0x1a end marker.
        ByteBuffer b = le(32 + 64 + 1 + 17 * names.length + 1);
        // Version 3, a zero date, the row count, header length 97 = 32 + 64 + 1 and row length 17
        // = 1 deletion flag + 10 + 6.
        b.put((byte) 3).put(new byte[3]).putInt(names.length).putShort((short) 97).putShort((short) 17);
        b.position(32);
        // In each descriptor the name starts at offset 0, the type is at 11 and the length at 16.
        b.put("NAME".getBytes("US-ASCII")).position(32 + 11);
        b.put((byte) 'C').position(32 + 16);
        b.put((byte) 10).position(64);
        b.put("POP".getBytes("US-ASCII")).position(64 + 11);
        b.put((byte) 'N').position(64 + 16);
        b.put((byte) 6).position(96);
        b.put((byte) 0x0d);
        for (int i = 0; i < names.length; i++)
            b.put(String.format("%-11s%6s", " " + names[i], pops[i]).getBytes(charset));
        b.put((byte) 0x1a);
        write(dbf, b.array());
    }

    /**
     * Concatenates the parts into one file, replacing its content.
     */
    private static void write(File f, byte[]... parts) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        for (byte[] p : parts)
            out.write(p);
        out.close();
    }

    @Test
    public void indexesThenLoadsTilesWithAttributes() throws Exception {
        File shp = folder.newFile("towns.shp");
        File shx = folder.newFile("towns.shx");
        File dbf = folder.newFile("towns.dbf");
        // Not created here, because the tiler writes it.
        File ssx = new File(folder.getRoot(), "towns.ssx");
        List<byte[]> shapes = new ArrayList<byte[]>();
        shapes.add(point(10, 90));
        shapes.add(poly(3, 60, 20, 90, 40));
        // A null shape (type 0) keeps its record number, so the later records still line up with
        // their .dbf rows.
        shapes.add(new byte[] { 0, 0, 0, 0 });
        shapes.add(polygonWithHole());
        writeShapes(shp, shx, shapes);
        // Rows follow record order: Void belongs to the null shape, and Road has a blank
        // population.
        writeDbf(dbf, new String[] { "Town", "Road", "Void", "Lake" }, new String[] { "1200", "", "0", "7" }, "US-ASCII");

        // 50 x 50 cells over the 100 x 100 extent: 3 columns and 3 rows from (0, 100)
        IlvShapeFileTiler.CreateShapeSpatialIndex(shp.getPath(), ssx.getPath(), 50.0, 50.0);
        IlvShapeSpatialIndex index = new IlvShapeSpatialIndex(ssx.getPath());
        // The first argument is the column, the second the row counted down from y = 100. The
        // point (10, 90) is in (0, 0), the line (60..90, 20..40) in (1, 1) and the lake (10..40,
        // 10..40) in (0, 1); ids are 0-based record positions.
        assertEquals(0, index.getIdArray(0, 0)[0]);
        assertEquals(1, index.getIdArray(1, 1)[0]);
        assertEquals(3, index.getIdArray(0, 1)[0]);
        // Column 1, row 0 (x 50..100, y 50..100) holds no shape, so no array is returned at all.
        assertNull(index.getIdArray(1, 0));

        IlvShapeFileTileLoader loader =
            new IlvShapeFileTileLoader(shp.getPath(), dbf.getPath(), shx.getPath(), ssx.getPath());
        // Manager y is the map y negated, so the top y = 100 becomes -100, and the tiles are 50 by
        // 50.
        assertEquals(new IlvRect(0, -100, 50, 50), loader.getTileOrigin());
        IlvManager manager = new IlvManager();
        IlvTiledLayer layer = new IlvTiledLayer(loader.getTileOrigin(), null, IlvTiledLayer.REGULAR_TILING);
        manager.addLayer(layer, 0);
        layer.setTileLoader(loader);
        // the upper left cell holds the town only
        layer.getTileController().lockTiles(new IlvRect(1, -99, 10, 10), this);
        Map<String, IlvGraphic> byName = graphicsByName(manager);
        assertEquals(1, byName.size());
        IlvMarker town = (IlvMarker) byName.get("Town");
        // Map y 90 becomes manager y -90.
        assertEquals(-90f, town.getPoint().y, 0f);
        // The .dbf text "  1200" becomes an integer attribute.
        assertEquals(1200, IlvIntegerAttribute.IntValue(attributes(town), "POP"));

        // the whole extent: the null shape gives nothing, the others come with their own record
        layer.getTileController().lockTiles(new IlvRect(0, -100, 100, 100), this);
        // The null record adds no graphic, so only three names remain and Void is missing.
        byName = graphicsByName(manager);
        assertEquals(3, byName.size());
        assertTrue(byName.get("Road") instanceof IlvPolyline);
        // A blank numeric field gives no POP value rather than zero.
        assertNull(attributes(byName.get("Road")).getValue("POP"));
        // Outline and hole come as two paths of one graphic.
        assertEquals(2, ((IlvGraphicPath) byName.get("Lake")).getPaths().length);
        assertEquals(7, IlvIntegerAttribute.IntValue(attributes(byName.get("Lake")), "POP"));

        // read by record position, the hole of the polygon is an interior ring
        IlvShapeFileReader reader = new IlvShapeFileReader(shp.getPath(), null, shx.getPath());
        // getFeatureAt takes a 0-based record position; no .dbf is passed here.
        IlvMapFeature lake = reader.getFeatureAt(3);
        assertEquals(1, ((IlvMapPolygon) lake.getGeometry()).getInteriorRingCount());
        // The null record yields a feature whose geometry is null.
        assertNull(reader.getFeatureAt(2).getGeometry());
        reader.dispose();
    }

    @Test
    public void decodesNamesWithTheChosenEncoding() throws Exception {
        File shp = folder.newFile("z.shp");
        File shx = folder.newFile("z.shx");
        File dbf = folder.newFile("z.dbf");
        File ssx = new File(folder.getRoot(), "z.ssx");
        List<byte[]> shapes = new ArrayList<byte[]>();
        shapes.add(point(10, 90));
        writeShapes(shp, shx, shapes);
        // In ISO-8859-1 the ü is one byte, which keeps the row at 17 bytes.
        writeDbf(dbf, new String[] { "Z\u00fcrich" }, new String[] { "1" }, "ISO-8859-1");
        // Cells of 2 by 2 units.
        IlvShapeFileTiler.CreateShapeSpatialIndex(shp.getPath(), ssx.getPath(), 2, 2);
        IlvShapeFileTileLoader loader =
            new IlvShapeFileTileLoader(shp.getPath(), dbf.getPath(), shx.getPath(), ssx.getPath());
        // The .dbf bytes are decoded with this charset, which must match the one used to write
        // them.
        loader.setStringEncoding("ISO-8859-1");
        // With interning on, equal attribute strings share the JVM's interned instance, which the
        // identity check below relies on.
        loader.setInterningStringAttributes(true);
        IlvManager manager = new IlvManager();
        IlvTiledLayer layer = new IlvTiledLayer(loader.getTileOrigin(), null, IlvTiledLayer.REGULAR_TILING);
        manager.addLayer(layer, 0);
        layer.setTileLoader(loader);
        layer.getTileController().lockTiles(new IlvRect(0, -100, 100, 100), this);
        String name = graphicsByName(manager).keySet().iterator().next();
        assertEquals("Z\u00fcrich", name);
        // Java interns string literals, so == holds only if the loader interned the name.
        assertTrue(name == "Z\u00fcrich".intern());
    }

    @Test
    public void featuresOverSeveralTilesGiveOneGraphicEach() throws Exception {
        File shp = folder.newFile("w.shp");
        File shx = folder.newFile("w.shx");
        File dbf = folder.newFile("w.dbf");
        File ssx = new File(folder.getRoot(), "w.ssx");
        List<byte[]> shapes = new ArrayList<byte[]>();
        // A diagonal line from (10, 10) to (90, 90), crossing tiles.
        shapes.add(poly(3, 10, 10, 90, 90));
        // A closed rectangle ring spanning x 10..90, y 10..40.
        shapes.add(poly(5, 10, 10, 10, 40, 90, 40, 90, 10, 10, 10));
        writeShapes(shp, shx, shapes);
        writeDbf(dbf, new String[] { "Road", "Lake" }, new String[] { "1", "2" }, "US-ASCII");
        IlvShapeFileTiler.CreateShapeSpatialIndex(shp.getPath(), ssx.getPath(), 50.0, 50.0);
        IlvShapeFileTileLoader loader =
            new IlvShapeFileTileLoader(shp.getPath(), dbf.getPath(), shx.getPath(), ssx.getPath());
        IlvManager manager = new IlvManager();
        // A cache of size 0 is passed; the test expects released tiles to leave no graphics
        // behind.
        IlvTiledLayer layer = new IlvTiledLayer(loader.getTileOrigin(), new IlvDefaultTileCache(0),
                                                IlvTiledLayer.REGULAR_TILING);
        manager.addLayer(layer, 0);
        layer.setTileLoader(loader);
        // both features lie in the four tiles, each is loaded once
        layer.getTileController().lockTiles(new IlvRect(0, -100, 100, 100), this);
        // Two graphics, not one for each tile a feature meets.
        assertEquals(2, manager.getCardinal());
        assertEquals(2, graphicsByName(manager).size());
        // the left column, which loaded them first, is released: the right one still holds them
        layer.getTileController().lockTiles(new IlvRect(60, -100, 30, 100), this);
        // A new lock by the same owner replaces the old one, so the left tiles are released, yet
        // both graphics stay because the right column's tiles still need them.
        assertEquals(2, manager.getCardinal());
        // A null rectangle releases every tile this owner locked.
        layer.getTileController().lockTiles(null, this);
        assertEquals(0, manager.getCardinal());
    }

    @Test
    public void aFileNameWithAPlusIsResolvedBesideTheMap() throws Exception {
        File dir = folder.getRoot();
        // The '+' must stay in the resolved path, not turn into a space as form decoding would.
        assertEquals(new File(dir, "a+b.shp").getPath(),
                     LODResolver.ResolvePath(dir.toURI().toURL(), "a+b.shp"));
    }

    private static IlvAttributeProperty attributes(IlvGraphic g) {
        // The feature's attributes are attached under IlvAttributeProperty.NAME.
        return (IlvAttributeProperty) g.getNamedProperty(IlvAttributeProperty.NAME);
    }

    private static Map<String, IlvGraphic> graphicsByName(IlvManager manager) {
        Map<String, IlvGraphic> map = new HashMap<String, IlvGraphic>();
        for (IlvGraphicEnumeration e = manager.getObjects(); e.hasMoreElements();) {
            IlvGraphic g = e.nextElement();
            // Graphics with the same NAME overwrite each other, and one with no NAME is stored
            // under the null key.
            map.put(IlvStringAttribute.StringValue(attributes(g), "NAME"), g);
        }
        return map;
    }
}
