package ilog.views.maps.measures;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.maps.graphic.IlvGeodeticPathComputation;
import ilog.views.maps.graphic.IlvMapGeneralPath;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;

/**
 * A measure path: the orthodromy (great circle, or geodesic on the ellipsoid) through a series
 * of points, drawn as a general path that follows the curve of the geodesic in the projection
 * of the map, and the length of that path.
 */
public class IlvMapOrthodromyPath extends IlvMapGeneralPath {

    private final IlvCoordinateSystem coordinateSystem;
    private final IlvPoint[] points;
    private double distance;

    /**
     * Creates the geodesic path through points of a manager.
     * @param cs The coordinate system of the manager.
     * @param points The measured points, in manager coordinates; they are copied.
     */
    public IlvMapOrthodromyPath(IlvCoordinateSystem cs, IlvPoint[] points) {
        coordinateSystem = cs;
        this.points = new IlvPoint[points.length];
        for (int i = 0; i < points.length; i++)
            this.points[i] = new IlvPoint(points[i]);
        update();
    }

    /**
     * Copy constructor.
     */
    public IlvMapOrthodromyPath(IlvMapOrthodromyPath source) {
        super(source);
        coordinateSystem = source.coordinateSystem;
        points = source.getPoints();
        distance = source.distance;
    }

    /** {@inheritDoc} */
    @Override
    public IlvGraphic copy() {
        return new IlvMapOrthodromyPath(this);
    }

    /**
     * Computes the shape and the length of the path.
     */
    private void update() {
        IlvGeodeticPathComputation computation = new IlvGeodeticPathComputation(coordinateSystem);
        IlvGeodeticPathComputation.PointVector lines = new IlvGeodeticPathComputation.PointVector();
        distance = 0;
        for (int i = 0; i < points.length - 1; i++) {
            lines.append(computation.computePath(points[i], points[i + 1], true));
            distance += computation.getDistance();
        }
        if (lines.getPointCount() > 0)
            setInternalShape(lines.makeShape());
    }

    /** Returns copies of the measured points. */
    public IlvPoint[] getPoints() {
        IlvPoint[] res = new IlvPoint[points.length];
        for (int i = 0; i < res.length; i++)
            res[i] = new IlvPoint(points[i]);
        return res;
    }

    /**
     * Returns the length of the path, in meters (or radians for a unit sphere datum).
     */
    public double getDistance() {
        return distance;
    }
}
