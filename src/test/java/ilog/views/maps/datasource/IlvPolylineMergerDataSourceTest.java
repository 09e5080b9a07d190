/*
 * Checks IlvPolylineMergerDataSource, which reads polylines from a wrapped source and groups them
 * by their NAME attribute. Pieces of one name whose ends meet are joined, a piece too far away
 * stays separate, and a piece without a name is left out. Raising the merge distance and
 * restarting then joins every piece of the name.
 */
package ilog.views.maps.datasource;

import static ilog.views.maps.datasource.DataSourceTestUtil.line;
import static ilog.views.maps.datasource.DataSourceTestUtil.points;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvManager;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.graphic.IlvMapPolyline;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class IlvPolylineMergerDataSourceTest {

    @Test
    public void piecesOfOneNamedFeatureAreMergedWhereTheirEndsMeet() throws Exception {
        IlvManager manager = new IlvManager();
        IlvGraphicLayerDataSource pieces = new IlvGraphicLayerDataSource();
        pieces.add(line("Main St", 0, 0, 1, 0));
        // Its second point (1, 0) equals the first piece's end, so it is joined walked backwards.
        pieces.add(line("Main St", 2, 0, 1, 0));   // reversed, its end meets the first one's end
        pieces.add(line("Main St", 9, 9, 10, 9));  // too far to join
        pieces.add(line("Elm St", 0, 5, 1, 5));
        pieces.add(line(null, 0, 7, 1, 7));        // no name: dropped
        // The merger reads its lines from pieces; inserting it into the model gives it the manager
        // that start fills.
        IlvPolylineMergerDataSource merger = new IlvPolylineMergerDataSource(pieces);
        merger.setName("roads");
        IlvMapDataSourceProperty.GetMapDataSourceModel(manager).insert(merger);
        merger.start();

        // Two Main St polylines (joined pair, far piece) plus Elm St: 3.
        assertEquals(3, merger.size());
        Map<String, Integer> perName = new HashMap<String, Integer>();
        float[] mainSt = null;
        for (int i = 0; i < merger.size(); i++) {
            IlvMapPolyline g = (IlvMapPolyline) merger.get(i);
            assertTrue(manager.isManaged(g));
            String name = ((IlvFeatureAttributeProperty) g.getNamedProperty("__IlvAttributeProperty"))
                .getAttribute("NAME").toString();
            perName.put(name, perName.containsKey(name) ? perName.get(name) + 1 : 1);
            // Only the joined Main St pair has 4 points; every other result keeps 2.
            if (g.getPointsCardinal() == 4)
                mainSt = points(g);
        }
        assertEquals(Integer.valueOf(2), perName.get("Main St"));
        assertEquals(Integer.valueOf(1), perName.get("Elm St"));
        // The second piece is walked backwards; the shared point appears twice.
        assertArrayEquals(new float[] { 0, 0, 1, 0, 1, 0, 2, 0 }, mainSt, 0f);

        // With a merge distance covering the gap, Main St becomes a single polyline.
        merger.setMergeDistance(20);
        // reset comes before start so the polylines are rebuilt with the new distance; 2 remain,
        // one per name.
        merger.reset();
        merger.start();
        assertEquals(2, merger.size());
    }
}
