package ilog.views.maps;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.projection.IlvEllipsoid;
import ilog.views.util.IlvLocaleUtil;

import java.text.NumberFormat;
import java.util.StringTokenizer;

/**
 * Parser and formatter for geocentric (ellipsoidal Cartesian XYZ) coordinates. <BR>The 
 * string used for formatting coordinates is <code>X:xxxx.xx</code>, <code>Y:yyyy.yy</code> 
 * and <code>Z:zzzz.zz</code> joined by the output separator. When parsing, the fields 
 * are split on <code>:</code> and on the input separator.
 */
public class IlvGeocentricCoordinateFormater extends IlvAbstractCoordinateFormatter {

    private static IllegalStateException notSetError = new IllegalStateException("A point must be specified first using either setLonLat or setPointString methods");

    private double longitude = 0.0;

    private double latitude = 0.0;

    private double height = 0.0;

    private String cachedString = null;

    private double x = 0.0;

    private double y = 0.0;

    private double z = 0.0;

    private NumberFormat numberFormat;

    /**
     * Created on first use. The clone gives this formatter its own instance, so the fraction
     * digits that setupFormatters sets affect only this formatter.
     */
    private NumberFormat getNumberFormat() {
        if (this.numberFormat == null) {
            this.numberFormat = NumberFormat.getNumberInstance(IlvLocaleUtil.getCurrentLocale());
            this.numberFormat = (NumberFormat) this.numberFormat.clone();
        }
        return this.numberFormat;
    }

    /**
     * Constructs a new IlvGeocentricCoordinateFormater. The ellipsoid is set to
     * WGS84.
     */
    public IlvGeocentricCoordinateFormater() {
        // The ellipsoid must be set before any conversion, because computeGeodetic and
        // computeCartesian read its axes and eccentricity.
        setEllipsoid(IlvEllipsoid.WGS84);
        setCoordinatePrecision(2);
    }

    /**
     * Reads the formatter from the specified input stream.
     * @param is The input stream.
     * @exception ilog.views.io.IlvReadFileException If a problem occurred while
     * reading the stream.
     */
    public IlvGeocentricCoordinateFormater(IlvInputStream is) throws IlvReadFileException {
        super(is);
    }

    /**
     * Returns the height of the point.
     * @return The height.
     * @exception java.lang.IllegalStateException If no formatted string of the
     * point is available.
     */
    public double getHeight() throws IllegalStateException {
        // A point counts as set only while cachedString is non-null. Every setter clears it, so
        // these three getters throw until toString has run again. parse calls toString, so they
        // work right after parse.
        if (this.cachedString == null) throw notSetError;
        return this.height;
    }

    /**
     * Returns the latitude value of the parsed String or set via the
     * parse or the setLonLat method.
     * @return The latitude.
     * @exception java.lang.IllegalStateException If no formatted string of the
     * point is available.
     */
    public double getLatitude() throws IllegalStateException {
        if (this.cachedString == null) throw notSetError;
        return this.latitude;
    }

    /**
     * Returns the longitude value of the parsed String or set via the
     * parse or the setLonLat method.
     * @return The longitude.
     * @exception java.lang.IllegalStateException If no formatted string of the
     * point is available.
     */
    public double getLongitude() throws IllegalStateException {
        if (this.cachedString == null) throw notSetError;
        return this.longitude;
    }

    /**
     * Returns the X value of the parsed String or set via the
     * parse or the setXYZ method.
     * @return The X.
     */
    public double getX() {
        // Unlike the geodetic getters, this one does not check that a point was set. Before any
        // point it returns 0.
        return this.x;
    }

    /**
     * Returns the Y value of the parsed String or set via the
     * parse or the setXYZ method.
     */
    public double getY() {
        return this.y;
    }

    /**
     * Returns the Z value of the parsed String or set via the
     * parse or the setXYZ method.
     */
    public double getZ() {
        return this.z;
    }

    /**
     * Parses a String in geocentric coordinates and initializes the longitude, 
     * latitude and height from its content.
     * @exception IllegalArgumentException If the string is not valid.
     */
    public void parse(String str) throws IllegalArgumentException {
        // Exactly six tokens are required: a label and a number for each of X, Y and Z. With a
        // comma as input separator, "X:1.5,Y:2,Z:3" splits into X, 1.5, Y, 2, Z, 3. The label
        // tokens are skipped without being checked.
        IllegalArgumentException e = new IllegalArgumentException("String representation is not valid");
        StringTokenizer tokenizer = new StringTokenizer(str, ":" + getInputSeparator());
        if (tokenizer.countTokens() != 6) throw e;
        try {
            // Numbers are read with the number format toString writes with, grouping included.
            // Any failure in this block is reported as the same IllegalArgumentException.
            NumberFormat decimalFormat = getNumberFormat();
            tokenizer.nextToken();
            double tmpX = decimalFormat.parse(tokenizer.nextToken()).doubleValue();
            tokenizer.nextToken();
            double tmpY = decimalFormat.parse(tokenizer.nextToken()).doubleValue();
            tokenizer.nextToken();
            double tmpZ = decimalFormat.parse(tokenizer.nextToken()).doubleValue();
            setXYZ(tmpX, tmpY, tmpZ);
            // Rebuilds the string that setXYZ cleared, so the longitude, latitude and height
            // getters are usable after parsing.
            toString();
        } catch (Exception numberException) {
            throw e;
        }
    }

