package ilog.views.maps;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats positions in degrees, minutes and seconds, latitude first:
 * <code>48°51'24"N 002°21'08"E</code>. The precision is the number of decimals
 * of the seconds.
 */
public class IlvDMSCoordinateFormatter extends IlvAbstractCoordinateFormatter {
    /** One field: degrees, minutes, seconds and an optional hemisphere letter. */
    private static final Pattern FIELD =
        Pattern.compile("(\\d+)\u00B0(\\d+)'(\\d+(?:\\.\\d*)?)\"([NSEW])");

    private double longitude;
    private double latitude;

    /**
     * Creates a formatter showing whole seconds.
     */
    public IlvDMSCoordinateFormatter() {
    }

    /**
     * Reads the formatter from a stream.
     */
    public IlvDMSCoordinateFormatter(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
    }

    public void setLonLat(double lon, double lat) {
        longitude = lon;
        latitude = lat;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Returns the current position, for example <code>48°51'24"N 002°21'08"E</code>.
     */
    public String toString() {
        return format(latitude, 2) + (latitude < 0 ? 'S' : 'N') + getOutputSeparator()
            + format(longitude, 3) + (longitude < 0 ? 'W' : 'E');
    }

    /**
     * Returns an angle given in radians as degrees, minutes and seconds, for
     * example <code>-45°30'00"</code>.
     */
    public String getAngleString(double radianAngle) {
        return (radianAngle < 0 ? "-" : "") + format(radianAngle, 1);
    }

    /**
     * Reads a position written by {@link #toString()}: a latitude field ending
     * with N or S, then a longitude field ending with E or W.
     */
    public void parse(String text) throws IllegalArgumentException {
        if (text == null)
            throw new IllegalArgumentException("String representation is null");
        StringTokenizer tokens = new StringTokenizer(text, getInputSeparator());
        if (tokens.countTokens() != 2)
            throw new IllegalArgumentException("String representation is not valid");
        double lat = parseField(tokens.nextToken(), "NS");
        double lon = parseField(tokens.nextToken(), "EW");
        setLonLat(lon, lat);
    }

    /** Parses one field whose hemisphere letter is one of <code>hemispheres</code>. */
    private static double parseField(String field, String hemispheres) {
        Matcher m = FIELD.matcher(field);
        if (!m.matches() || hemispheres.indexOf(m.group(4)) < 0)
            throw new IllegalArgumentException("String representation is not valid: " + field);
        int minutes = Integer.parseInt(m.group(2));
        double seconds = Double.parseDouble(m.group(3));
        if (minutes >= 60 || seconds >= 60)
            throw new IllegalArgumentException("String representation is not valid: " + field);
        double degrees = Integer.parseInt(m.group(1)) + minutes / 60.0 + seconds / 3600;
        // the first letter of each pair is the positive hemisphere
        return Math.toRadians(hemispheres.indexOf(m.group(4)) == 0 ? degrees : -degrees);
    }

    /**
     * Formats the absolute value of an angle, the degrees padded to
     * <code>degreeDigits</code> digits, the seconds rounded to the precision.
     */
    private String format(double radians, int degreeDigits) {
        long scale = 1;
        for (int i = 0; i < getPrecision(); i++)
            scale *= 10;
        // everything in units of the last shown decimal of the seconds, so rounding carries
        long t = Math.round(Math.abs(Math.toDegrees(radians)) * 3600 * scale);
        StringBuffer b = new StringBuffer();
        pad(b, t / (3600 * scale), degreeDigits);
        b.append('\u00B0');
        pad(b, t / (60 * scale) % 60, 2);
        b.append('\'');
        long seconds = t % (60 * scale);
        pad(b, seconds / scale, 2);
        if (scale > 1) {
            b.append('.');
            pad(b, seconds % scale, getPrecision());
        }
        return b.append('"').toString();
    }

    private static void pad(StringBuffer b, long value, int digits) {
        String s = String.valueOf(value);
        for (int i = s.length(); i < digits; i++)
            b.append('0');
        b.append(s);
    }

    /** Nothing to set up: the precision is read when formatting. */
    protected void setupFormatters() {
    }
}
