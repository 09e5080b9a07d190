package ilog.views.maps;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.util.text.internal.IlvDecimalFormatSymbolsFactory;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Parser and formatter for geodesic coordinates. <BR>The string used for 
 * formatting or parsing coordinates holds a latitude field and a longitude field 
 * separated by the input separator. Each field starts with its cardinal point 
 * (N or S for latitude, E or W for longitude), followed by the degrees and their 
 * fractional part, separated by a degree sign.
 */
public class IlvGeodesicCoordinateFormatter extends IlvAbstractCoordinateFormatter {

    private static IllegalStateException notSetError = new IllegalStateException("A point must be specified first using either setLonLat or setPointString methods");

    private String latitudeString = null;

    private int longitudeDegrees = 0;

    private int latitudeDegrees = 0;

    private double longitude = 0.0;

    private double latitude = 0.0;

    private double longitudeMinutes = 0.0;

    private double latitudeMinutes = 0.0;

    private String longitudeString = null;

    private char latitudeHemisphere = 'N';

    private char longitudeHemisphere = 'E';

    private DecimalFormat latitudeFormat;

    private DecimalFormat longitudeFormat;

    private DecimalFormat getLatitudeFormat() {
        // US symbols are used with the decimal separator replaced by a degree sign, so the
        // fraction of a degree follows the sign. The pattern pads to two integer digits: 5.25
        // prints as "05°25".
        if (this.latitudeFormat == null) {
            DecimalFormatSymbols dfs = IlvDecimalFormatSymbolsFactory.createDecimalFormatSymbolsInstance(Locale.US);
            this.latitudeFormat = new DecimalFormat("00.00", dfs);
            final DecimalFormatSymbols ds = this.latitudeFormat.getDecimalFormatSymbols();
            ds.setDecimalSeparator('\u00B0');
            this.latitudeFormat.setDecimalFormatSymbols(ds);
        }
        return this.latitudeFormat;
    }

    private DecimalFormat getLongitudeFormat() {
        // The pattern pads to three integer digits: 7.5 with precision 2 prints as "007°50".
        if (this.longitudeFormat == null) {
            DecimalFormatSymbols dfs = IlvDecimalFormatSymbolsFactory.createDecimalFormatSymbolsInstance(Locale.US);
            this.longitudeFormat = new DecimalFormat("000.00", dfs);
            final DecimalFormatSymbols ds = this.longitudeFormat.getDecimalFormatSymbols();
            ds.setDecimalSeparator('\u00B0');
            this.longitudeFormat.setDecimalFormatSymbols(ds);
        }
        return this.longitudeFormat;
    }

    /**
     * Constructs a new IlvGeodesicCoordinateFormatter.
     */
    public IlvGeodesicCoordinateFormatter() {
        setCoordinatePrecision(2);
    }

    /**
     * Reads the formatter from the specified input stream.
     * @param is The input stream.
     * @exception ilog.views.io.IlvReadFileException If a problem occurred while
     * reading the stream.
     */
    public IlvGeodesicCoordinateFormatter(IlvInputStream is) throws IlvReadFileException {
        super(is);
    }

    /**
     * Returns the latitude value of the parsed String or set via the
     * parse or the setLonLat method.
     * @return The latitude.
     * @exception java.lang.IllegalStateException A point must be specified first
     * using the setLonLat or parse methods.
     */
    public double getLatitude() throws IllegalStateException {
        if (this.latitudeString == null) throw notSetError;
        return this.latitude;
    }

    /**
     * Returns the latitude string in geodesic format.
     * @return The string.
     * @exception java.lang.IllegalStateException A point must be specified first
     * using the setLonLat method.
     */
    public String getLatitudeString() {
        if (this.latitudeString == null) throw notSetError;
        return this.latitudeString;
    }

    /**
     * Returns the longitude value of the parsed String or set via the
     * parse or the setLonLat method.
     * @return The longitude.
     * @exception java.lang.IllegalStateException A point must be specified first
     * using the setLonLat or parse methods.
     */
    public double getLongitude() throws IllegalStateException {
        if (this.longitudeString == null) throw notSetError;
        return this.longitude;
    }

