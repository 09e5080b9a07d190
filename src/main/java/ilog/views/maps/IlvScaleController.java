package ilog.views.maps;

import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.maps.projection.IlvProjectionUtil;

import java.awt.Dimension;

/**
 * Converts between the map scale of a view (1/1,000,000 is 1e-6) and its zoom
 * factor, using the linear unit of the manager's coordinate system and the size
 * of a screen pixel.
 */
public final class IlvScaleController {
    /** Size of a screen pixel, in millimeters. */
    private static final double SCREEN_PIXEL_SIZE_MM = 0.25;

    private IlvScaleController() {
    }

    /**
     * Returns the size of a screen pixel in millimeters.
     */
    public static double GetScreenPixelSizeMM() {
        return SCREEN_PIXEL_SIZE_MM;
    }

    /**
     * Returns the zoom factor (pixels per map unit) that shows the map at the
     * given scale.
     * @param scale The scale, 1e-6 for 1/1,000,000.
     * @param unit The unit of the manager coordinates.
     */
    public static double GetZoomFactor(float scale, IlvLinearUnit unit) {
        // one map unit is metersPerUnit meters on the ground and scale times that on the screen
        return scale * unit.toMeters(1) * 1000 / GetScreenPixelSizeMM();
    }

    /**
     * Returns the map scale of a view, 1e-6 for 1/1,000,000.
     */
    public static double GetScale(IlvManagerView view) {
        return view.getTransformer().zoomFactor() * GetScreenPixelSizeMM() / 1000
            / getUnit(view).toMeters(1);
    }

    /**
     * Zooms a view about its center so that it shows the map at the given scale.
     */
    public static void SetScale(IlvManagerView view, float scale, boolean redraw) {
        double factor = scale / GetScale(view);
        Dimension d = view.getSize();
        view.zoom(new IlvPoint(d.width / 2f, d.height / 2f), factor, factor, redraw);
    }

    /** The unit of the manager coordinates, meters when the manager has none. */
    private static IlvLinearUnit getUnit(IlvManagerView view) {
        IlvLinearUnit unit = IlvProjectionUtil.GetLinearUnit(
            IlvCoordinateSystemProperty.GetCoordinateSystem(view.getManager()));
        return unit == null ? IlvLinearUnit.METER : unit;
    }
}