    /**
     * Sets the height currently used by the IlvGeocentricCoordinateFormater.
     * @param height The new height.
     */
    public void setHeight(double height) {
        // Longitude and latitude are kept. Only X, Y and Z are recomputed.
        this.height = height;
        computeCartesian();
    }

    /**
     * Sets the spherical coordinate values of the point managed by the
     * IlvGeocentricCoordinateFormater.
     * @param longitude The longitude of the point.
     * @param latitude The latitude of the point.
     */
    public void setLonLat(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        computeCartesian();
    }

    /**
     * Sets the geocentric XYZ coordinate values of the point managed by the
     * IlvGeocentricCoordinateFormater.
     */
    public void setXYZ(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        computeGeodetic();
        // Cleared after the recomputation because the cached string is built from X, Y and Z.
        this.cachedString = null;
    }

    /**
     * Returns a String equivalent to the cartesian coordinates of
     * the point managed by the IlvGeocentricCoordinateFormater.
     */
    public String toString() {
        // The string stays cached until a setter clears it. setupFormatters rebuilds it, so a new
        // precision shows at once.
        if (this.cachedString == null) {
            String outputSeparator = getOutputSeparator();
            NumberFormat nf = getNumberFormat();
            this.cachedString = "X:" + nf.format(this.x) + outputSeparator + "Y:" + nf.format(this.y) + outputSeparator + "Z:" + nf.format(this.z);
        }
        return this.cachedString;
    }

    /**
     * Computes the geodetic coordinates of the point from the cartesian 
     * coordinates (Bowring-like single step approximation).
     */
    private void computeGeodetic() {
        // Results are in radians. Longitude comes from atan2 and lies in [-PI, PI]. Latitude comes
        // from atan and lies in [-PI/2, PI/2]. At the origin, r_W is 0 and every result becomes
        // NaN.
        double semiMinorAxis = getEllipsoid().getB();
        double semiMajorAxis = getEllipsoid().getA();
        double eccentricity2 = getEllipsoid().getES();
        // Second eccentricity squared, e'^2 = e^2 * a^2 / b^2. For WGS84, 0.00669438 * (6378137 /
        // 6356752.314)^2 is about 0.00673950.
        double secondEccentricity2 = eccentricity2 * (semiMajorAxis * semiMajorAxis) / (semiMinorAxis * semiMinorAxis);
        double S2 = this.x * this.x + this.y * this.y;
        double S = Math.sqrt(S2);
        double W = this.z * 1.0026;
        double r_W = Math.sqrt(W * W + S2);
        double aWTilde = W / r_W;
        double bWTilde = S / r_W;
        double sumW = this.z + semiMinorAxis * secondEccentricity2 * (aWTilde * aWTilde * aWTilde);
        double sumS = S - semiMajorAxis * eccentricity2 * (bWTilde * bWTilde * bWTilde);
        double norm = Math.sqrt(sumW * sumW + sumS * sumS);
        double sinLat = sumW / norm;
        double cosLat = sumS / norm;
        double l = Math.atan2(this.y, this.x);
        double gfi = Math.atan(sinLat / cosLat);
        double N = semiMajorAxis / Math.sqrt(1.0 - eccentricity2 * (sinLat * sinLat));
        double gh;
        // cosine of 3*PI/8: below this, the height is derived from the Z coordinate
        final double cosLimit = 0.3826834323650898;
        // S / cosLat grows unstable as cosLat approaches 0 near the poles. In that range the
        // height is taken from Z and sinLat instead.
        if (cosLat >= cosLimit) gh = S / cosLat - N; else if (cosLat <= -cosLimit) gh = S / -cosLat - N; else gh = this.z / sinLat + N * (eccentricity2 - 1.0);
        this.longitude = l;
        this.latitude = gfi;
        this.height = gh;
    }

    /**
     * Computes the cartesian coordinates of the point from the geodetic 
     * coordinates.
     */
    private void computeCartesian() {
        // Inputs are radians. N is a / sqrt(1 - e^2 sin^2 lat). For example, longitude 0, latitude
        // 0 and height 0 on WGS84 give x = 6378137, y = 0, z = 0.
        double l = this.longitude;
        double gfi = this.latitude;
        double cg = Math.cos(gfi);
        double sg = Math.sin(gfi);
        double semiMajorAxis = getEllipsoid().getA();
        double eccentricity2 = getEllipsoid().getES();
        double N = semiMajorAxis / Math.sqrt(1 - eccentricity2 * (sg * sg));
        this.x = (N + this.height) * cg * Math.cos(l);
        this.y = (N + this.height) * cg * Math.sin(l);
        this.z = (N * (1.0 - eccentricity2) + this.height) * sg;
        this.cachedString = null;
    }

    /**
     * Applies the coordinate precision to the number format.
     */
    protected void setupFormatters() {
        NumberFormat nf = getNumberFormat();
        // Minimum and maximum are both set, so a precision of 2 prints 12.5 as 12.50.
        nf.setMaximumFractionDigits(getPrecision());
        nf.setMinimumFractionDigits(getPrecision());
        if (this.cachedString != null) {
            this.cachedString = null;
            toString();
        }
    }

    public String getAngleString(double radianAngle) throws UnsupportedOperationException {
        throw new UnsupportedOperationException(this.getClass() + " does not support getAngleString ");
    }

    public boolean equals(Object others) {
        if (this == others) return true;
        if (others instanceof IlvGeocentricCoordinateFormater) {
            if (!super.equals(others)) return false;
            return true;
        }
        return false;
    }
}
