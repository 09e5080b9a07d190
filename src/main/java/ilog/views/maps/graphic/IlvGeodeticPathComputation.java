package ilog.views.maps.graphic;

import ilog.views.IlvPoint;
import ilog.views.graphic.IlvPointArray;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvGeodeticComputation;
import ilog.views.maps.IlvUnit;
import ilog.views.maps.projection.IlvEllipsoid;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Computes the geodetic path or Loxodromy between two points.
 */
public class IlvGeodeticPathComputation {

    /**
     * The geodetic step size. This is the distance by which the path is subdivided when a geodetic arc is approximated by a series of
     * small line segments.
     * <p>
     * <b>Note:</b> The unit is the same as the one used by
     * <code>geodeticComputation</code>. The default value is 10,000 meters or radians &#215; A. Dividing the unit by the semimajor axis, A, should yield a unit of 10,000 meters or radians.
     * </p>
     */
    public static double DefaultGeodeticStepSize = 10000;

    /**
     * The smallest step size used when a path is subdivided to find the points around a break. See the description of method
     * <code>computePath</code> for details.
     */
    public static double DefaultMinDistance = 10;

    /**
     * Shared factor: it turns A times PI into the quarter meridian, and it halves the step at each
     * subdivision level.
     */
    static final double HALF_VALUE = 0.5;

    /**
     * Name of a temporary property used by this manager. You should not use this name for a property of graphic objects.
     */
    public static final String TEMP_GRAPHIC_PROPERTY_NAME = "gc"; //$NON-NLS-1$

    /**
     * Overwritten by every computePath call that reaches the geodetic inverse; getDistance returns
     * the value from the last such call.
     */
    double distance;

    /**
     * Forward azimuth from the last computePath call that reached the geodetic inverse; read
     * through getBearing.
     */
    double bearing;

    // Distance along the quarter meridian
    final double quarterMeridian;

    final IlvGeodeticComputation geodeticComputation;

    final IlvUnit unit;

    final IlvCoordinateTransformation fromKernel;

    final IlvCoordinateTransformation toKernel;

    double stepDistance = IlvGeodeticPathComputation.DefaultGeodeticStepSize;

    double minDistance = IlvGeodeticPathComputation.DefaultMinDistance;

    /**
     * Constructor.
     *
     * @param cs The IlvCoordinateSystem on which the path will be transformed.
     */
    public IlvGeodeticPathComputation(IlvCoordinateSystem cs) {
        // Coordinate systems that are not projected fall back to IlvEllipsoid.SPHERE.
        IlvEllipsoid ellipsoid = getEllipsoid(cs);
        // Length of a quarter of a circle of radius A, used as the break threshold. With A =
        // 6,378,137 m it is about 10,018,754 m.
        quarterMeridian = ellipsoid.getA() * Math.PI * HALF_VALUE;
        geodeticComputation = new IlvGeodeticComputation(ellipsoid);
        unit = IlvGeodeticPathComputation.getLinearUnit(cs);
        // fromKernel maps longitude/latitude radians into cs. toKernel maps cs back into radians.
        fromKernel = IlvCoordinateTransformation
                .CreateTransformation(IlvGeographicCoordinateSystem.KERNEL, cs);
        toKernel = IlvCoordinateTransformation
                .CreateTransformation(cs, IlvGeographicCoordinateSystem.KERNEL);
    }

    /**
     * Returns the geodetic step size. This is the distance by which the path is subdivided when a geodetic arc is approximated by a
     * series of small line segments. This step size is expressed in the geodeticComputation's unit (meters or radians &#215; A by
     * default).
     *
     * @return The step size.
     */
    public double getStepDistance() {
        return stepDistance;
    }

    /**
     * Changes the geodetic step size. This is the distance by which the path is subdivided when a geodetic arc is approximated by a
     * series of small line segments.
     * <p>
     * <b>Note:</b> The unit is the same as the one used by <code>geodeticComputation</code>. The default value is 10,000 meters or
     * radians &#215; A. Dividing the unit by the semimajor axis, A, should yield a unit of 10,000 meters or radians.
     * </p>
     *
     * @param s The new step size.
     */
    public void setStepDistance(double s) {
        stepDistance = s;
    }

