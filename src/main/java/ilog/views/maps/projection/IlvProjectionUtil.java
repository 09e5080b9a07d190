package ilog.views.maps.projection;

import ilog.views.IlvPoint;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeocentricCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

/**
 * Static helpers for projections: DMS text, angle functions and conversions to
 * manager (view) coordinates.
 */
public final class IlvProjectionUtil {

    private IlvProjectionUtil() {
    }

    /**
     * Parses an angle written as DMS text, for example <code>48D35'54.682"N</code>,
     * <code>46D30'</code>, <code>-44D</code> or <code>2.5</code> (degrees), and returns
     * it in radians. A trailing S or W, or a leading minus sign, makes it negative.
     * @exception IlvBadProjectionParameter If the text cannot be parsed.
     */
    public static double DMSToRadian(String text) throws IlvBadProjectionParameter {
        String s = text.trim().toUpperCase();
        double sign = 1;
        if (s.length() > 0 && "NSEW".indexOf(s.charAt(s.length() - 1)) >= 0) {
            char h = s.charAt(s.length() - 1);
            if (h == 'S' || h == 'W')
                sign = -sign;
            s = s.substring(0, s.length() - 1).trim();
        }
        if (s.startsWith("-")) {
            sign = -sign;
            s = s.substring(1);
        } else if (s.startsWith("+")) {
            s = s.substring(1);
        }
        double value = 0;
        double div = 1;
        char[] marks = {'D', '\'', '"'};
        try {
            for (int i = 0; i < marks.length && s.length() > 0; i++) {
                int end = s.indexOf(marks[i]);
                if (end < 0) {
                    value += Double.parseDouble(s) / div;
                    s = "";
                } else {
                    value += Double.parseDouble(s.substring(0, end)) / div;
                    s = s.substring(end + 1).trim();
                }
                div *= 60;
            }
        } catch (NumberFormatException e) {
            throw new IlvBadProjectionParameter("bad DMS angle: " + text);
        }
        if (s.length() > 0)
            throw new IlvBadProjectionParameter("bad DMS angle: " + text);
        return sign * Math.toRadians(value);
    }

    /**
     * Writes an angle in radians as DMS text, for example <code>48D35'54.682"N</code>.
     * @param rad The angle in radians.
     * @param latitude true for a latitude (N/S suffix), false for a longitude (E/W).
     */
    public static String RadianToDMS(double rad, boolean latitude) {
        // rounded to the thousandth of a second
        long ms = Math.round(Math.abs(Math.toDegrees(rad)) * 3600000);
        long deg = ms / 3600000;
        long min = ms / 60000 % 60;
        double sec = (ms % 60000) / 1000.0;
        StringBuffer b = new StringBuffer();
        b.append(deg).append('D');
        if (min != 0 || sec != 0)
            b.append(min).append('\'');
        if (sec != 0)
            b.append(sec % 1 == 0 ? String.valueOf((long) sec) : String.valueOf(sec)).append('"');
        if (ms != 0)
            b.append(latitude ? (rad < 0 ? 'S' : 'N') : (rad < 0 ? 'W' : 'E'));
        return b.toString();
    }

    /** Converts degrees to radians. */
    public static double DegreeToRadian(double deg) {
        return deg * Math.PI / 180;
    }

    /** Returns sqrt(x^2 + y^2). */
    public static double hypot(double x, double y) {
        return Math.sqrt(x * x + y * y);
    }

    /** Returns asin(v), with v clamped to [-1, 1]. */
    public static double safeAsin(double v) {
        return v >= 1 ? Math.PI / 2 : v <= -1 ? -Math.PI / 2 : Math.asin(v);
    }

    /**
     * Returns asin(v), accepting |v| slightly above 1.
     * @exception IlvToleranceConditionException If |v| exceeds 1 by more than 1e-14.
     */
    public static double a(double v) throws IlvToleranceConditionException {
        if (Math.abs(v) > 1 + 1e-14)
            throw new IlvToleranceConditionException("asin argument out of range");
        return safeAsin(v);
    }

    /** The same as {@link #qsfn}. */
    public static double b(double sinphi, double e, double one_es) {
        return qsfn(sinphi, e, one_es);
    }

    /**
     * Returns q(phi) of the authalic latitude (Snyder 3-12); 2 sin(phi) on a sphere.
     * @param sinphi The sine of the latitude.
     * @param e The eccentricity.
     * @param one_es 1 - e^2.
     */
    public static double qsfn(double sinphi, double e, double one_es) {
        if (e < 1e-7)
            return sinphi + sinphi;
        double con = e * sinphi;
        return one_es * (sinphi / (1 - con * con) - (.5 / e) * Math.log((1 - con) / (1 + con)));
    }

    /** Returns cos(phi) / sqrt(1 - es sin^2(phi)) (Snyder 14-15). */
    public static double msfn(double sinphi, double cosphi, double es) {
        return cosphi / Math.sqrt(1 - es * sinphi * sinphi);
    }

    /**
     * Transforms a coordinate (t null means no transformation) and stores it in
     * manager coordinates, where y grows downwards.
     * @exception IlvCoordinateTransformationException If the transformation fails.
     */
    public static void ToViews(IlvCoordinateTransformation t, IlvCoordinate c, IlvPoint out)
        throws IlvCoordinateTransformationException {
        if (t != null)
            c = t.transform(c, new IlvCoordinate());
        out.x = (float) c.x;
        out.y = (float) -c.y;
    }

    /**
     * Returns the linear unit of a coordinate system: its own for projected and
     * geocentric systems, the length of one angular unit along the equator for
     * geographic ones, null otherwise.
     */
    public static IlvLinearUnit GetLinearUnit(IlvCoordinateSystem cs) {
        if (cs instanceof IlvProjectedCoordinateSystem)
            return ((IlvProjectedCoordinateSystem) cs).getLinearUnit();
        if (cs instanceof IlvGeocentricCoordinateSystem)
            return ((IlvGeocentricCoordinateSystem) cs).getLinearUnit();
        if (cs instanceof IlvGeographicCoordinateSystem)
            return ((IlvGeographicCoordinateSystem) cs).equivalentLinearUnit();
        return null;
    }
}
