/*
 * Converts between longitude/latitude in radians and plane coordinates with the Albers equal-area
 * conic formulas. There are separate forward and inverse paths for a sphere (sForward, sInverse)
 * and for an ellipsoid (eForward, eInverse). All four read constants that initConstants derives
 * from the secant latitudes, the central parallel and the ellipsoid. Each constructor and the
 * three overridden setters end by recomputing these constants.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.util.Properties;

/**
 * An implementation of the Albers equal area projection.
 */
public class IlvAlbersEqualAreaProjection
    extends IlvConicProjection
{
    /**
     * Cone constant: the sine of the first secant latitude for a tangent cone, recalculated in
     * initConstants for a secant cone.
     */
    private double n;
    /**
     * Set only for an ellipsoid and read only by eInverse to detect a pole.
     */
    private double qPole;
    private double constantC;
    private double inverseN;
    private double rho0;
    /**
     * Twice n; set only in the spherical branch and used by sForward and sInverse.
     */
    private double twoN;

    /**
     * Constructs a default Albers projection instance. The North and South secant
     * parallel default to <i>29.5</i> and <i>45.5</i> North.
     */
    public IlvAlbersEqualAreaProjection() {
        super(true, true, 2);
        // The fields are written directly and the constants recomputed afterwards. On a sphere,
        // 29.5 and 45.5 degrees give n of about (0.4924 + 0.7133) / 2 = 0.6028.
        secants.x  = IlvProjectionUtil.DegreeToRadian(29.5);
        secants.y  = IlvProjectionUtil.DegreeToRadian(45.5);
        initConstants();
    }

    /**
     * Constructs an Albers projection with the given secant parallels.
     * @param solarParallel The NORTH or SOUTH secant parallel.
     * @param antiSolarParallel The SOUTH or NORTH secant parallel.
     * @exception ilog.views.maps.projection.IlvBadProjectionParameter If
     * a parallel is illegal.
     */
    public IlvAlbersEqualAreaProjection(double solarParallel,
                                       double antiSolarParallel)
        throws IlvBadProjectionParameter
    {
        super(true, true, 2);
        // The overridden setSecantLatitudes calls initConstants, so no separate call is needed
        // here.
        setSecantLatitudes(new IlvCoordinate(solarParallel, antiSolarParallel));
    }

    /**
     * Constructs an Albers projection from the given properties.
     */
    IlvAlbersEqualAreaProjection(Properties projProperties)
        throws IlvBadProjectionParameter
    {
        super(true, true, 2, projProperties);
        initConstants();
    }

    /**
     * Constructs an Albers projection and initializes its data members from
     * the given input stream.
     * @param input The input stream containing the data that describes all the projection's
     * data members.
     * @exception ilog.views.io.IlvReadFileException  Thrown when a
     * problem occurs as the file is being read.
     */
    public IlvAlbersEqualAreaProjection(IlvInputStream input)
        throws IlvReadFileException
    {
        super(input);
        initConstants();
    }

    /**
     * Constructs a copy of the given Albers projection.
     * @param original The Albers projection to duplicate.
     */
    public IlvAlbersEqualAreaProjection (IlvAlbersEqualAreaProjection original) {
        super(original);
        initConstants();
    }

    public IlvProjection copy() {
        return new IlvAlbersEqualAreaProjection(this);
    }

    protected void sForward(IlvCoordinate dst)
        throws IlvToleranceConditionException
    {
        double rho;
        double sinPhi;
        sinPhi = Math.sin(dst.y);
        // A negative value has no real square root, so the point is rejected with a tolerance
        // exception.
        rho = constantC - twoN * sinPhi;
        if (rho < 0.0)
            throw new IlvToleranceConditionException();
        rho = inverseN * Math.sqrt(rho);
        // Longitude is scaled by n to give the angle on the cone. y is measured from rho0, so the
        // central parallel on the central meridian maps to y = 0 (rho equals rho0 and the cosine
        // is 1).
        dst.x *= n;
        dst.y = rho0 - rho * Math.cos(dst.x);
        dst.x = rho * Math.sin(dst.x);
    }

    protected void sInverse(IlvCoordinate dst)
        throws IlvToleranceConditionException
    {
        double rho;
        // Shifts y so the origin is the cone apex before taking the radius.
        dst.y = rho0 - dst.y;
        // First compute radius at given point.
        rho = IlvProjectionUtil.hypot(dst.x, dst.y);

        double lambda; // longitude.
        double phi; // latitude.

        if (rho != 0) {
            // For a negative n the radius and both axes are flipped, so the later division and
            // atan2 give the right signs.
            if (n < 0) {
                rho = -rho;
                dst.x = -dst.x;
                dst.y = -dst.y;
            }
            // Dividing by inverseN multiplies by n, and solving gives sin(phi) = (constantC - (n
            // rho) squared) / 2n. Values outside [-1, 1] are clamped to the constant of matching
            // sign.
            rho /= inverseN;
            rho = (constantC - rho * rho) / twoN;
            if(Math.abs(rho) <= 1.0) {
                phi = Math.asin(rho);
            } else if (rho < 0.0) {
                phi = -1.5707963267948966;
            } else {
                phi = 1.5707963267948966;
            }
            lambda = Math.atan2(dst.x, dst.y) / n;
        } else {
            // The apex has no direction, so longitude is 0 and latitude is set to the constant on
            // the side given by the sign of n.
            lambda = 0;
            if (n > 0) {
                phi = 1.5707963267948966;
            } else {
                phi = -1.5707963267948966;
            }
        }
        dst.x = lambda;
        dst.y = phi;
    }

    protected void eInverse(IlvCoordinate dst)
        throws IlvToleranceConditionException
    {
        double rho;
        dst.y = rho0 - dst.y;
        // First compute radius at given point.
        rho = IlvProjectionUtil.hypot(dst.x, dst.y);

        double lambda; // longitude.
        double phi; // latitude.

        if (rho != 0) {
            if (n < 0) {
                rho = -rho;
                dst.x = -dst.x;
                dst.y = -dst.y;
            }
            rho /= inverseN;
            // Dividing by n instead of twoN gives the q value that phiFromQ inverts. Unless |q| is
            // within 1e-07 of qPole, latitude is iterated; otherwise it is set to the constant of
            // q's sign.
            rho = (constantC - rho * rho) / n;
            if (Math.abs(qPole - Math.abs(rho)) > 1e-07) {
                phi = phiFromQ(rho, getEllipsoid().getE(), 1.0 - getEllipsoid().getES());
            } else {
                if(rho < 0.0) {
                    phi = -1.5707963267948966;
                } else {
                    phi = 1.5707963267948966;
                }
            }
            lambda = Math.atan2(dst.x, dst.y) / n;
        } else {
            lambda = 0;
            if (n > 0) {
                phi = 1.5707963267948966;
            } else {
                phi = -1.5707963267948966;
            }
        }
        dst.x = lambda;
        dst.y = phi;
    }

    protected void eForward(IlvCoordinate pDStCoord)
        throws IlvToleranceConditionException
    {
        double rho;
        double sinPhi;
        sinPhi = Math.sin(pDStCoord.y);
        rho = constantC - n * IlvProjectionUtil.qsfn(sinPhi,
                                                  getEllipsoid().getE(),
                                                  1.0 - getEllipsoid().getES());
        if (rho < 0.0)
            throw new IlvToleranceConditionException();
        rho = inverseN * Math.sqrt(rho);
        pDStCoord.x *= n;
        pDStCoord.y = rho0 - rho * Math.cos(pDStCoord.x);
        pDStCoord.x = rho * Math.sin(pDStCoord.x);
    }

    private final double phiFromQ(double q, double es, double one_es)
        throws IlvToleranceConditionException
    {
        int i;
        double phi;
        double sinphi;
        double cosphi;
        double con;
        double com;
        double dphi;

        // Starts from the spherical answer asin(q/2) and returns it at once when the es argument
        // is below 1e-07.
        phi = Math.asin(0.5 * q);
        if (es < 1e-07) {
            return (phi);
        }
        i = 15;
        // Corrects phi until a step is at most 1e-10. i counts down from 15, so if 15 steps do not
        // converge the loop ends with i at 0 and an exception is thrown.
        do {
            sinphi = Math.sin(phi);
            cosphi = Math.cos(phi);
            con = es * sinphi;
            com = 1.0 - con*con;
            dphi = 0.5*com*com/cosphi *
                (q/one_es - sinphi/com + 0.5/es * Math.log( (1.0-con)/(1.0+con) ));
            phi += dphi;
        } while (Math.abs(dphi)>1e-10 && --i!=0);
        if (i!=0)
            return (phi);
        throw new IlvToleranceConditionException();
    }

    public void setLLCenter(double long0, double lat0) {
        // rho0 reads getCentralParallel, so the constants are recomputed after any change of
        // center.
        super.setLLCenter(long0, lat0);
        initConstants();
    }

    public void setSecantLatitudes(IlvCoordinate secants)
        throws IlvBadProjectionParameter
    {
        super.setSecantLatitudes(secants);
        initConstants();
    }

    public void setEllipsoid(IlvEllipsoid ellipsoid) {
        super.setEllipsoid(ellipsoid);
        initConstants();
    }

    private void initConstants() {
        // n starts as the sine of the first secant latitude. It stays so when the two latitudes
        // differ by less than 1e-10, because a single parallel means a tangent cone.
        double ms1 = Math.sin(getSecantLatitude1());
        n = ms1;
        double cosPhi = Math.cos(getSecantLatitude1());
        boolean secant =
            Math.abs(getSecantLatitude1() - getSecantLatitude2()) >= 1e-10;
        double one_es = 1.0 - getEllipsoid().getES();
        if (!getEllipsoid().isSphere()) {
            double m1 = IlvProjectionUtil.msfn(ms1, cosPhi, getEllipsoid().getES());
            double ml1 = IlvProjectionUtil.qsfn(ms1, getEllipsoid().getE(), one_es);
            if (secant) { /* secant cone */
                double sinphi = Math.sin(getSecantLatitude2());
                double cosphi = Math.cos(getSecantLatitude2());
                double m2 = IlvProjectionUtil.msfn(sinphi, cosphi,
                                                getEllipsoid().getES());
                // For two secants, n is (m1 squared - m2 squared) divided by the difference of the
                // two qsfn values.
                n = (m1 * m1 - m2 * m2) / (
                                           IlvProjectionUtil.qsfn(sinphi, getEllipsoid().getE(),
                                                                one_es) - ml1
                                           );
            }
            qPole = (1.0 - 0.5 * one_es *
                     Math.log(
                              (1.0 - getEllipsoid().getE()) / (1.0 + getEllipsoid().getE())
                              ) / getEllipsoid().getE());
            constantC = m1 * m1 + n * ml1;
            inverseN = 1.0 / n;
            rho0 = inverseN * Math.sqrt(constantC - n *
                                        IlvProjectionUtil.qsfn(
                                                            Math.sin(getCentralParallel()),
                                                            getEllipsoid().getE(), one_es));
        } else {
            if (secant) {
                // On a sphere with two secants, n is the mean of the two sines, e.g. 0.6028 for
                // the defaults.
                n = .5 * (n + Math.sin(getSecantLatitude2()));
            }
            twoN = n + n;
            // rho0 below is sqrt(constantC - 2n sin(phi0)) / n, the radius at the central
            // parallel.
            constantC = cosPhi * cosPhi + twoN * ms1;
            inverseN = 1.0 / n;
            rho0 = inverseN * Math.sqrt(constantC - twoN * Math.sin(getCentralParallel()));
        }
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("+proj=aea");
        super.addDescription(buf);
        return buf.toString();
    }

}