    double getMinDistance() {
        return minDistance;
    }

    void setMinDistance(double d) {
        minDistance = d;
    }

    // Replaces latitude values out of the range -PI/2, PI/2
    // with the nearest limit and normalize the longitude into the
    // range -PI,PI
    void normalize(IlvCoordinate pt) {
        pt.y = Math.min(pt.y, Math.PI / 2);
        pt.y = Math.max(pt.y, -Math.PI / 2);
        if (pt.x < -Math.PI) {
            pt.x += 2 * Math.PI;
        }
        if (pt.x > Math.PI) {
            pt.x -= 2 * Math.PI;
        }
    }

    /**
     * Computes the path between two points.
     *
     * @param pt1 The first point in view coordinates. Must be the same units and axes as the cs used in the constructor.
     * @param pt2 The second point in view coordinates. Must be the same units and axes as the cs used in the constructor.
     * @param geodesic If <code>true</code> a geodesic path (as short as possible between two points on an ellipsoid) is computed. If
     *            <code>false</code> a loxodromic path is computed.
     * @return a PointVector containing the transformed points at step size. The first point in the vector will always be the original
     *         <code>pt1</code>. Points are in the same units and axes as the cs used in the constructor. The last point is the
     *         original <code>pt2</code>. If the path has to be split up into several pieces, the pieces are separated by
     *         <code>null</code> points. This is useful to build a <code>GeneralPath</code> from the returned path.
     */
    public PointVector computePath(IlvPoint pt1, IlvPoint pt2, boolean geodesic) {
        // A copy of pt1 is always the first entry, even when it is null. A null argument returns
        // only that entry. pt2 is stored as a copy too, so callers may reuse their points.
        PointVector lines = new PointVector();
        lines.addPoint(pt1 == null ? null : new IlvPoint(pt1.x, pt1.y));
        if (pt1 == null || pt2 == null) {
            return lines;
        }
        // The view y axis points down, so y is negated before the transformation and negated again
        // after each step point is transformed.
        IlvCoordinate from = new IlvCoordinate(pt1.x, -pt1.y);
        IlvCoordinate to = new IlvCoordinate(pt2.x, -pt2.y);

        // Convert to latitude / longitude in radians
        try {
            toKernel.transform(from, from);
            toKernel.transform(to, to);
            normalize(to);
            normalize(from);
        } catch (IlvCoordinateTransformationException e) {
            Logger.getLogger("ilog.views.maps.graphic", //$NON-NLS-1$
                             "ilog.views.maps.graphic.messages") //$NON-NLS-1$
                    .log(Level.SEVERE,
                         "IlvGeodeticPathComputation.transformationError", //$NON-NLS-1$
                         new Object[] { e });
            // When an endpoint cannot be transformed, the result is pt1, a separator, pt2, so no
            // segment is drawn between them.
            lines.addPoint(null);
            lines.addPoint(pt2.x, pt2.y);
            return lines;
        }

        // No way to find a geodesic path when the symbol is on the pole
        if (Math.abs(from.y) > Math.PI / 2 || Math.abs(to.y) > Math.PI / 2) {
            lines.addPoint(null);
            lines.addPoint(pt2.x, pt2.y);
        } else {
            // The inverse over the whole span gives the distance and bearing exposed by the
            // getters, and sets the step count.
            geodeticComputation.setPoint1(from.x, from.y);
            geodeticComputation.setPoint2(to.x, to.y);
            geodeticComputation.computeGeodeticInverse();
            distance = geodeticComputation.getDistance();
            bearing = geodeticComputation.getForwardAzimuth();
            // Number of whole steps, truncated. A distance of 25,000 with a step of 10,000 gives 2
            // intermediate points; the remaining 5,000 is covered by the final segment to pt2.
            int nsteps = (int) (distance / getStepDistance());
            // Kept in view coordinates with y pointing down, like every point compared against it.
            IlvCoordinate inverseTransformedPrevious =
                    new IlvCoordinate(pt1.x, pt1.y);
            IlvCoordinate inverseTransformedCurrent =
                    new IlvCoordinate();
            IlvCoordinate point = new IlvCoordinate();
            new IlvCoordinate(from);
            for (int i = 0; i < nsteps; i++) {
                // Each step redoes the inverse from the current position to `to`, so the walk is
                // re-aimed at the destination on every step.
                computeStep(from, to, getStepDistance(), point, geodesic);
                try {
                    normalize(point);
                    fromKernel.transform(point, inverseTransformedCurrent);
                    // Needed because the view y-axis goes down and not up
                    inverseTransformedCurrent.y = -inverseTransformedCurrent.y;

                    double diffx =
                            inverseTransformedPrevious.x
                                    - inverseTransformedCurrent.x;
                    double diffy =
                            inverseTransformedPrevious.y
                                    - inverseTransformedCurrent.y;

                    // distance in view space
                    double distance = Math.sqrt(diffx * diffx + diffy * diffy);
                    // A view-space jump longer than a quarter meridian between consecutive points
                    // is treated as a wrap of the projected path. The path is split into point
                    // before, separator, point after.
                    if (unit.toKernel(distance) > quarterMeridian) {
                        // Compute a point which is on the path
                        // and before the pole
                        IlvCoordinate break1 =
                                subdividePoint(from, to, getStepDistance(), inverseTransformedPrevious,
                                               geodesic);

                        // We insert a break in the geodetic path
                        lines.addPoint((float) break1.x, (float) break1.y);
                        lines.addPoint(null);

                        // Compute a point which is on the path
                        // and after the pole, walking back from the current point toward the break
                        IlvCoordinate break2 =
                                subdividePoint(point, from, getStepDistance(), inverseTransformedCurrent,
                                               geodesic);

                        lines.addPoint((float) break2.x, (float) break2.y);
                    }
                    // The current point is appended and becomes the reference for the next jump
                    // test.
                    lines.addPoint((float) inverseTransformedCurrent.x,
                                   (float) inverseTransformedCurrent.y);
                    inverseTransformedPrevious.x = inverseTransformedCurrent.x;
                    inverseTransformedPrevious.y = inverseTransformedCurrent.y;
                } catch (IlvCoordinateTransformationException e) {
                    IlvCoordinate point1 =
                            subdividePoint(from, point, getStepDistance(), null, geodesic);
                    if (point1 != null) {
                        lines.addPoint((float) point1.x, (float) point1.y);
                        lines.addPoint(null);
                    }
                    IlvCoordinate point2 =
                            subdividePoint(point, to, getStepDistance(), null, geodesic);
                    if (point2 != null) {
                        lines.addPoint((float) point2.x, (float) point2.y);
                        inverseTransformedPrevious.x = point2.x;
                        inverseTransformedPrevious.y = point2.y;
                    }
                    Logger.getLogger("ilog.views.maps.graphic", //$NON-NLS-1$
                                     "ilog.views.maps.graphic.messages") //$NON-NLS-1$
                            .log(Level.WARNING,
                                 "IlvGeodeticPathComputation.transformationError", //$NON-NLS-1$
                                 new Object[] { e });
                }
                // The walk advances whether or not the step point could be transformed, so one
                // failing step does not stall the loop.
                from.x = point.x;
                from.y = point.y;
            }
            // The last leg, from the final step point to pt2, gets the same jump test as the
            // steps.
            inverseTransformedCurrent.x = pt2.x;
            inverseTransformedCurrent.y = pt2.y;

            double diffx =
                    inverseTransformedPrevious.x - inverseTransformedCurrent.x;
            double diffy =
                    inverseTransformedPrevious.y - inverseTransformedCurrent.y;
            // distance in view space
            double distance = Math.sqrt(diffx * diffx + diffy * diffy);
            if (unit.toKernel(distance) > quarterMeridian) {
                // Compute a point which is on the path
                // and before the pole
                IlvCoordinate break1 =
                        subdividePoint(from, to, getStepDistance(), inverseTransformedPrevious,
                                       geodesic);

                // We insert a break in the geodetic path
                lines.addPoint((float) break1.x, (float) break1.y);
                lines.addPoint(null);

                // Compute a point which is on the path
                // and after the pole
                IlvCoordinate break2 =
                        subdividePoint(to, from, getStepDistance(), inverseTransformedCurrent, geodesic);

                lines.addPoint((float) break2.x, (float) break2.y);
            }

            // pt2 always closes the path on this branch.
            lines.addPoint(pt2.x, pt2.y);
        }
        return lines;
    }

