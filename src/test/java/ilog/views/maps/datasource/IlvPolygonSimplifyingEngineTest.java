package ilog.views.maps.datasource;

import static ilog.views.maps.datasource.DataSourceTestUtil.line;
import static ilog.views.maps.datasource.DataSourceTestUtil.points;
import static org.junit.Assert.assertArrayEquals;

import ilog.views.maps.graphic.IlvMapPolyline;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;

import org.junit.Test;

public class IlvPolygonSimplifyingEngineTest {

    @Test
    public void theSharedPartEndsAtTheFirstPointThatDiffers() {
        // Both lines start with A B, then differ (C / X), meet again at D, then differ.
        IlvMapPolyline first = line(null, 0, 0, 1, 0, 2, 1, 3, 0, 4, 0);  // A B C D E
        IlvMapPolyline second = line(null, 0, 0, 1, 0, 2, -1, 3, 0, 4, 1); // A B X D Y
        IlvPolygonSimplifyingEngine engine =
            new IlvPolygonSimplifyingEngine(0, IlvGeographicCoordinateSystem.KERNEL);
        engine.addPolygonsFromGraphic(first);
        engine.addPolygonsFromGraphic(second);
        engine.splitPolygonCommonParts(1, 0);
        // Only A B is shared: each line keeps its own third point.
        assertArrayEquals(points(first), points((IlvMapPolyline) engine.makeGraphic(0, first)), 0f);
        assertArrayEquals(points(second), points((IlvMapPolyline) engine.makeGraphic(1, second)), 0f);
    }
}
