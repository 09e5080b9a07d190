package ilog.views.maps.format.oracle.objectmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvRect;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.format.oracle.IlvSDOConnection;
import ilog.views.maps.format.oracle.IlvSDOLayer;

import java.lang.reflect.Field;

import org.junit.Test;

public class IlvDefaultObjectSDOTileLoaderTest {

    /** The utility query for a rectangle: an optimized rectangle window on the table. */
    @Test
    public void requestForRectangle() throws Exception {
        FakeOracle db = new FakeOracle();
        IlvObjectSDOUtil.GetRequestFromRect(db.connection(), "ROADS", "GEOM",
                                            new IlvCoordinate(1, 2), new IlvCoordinate(3, 4));
        String q = db.sql.get(db.sql.size() - 1);
        assertTrue(q, q.contains("mdsys.sdo_filter(ROADS.GEOM"));
        assertTrue(q, q.contains("mdsys.sdo_elem_info_array(1,1003,3)"));
        assertTrue(q, q.contains("'querytype=window') = 'TRUE'"));
    }

    /** A fresh loader gives its request parameters (it threw NullPointerException). */
    @Test
    public void requestParametersOfFreshLoader() throws Exception {
        IlvSDOConnection con = new IlvSDOConnection("jdbc:oracle:thin:@h:1521:x", "u", "p");
        Field f = IlvSDOConnection.class.getDeclaredField("connection");
        f.setAccessible(true);
        f.set(con, new FakeOracle().connection());
        IlvObjectSDOLayerMetaData md = new IlvObjectSDOLayerMetaData("SCOTT", "ROADS", "GEOM", null,
            new IlvObjectSDODimElement[] {new IlvObjectSDODimElement("X", 0, 100, 0.001),
                                          new IlvObjectSDODimElement("Y", 0, 50, 0.001)});
        IlvDefaultObjectSDOTileLoader loader = new IlvDefaultObjectSDOTileLoader(con, md, 10, 10,
            "X", "Y", null, new IlvRect(0, 0, 100, 50));
        String[] p = loader.getRequestParameters();
        assertEquals("*", p[0]);
        assertEquals("sdo_filter", p[3]);
        // the tiled layer takes the loader and registers its tile listener
        IlvSDOLayer layer = new IlvSDOLayer(loader);
        assertSame(loader, layer.getTileController().getTileLoader());
    }
}