    IlvCoordinate subdividePoint(IlvCoordinate from, IlvCoordinate to,
                                 double stepSize, IlvCoordinate reference,
                                 boolean geodesic) {
        // Ends the bisection. The step halves at every level: from 10,000 with a minimum of 10 it
        // stops after 10 levels, at a half step of about 9.77.
        if (stepSize < getMinDistance()) {
            return reference;
        }
        IlvCoordinate point = new IlvCoordinate();
        computeStep(from, to, stepSize * HALF_VALUE, point, geodesic);
        double dist;
        IlvCoordinate viewCoordinates = null;
        try {
            normalize(point);
            viewCoordinates = fromKernel.transform(point, null);
            viewCoordinates.y = -viewCoordinates.y;
            if (reference != null) {
                double diffx = reference.x - viewCoordinates.x;
                double diffy = reference.y - viewCoordinates.y;
                dist = Math.sqrt(diffx * diffx + diffy * diffy);
                dist = unit.toKernel(dist);
            } else {
                // Without a reference there is no jump to test: a point that transforms is kept
                // and becomes the reference.
                dist = 0;
            }

        } catch (IlvCoordinateTransformationException e) {
            // A step point that cannot be transformed is treated the same way as a jump.
            dist = quarterMeridian * 2;
        }

        // If the midpoint is still across the break, search the first half. Otherwise accept the
        // midpoint as the new reference and search the second half.
        if (dist > quarterMeridian) {
            return subdividePoint(from, point, stepSize * HALF_VALUE,
                                  reference, geodesic);
        } else {
            return subdividePoint(point, to, stepSize * HALF_VALUE,
                                  viewCoordinates, geodesic);
        }

    }

