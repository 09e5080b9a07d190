package ilog.views.maps.format.oracle.objectmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.geometry.IlvMapGeometryCollection;
import ilog.views.maps.geometry.IlvMapMultiCurve;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.geometry.IlvMapPolygon;

import java.awt.geom.Rectangle2D;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.Struct;

import org.junit.Test;

public class IlvObjectSDOFeatureIteratorTest {

    static Object proxy(Class type, final InvocationHandler h) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, h);
    }

    static Struct struct(final Object... attrs) {
        return (Struct) proxy(Struct.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                return m.getName().equals("getSQLTypeName") ? "MDSYS.SDO_GEOMETRY" : attrs;
            }
        });
    }

    /** Job "show an SDO table": rows of a result set become features, ids from a column. */
    @Test
    public void readsPointRowsAsFeatures() throws Exception {
        final Struct geom = struct(2001, null, struct(3.5, -2.0, null), null, null);
        final int[] row = {0};
        ResultSet rs = (ResultSet) proxy(ResultSet.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                if (m.getName().equals("next"))
                    return ++row[0] <= 1;
                if (m.getName().equals("getObject"))
                    return "GEOM".equals(a[0]) ? geom : (Object) 42;
                return null;
            }
        });
        IlvObjectSDOFeatureIterator it = new IlvObjectSDOFeatureIterator(rs, "GEOM",
            new IlvObjectSDOKeyExtractor() {
                public Object extractKey(ResultSet r) {
                    return 42;
                }
                public boolean isPersistent() {
                    return false;
                }
                public void write(ilog.views.io.IlvOutputStream out) {
                }
            }, "X", "Y");
        assertEquals(42, it.getNextFeatureId());
        IlvMapFeature f = it.getNextFeature();
        assertEquals(42, f.getId());
        IlvMapPoint p = (IlvMapPoint) f.getGeometry();
        assertEquals(3.5, p.getPoint().x, 0);
        assertEquals(-2.0, p.getPoint().y, 0);
        assertNull(it.getNextFeature());
    }

    @Test
    public void decodesPolygonWithRectangleHole() throws Exception {
        double[] ords = {0, 0, 10, 0, 10, 10, 0, 10, 0, 0, 2, 2, 4, 4};
        IlvMapGeometry g = IlvObjectSDOFeatureIterator.decode(2003, null,
            new int[] {1, 1003, 1, 11, 2003, 3}, ords);
        IlvMapPolygon poly = (IlvMapPolygon) g;
        assertEquals(1, poly.getInteriorRingCount());
        Rectangle2D b = poly.getBounds(null);
        assertEquals(10, b.getWidth(), 1e-9);
    }

    @Test
    public void decodesMultiLineAndCollection() throws Exception {
        double[] ords = {0, 0, 1, 1, 5, 5, 6, 6};
        int[] info = {1, 2, 1, 5, 2, 1};
        assertTrue(IlvObjectSDOFeatureIterator.decode(2006, null, info, ords)
                   instanceof IlvMapMultiCurve);
        assertTrue(IlvObjectSDOFeatureIterator.decode(2004, null, info, ords)
                   instanceof IlvMapGeometryCollection);
    }
}
