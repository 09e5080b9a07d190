/*
 * Tests IlvDefaultObjectSDOTileLoader and its query helper against FakeOracle, with no database
 * server. The `loader` helper injects a fake connection into IlvSDOConnection's private
 * `connection` field through reflection. It then describes the ROADS table with X over 0..100 and
 * Y over 0..50. The cases cover the SQL text for a rectangle window, the request parameters, the
 * layer name with and without an owner, and how the tile listener groups failing loads.
 */
package ilog.views.maps.format.oracle.objectmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvRect;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.format.oracle.IlvSDOConnection;
import ilog.views.maps.format.oracle.IlvSDOLayer;
import ilog.views.tiling.IlvTile;
import ilog.views.tiling.IlvTileController;
import ilog.views.tiling.TileEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class IlvDefaultObjectSDOTileLoaderTest {

    /** The utility query for a rectangle: an optimized rectangle window on the table. */
    @Test
    public void requestForRectangle() throws Exception {
        FakeOracle db = new FakeOracle();
        IlvObjectSDOUtil.GetRequestFromRect(db.connection(), "ROADS", "GEOM",
                                            new IlvCoordinate(1, 2), new IlvCoordinate(3, 4));
        // The last recorded SQL is the query that was built.
        String q = db.sql.get(db.sql.size() - 1);
        assertTrue(q, q.contains("mdsys.sdo_filter(ROADS.GEOM"));
        // In Oracle Spatial, 1003 with interpretation 3 is an exterior ring given as an optimized
        // rectangle by its two corners.
        assertTrue(q, q.contains("mdsys.sdo_elem_info_array(1,1003,3)"));
        assertTrue(q, q.contains("'querytype=window') = 'TRUE'"));
    }

    /** A loader of the table ROADS of <code>owner</code>, on a fake connection. */
    static IlvDefaultObjectSDOTileLoader loader(String owner) throws Exception {
        IlvSDOConnection con = new IlvSDOConnection("jdbc:oracle:thin:@h:1521:x", "u", "p");
        // Setting the private field stands in for opening a real connection.
        Field f = IlvSDOConnection.class.getDeclaredField("connection");
        f.setAccessible(true);
        f.set(con, new FakeOracle().connection());
        IlvObjectSDOLayerMetaData md = new IlvObjectSDOLayerMetaData(owner, "ROADS", "GEOM", null,
            new IlvObjectSDODimElement[] {new IlvObjectSDODimElement("X", 0, 100, 0.001),
                                          new IlvObjectSDODimElement("Y", 0, 50, 0.001)});
        return new IlvDefaultObjectSDOTileLoader(con, md, 10, 10, "X", "Y", null,
                                                 new IlvRect(0, 0, 100, 50));
    }

    /** A fresh loader gives its request parameters (it threw NullPointerException). */
    @Test
    public void requestParametersOfFreshLoader() throws Exception {
        IlvDefaultObjectSDOTileLoader loader = loader("SCOTT");
        String[] p = loader.getRequestParameters();
        // Index 0 holds the selected columns and index 3 the spatial operator.
        assertEquals("*", p[0]);
        assertEquals("sdo_filter", p[3]);
        // the tiled layer takes the loader and registers its tile listener
        IlvSDOLayer layer = new IlvSDOLayer(loader);
        assertSame(loader, layer.getTileController().getTileLoader());
    }

    @Test
    public void layerWithoutOwnerIsNamedByItsTable() throws Exception {
        // Without an owner, the name is the table alone; with one, the owner prefixes it with a
        // dot.
        assertEquals("ROADS", loader(null).getLayerName());
        assertEquals("SCOTT.ROADS", loader("SCOTT").getLayerName());
    }

    @Test
    public void groupOfTilesThatFailsToLoadDoesNotStopTheNextGroups() throws Exception {
        IlvDefaultObjectSDOTileLoader loader = loader("SCOTT");
        IlvSDOLayer layer = new IlvSDOLayer(loader);
        IlvTileController c = layer.getTileController();
        _8iTileListener listener = new _8iTileListener(loader);
        // tiles are asked four by four, each group loaded on its last tile; here every load
        // fails, the layer being in no manager
        final List<Integer> failed = new ArrayList<Integer>();
        // Tiles are columns 0 to 7 of row 0, so the first group holds columns 0-3 and the second
        // 4-7.
        for (int i = 0; i < 8; i++) {
            IlvTile tile = new IlvTile(c, i, 0) {
                public void notifyError(Exception e) {
                    failed.add(getColumn());
                }
            };
            listener.tileChanged(new TileEvent(c, tile, TileEvent.LOAD_REQUESTED));
            // An adjustment end sent after the fourth tile closes the first group.
            if (i == 3)
                listener.tileChanged(new TileEvent(c, null, TileEvent.ADJUSTMENT_END));
        }
        // Errors come only on columns 3 and 7. The second group still loaded after the first one
        // failed.
        assertEquals(Arrays.asList(3, 7), failed);
    }
}
