/*
 * Checks the data source model held by a manager. Sources are inserted into the model and looked
 * up by name, the manager is written to bytes and read into a new manager whose model holds the
 * same sources in order, and then starting the model puts each source's graphic into the manager
 * before one source is removed.
 */
package ilog.views.maps.datasource;

import static ilog.views.maps.datasource.DataSourceTestUtil.line;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvManager;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.maps.graphic.IlvMapPolyline;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class IlvMapDataSourceModelTest {

    /**
     * Each source holds a single graphic, so starting it adds just that graphic to the manager.
     */
    private static IlvGraphicLayerDataSource source(String name, IlvMapPolyline g) {
        IlvGraphicLayerDataSource s = new IlvGraphicLayerDataSource();
        s.setName(name);
        s.add(g);
        return s;
    }

    @Test
    public void theModelOfAManagerKeepsStartsAndSavesItsSources() throws Exception {
        IlvManager manager = new IlvManager();
        IlvMapDataSourceModel model = IlvMapDataSourceProperty.GetMapDataSourceModel(manager);
        // The property returns the same model on every call, so sources inserted through one
        // reference are visible through any other.
        assertSame(model, IlvMapDataSourceProperty.GetMapDataSourceModel(manager));
        IlvMapPolyline road = line("A1", 0, 0, 1, 1);
        IlvMapPolyline river = line("Loire", 0, 2, 1, 3);
        IlvGraphicLayerDataSource roads = source("roads", road);
        IlvGraphicLayerDataSource rivers = source("rivers", river);
        model.insert(roads);
        model.insert(rivers);

        // Inserted sources get the manager and know their node.
        assertSame(manager, roads.getManager());
        assertSame(rivers, ((IlvMapDataSourceNode) rivers.getNode()).getDataSource());
        assertSame(rivers, model.getDataSource("rivers"));
        // An unknown name gives null.
        assertNull(model.getDataSource("lakes"));
        // Sources are listed in insertion order.
        assertArrayEquals(new IlvMapDataSource[] { roads, rivers }, model.getDataSources());

        // Saved with the manager, the tree reads back with the same sources in the same order.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new IlvOutputStream(bytes, false).write(manager, true);
        IlvManager read = new IlvManager();
        // Reading into a fresh manager rebuilds its model, with the read sources bound to that
        // manager.
        new IlvInputStream(new ByteArrayInputStream(bytes.toByteArray())).read(read);
        IlvMapDataSource[] sources = IlvMapDataSourceProperty.GetMapDataSourceModel(read).getDataSources();
        assertEquals(2, sources.length);
        assertEquals("roads", sources[0].getName());
        assertEquals("rivers", sources[1].getName());
        assertSame(read, sources[1].getManager());

        // Only this start, on the first manager, puts the graphics under management.
        model.start();
        assertTrue(manager.isManaged(road));
        assertTrue(manager.isManaged(river));

        model.remove(roads);
        assertArrayEquals(new IlvMapDataSource[] { rivers }, model.getDataSources());
    }
}