    /**
     * Returns the longitude string in geodesic format.
     * @return The string.
     * @exception java.lang.IllegalStateException A point must be specified first
     * using the setLonLat method.
     */
    public String getLongitudeString() {
        if (this.longitudeString == null) throw notSetError;
        return this.longitudeString;
    }

    /**
     * Returns true if the longitude cardinal point is EAST.
     * @return The longitude cardinal point.
     */
    public boolean isEast() {
        if (this.longitudeString == null) throw notSetError;
        return this.longitudeHemisphere == 'E';
    }

    /**
     * Returns true if the latitude cardinal point is NORTH.
     * @return The latitude cardinal point.
     */
    public boolean isNorth() {
        if (this.latitudeString == null) throw notSetError;
        return this.latitudeHemisphere == 'N';
    }

    /**
     * Parses a String in geodesic coordinates and initializes the longitude and 
     * latitude from its content.
     * @exception IllegalArgumentException If the string is null or not valid.
     */
    public void parse(String str) throws IllegalArgumentException {
        IllegalArgumentException e = new IllegalArgumentException("String representation is not valid");
        if (str == null) throw new IllegalArgumentException("String representation is null");
        // Exactly two fields are required, latitude first and longitude second. Each must start
        // with its cardinal letter and hold exactly one run of digits on each side of the degree
        // sign.
        StringTokenizer tokenizer = new StringTokenizer(str, getInputSeparator());
        if (tokenizer.countTokens() != 2) throw e;
        int latitudeDegreesValue, longitudeDegreesValue;
        double latitudeFraction, longitudeFraction;
        boolean east, north;
        String latDeg = tokenizer.nextToken();
        String lonDeg = tokenizer.nextToken();
        char cardinalPointLatitude, cardinalPointLongitude;
        cardinalPointLatitude = latDeg.charAt(0);
        if (cardinalPointLatitude != 'N' && cardinalPointLatitude != 'S') throw e;
        cardinalPointLongitude = lonDeg.charAt(0);
        if (cardinalPointLongitude != 'E' && cardinalPointLongitude != 'W') throw e;
        latDeg = latDeg.substring(1);
        lonDeg = lonDeg.substring(1);
        StringTokenizer tokens = new StringTokenizer(latDeg, "\u00B0");
        if (tokens.countTokens() != 2) throw e;
        StringTokenizer tokens2 = new StringTokenizer(lonDeg, "\u00B0");
        if (tokens2.countTokens() != 2) throw e;
        // US format, to match the "0." prepended to the fraction text.
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        try {
            latitudeDegreesValue = Integer.parseInt(tokens.nextToken());
            // The text after the degree sign is a decimal fraction of a degree, not minutes.
            // "N45°30" gives 45 + 0.30. Degrees go through Integer.parseInt, so they must be whole
            // numbers.
            latitudeFraction = nf.parse("0." + tokens.nextToken()).doubleValue();
            longitudeDegreesValue = Integer.parseInt(tokens2.nextToken());
            longitudeFraction = nf.parse("0." + tokens2.nextToken()).doubleValue();
            east = cardinalPointLongitude == 'E';
            north = cardinalPointLatitude == 'N';
        } catch (Exception nfe) {
            throw e;
        }
        // Fields are stored only after every part has parsed, so a rejected string leaves the
        // previous point unchanged.
        setRawValues(longitudeDegreesValue, longitudeFraction, east, latitudeDegreesValue, latitudeFraction, north);
    }

    /**
     * Sets the spherical coordinate values of the point managed by the
     * IlvGeodesicCoordinateFormatter.
     * @param longitude The longitude of the point.
     * @param latitude The latitude of the point.
     */
    public void setLonLat(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        // The hemisphere comes from the sign. Zero, including -0.0, gives E and N.
        this.longitudeHemisphere = longitude < 0.0 ? 'W' : 'E';
        this.latitudeHemisphere = latitude < 0.0 ? 'S' : 'N';
        // The absolute value is split into truncated whole degrees and the remaining fraction. For
        // example, -0.5 rad is about -28.6479°, which gives W, 28 and 0.6479, shown as "W028°65".
        double lonDegrees = Math.abs(Math.toDegrees(longitude));
        double latDegrees = Math.abs(Math.toDegrees(latitude));
        this.longitudeDegrees = (int) lonDegrees;
        this.latitudeDegrees = (int) latDegrees;
        this.longitudeMinutes = lonDegrees - this.longitudeDegrees;
        this.latitudeMinutes = latDegrees - this.latitudeDegrees;
        updateStrings();
    }

