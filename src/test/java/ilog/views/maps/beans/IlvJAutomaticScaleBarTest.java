package ilog.views.maps.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvTransformer;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.IlvDisplayPreferences;
import ilog.views.maps.IlvDisplayPreferencesProperty;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;

import org.junit.Test;

/**
 * Job: the automatic scale bar picks its length and unit from the view (ground meters per pixel
 * at the view centre) and from the display preferences of the manager.
 */
public class IlvJAutomaticScaleBarTest {

    /** A 400x300 view of a WGS84 longitude/latitude map, 100 pixels per degree, centred on lat. */
    private static IlvManagerView view(double lat) {
        IlvManager manager = new IlvManager();
        manager.setNamedProperty(new IlvCoordinateSystemProperty(IlvGeographicCoordinateSystem.WGS84));
        // manager y is minus the latitude
        IlvManagerView view = new IlvManagerView(manager,
            new IlvTransformer(100, 0, 0, 100, 200, 150 + 100 * lat));
        view.setSize(400, 300);
        return view;
    }

    @Test
    public void picksLengthAndUnitFromTheViewAndThePreferences() {
        // one degree of longitude is 111319.49 m at the equator and 55800.0 m at 60N (WGS84)
        IlvMapScaleComputation computation = new IlvMapScaleComputation();
        assertEquals(1113.1949, computation.computeMetersPerPixel(view(0)), 1e-3);
        assertEquals(558.000, computation.computeMetersPerPixel(view(60)), 1e-2);

        IlvManagerView view = view(0);
        IlvJAutomaticScaleBar bar = new IlvJAutomaticScaleBar();
        bar.setSize(200, 40);
        bar.setView(view);
        // 196 usable pixels show 218186 m; default preferences are in meters
        assertEquals(200000, bar.impl.getScaleValue(), 1e-6);
        assertSame(IlvLinearUnit.METER, bar.impl.currentUnit);

        view.getManager().setNamedProperty(new IlvDisplayPreferencesProperty(
            new IlvDisplayPreferences(IlvLinearUnit.KILOMETER, IlvLinearUnit.METER)));
        assertEquals(200, bar.impl.getScaleValue(), 1e-9);
        assertSame(IlvLinearUnit.KILOMETER, bar.impl.currentUnit);

        // zooming in twice shows 109093 m: 100 km
        view.setTransformer(new IlvTransformer(200, 0, 0, 200, 200, 150));
        assertEquals(100, bar.impl.getScaleValue(), 1e-9);

        // manual units leave the preferences: meters up to the far limit, then kilometers
        bar.setNearUnit(IlvLinearUnit.METER);
        bar.setFarUnit(IlvLinearUnit.KILOMETER);
        bar.setFarLimit(200000);
        assertEquals(100000, bar.impl.getScaleValue(), 1e-6);
        assertSame(IlvLinearUnit.METER, bar.impl.currentUnit);
        view.setTransformer(new IlvTransformer(50, 0, 0, 50, 200, 150));
        assertEquals(250, bar.impl.getScaleValue(), 1e-9);
        assertSame(IlvLinearUnit.KILOMETER, bar.impl.currentUnit);
        view.getManager().setNamedProperty(new IlvDisplayPreferencesProperty(
            new IlvDisplayPreferences(IlvLinearUnit.METER, IlvLinearUnit.METER)));
        assertSame(IlvLinearUnit.KILOMETER, bar.impl.currentUnit);
    }
}