    private void computeStep(IlvCoordinate from, IlvCoordinate to, double stepSize, IlvCoordinate result, boolean geodesic) {

        geodeticComputation.setPoint1(from.x, from.y);
        geodeticComputation.setPoint2(to.x, to.y);
        geodeticComputation.computeGeodeticInverse();

        if (geodesic) {
            geodeticComputation.setDistance(stepSize);
            geodeticComputation.computeGeodeticForward();
            // Get the point coordinates in longitude and latitude
            result.x = geodeticComputation.getLongitude2();
            result.y = geodeticComputation.getLatitude2();
        } else {
            // Simple linear interpolation
            double t = stepSize / geodeticComputation.getDistance();
            if (t > 1) {
                t = 1;
            }
            double x2 = to.x;
            // Interpolates the short way around in longitude. From 3.0 to -3.0, x2 becomes -3 +
            // 2PI (about 3.283), and normalize wraps the result back.
            if (to.x - from.x > Math.PI) {
                x2 -= 2 * Math.PI;
            }
            if (from.x - to.x > Math.PI) {
                x2 += 2 * Math.PI;
            }
            result.x = from.x + t * (x2 - from.x);
            result.y = from.y + t * (to.y - from.y);
        }
        normalize(result);
        if (result.x < -Math.PI) {
            result.x += 2 * Math.PI;
        }
        if (result.x > Math.PI) {
            result.x -= 2 * Math.PI;
        }
    }

