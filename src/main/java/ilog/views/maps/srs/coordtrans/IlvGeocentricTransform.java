package ilog.views.maps.srs.coordtrans;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.projection.IlvEllipsoid;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeocentricCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;

import java.io.IOException;

/**
 * This abstract class is a common root for two inner classes :
 * <ul>
 * <li> {@link EllipsoidalGeocentric} for conversion from ellipsoidal
 * coordinates (longitude, latitude, height) to geocentric coordinates
 * (x, y, z).
 * <li> {@link GeocentricEllipsoidal} for conversion from geocentric
 * coordinates (x, y, z) to ellipsoidal coordinates (longitude, latitude, 
 * height).
 * </ul> 
 */
public abstract class IlvGeocentricTransform implements IlvMathTransform, IlvPersistentObject {
    
    /**
     * Subclasses cast these to geographic or geocentric types, so the pair must suit the subclass:
     * a geographic source for EllipsoidalGeocentric and a geocentric source for
     * GeocentricEllipsoidal.
     */
    IlvCoordinateSystem sourceCS;
    IlvCoordinateSystem targetCS;

    /**
     * Constructs a transform between the specified ellipsoidal coordinate system
     * and geocentric coordinate system.
     * @param sourceCS The source coordinate system.
     * @param targetCS The target coordinate system.
     */
    protected IlvGeocentricTransform(IlvCoordinateSystem sourceCS,
                                     IlvCoordinateSystem targetCS) {
        this.sourceCS = sourceCS;
        this.targetCS = targetCS;
    }

    protected IlvGeocentricTransform(IlvInputStream in)
        throws IlvReadFileException {
        // Reads the same keys that write emits; a subclass reads its own fields only after this.
        sourceCS = (IlvCoordinateSystem)in.readPersistentObject("sourceCS");
        targetCS = (IlvCoordinateSystem)in.readPersistentObject("targetCS");
    }

    /**
     * Returns a hash code consistent with the subclasses' equals, which compare the two
     * coordinate systems.
     */
    public int hashCode() {
        return 31 * sourceCS.hashCode() + targetCS.hashCode();
    }

    public void write(IlvOutputStream out) throws IOException {
        out.write("sourceCS", sourceCS);
        out.write("targetCS", targetCS);
    }
    
    public IlvCoordinate[] transform(IlvCoordinate[] points, 
                                     IlvCoordinate[] dst)
        throws IlvCoordinateTransformationException {
        // A null dst gets a new array of points.length. A non-null dst must be at least that long.
        // Each slot is reused, or filled by the single-point transform if it is null.
        if (dst == null)
            dst = new IlvCoordinate[points.length];
        for (int i = 0; i < points.length; i++) {
            dst[i] = transform(points[i], dst[i]);
        }
        return dst;
    }

    public int getSourceDimension() { return sourceCS.getDimension(); }

    public int getTargetDimension() { return targetCS.getDimension(); }

    public boolean isIdentity() { return false; }

    public IlvCoordinateSystem getSourceCS() { return sourceCS; }

    public IlvCoordinateSystem getTargetCS() { return targetCS; }
    

    public abstract IlvCoordinate transform(IlvCoordinate src,
                                            IlvCoordinate dst)
                throws IlvCoordinateTransformationException;

    /**
     * The inner class <code>EllipsoidalGeocentric</code> is used to
     * compute the conversion from a <b>longitude, latitude, height</b>
     * coordinate system to a <b>x, y, z</b> coordinate system (geocentric
     * on the same datum).
     *
     */
    public static class EllipsoidalGeocentric extends IlvGeocentricTransform {

        /**
         * Not used by the forward formula. It is kept so getInverse hands the same iteration
         * tolerance to GeocentricEllipsoidal, and it is written out and compared in equals.
         */
        private double epsilon = 0.001;

        /**
         * Creates an instance of <code>EllipsoidalGeocentric</code>
         * transformation.
         * @param sourceCS The source coordinate system, must be
         * <code>IlvGeographicCoordinateSystem</code>.
         * @param targetCS The target coordinate sytem, must be
         * <code>IlvGeocentricCoordinateSystem</code>.
         */
        public EllipsoidalGeocentric(IlvGeographicCoordinateSystem sourceCS,
                                     IlvGeocentricCoordinateSystem targetCS) {
            super(sourceCS, targetCS);
        }

