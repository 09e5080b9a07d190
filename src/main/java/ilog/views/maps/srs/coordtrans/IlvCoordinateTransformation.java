package ilog.views.maps.srs.coordtrans;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvAngularUnit;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeocentricCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvMeridian;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Transforms coordinates from a source coordinate system to a target one.
 * Projected coordinates are first unprojected, geocentric ones turned to
 * longitude/latitude/height, the datum and prime meridian are changed through
 * the kernel system, then the target projection or geocentric conversion is
 * applied.
 */
public class IlvCoordinateTransformation implements IlvPersistentObject {

    /** Height precision, in meters, of the geocentric to geographic iteration. */
    private static final double GEOCENTRIC_EPSILON = 1e-4;

    private IlvCoordinateSystem sourceCS;
    private IlvCoordinateSystem targetCS;
    private IlvMathTransform transform;
    private boolean identity;

    private IlvCoordinateTransformation(IlvCoordinateSystem sourceCS,
                                        IlvCoordinateSystem targetCS,
                                        IlvMathTransform transform, boolean identity) {
        this.sourceCS = sourceCS;
        this.targetCS = targetCS;
        this.transform = transform;
        this.identity = identity;
    }

    /**
     * Reads a transformation from a stream: its two coordinate systems.
     * @exception IlvReadFileException If the stream cannot be read.
     */
    public IlvCoordinateTransformation(IlvInputStream is) throws IlvReadFileException {
        this(CreateTransformation((IlvCoordinateSystem) is.readPersistentObject("sourceCS"),
                                  (IlvCoordinateSystem) is.readPersistentObject("targetCS")));
    }

    private IlvCoordinateTransformation(IlvCoordinateTransformation t) {
        this(t.sourceCS, t.targetCS, t.transform, t.identity);
    }

    /**
     * Writes the transformation to a stream.
     */
    public void write(IlvOutputStream os) throws IOException {
        os.write("sourceCS", sourceCS);
        os.write("targetCS", targetCS);
    }

    /**
     * Creates the transformation between two coordinate systems.
     * @return The transformation, or null if either system is null.
     */
    public static IlvCoordinateTransformation CreateTransformation(IlvCoordinateSystem source,
                                                                   IlvCoordinateSystem target) {
        if (source == null || target == null)
            return null;
        List<IlvMathTransform> steps = new ArrayList<IlvMathTransform>();
        if (!source.equals(target)) {
            IlvGeographicCoordinateSystem g1 = toGeographic(source, steps, false);
            List<IlvMathTransform> tail = new ArrayList<IlvMathTransform>();
            IlvGeographicCoordinateSystem g2 = toGeographic(target, tail, true);
            if (!sameGeographic(g1, g2))
                steps.add(IlvAbridgedMolodenskyTransform.createTransform(g1, g2));
            for (int i = tail.size() - 1; i >= 0; i--)
                steps.add(tail.get(i));
        }
        IlvMathTransform t;
        if (steps.isEmpty())
            t = new IlvMapAffineTransform();
        else if (steps.size() == 1)
            t = steps.get(0);
        else
            t = new IlvConcatenatedTransform(steps.toArray(new IlvMathTransform[steps.size()]));
        return new IlvCoordinateTransformation(source, target, t, steps.isEmpty());
    }

    /**
     * Returns whether two geographic systems differ at most by their names, so
     * that no datum or unit change is needed between them.
     */
    private static boolean sameGeographic(IlvGeographicCoordinateSystem g1,
                                          IlvGeographicCoordinateSystem g2) {
        IlvMeridian m1 = g1.getPrimeMeridian();
        IlvMeridian m2 = g2.getPrimeMeridian();
        if (!g1.getDatum().equivalent(g2.getDatum()) || g1.getDimension() != g2.getDimension()
            || m1.getUnit().toKernel(m1.getLongitude()) != m2.getUnit().toKernel(m2.getLongitude()))
            return false;
        for (int i = 0; i < g1.getDimension(); i++)
            if (!g1.getUnit(i).equivalent(g2.getUnit(i)))
                return false;
        return true;
    }

    /**
     * Adds the step between a system and its geographic system (toward the
     * geographic one, or from it when <code>fromGeographic</code>) and returns
     * that geographic system.
     */
    private static IlvGeographicCoordinateSystem toGeographic(IlvCoordinateSystem cs,
                                                              List<IlvMathTransform> steps,
                                                              boolean fromGeographic) {
        if (cs instanceof IlvProjectedCoordinateSystem) {
            IlvProjectedCoordinateSystem pcs = (IlvProjectedCoordinateSystem) cs;
            steps.add(new IlvProjectionTransform(pcs, fromGeographic));
            return pcs.getGeographicCoordinateSystem();
        }
        if (cs instanceof IlvGeocentricCoordinateSystem) {
            IlvGeocentricCoordinateSystem gc = (IlvGeocentricCoordinateSystem) cs;
            IlvGeographicCoordinateSystem g =
                new IlvGeographicCoordinateSystem(gc.getName(), gc.getHorizontalDatum(),
                                                  IlvMeridian.GREENWICH, IlvAngularUnit.RADIAN,
                                                  IlvLinearUnit.METER);
            if (fromGeographic)
                steps.add(new IlvGeocentricTransform.EllipsoidalGeocentric(g, gc,
                                                                          GEOCENTRIC_EPSILON));
            else
                steps.add(new IlvGeocentricTransform.GeocentricEllipsoidal(gc, g,
                                                                          GEOCENTRIC_EPSILON));
            return g;
        }
        return (IlvGeographicCoordinateSystem) cs;
    }

    /**
     * Transforms a coordinate.
     * @param src The source coordinate.
     * @param dst The result (may be <code>src</code>); a new one is made if null.
     * @return The result.
     * @exception IlvCoordinateTransformationException If the point cannot be transformed.
     */
    public IlvCoordinate transform(IlvCoordinate src, IlvCoordinate dst)
        throws IlvCoordinateTransformationException {
        return transform.transform(src, dst);
    }

    /** Returns the source coordinate system. */
    public IlvCoordinateSystem getSourceCS() {
        return sourceCS;
    }

    /** Returns the target coordinate system. */
    public IlvCoordinateSystem getTargetCS() {
        return targetCS;
    }

    /** Returns the math transform doing the work. */
    public IlvMathTransform getTransform() {
        return transform;
    }

    /** Returns the transformation from the target system to the source system. */
    public IlvCoordinateTransformation getInverse() {
        return new IlvCoordinateTransformation(targetCS, sourceCS,
                                               identity ? transform : transform.getInverse(),
                                               identity);
    }

    /** Returns whether the source and target systems are the same. */
    public boolean isIdentity() {
        return identity;
    }
}
