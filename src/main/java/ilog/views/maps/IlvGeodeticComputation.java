package ilog.views.maps;

import ilog.views.maps.projection.IlvEllipsoid;

/**
 * Class that performs geodetic computation and moves along the ellipsoid.
 * @see IlvEllipsoid
 */
public class IlvGeodeticComputation {

    private double semiMajorAxis = 0.0;

    private double flattening = 0.0;

    private double distance = 0.0;

    private double forwardAzimuth = 0.0;

    private double backwardAzimuth = 0.0;

    private double latitude1 = 0.0;

    private double longitude1 = 0.0;

    private double latitude2 = 0.0;

    private double longitude2 = 0.0;

    /**
     * Creates a IlvGeodeticComputation with a default, nearly spherical, ellipsoid.
     */
    public IlvGeodeticComputation() {
        // This gives flattening 1 / 1000000 = 1e-6 on a 6366707.0195 radius.
        setEllipsoid(6366707.01949390, 1000000.0);
    }

    /**
     * Creates a IlvGeodeticComputation with the specified ellipsoid.
     */
    public IlvGeodeticComputation(IlvEllipsoid ellipsoid) {
        setEllipsoid(ellipsoid);
    }

    /**
     * Sets the ellipsoid from the semiMajor axis and the inverse flattening.
     */
    public void setEllipsoid(double semiMajorAxis, double inverseFlattening) {
        this.semiMajorAxis = semiMajorAxis;
        this.flattening = 1.0 / inverseFlattening;
    }

    /**
     * Sets the ellipsoid from an IlvEllipsoid.
     */
    public void setEllipsoid(IlvEllipsoid ellipsoid) {
        // f = 1 - sqrt(1 - e^2). For WGS84, e^2 = 0.00669438 gives f of about 0.0033528, an
        // inverse of about 298.257. A sphere (ES 0) gives an infinite inverse, which the other
        // setEllipsoid turns back into flattening 0.
        double inverseFlattening = 1.0 / (1.0 - Math.sqrt(1.0 - ellipsoid.getES()));
        setEllipsoid(ellipsoid.getA(), inverseFlattening);
    }

    /**
     * Sets the (longitude, latitude) values of the first point of the computation.
     * @param longitude The longitude of the first point in radians.
     * @param latitude The latitude of the first point in radians.
     */
    public void setPoint1(double longitude, double latitude) {
        this.longitude1 = longitude;
        this.latitude1 = latitude;
    }

    /**
     * Sets the (longitude, latitude) values of the second point of the computation.
     * @param longitude The longitude of the second point in radians.
     * @param latitude The latitude of the second point in radians.
     */
    public void setPoint2(double longitude, double latitude) {
        this.longitude2 = longitude;
        this.latitude2 = latitude;
    }

    /**
     * Sets the longitude of the first point of the computation.
     * @param longitude The longitude in radians.
     */
    public void setLongitude1(double longitude) {
        this.longitude1 = longitude;
    }

    /**
     * Sets the longitude of the second point of the computation.
     * @param longitude The longitude in radians.
     */
    public void setLongitude2(double longitude) {
        this.longitude2 = longitude;
    }

    /**
     * Sets the latitude of the first point of the computation.
     * @param latitude The latitude in radians.
     */
    public void setLatitude1(double latitude) {
        this.latitude1 = latitude;
    }

    /**
     * Sets the latitude of the second point of the computation.
     * @param latitude The latitude in radians.
     */
    public void setLatitude2(double latitude) {
        this.latitude2 = latitude;
    }

    /**
     * Returns the longitude of the first point of the computation.
     */
    public double getLongitude1() {
        return this.longitude1;
    }

    /**
     * Returns the longitude of the second point of the computation.
     */
    public double getLongitude2() {
        return this.longitude2;
    }

    /**
     * Returns the latitude of the first point of the computation.
     */
    public double getLatitude1() {
        return this.latitude1;
    }