    /**
     * Computes the closed path for the points stored in objects of class {@link IlvPointArray}. The path is returned as an array of
     * IlvPointArray objects. Typically used for computing the path between the screen coordinates of a set of points. If intermediate
     * points are needed then geodetic path computations (if <code>geodesic</code> is <code>true</code>) or loxodromic computations
     * if <code>geodesic</code> is <code>false</code> is used. See <code>computePath</code> for more details on computations.
     * <p>
     * If the points of an array cannot be handled by this computation then <code>null</code> is returned. In such a case the normal
     * <code>computePath</code> method must be used instead.
     * </p>
     *
     * @param pointarrays The set of points in view coordinates. Must be in the same units and axes as the cs used in the constructor.
     * @param geodesic If <code>true</code> a geodesic path (as short as possible between two points on an ellipsoid) is computed. If
     *            <code>false</code> a loxodromic path is computed.
     * @return An array of IlvPointArray objects or <code>null</code>. In this array there is path (in view coordinates) between the
     *         input points.
     */
    public IlvPointArray[] computeClosedPath(IlvPointArray[] pointarrays,
                                             boolean geodesic) {

        int idx = -1;
        PointVector lines = new PointVector();

        // Iterate over the arrays.
        for (int k = 0; k < pointarrays.length; k++) {
            // The separator keeps each input array in its own piece.
            if (k != 0) {
                lines.addPoint(null);
            }

            // Iterate over the points of one array.
            IlvPoint[] pt = pointarrays[k].getPoints();
            // One unsupported point makes the whole result null; the caller then uses computePath
            // per segment.
            if (IlvMapGraphicPath.hasUnsupportedPoints(pt, toKernel)) {
                return null;
            }

            for (int i = 0; i < pt.length; i++) {
                // Outer points
                PointVector vector =
                        computePath(pt[i], pt[(i + 1) % pt.length], geodesic);
                lines.append(vector);

                if (k == 0 && pointarrays.length > 1) {
                    idx = lines.getPointCount();
                }
            }
        }
        IlvPointArray[] pa;
        // With a single array, the whole list is treated as closed: the last piece is merged into
        // the first.
        if (idx == -1) {
            pa = lines.makeArrays(true);
        } else {
            pa = lines.makeArraysAt(idx);
        }
        return pa;
    }

    /**
     * Computes the open path for the points stored in an array of {@link IlvPoint}. The path is returned as an array of IlvPointArray
     * objects. The path is made up line segments between the points. Typically used for computing the path between the screen
     * coordinates of a set of points. If intermediate points are needed then geodetic path computations (if <code>geodesic</code> is
     * <code>true</code>) or loxodromic computations if <code>geodesic</code> is <code>false</code> is used. See
     * <code>computePath</code> for more details.
     *
     * @param pt The set of points.
     * @param geodesic If <code>true</code> a geodesic path (as short as possible between two points on an ellipsoid) is computed. If
     *            <code>false</code> a loxodromic path is computed.
     * @return An array of IlvPointArray objects that contains the open path between the input points. The distance between two
     *         successive points is equal to the stepSize used in all path computations except if the stepSize is larger than the
     *         actual distance between the initial points. Each separate piece of the path is stored in its own IlvPointArray.
     */
    public IlvPointArray[] computeOpenPath(IlvPoint[] pt, boolean geodesic) {

        PointVector lines = new PointVector();
        // n points give n - 1 segments. Fewer than two points yield an empty array.
        for (int i = 0; i < pt.length - 1; i++) {
            PointVector vector = computePath(pt[i], pt[i + 1], geodesic);
            lines.append(vector);
        }
        return lines.makeArrays(false);
    }

