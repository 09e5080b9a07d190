package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvLinearUnit;

import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

/**
 * The base class of all projections. A projection converts a longitude and
 * latitude (radians) to x and y in its unit and back. Subclasses compute on the
 * unit sphere (<code>sForward/sInverse</code>) and, when they support it, on the
 * unit ellipsoid (<code>eForward/eInverse</code>); this class removes the
 * central meridian, scales by the semi-major axis, adds the false easting and
 * northing and converts to the projection unit.
 */
public abstract class IlvProjection
    implements IlvPersistentObject, Serializable, Cloneable {

    /** Property code of a projection that keeps neither angles nor areas. */
    public static final int NONE = 0;
    /** Property code of a conformal projection. */
    public static final int CONFORMAL = 1;
    /** Property code of an equal-area projection. */
    public static final int EQUAL_AREA = 2;

    private static final double EPS = 1e-12;

    private boolean ellipsoidEnabled;
    private boolean inverseEnabled;
    private int property;
    private IlvEllipsoid ellipsoid;
    private IlvHorizontalDatum datum;
    private IlvLinearUnit unit = IlvLinearUnit.METER;
    private double centralMeridian;
    private double centralParallel;
    private double falseEasting;
    private double falseNorthing;

    /**
     * Creates a projection.
     * @param ellipsoidEnabled Whether the subclass implements the ellipsoidal formulas.
     * @param inverseEnabled Whether the inverse projection is available.
     * @param property {@link #NONE}, {@link #CONFORMAL} or {@link #EQUAL_AREA}.
     */
    protected IlvProjection(boolean ellipsoidEnabled, boolean inverseEnabled,
                            int property) {
        this.ellipsoidEnabled = ellipsoidEnabled;
        this.inverseEnabled = inverseEnabled;
        this.property = property;
        ellipsoid = ellipsoidEnabled ? IlvEllipsoid.WGS84 : IlvEllipsoid.SPHERE;
    }

    /**
     * Creates a projection from PROJ-style parameters, as written by
     * {@link #addDescription}: <code>+lon_0 +lat_0 +x_0 +y_0 +ellps +a +es +rf +R
     * +units +to_meter</code>.
     */
    IlvProjection(boolean ellipsoidEnabled, boolean inverseEnabled,
                  int property, Properties p)
        throws IlvBadProjectionParameter {
        this(ellipsoidEnabled, inverseEnabled, property);
        String s;
        if ((s = p.getProperty("+lon_0")) != null)
            centralMeridian = IlvProjectionUtil.DMSToRadian(s);
        if ((s = p.getProperty("+lat_0")) != null)
            centralParallel = IlvProjectionUtil.DMSToRadian(s);
        falseEasting = number(p, "+x_0", 0);
        falseNorthing = number(p, "+y_0", 0);
        if ((s = p.getProperty("+ellps")) != null) {
            ellipsoid = IlvEllipsoidCollection.GetKernelCollection().getEllipsoid(s);
            if (ellipsoid == null)
                throw new IlvBadProjectionParameter("unknown ellipsoid " + s);
        } else if (p.getProperty("+R") != null) {
            double r = number(p, "+R", 0);
            ellipsoid = new IlvEllipsoid(r, 0, null, "Sphere of radius " + r);
        } else if (p.getProperty("+a") != null) {
            double a = number(p, "+a", 0);
            double es = number(p, "+es", 0);
            if (p.getProperty("+rf") != null)
                es = IlvEllipsoid.ESFromFlattening(1 / number(p, "+rf", 0));
            ellipsoid = new IlvEllipsoid(a, es, null, "User defined");
        }
        if ((s = p.getProperty("+to_meter")) != null)
            unit = new IlvLinearUnit(number(p, "+to_meter", 1), "", "");
        else if ((s = p.getProperty("+units")) != null) {
            IlvLinearUnit[] units = {IlvLinearUnit.METER, IlvLinearUnit.KILOMETER,
                IlvLinearUnit.FT, IlvLinearUnit.MI, IlvLinearUnit.KMI};
            unit = null;
            for (int i = 0; i < units.length; i++)
                if (units[i].getAbbreviation().equals(s))
                    unit = units[i];
            if (unit == null)
                throw new IlvBadProjectionParameter("unknown unit " + s);
        }
    }

    private static double number(Properties p, String key, double def)
        throws IlvBadProjectionParameter {
        String s = p.getProperty(key);
        if (s == null)
            return def;
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new IlvBadProjectionParameter("bad value for " + key + ": " + s);
        }
    }

    /**
     * Creates a copy of a projection.
     * @param other The projection to copy.
     */
    protected IlvProjection(IlvProjection other) {
        ellipsoidEnabled = other.ellipsoidEnabled;
        inverseEnabled = other.inverseEnabled;
        property = other.property;
        ellipsoid = other.ellipsoid;
        datum = other.datum;
        unit = other.unit;
        centralMeridian = other.centralMeridian;
        centralParallel = other.centralParallel;
        falseEasting = other.falseEasting;
        falseNorthing = other.falseNorthing;
    }

    /**
     * Reads a projection from a stream.
     * @param is The input stream.
     * @exception IlvReadFileException If the stream cannot be read.
     */
    protected IlvProjection(IlvInputStream is) throws IlvReadFileException {
        ellipsoidEnabled = is.readBoolean("ellipsoidEnabled");
        inverseEnabled = is.readBoolean("inverseEnabled");
        property = is.readInt("property");
        ellipsoid = (IlvEllipsoid) is.readPersistentObject("ellipsoid");
        if (is.readBoolean("hasDatum"))
            datum = (IlvHorizontalDatum) is.readPersistentObject("datum");
        unit = (IlvLinearUnit) is.readPersistentObject("unit");
        centralMeridian = is.readDouble("centralMeridian");
        centralParallel = is.readDouble("centralParallel");
        falseEasting = is.readDouble("falseEasting");
        falseNorthing = is.readDouble("falseNorthing");
    }

    /**
     * Writes the projection to a stream.
     * @param os The output stream.
     * @exception IOException If the stream cannot be written.
     */
    public void write(IlvOutputStream os) throws IOException {
        os.write("ellipsoidEnabled", ellipsoidEnabled);
        os.write("inverseEnabled", inverseEnabled);
        os.write("property", property);
        os.write("ellipsoid", ellipsoid);
        os.write("hasDatum", datum != null);
        if (datum != null)
            os.write("datum", datum);
        os.write("unit", unit);
        os.write("centralMeridian", centralMeridian);
        os.write("centralParallel", centralParallel);
        os.write("falseEasting", falseEasting);
        os.write("falseNorthing", falseNorthing);
    }

    /**
     * Returns a copy of this projection.
     */
    public abstract IlvProjection copy();

    /**
     * Projects on the unit sphere, in place; x holds the longitude relative to
     * the central meridian.
     */
    protected abstract void sForward(IlvCoordinate lp)
        throws IlvToleranceConditionException;

    /**
     * Inverts {@link #sForward}, in place.
     */
    protected abstract void sInverse(IlvCoordinate xy)
        throws IlvToleranceConditionException;

    /**
     * Projects on the unit ellipsoid, in place. Not supported by default.
     */
    protected void eForward(IlvCoordinate lp)
        throws IlvToleranceConditionException, IlvUnsupportedProjectionFeature {
        throw new IlvUnsupportedProjectionFeature("no ellipsoidal forward");
    }

    /**
     * Inverts {@link #eForward}, in place. Not supported by default.
     */
    protected void eInverse(IlvCoordinate xy)
        throws IlvToleranceConditionException, IlvUnsupportedProjectionFeature {
        throw new IlvUnsupportedProjectionFeature("no ellipsoidal inverse");
    }

    private boolean useEllipsoid() {
        return ellipsoidEnabled && !ellipsoid.isSphere();
    }

    /**
     * Projects a coordinate in place: x = longitude, y = latitude (radians)
     * become x, y in the projection unit.
     * @param c The coordinate.
     * @exception IlvToleranceConditionException If the point cannot be projected.
     * @exception IlvUnsupportedProjectionFeature If the projection cannot do it.
     */
    public void forward(IlvCoordinate c)
        throws IlvToleranceConditionException, IlvUnsupportedProjectionFeature {
        if (Math.abs(c.y) - Math.PI / 2 > EPS)
            throw new IlvToleranceConditionException("latitude out of range");
        c.x = adjustLongitude(c.x - centralMeridian);
        if (useEllipsoid())
            eForward(c);
        else
            sForward(c);
        double a = ellipsoid.getA();
        c.x = unit.fromMeters(c.x * a + falseEasting);
        c.y = unit.fromMeters(c.y * a + falseNorthing);
    }

    /**
     * Inverts {@link #forward} in place: x, y in the projection unit become
     * longitude and latitude in radians.
     * @param c The coordinate.
     * @exception IlvToleranceConditionException If the point cannot be inverted.
     * @exception IlvUnsupportedProjectionFeature If the projection has no inverse.
     */
    public void inverse(IlvCoordinate c)
        throws IlvToleranceConditionException, IlvUnsupportedProjectionFeature {
        if (!inverseEnabled)
            throw new IlvUnsupportedProjectionFeature("no inverse");
        double a = ellipsoid.getA();
        c.x = (unit.toMeters(c.x) - falseEasting) / a;
        c.y = (unit.toMeters(c.y) - falseNorthing) / a;
        if (useEllipsoid())
            eInverse(c);
        else
            sInverse(c);
        c.x = adjustLongitude(c.x + centralMeridian);
    }

    private static double adjustLongitude(double lon) {
        if (Math.abs(lon) > Math.PI + EPS)
            lon -= 2 * Math.PI * Math.floor((lon + Math.PI) / (2 * Math.PI));
        return lon;
    }

    /** Returns whether the ellipsoidal formulas are implemented. */
    public boolean isEllipsoidEnabled() {
        return ellipsoidEnabled;
    }

    /** Returns the ellipsoid. */
    public IlvEllipsoid getEllipsoid() {
        return ellipsoid;
    }

    /** Sets the ellipsoid. */
    public void setEllipsoid(IlvEllipsoid ellipsoid) {
        this.ellipsoid = ellipsoid;
    }

    /** Returns the datum, or null. */
    public IlvHorizontalDatum getDatum() {
        return datum;
    }

    /** Sets the datum (may be null). */
    public void setDatum(IlvHorizontalDatum datum) {
        this.datum = datum;
    }

    /** Returns the unit of projected coordinates. */
    public IlvLinearUnit getUnit() {
        return unit;
    }

    /** Sets the unit of projected coordinates. */
    public void setUnit(IlvLinearUnit unit) {
        this.unit = unit;
    }

    /**
     * Sets the centre of the projection, in radians.
     * @param longitude The central meridian.
     * @param latitude The central parallel.
     */
    public void setLLCenter(double longitude, double latitude) {
        centralMeridian = longitude;
        centralParallel = latitude;
    }

    /** Returns the central meridian in radians. */
    public double getCentralMeridian() {
        return centralMeridian;
    }

    /** Sets the central meridian in radians, through {@link #setLLCenter}. */
    public void setCentralMeridian(double longitude) {
        setLLCenter(longitude, centralParallel);
    }

    /** Returns the central parallel in radians. */
    public double getCentralParallel() {
        return centralParallel;
    }

    /** Sets the central parallel in radians, through {@link #setLLCenter}. */
    public void setCentralParallel(double latitude) {
        setLLCenter(centralMeridian, latitude);
    }

    /** Returns the false easting in meters. */
    public double getFalseEasting() {
        return falseEasting;
    }

    /** Sets the false easting in meters. */
    public void setFalseEasting(double falseEasting) {
        this.falseEasting = falseEasting;
    }

    /** Returns the false northing in meters. */
    public double getFalseNorthing() {
        return falseNorthing;
    }

    /** Sets the false northing in meters. */
    public void setFalseNorthing(double falseNorthing) {
        this.falseNorthing = falseNorthing;
    }

    /** Sets the false easting (x) and northing (y) in meters. */
    public void setXYOffset(IlvCoordinate offset) {
        falseEasting = offset.x;
        falseNorthing = offset.y;
    }

    /**
     * Appends the PROJ-style description of the base parameters.
     * @param b The buffer.
     */
    protected void addDescription(StringBuffer b) {
        b.append(" +lon_0=").append(IlvProjectionUtil.RadianToDMS(centralMeridian, false));
        b.append(" +lat_0=").append(IlvProjectionUtil.RadianToDMS(centralParallel, true));
        b.append(" +x_0=").append(falseEasting);
        b.append(" +y_0=").append(falseNorthing);
        String id = ellipsoid.getId();
        IlvEllipsoid known = id == null ? null
            : IlvEllipsoidCollection.GetKernelCollection().getEllipsoid(id);
        if (known != null && known.equivalent(ellipsoid))
            b.append(" +ellps=").append(id);
        else
            b.append(" +a=").append(ellipsoid.getA()).append(" +es=").append(ellipsoid.getES());
        if (unit.getMetersPerUnit() != 1)
            b.append(" +to_meter=").append(unit.getMetersPerUnit());
    }

    /**
     * Two projections are equal when they are of the same class, have the same
     * base parameters and the same description.
     */
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj == null || obj.getClass() != getClass())
            return false;
        IlvProjection p = (IlvProjection) obj;
        return p.ellipsoid.equivalent(ellipsoid)
            && (datum == null ? p.datum == null : datum.equals(p.datum))
            && p.unit.equivalent(unit)
            && p.centralMeridian == centralMeridian
            && p.centralParallel == centralParallel
            && p.falseEasting == falseEasting
            && p.falseNorthing == falseNorthing
            && toString().equals(p.toString());
    }

    public int hashCode() {
        return getClass().hashCode() ^ toString().hashCode();
    }
}
