package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

/**
 * This class defines the Mollweide projection.
 * The Mollweide projection is an equal-area projection surrounded by a
 * circular or elliptical boundary. The central meridian of the
 * projection is a straight segment exactly half as long as the
 * equator. Other meridians are equally spaced ellipses
 * intersecting at the poles and bisected by the central
 * meridian. Parallels of latitude are unequally spaced  straight
 * parallel lines.
 * @see IlvEckertIVProjection
 * @see IlvEckertVProjection
 * @see IlvEquidistantCylindricalProjection
 */
public class IlvMollweideProjection extends IlvProjection {

    private static final int maxIterations = 10;
    private static final double tolerance = 1e-7;
    private static final double sqrt2 = Math.sqrt(2.0);
    /**
     * With x = xScale * lam * cos(theta) and y = yScale * sin(theta), the map spans 2*sqrt(2) in x
     * per pi of longitude and sqrt(2) in y.
     */
    private static final double xScale = 2.0 * sqrt2 / Math.PI;
    private static final double yScale = sqrt2;
    private static final double pi = Math.PI;

    /**
     * Creates the Mollweide projection.
     */
    public IlvMollweideProjection() {
        super(false, true, 2);
    }

    IlvMollweideProjection(Properties properties)
        throws IlvBadProjectionParameter {
        super(false, true, 2, properties);
    }

    /**
     * Creates a Mollweide projection with the contents of the
     * specified input file descriptor.
     * @param inS The stream to read from.
     * @exception IlvReadFileException An exception is thrown if a problem
     * occurs during the reading of the instance from the file.
     */
    public IlvMollweideProjection(IlvInputStream inS)
        throws IlvReadFileException {
        super(inS);
    }

    /**
     * Creates a copy of the specified Mollweide projection.
     * @param other The projection to copy.
     */
    public IlvMollweideProjection(IlvMollweideProjection other) {
        super(other);
    }

    public IlvProjection copy() {
        return new IlvMollweideProjection(this);
    }

    protected void sForward(IlvCoordinate lp) {
        double k;
        double v;
        double phi = lp.y;
        double lam = lp.x;

        // Solves t + sin(t) = pi * sin(phi) for t = 2*theta by Newton's method, starting from t =
        // phi. The derivative is 1 + cos(t).
        k = pi * Math.sin(phi);
        int iteration = maxIterations;
        for (; iteration != 0; iteration--) {
            phi -= (v = (phi + Math.sin(phi) - k) / (1 + Math.cos(phi)));
            // Stops once the Newton step is below 1e-7.
            if (Math.abs(v) < tolerance) {
                break;
            }
        }
        // If 10 steps do not converge, which happens near the poles where 1 + cos(t) nears 0,
        // theta is clamped to +/-pi/2. That places the point at x = 0 and y = +/-sqrt(2).
        if (iteration == 0) {
            phi = phi < 0.0 ? -1.5707963267948966 : 1.5707963267948966;
        } else {
            // Halves 2*theta to theta.
            phi *= .5;
        }
        lp.x = xScale * lam * Math.cos(phi);
        lp.y = yScale * Math.sin(phi);
    }

    protected void sInverse(IlvCoordinate xy)
        throws IlvToleranceConditionException {

        // Recovers theta from y = sqrt(2) * sin(theta).
        double th = IlvProjectionUtil.safeAsin(xy.y / yScale);
        double lam = xy.x / (xScale * Math.cos(th));
        // Doubles theta so that phi = asin((2*theta + sin(2*theta)) / pi).
        th += th;
        double s = IlvProjectionUtil.safeAsin((th + Math.sin(th)) / pi);
        xy.x = lam;
        xy.y = s;
    }

    /**
     * Modifies the ellipsoid.
     * <p> Note that after calling this method, the spheroidal
     * coordinates are still converted using their spherical expression. 
     * @param ell The new ellipsoid for this projection.
     * @see #setEllipsoid
     */
    public void setEllipsoid(IlvEllipsoid ell) {
        super.setEllipsoid(ell);
    }

    public void write(IlvOutputStream out) throws IOException {
        super.write(out);
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("+proj=moll");
        super.addDescription(b);
        return b.toString();
    }

}