    /**
     * Computes the path for the points stored in a {@link GeneralPath}. The path is returned as a GeneralPath object. Typically used
     * for computing the path between the screen coordinates of a set of points. If intermediate points are needed then geodetic path
     * computations (if <code>geodesic</code> is <code>true</code>) or loxodromic computations if <code>geodesic</code> is
     * <code>false</code> is used. See <code>computePath</code> for more details on computations.
     *
     * @param polygon The set of points in view coordinates. Must be the same units and axes as the cs used in the constructor.
     * @param geodesic If <code>true</code> a geodesic path (as short as possible between two points on an ellipsoid) is computed. If
     *            <code>false</code> a loxodromic path is computed.
     * @return A <code>GeneralPath</code> that contains the computed path between the input points.
     */
    public GeneralPath computePath(GeneralPath polygon, boolean geodesic) {

        IlvPoint pt1 = new IlvPoint();
        IlvPoint pt2 = new IlvPoint();
        IlvPoint subpathStart = new IlvPoint();

        float[] coords = new float[6];

        PointVector lines = new PointVector();

        // Identity transform: coordinates are read exactly as stored.
        PathIterator iterator = polygon.getPathIterator(new AffineTransform());
        boolean init = true;

        while (!iterator.isDone()) {
            int segmentType = iterator.currentSegment(coords);
            switch (segmentType) {
                case PathIterator.SEG_MOVETO:
                    if (init == false) {
                        lines.addPoint(null);
                        pt2.setLocation(coords[0], coords[1]);
                        lines.addPoint(pt2.x, pt2.y);
                        pt1.setLocation(pt2);
                    } else {
                        pt1.setLocation(coords[0], coords[1]);
                    }
                    subpathStart.setLocation(pt1);
                    break;
                case PathIterator.SEG_CUBICTO:
                    // Not supported. We use the final destination point 
                    // as an approximation.
                    pt2.setLocation(coords[4], coords[5]);
                    lines.append(computePath(pt1, pt2, geodesic));
                    pt1.setLocation(pt2);
                    break;
                case PathIterator.SEG_LINETO:
                    pt2.setLocation(coords[0], coords[1]);
                    lines.append(computePath(pt1, pt2, geodesic));
                    pt1.setLocation(pt2);
                    break;
                case PathIterator.SEG_CLOSE:
                    // Go back to the first point of the current subpath
                    pt2.setLocation(subpathStart);
                    lines.append(computePath(pt1, pt2, geodesic));
                    pt1.setLocation(pt2);
                    break;
                case PathIterator.SEG_QUADTO:
                    // Not supported. We use the final destination point 
                    // as an approximation.
                    pt2.setLocation(coords[2], coords[3]);
                    lines.append(computePath(pt1, pt2, geodesic));
                    pt1.setLocation(pt2);
                    break;
                default:
                    // Any other segment type throws an Error rather than being skipped.
                    throw new Error("Illegal segment type : " + segmentType);
            }

            iterator.next();
            init = false;
        }
        return lines.makeShape();
    }

    private static IlvUnit getLinearUnit(IlvCoordinateSystem cs) {
        IlvUnit unit;
        if (cs instanceof IlvGeographicCoordinateSystem) {
            unit = ((IlvGeographicCoordinateSystem) cs)
                    .equivalentLinearUnit();
        } else {
            unit = cs.getUnit(0);
        }
        return unit;
    }

    private static IlvEllipsoid getEllipsoid(IlvCoordinateSystem cs) {
        IlvEllipsoid ellipsoid;
        if (cs instanceof IlvProjectedCoordinateSystem) {
            ellipsoid = ((IlvProjectedCoordinateSystem) cs).getProjection()
                    .getEllipsoid();
        } else {
            ellipsoid = IlvEllipsoid.SPHERE;
        }
        return ellipsoid;
    }

