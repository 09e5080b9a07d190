package ilog.views.maps.format.oracle;

import static org.junit.Assert.assertEquals;

import ilog.views.maps.raster.IlvRasterMappedBuffer;
import ilog.views.maps.raster.IlvRasterProperties;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Struct;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

public class IlvRasterSDOReaderTest {

    static Object proxy(Class type, InvocationHandler h) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, h);
    }

    static Struct struct(String type, Object... attrs) {
        return (Struct) proxy(Struct.class,
            (p, m, a) -> m.getName().equals("getSQLTypeName") ? type : attrs);
    }

    // an optimized rectangle, SDO_GEOMETRY(2003, srid, null, (1,1003,3), (x1,y1,x2,y2))
    static Struct rectangle(Object srid, double... ords) {
        return struct("MDSYS.SDO_GEOMETRY", 2003, srid, null, array(new int[] {1, 1003, 3}), array(ords));
    }

    static java.sql.Array array(Object values) {
        Object[] boxed = new Object[java.lang.reflect.Array.getLength(values)];
        for (int i = 0; i < boxed.length; i++)
            boxed[i] = java.lang.reflect.Array.get(values, i);
        return (java.sql.Array) proxy(java.sql.Array.class, (p, m, a) -> boxed);
    }

    // rows of [column 1, column 2]; getObject/getBytes/getString by index or by name
    static ResultSet rows(Object statement, List<Object[]> rows) {
        Iterator<Object[]> it = rows.iterator();
        Object[][] row = {null};
        return (ResultSet) proxy(ResultSet.class, (p, m, a) -> {
            switch (m.getName()) {
            case "next":
                row[0] = it.hasNext() ? it.next() : null;
                return row[0] != null;
            case "getStatement":
                return statement;
            case "getObject": case "getBytes": case "getString":
                return a[0] instanceof Integer ? row[0][(Integer) a[0] - 1] : row[0][0];
            default:
                return null;
            }
        });
    }

    /**
     * Job "GeoRaster blocks as a raster": a GeoRaster of 2 x 4 cells over 40 x 20 degrees,
     * stored as a raw grey block and a PNG block of 2 x 2 cells, becomes two rasters placed
     * side by side (kernel radians) whose pixels load on demand. The reader asks the block
     * rows of the raster's id at pyramid level 0.
     */
    @Test
    public void readsGeoRasterBlocks() throws Exception {
        BufferedImage rgb = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        rgb.setRGB(1, 0, 0x123456);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(rgb, "png", png);
        Struct raster = struct("MDSYS.SDO_GEORASTER", 20, rectangle(4326, 0, 0, 40, 20),
                               "GR_RDT", 7, null);
        Object[] asked = new Object[2];
        Object[] con = {null};
        Object st = proxy(java.sql.PreparedStatement.class, (p, m, a) -> {
            if (m.getName().equals("getConnection"))
                return con[0];
            if (m.getName().equals("setObject"))
                asked[1] = a[1];
            if (m.getName().equals("executeQuery") && a == null)
                return rows(p, Arrays.asList(
                    new Object[] {rectangle(null, 0, 0, 1, 1), new byte[] {1, 2, 3, 4}},
                    new Object[] {rectangle(null, 0, 2, 1, 3), png.toByteArray()}));
            if (m.getName().equals("executeQuery"))
                return rows(p, ((String) a[0]).contains("CS_SRS")
                    ? Arrays.<Object[]>asList(new Object[] {null})
                    : Arrays.<Object[]>asList(new Object[] {raster}));
            return null;
        });
        con[0] = proxy(Connection.class, (p, m, a) -> {
            if (m.getName().startsWith("prepare"))
                asked[0] = a[0];
            return m.getName().endsWith("Statement") ? st : null;
        });
        IlvSDOConnection connection = new IlvSDOConnection("jdbc:oracle:thin:@h:1521:x", "u", "p");
        Field f = IlvSDOConnection.class.getDeclaredField("connection");
        f.setAccessible(true);
        f.set(connection, con[0]);

        IlvRasterSDOReader reader = new IlvRasterSDOReader(connection, "GEORASTERS.RASTER");
        assertEquals("select blockMBR, rasterBlock from GR_RDT where rasterID = ? and pyramidLevel = 0",
                     asked[0]);
        assertEquals(7, asked[1]);
        assertEquals(2, reader.getImageCount());
        IlvRasterProperties right = reader.getRasterProperties(1);
        assertEquals(Math.toRadians(20), right.getX(), 1e-9);
        assertEquals(Math.toRadians(20), right.getY(), 1e-9);
        assertEquals(Math.toRadians(20), right.getWidth(), 1e-9);
        assertEquals(2, right.getColumnPixelCount());

        IlvRasterMappedBuffer grey = reader.getRasterMappedBuffer(0);
        grey.callJITLoaderIfNecessary(reader.getRasterProperties(0), true);
        assertEquals(4, grey.getBytePixel(3, -1));
        IlvRasterMappedBuffer colour = reader.getRasterMappedBuffer(1);
        colour.callJITLoaderIfNecessary(right, true);
        assertEquals(0x123456, colour.getIntPixel(1, -1));
    }
}