    /**
     * Returns the latitude of the second point of the computation.
     */
    public double getLatitude2() {
        return this.latitude2;
    }

    /**
     * Returns the distance between the two points.
     * @return The distance between the last two points computed.
     */
    public double getDistance() {
        return this.distance;
    }

    /**
     * Sets the distance parameter.
     * @param distance The distance set as a parameter for geodetic forward
     * computation.
     * @see #computeGeodeticForward
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Returns the forward azimuth (the angle that point 2 would have when seen
     * from point 1).
     * @return The forward azimuth.
     */
    public double getForwardAzimuth() {
        return this.forwardAzimuth;
    }

    /**
     * Sets the forward azimuth parameter.
     * @param forwardAzimuth The azimuth set as a parameter for geodetic forward
     * computation.
     * @see #computeGeodeticForward
     */
    public void setForwardAzimuth(double forwardAzimuth) {
        this.forwardAzimuth = forwardAzimuth;
    }

    /**
     * Returns the backward azimuth (the opposite direction of the forward azimuth).
     * @return The backward azimuth.
     */
    public double getBackwardAzimuth() {
        return this.backwardAzimuth;
    }

    /**
     * Computes the distance and the forward and backward azimuths between the two points.
     */
    public void computeGeodeticInverse() {
        // Reads both points in radians and writes distance, forward and backward azimuths. The
        // distance is in the unit of the semi-major axis.
        double cf1, cf2, tu1, tu2, f1, f1_2;
        double sx, cx, cy, sig, sinSig, c2a, two_sig, c2a_2;
        double e, cu1, cu2, c;
        f1 = 1.0 - this.flattening;
        tu1 = f1 * Math.sin(this.latitude1) / Math.cos(this.latitude1);
        tu2 = f1 * Math.sin(this.latitude2) / Math.cos(this.latitude2);
        cf1 = 1 / Math.sqrt(tu1 * tu1 + 1);
        f1_2 = cf1 * tu1;
        cf2 = 1 / Math.sqrt(tu2 * tu2 + 1);
        // the distance and azimuth fields hold intermediate products until the end
        this.distance = cf1 * cf2;
        this.backwardAzimuth = this.distance * tu2;
        this.forwardAzimuth = this.backwardAzimuth * tu1;
        double x = this.longitude2 - this.longitude1;
        sx = 0.0;
        cx = 0.0;
        sinSig = 0.0;
        cy = 0.0;
        sig = 0.0;
        c2a = 0.0;
        two_sig = 0.0;
        c2a_2 = 0.0;
        // At most 100 passes. The loop stops when the longitude term moves by 5e-14 or less. If
        // sinSig is 0, as for identical points, it stops at once, leaving distance 0 and forward
        // azimuth 0.
        for (int i = 0; i < 100; i++) {
            sx = Math.sin(x);
            cx = Math.cos(x);
            tu1 = cf2 * sx;
            tu2 = this.backwardAzimuth - f1_2 * cf2 * cx;
            sinSig = Math.sqrt(tu1 * tu1 + tu2 * tu2);
            if (sinSig == 0) break;
            cy = this.distance * cx + this.forwardAzimuth;
            sig = Math.atan2(sinSig, cy);
            double sy = this.distance * sx / sinSig;
            c2a = -sy * sy + 1;
            two_sig = this.forwardAzimuth + this.forwardAzimuth;
            // c2a is 1 - sy^2. It is 0 for a line along the equator, where the division is skipped
            // and two_sig stays twice forwardAzimuth.
            if (c2a > 0.0) {
                two_sig = -two_sig / c2a + cy;
            }
            c2a_2 = two_sig * two_sig * 2 - 1;
            c = ((-3 * c2a + 4) * this.flattening + 4) * c2a * this.flattening / 16;
            double previousX = x;
            x = (1 - c) * (((c2a_2 * cy * c + two_sig) * sinSig * c + sig) * sy) * this.flattening + this.longitude2 - this.longitude1;
            if (Math.abs(previousX - x) <= 5.e-14) break;
        }
        // The forward azimuth from atan2 lies in (-PI, PI]. Adding PI puts the backward azimuth in
        // (0, 2PI].
        this.forwardAzimuth = Math.atan2(tu1, tu2);
        this.backwardAzimuth = Math.atan2(cf1 * sx, this.backwardAzimuth * cx - f1_2 * cf2) + Math.PI;
        e = Math.sqrt((1 / f1 / f1 - 1) * c2a + 1) + 1;
        e = (e - 2) / e;
        cu1 = (e * e / 4 + 1) / (1 - e);
        cu2 = 0.375 * e * e - 1;
        e = cu2 * e;
        x = c2a_2 * cy;
        c = 1 - c2a_2 - c2a_2;
        this.distance = ((((sinSig * sinSig * 4 - 3) * c * two_sig * e / 6 - x) * e / 4 + two_sig) * sinSig * e + sig) * cu1 * this.semiMajorAxis * f1;
    }

