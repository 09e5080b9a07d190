package ilog.views.maps.beans;

import ilog.views.IlvManagerView;
import ilog.views.IlvTransformer;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.IlvGeodeticComputation;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.awt.geom.Point2D;

/**
 * Computes the ground distance shown by one screen pixel at the centre of a view.
 * <p>
 * When the manager has a geographic or projected coordinate system, the distance is the
 * geodesic distance, on the ellipsoid of that system, between the two ends of a horizontal
 * pixel at the view centre, so it follows the scale changes of the projection (a Mercator map
 * at 60 degrees of latitude shows half the ground of the equator). Otherwise, or when the
 * centre cannot be converted, the manager units are taken as linear units of the coordinate
 * system (meters when there is none).
 */
public class IlvMapScaleComputation {

    /**
     * Creates a scale computation.
     */
    public IlvMapScaleComputation() {
    }

    /**
     * Returns the number of ground meters covered by one pixel at the centre of the view.
     * @param view The view, showing a manager.
     * @return The meters per pixel.
     */
    public double computeMetersPerPixel(IlvManagerView view) {
        IlvTransformer t = view.getTransformer();
        double cx = view.getWidth() / 2.0, cy = view.getHeight() / 2.0;
        Point2D p1 = t.inverse(new Point2D.Double(cx - 0.5, cy));
        Point2D p2 = t.inverse(new Point2D.Double(cx + 0.5, cy));
        IlvCoordinateSystem cs = IlvCoordinateSystemProperty.GetCoordinateSystem(view.getManager());
        IlvGeographicCoordinateSystem gcs = null;
        if (cs instanceof IlvGeographicCoordinateSystem)
            gcs = (IlvGeographicCoordinateSystem) cs;
        else if (cs instanceof IlvProjectedCoordinateSystem)
            gcs = ((IlvProjectedCoordinateSystem) cs).getGeographicCoordinateSystem();
        if (gcs != null) {
            IlvCoordinateTransformation toKernel = IlvCoordinateTransformation
                .CreateTransformation(cs, IlvGeographicCoordinateSystem.KERNEL);
            try {
                // manager y goes down, map y goes up
                IlvCoordinate c1 = toKernel.transform(new IlvCoordinate(p1.getX(), -p1.getY()), null);
                IlvCoordinate c2 = toKernel.transform(new IlvCoordinate(p2.getX(), -p2.getY()), null);
                IlvGeodeticComputation geodesic =
                    new IlvGeodeticComputation(gcs.getDatum().getEllipsoid());
                geodesic.setPoint1(c1.x, c1.y);
                geodesic.setPoint2(c2.x, c2.y);
                geodesic.computeGeodeticInverse();
                double d = geodesic.getDistance();
                if (!Double.isNaN(d) && !Double.isInfinite(d))
                    return d;
            } catch (IlvCoordinateTransformationException e) {
                // outside the area of the projection: fall back to the linear units
            }
        }
        IlvLinearUnit unit = IlvProjectionUtil.GetLinearUnit(cs);
        double d = p1.distance(p2);
        return unit == null ? d : unit.toMeters(d);
    }
}