        EllipsoidalGeocentric(IlvGeographicCoordinateSystem sourceCS,
                              IlvGeocentricCoordinateSystem targetCS,
                              double epsilon) {
            super(sourceCS, targetCS);
            this.epsilon = epsilon;
        }

        /**
         * Creates an instance of <code>EllipsoidalGeocentric</code>
         * transform from an input stream.
         * @param in The input stream from which the transformation will be made.
         * @exception IlvReadFileException.
         */
        public EllipsoidalGeocentric(IlvInputStream in)
            throws IlvReadFileException {
            super(in);
            epsilon = in.readDouble("epsilon");
        }

        public void write(IlvOutputStream out) throws IOException {
            super.write(out);
            out.write("epsilon", epsilon);
        }

        /**
         * The casts need a geocentric target and a geographic source, as the typed constructors
         * require.
         */
        public IlvMathTransform getInverse() {
            return new GeocentricEllipsoidal
                ((IlvGeocentricCoordinateSystem)getTargetCS(),
                 (IlvGeographicCoordinateSystem)getSourceCS(),
                 epsilon);
        }

        public IlvCoordinate transform(IlvCoordinate src, IlvCoordinate dst)
            throws IlvCoordinateTransformationException {

            if (dst == null)
                dst = new IlvCoordinate();

            IlvCoordinateSystem sourceCS = getSourceCS();
            IlvCoordinateSystem targetCS = getTargetCS();
            // The ellipsoid of the geographic source serves both sides, so the geocentric target
            // must be on the same datum.
            IlvEllipsoid e =
                ((IlvGeographicCoordinateSystem)sourceCS).getDatum().getEllipsoid();

            // Convert coordinates to kernel unit.
            dst.x = sourceCS.getUnit(0).toKernel(src.x);
            dst.y = sourceCS.getUnit(1).toKernel(src.y);
            // With a two-dimensional source no height is read, and a height of zero is used
            // below.
            if (sourceCS.getDimension() > 2) {
                dst.z = sourceCS.getUnit(2).toKernel(src.z);
            } else {
                dst.z = 0.0;
            }

            
            // Math.cos and Math.sin take radians, so the kernel angular unit must be radians.
            double clat = Math.cos(dst.y);
            double slat = Math.sin(dst.y);
            double clon = Math.cos(dst.x);
            double slon = Math.sin(dst.x);
            // N here is sqrt(1 - e²·sin²lat), not a radius; p = a/N is the prime vertical radius.
            // At latitude 0, N is 1 and p equals a.
            double N = Math.sqrt(1-e.getES()*slat*slat);
            double p = e.getA()/N;

            // Example: longitude 0, latitude 0 and height h give (a + h, 0, 0). The z term scales
            // p by (1 - e²) for the flattening.
            double tx = (p + dst.z) * clat * clon;
            double ty = (p + dst.z) * clat * slon;
            double tz = (p * (1-e.getES()) + dst.z)* slat;
            dst.x = targetCS.getUnit(0).fromKernel(tx);
            dst.y = targetCS.getUnit(1).fromKernel(ty);
            // Unit 2 of the target is always used, so the geocentric target must have three
            // dimensions.
            dst.z = targetCS.getUnit(2).fromKernel(tz);

            return dst;
        }

        public boolean equals(Object o) {
            if (o instanceof EllipsoidalGeocentric) {
                EllipsoidalGeocentric other = (EllipsoidalGeocentric)o;
                return epsilon == other.epsilon &&
                    sourceCS.equals(other.sourceCS) &&
                    targetCS.equals(other.targetCS);
            } else
                return false;
        }
    }


    /**
     * The inner class <code>GeocentricEllipsoidal</code> is used to
     * compute the conversion from a <b>x, y, z</b> coordinate system 
     * (geocentric on the same datum) to a <b>longitude, latitude, height</b>
     * coordinate system.
     *
     */

    public static class GeocentricEllipsoidal extends IlvGeocentricTransform {

        /**
         * Height tolerance for the loop in transform, in kernel length units. With zero, the loop
         * stops only when two successive heights are exactly equal.
         */
        private double epsilon;

        /**
         * Creates an instance of <code>GeocentricEllipsoidal</code>.
         * @param sourceCS The source coordinate system, must be
         * <code>IlvGeocentricCoordinateSystem</code>.
         * @param targetCS The target coordinate sytem, must be
         * <code>IlvGeographicCoordinateSystem</code>.
         * @param epsilon The height precision at which the iteration stops.
         */
        public GeocentricEllipsoidal(IlvGeocentricCoordinateSystem sourceCS,
                                     IlvGeographicCoordinateSystem targetCS,
                                     double epsilon) {
            super(sourceCS, targetCS);
            this.epsilon = epsilon;
        }