    private static double computeDistance(IlvCoordinate pt1, IlvCoordinate pt2) {
        double dx = pt1.x - pt2.x;
        double dy = pt1.y - pt2.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Provides the azimuth at the first point computed by {@link IlvGeodeticPathComputation#computePath(IlvPoint, IlvPoint, boolean)}. The
     * azimuth is computed between the origin point and the destination point.
     *
     * @return This returns the azimuth with respect to the vertical in radians.
     */
    public double getBearing() {
        return bearing;
    }

    /**
     * Provides the distance computed by {@link IlvGeodeticPathComputation#computePath(IlvPoint, IlvPoint, boolean)}. The distance is
     * computed between the origin point and the destination point. The unit is radians or meters depending on the Datum semimajor
     * axis.
     *
     * @return The distance.
     */
    public double getDistance() {
        return distance;
    }

    /**
     * A vector of points.
     */
    public static class PointVector {
        Vector points = new Vector();

        /**
         * Adds a point to the end of the point list. If the last point in the list has the same coordinates as the point to be added
         * then it is not added.
         *
         * @param p The point to be added.
         */
        public void addPoint(IlvPoint p) {
            // Drops a point equal to the previous one and a second separator in a row. append
            // relies on this to drop the repeated junction point, since each computePath result
            // starts with the previous end. A leading separator is kept.
            if (points.size() > 0) {
                IlvPoint q = getPoint(points.size() - 1);
                // Do not add this point if it is the same as the previous
                if (q != null && p != null && q.equals(p)) {
                    return; // Do not add this point
                }

                // Do not add two separators in a row
                if (q == null && p == null) {
                    return; // Do not add this point
                }
            }
            points.add(p);
        }

        /**
         * Adds a point to the end of the point list. If the last point in the list has the same coordinates as the point to be added
         * then it is not added.
         *
         * @param x The x coordinate of the point to be added.
         * @param y The y coordinate of the point to be added.
         */
        public void addPoint(float x, float y) {
            addPoint(new IlvPoint(x, y));
        }

        /**
         * Appends the point list of another <code>PointVector</code> to the current instance. Same consideration as for the
         * <code>addPoint</code> method.
         *
         * @param pv The input point vector.
         */
        public void append(PointVector pv) {
            for (int i = 0; i < pv.getPointCount(); i++) {
                addPoint(pv.getPoint(i));
            }
        }

        /**
         * @return The number of points, including separators.
         */
        public int getPointCount() {
            return points.size();
        }

        /**
         * Finds the {@link IlvPoint} at the given index.
         *
         * @param i The index of the point in this vector.
         * @return The {@link IlvPoint} stored at that index or <code>null</code> if the index is out of range or if it has been
         *         considered a separator.
         */
        public IlvPoint getPoint(int i) {
            if (i < 0 || i >= points.size()) {
                return null;
            }
            return (IlvPoint) points.get(i);
        }

        /***
         * Builds a {@link GeneralPath} from the point list. Separators are added as <code>GeneralPath.MOVETO</code>.
         *
         * @return A <code>GeneralPath</code> whose contour comprises all the points in the point list in the same order.
         */
        public GeneralPath makeShape() {
            int len = getPointCount();
            GeneralPath r = new GeneralPath();
            // Point 0 must be non-null. The first point also gets a zero-length segment.
            IlvPoint p = getPoint(0);
            r.moveTo(p.x, p.y);
            r.lineTo(p.x, p.y);
            for (int i = 1; i < len; i++) {
                p = getPoint(i);
                // A separator is consumed, and the point after it starts a new subpath. addPoint
                // never stores two separators in a row.
                if (p == null) {
                    i++;
                    p = getPoint(i);
                    r.moveTo(p.x, p.y);
                } else {
                    r.lineTo(p.x, p.y);
                }
            }
            return r;
        }

        /**
         * Converts the point list to an array of <code>IlvPointArray</code>s. Each <code>IlvPointArray</code> stores a part (if it
         * exists) of the point list. More than one <code>IlvPointArray</code> is needed whenever the path must be split into several
         * pieces during the transform into the current projection (because it crosses the pole).
         *
         * @param closed If <code>true</code>, the first part of the point list is merged with the last one.
         * @return An array of {@link IlvPointArray}.
         */
        public IlvPointArray[] makeArrays(boolean closed) {
            if (closed) {
                return makeArraysAt(getPointCount());
            } else {
                return makeArraysAt(-1);
            }
        }

        /**
         * idx is the separator index at which the current row is merged into the first piece. -1
         * never matches.
         */
        IlvPointArray[] makeArraysAt(int idx) {
            Vector res = new Vector();
            Vector row = new Vector();
            int len = getPointCount();
            // Runs one past the end: getPoint(len) returns null, which flushes the last row.
            for (int i = 0; i < len + 1; i++) {
                IlvPoint p = getPoint(i);

                if (p == null) {
                    // The closing row gets the first piece's points appended and replaces it,
                    // joining the ring across its start.
                    if (i == idx && res.size() > 0) {
                        IlvPointArray pa = (IlvPointArray) res.get(0);
                        for (int j = 0; j < pa.getNumberOfPoints(); j++) {
                            row.add(pa.getPoint(j));
                        }
                        IlvPoint[] points =
                                (IlvPoint[]) row.toArray(new IlvPoint[0]);
                        if (points.length > 0) {
                            res.set(0, new IlvPointArray(points, false));
                        }
                    } else {
                        IlvPoint[] points =
                                (IlvPoint[]) row.toArray(new IlvPoint[0]);
                        // Empty rows, such as those between adjacent separators or at the start,
                        // are dropped.
                        if (points.length > 0) {
                            res.add(new IlvPointArray(points, false));
                        }
                    }
                    row = new Vector();
                } else {
                    row.add(p);
                }
            }
            return (IlvPointArray[]) res.toArray(new IlvPointArray[0]);
        }
    }
}