    /**
     * Returns a String equivalent to the spherical coordinates of the point
     * managed by the IlvGeodesicCoordinateFormatter.
     */
    public String toString() {
        String outputSeparator = getOutputSeparator();
        // Before any point is set, both strings are null and concatenate as the text "null".
        return this.latitudeString + outputSeparator + this.longitudeString;
    }

    /**
     * Sets the different parameters values for formatting the geodesic coordinates.
     * @param longitudeDegrees The degrees of the longitude values.
     * @param longitudeMinutes The fractional part of the longitude values.
     * @param longitudeHemisphere <code>true</code> for E, <code>false</code> for W.
     * @param latitudeDegrees The degrees of the latitude values.
     * @param latitudeMinutes The fractional part of the latitude values.
     * @param latitudeHemisphere <code>true</code> for N, <code>false</code> for S.
     */
    private void setRawValues(int longitudeDegrees, double longitudeMinutes, boolean longitudeHemisphere, int latitudeDegrees, double latitudeMinutes, boolean latitudeHemisphere) {
        this.latitudeDegrees = latitudeDegrees;
        this.latitudeMinutes = latitudeMinutes;
        this.longitudeDegrees = longitudeDegrees;
        this.longitudeMinutes = longitudeMinutes;
        this.longitudeHemisphere = longitudeHemisphere ? 'E' : 'W';
        this.latitudeHemisphere = latitudeHemisphere ? 'N' : 'S';
        // Degrees plus fraction are converted to radians, then the sign is taken from the
        // hemisphere. S 10 with fraction 0.5 gives -10.5°, about -0.18326 rad.
        latitude = Math.toRadians(this.latitudeDegrees + this.latitudeMinutes);
        longitude = Math.toRadians(this.longitudeDegrees + this.longitudeMinutes);
        if (this.latitudeHemisphere == 'S') latitude = -latitude;
        if (this.longitudeHemisphere == 'W') longitude = -longitude;
        updateStrings();
    }

    /**
     * Update internal strings from latitude and longitude.
     */
    private void updateStrings() {
        String lati = getLatitudeFormat().format(this.latitudeDegrees + this.latitudeMinutes);
        String longi = getLongitudeFormat().format(this.longitudeDegrees + this.longitudeMinutes);
        // Only the whole degrees are range checked. Values beyond ±90 or ±180 are shown as
        // placeholder text. Negative degrees can only come from parse.
        if (this.latitudeDegrees < -90) lati = "##\u00B0##"; else if (this.latitudeDegrees > 90) lati = "##\u00B0##";
        if (this.longitudeDegrees < -180) longi = "###\u00B0##"; else if (this.longitudeDegrees > 180) longi = "###\u00B0##";
        this.latitudeString = "" + this.latitudeHemisphere + lati;
        this.longitudeString = "" + this.longitudeHemisphere + longi;
    }

    /**
     * Applies the coordinate precision to the latitude and longitude formats.
     */
    protected void setupFormatters() {
        // Minimum and maximum are both set, so every output has exactly getPrecision() fraction
        // digits.
        getLatitudeFormat().setMaximumFractionDigits(getPrecision());
        getLongitudeFormat().setMaximumFractionDigits(getPrecision());
        getLatitudeFormat().setMinimumFractionDigits(getPrecision());
        getLongitudeFormat().setMinimumFractionDigits(getPrecision());
        if (this.latitudeString != null) updateStrings();
    }

    public String getAngleString(double radianAngle) throws UnsupportedOperationException {
        // This call replaces the current point with (radianAngle, 0). Dropping the first character
        // removes the hemisphere letter, so 0.5 and -0.5 give the same text.
        setLonLat(radianAngle, 0.0);
        return longitudeString.substring(1);
    }

    public boolean equals(Object others) {
        if (this == others) return true;
        if (others instanceof IlvGeodesicCoordinateFormatter) {
            if (!super.equals(others)) return false;
            return true;
        }
        return false;
    }
}