    /**
     * Computes the coordinates (longitude, latitude) of the second point from the 
     * first point, the distance and the forward azimuth.
     */
    public void computeGeodeticForward() {
        // Reads point 1, distance and forward azimuth, and writes point 2 and the backward
        // azimuth. longitude2 is not wrapped, so it can leave [-PI, PI].
        double cf1, tu1, f1;
        double s, prod, cu2, cx, e, cu1;
        double t, x, sx, sy, cy, cz, sig;
        double c2a_2;
        double c;
        double c2a;
        f1 = 1.0 - this.flattening;
        tu1 = f1 * Math.sin(this.latitude1) / Math.cos(this.latitude1);
        sx = Math.sin(this.forwardAzimuth);
        cx = Math.cos(this.forwardAzimuth);
        // the backward azimuth field holds an intermediate angle until the end
        this.backwardAzimuth = 0.0;
        if (cx != 0) {
            this.backwardAzimuth = Math.atan2(tu1, cx) * 2;
        }
        cf1 = 1 / Math.sqrt(tu1 * tu1 + 1);
        s = tu1 * cf1;
        prod = cf1 * sx;
        c2a = -prod * prod + 1;
        e = Math.sqrt((1 / f1 / f1 - 1) * c2a + 1) + 1;
        e = (e - 2) / e;
        cu1 = (e * e / 4 + 1) / (1 - e);
        cu2 = 0.375 * e * e - 1;
        e = cu2 * e;
        // First estimate of sig: the distance divided by a * (1 - f) * cu1.
        x = this.distance / f1 / this.semiMajorAxis / cu1;
        sig = x;
        sy = 0;
        cy = 0;
        cz = 0;
        c2a_2 = 0;
        // At most 100 passes. The loop stops when sig changes by 5e-14 or less.
        for (int i = 0; i < 100; i++) {
            sy = Math.sin(sig);
            cy = Math.cos(sig);
            cz = Math.cos(this.backwardAzimuth + sig);
            c2a_2 = cz * cz * 2 - 1;
            double previousSig = sig;
            sig = (((sy * sy * 4 - 3) * (c2a_2 + c2a_2 - 1) * cz * e / 6 + c2a_2 * cy) * e / 4 - cz) * sy * e + x;
            if (Math.abs(sig - previousSig) <= 5.e-14) break;
        }
        this.backwardAzimuth = cf1 * cy * cx - s * sy;
        this.latitude2 = Math.atan2(s * cy + cf1 * sy * cx, f1 * Math.sqrt(prod * prod + this.backwardAzimuth * this.backwardAzimuth));
        t = Math.atan2(sy * sx, cf1 * cy - s * sy * cx);
        c = ((-3 * c2a + 4) * this.flattening + 4) * c2a * this.flattening / 16;
        this.longitude2 = this.longitude1 + t - (1 - c) * (((c2a_2 * cy * c + cz) * sy * c + sig) * prod) * this.flattening;
        this.backwardAzimuth = Math.atan2(prod, this.backwardAzimuth) + Math.PI;
    }
}
