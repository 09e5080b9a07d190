package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.io.Serializable;

/**
 * An ellipsoid of revolution given by its semi-major axis <code>a</code> (meters)
 * and its squared eccentricity <code>es</code>. An ellipsoid with es = 0 is a sphere.
 */
public class IlvEllipsoid implements IlvPersistentObject, Serializable {

    /** The sphere of radius 6370997 m (PROJ "sphere"). */
    public static final IlvEllipsoid SPHERE =
        new IlvEllipsoid(6370997.0, 0, "sphere", "Normal Sphere (r=6370997)");

    /** The WGS 84 ellipsoid: a = 6378137 m, 1/f = 298.257223563. */
    public static final IlvEllipsoid WGS84 =
        new IlvEllipsoid(6378137.0, ESFromFlattening(1 / 298.257223563), "WGS84", "WGS 84");

    private double a;
    private double es;
    private String id;
    private String name;
    // derived
    private transient double e;
    private transient double[] en;
    private transient double[] apa;

    /**
     * Creates an ellipsoid.
     * @param a The semi-major axis in meters.
     * @param es The squared eccentricity.
     * @param id The short (PROJ-style) identifier.
     * @param name The long name.
     */
    public IlvEllipsoid(double a, double es, String id, String name) {
        this.a = a;
        this.es = es;
        this.id = id;
        this.name = name;
        init();
    }

    /**
     * Reads an ellipsoid from a stream.
     * @param is The input stream.
     * @exception IlvReadFileException If the stream cannot be read.
     */
    public IlvEllipsoid(IlvInputStream is) throws IlvReadFileException {
        a = is.readDouble("a");
        es = is.readDouble("es");
        id = is.readString("id");
        name = is.readString("name");
        if (id.length() == 0)
            id = null;
        init();
    }

    /**
     * Writes the ellipsoid to a stream.
     * @param os The output stream.
     * @exception IOException If the stream cannot be written.
     */
    public void write(IlvOutputStream os) throws IOException {
        os.write("a", a);
        os.write("es", es);
        os.write("id", id == null ? "" : id);
        os.write("name", name == null ? "" : name);
    }

    private void init() {
        e = Math.sqrt(es);
        // meridian distance series (Snyder 3-21, expanded to es^4)
        en = new double[5];
        double t;
        en[0] = 1 - es * (.25 + es * (.046875 + es * (.01953125 + es * .01068115234375)));
        en[1] = es * (.75 - es * (.046875 + es * (.01953125 + es * .01068115234375)));
        en[2] = (t = es * es) * (.46875 - es * (.01302083333333333333 + es * .00712076822916666666));
        en[3] = (t *= es) * (.36458333333333333333 - es * .00569661458333333333);
        en[4] = t * es * .3076171875;
        // authalic latitude inverse series (Snyder 3-18)
        apa = new double[3];
        t = es * es;
        apa[0] = es / 3 + t * 31 / 180 + t * es * 517 / 5040;
        apa[1] = t * 23 / 360 + t * es * 251 / 3780;
        apa[2] = t * es * 761 / 45360;
    }

    private Object readResolve() {
        init();
        return this;
    }

    /** Returns the squared eccentricity e^2 = 2f - f^2 for a flattening f. */
    public static double ESFromFlattening(double f) {
        return 2 * f - f * f;
    }

    /** Returns the semi-major axis in meters. */
    public double getA() {
        return a;
    }

    /** Returns the semi-minor axis in meters. */
    public double getB() {
        return a * Math.sqrt(1 - es);
    }

    /** Returns the squared eccentricity. */
    public double getES() {
        return es;
    }

    /** Returns the eccentricity. */
    public double getE() {
        return e;
    }

    /** Returns the eccentricity. */
    public double getEccentricity() {
        return e;
    }

    /** Returns the eccentricity. */
    public double eccentricity() {
        return e;
    }

    /** Returns the eccentricity. */
    public double a() {
        return e;
    }

    /**
     * Returns the latitude whose authalic latitude is <code>beta</code>.
     * @param beta The authalic latitude in radians.
     */
    public double a(double beta) {
        return beta + apa[0] * Math.sin(2 * beta) + apa[1] * Math.sin(4 * beta)
            + apa[2] * Math.sin(6 * beta);
    }

    /** Returns whether this ellipsoid is a sphere. */
    public boolean isSphere() {
        return es == 0;
    }

    /** Returns the sphere whose radius is the semi-major axis of this ellipsoid. */
    public IlvEllipsoid getASphere() {
        return isSphere() ? this : new IlvEllipsoid(a, 0, null, "Sphere of radius " + a);
    }

    /** Returns the short (PROJ-style) identifier, or null. */
    public String getId() {
        return id;
    }

    /** Returns the long name. */
    public String getName() {
        return name;
    }

    /**
     * Returns whether another ellipsoid has the same axis (to the millimetre) and
     * eccentricity.
     */
    public boolean equivalent(IlvEllipsoid other) {
        return other != null && Math.abs(other.a - a) < 1e-3
            && Math.abs(other.es - es) < 1e-12;
    }

    /**
     * Returns the meridian distance from the equator to the latitude, divided by a.
     * @param phi The latitude in radians.
     * @param sinphi Its sine.
     * @param cosphi Its cosine.
     */
    public double meridianArc(double phi, double sinphi, double cosphi) {
        cosphi *= sinphi;
        sinphi *= sinphi;
        return en[0] * phi - cosphi * (en[1] + sinphi * (en[2] + sinphi * (en[3] + sinphi * en[4])));
    }

    /**
     * Returns the latitude whose meridian distance divided by a is <code>m</code>.
     * @exception IlvToleranceConditionException If the iteration does not converge.
     */
    public double inverseMeridianArc(double m) throws IlvToleranceConditionException {
        double k = 1 / (1 - es);
        double phi = m;
        for (int i = 0; i < 10; i++) {
            double s = Math.sin(phi);
            double t = 1 - es * s * s;
            double d = (meridianArc(phi, s, Math.cos(phi)) - m) * t * Math.sqrt(t) * k;
            phi -= d;
            if (Math.abs(d) < 1e-11)
                return phi;
        }
        throw new IlvToleranceConditionException("non-convergent inverse meridian arc");
    }

    public String toString() {
        return "IlvEllipsoid(" + name + ", a = " + a + ", es = " + es + ")";
    }
}
