package ilog.views.maps.datasource;

import static ilog.views.maps.datasource.DataSourceTestUtil.line;
import static ilog.views.maps.datasource.DataSourceTestUtil.points;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvManager;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.graphic.IlvMapPolyline;
import ilog.views.maps.graphic.style.IlvPolylineStyle;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;

import org.junit.Test;

public class IlvPolylineSimplifierDataSourceTest {

    @Test
    public void pointsCloserThanTheToleranceToTheLineAreDropped() throws Exception {
        IlvManager manager = new IlvManager();
        manager.setNamedProperty(new IlvCoordinateSystemProperty(IlvGeographicCoordinateSystem.WGS84));
        IlvGraphicLayerDataSource lines = new IlvGraphicLayerDataSource();
        // In degrees: 1e-6 degree is about 0.11 m off the line (dropped at 0.5 m),
        // 0.01 degree about 1.1 km (kept).
        lines.add(line("flat", 0, 0, 0.5f, 0.000001f, 1, 0));
        lines.add(line("bent", 0, 1, 0.5f, 1.01f, 1, 1));
        lines.setName("lines");
        IlvPolylineSimplifierDataSource simplifier = new IlvPolylineSimplifierDataSource(lines);
        simplifier.setName("simplified");
        // The wrapped source is in the model too: its features have a map layer.
        IlvMapDataSourceModel model = IlvMapDataSourceProperty.GetMapDataSourceModel(manager);
        model.insert(lines);
        model.insert(simplifier);
        simplifier.start();

        assertEquals(2, simplifier.size());
        IlvMapPolyline flat = (IlvMapPolyline) simplifier.get(0);
        IlvMapPolyline bent = (IlvMapPolyline) simplifier.get(1);
        assertArrayEquals(new float[] { 0, 0, 1, 0 }, points(flat), 0f);
        assertEquals(3, bent.getPointsCardinal());
        // One graphic class: both go to the insertion layer, with a polyline style.
        assertTrue(manager.isManaged(flat));
        assertSame(simplifier.getInsertionLayer().getManagerLayer(), manager.getManagerLayer(bent));
        assertTrue(simplifier.getInsertionLayer().getStyle() instanceof IlvPolylineStyle);
    }
}
