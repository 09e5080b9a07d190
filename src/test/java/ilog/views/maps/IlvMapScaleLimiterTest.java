package ilog.views.maps;

import static org.junit.Assert.assertEquals;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;

import org.junit.Test;

public class IlvMapScaleLimiterTest {

    /** A zoom past the largest scale snaps back to that scale about the view centre. */
    @Test
    public void zoomIsClampedToTheScaleLimits() {
        IlvManager manager = new IlvManager();
        manager.setNamedProperty(
            new IlvCoordinateSystemProperty(IlvGeographicCoordinateSystem.WGS84));
        IlvManagerView view = new IlvManagerView(manager);
        view.setSize(200, 100);
        IlvMapScaleLimiter limiter = new IlvMapScaleLimiter(1e-5f, 1e-7f);
        limiter.setView(view);

        // 1:1,000,000 is inside the limits and stays
        IlvScaleController.SetScale(view, 1e-6f, false);
        assertEquals(1e-6, IlvScaleController.GetScale(view), 1e-9);
        IlvPoint centre = view.getTransformer().inverse(new IlvPoint(100, 50));

        // zooming 100 times in (1:10,000) ends at the limit 1:100,000
        view.zoom(new IlvPoint(10, 10), 100, 100, true);
        assertEquals(1e-5, IlvScaleController.GetScale(view), 1e-8);
        IlvPoint c = view.getTransformer().inverse(new IlvPoint(100, 50));
        assertEquals(centre.x, c.x, 1e-6);
        assertEquals(centre.y, c.y, 1e-6);

        // zooming out past the smallest scale ends at 1:10,000,000
        view.setTransformer(new IlvTransformer(1e-6, 0, 0, -1e-6, 0, 0));
        assertEquals(1e-7, IlvScaleController.GetScale(view), 1e-10);
    }
}