        /**
         * Creates an instance of <code>GeocentricEllipsoidal</code>
         * transform from an input stream.
         * @param in The input stream from which the transformation will be made.
         * @exception IlvReadFileException.
         */
        public GeocentricEllipsoidal(IlvInputStream in)
            throws IlvReadFileException {
            super(in);
            epsilon = in.readDouble("epsilon");
        }

        public void write(IlvOutputStream out) throws IOException {
            super.write(out);
            out.write("epsilon", epsilon);
        }

        /**
         * Passing epsilon on keeps the tolerance when the inverse is inverted again.
         */
        public IlvMathTransform getInverse() {
            return new EllipsoidalGeocentric
            ((IlvGeographicCoordinateSystem)getTargetCS(),
             (IlvGeocentricCoordinateSystem)getSourceCS(),
             epsilon);
        }

        public IlvCoordinate transform(IlvCoordinate src, IlvCoordinate dst)
            throws IlvCoordinateTransformationException {            

            if (dst == null)
                dst = new IlvCoordinate();

            IlvCoordinateSystem sourceCS = getSourceCS();
            IlvCoordinateSystem targetCS = getTargetCS();
            // Here the ellipsoid comes from the geographic target.
            IlvEllipsoid e =
                ((IlvGeographicCoordinateSystem)targetCS).getDatum().getEllipsoid();
            

            // Convert coordinates to kernel unit.
            dst.x = sourceCS.getUnit(0).toKernel(src.x);
            dst.y = sourceCS.getUnit(1).toKernel(src.y);
            dst.z = sourceCS.getUnit(2).toKernel(src.z);

            // Conversion algorithm.
            double a = e.getA();
            double esq = e.getES();

            // p is the distance from the polar axis.
            double p = Math.sqrt(dst.x*dst.x+dst.y*dst.y);
            double zOverP = dst.z/p;
            double tantheta = 0.0;
            double tantheta3 = 0.0;
            double mesq = 1-esq;
            double N = a;
            double h = 0.0, prec = 0.0;
            double lat;
            if (p == 0) {
                // On the polar axis the latitude is ±π/2 and the height is measured from the pole.
                lat = (dst.z < 0) ? -Math.PI/2 : Math.PI/2;
                prec = Math.abs(dst.z) - a*Math.sqrt(mesq);
            } else {
                // Fixed-point iteration on latitude and height. The first pass, with h = 0 and N = a,
                // starts from tan(lat) = z / (p·(1 - e²)). Each pass updates N from the new latitude
                // and sets h to p·sec(lat) - N. It stops once h moves by no more than epsilon.
                do {
                    prec = h;
                    tantheta = zOverP*(N + prec)/(mesq*N + prec);
                    // tan²/(1 + tan²) equals sin²lat; for example tan = 1 gives 0.5, which is sin² of
                    // 45 degrees.
                    tantheta3 = tantheta*tantheta/(1+tantheta*tantheta);
                    N = a / Math.sqrt(1 - esq * tantheta3);
                    h = p * Math.sqrt(1+tantheta*tantheta) - N;
                } while (Math.abs(h-prec) > epsilon);
                // atan keeps latitude within ±π/2.
                lat = Math.atan(tantheta);
            }

            // atan2 puts longitude in the right quadrant within ±π, and gives 0 when x and y
            // are both 0.
            double lon = Math.atan2(dst.y ,dst.x);
            dst.x = targetCS.getUnit(0).fromKernel(lon);
            dst.y = targetCS.getUnit(1).fromKernel(lat);
            // Height is written only for a three-dimensional target; otherwise dst.z keeps the
            // source z in kernel units.
            if (targetCS.getDimension() > 2)
                dst.z = targetCS.getUnit(2).fromKernel(prec);

    	    return dst;
        }

        public boolean equals(Object obj) {
            if (obj instanceof GeocentricEllipsoidal) {
                GeocentricEllipsoidal other = (GeocentricEllipsoidal)obj;
                return epsilon == other.epsilon &&
                    sourceCS.equals(other.sourceCS) &&
                    targetCS.equals(other.targetCS);
            } else
                return false;
        }
    }
}
