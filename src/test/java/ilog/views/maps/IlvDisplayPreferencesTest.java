/*
 * Checks how IlvDisplayPreferences formats text with the US locale in force. An instance built
 * with kilometres and feet formats distances, padded altitudes, degree-minute-second coordinates
 * and angles. An instance read from a stream that holds only a distance unit still formats
 * distances and coordinates. The @Before/@After pair saves and restores the JVM default locale, so
 * the grouping comma in "1,235 km" does not depend on the machine that runs the tests.
 */
package ilog.views.maps;

import static org.junit.Assert.assertEquals;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class IlvDisplayPreferencesTest {
    /**
     * Default locale in force before each test; it is put back afterwards so later tests see it
     * unchanged.
     */
    private Locale saved;

    @Before
    public void useUSLocale() {
        saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void formatsDistancesAltitudesCoordinatesAndAngles() {
        IlvDisplayPreferences p =
            new IlvDisplayPreferences(IlvLinearUnit.KILOMETER, IlvLinearUnit.FT);
        // The argument is in metres: 1234.567 km rounds to 1235, written with the US grouping
        // comma.
        assertEquals("1,235 km", p.formatDistance(1234567));
        assertEquals("", p.formatDistance(Double.NaN));
        // padded to the width of "9,000 ft" with no-break spaces
        assertEquals("\u00A0\u00A0100 ft", p.formatAltitude(30.48));
        // NaN still yields the full padded width of eight no-break spaces, while formatDistance
        // gives an empty string for NaN; 30.48 m above is exactly 100 ft (30.48 / 0.3048).
        assertEquals("\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0", p.formatAltitude(Double.NaN));
        // Eiffel tower, 48°51'29.6"N 2°17'40.2"E
        double lon = Math.toRadians(2 + 17 / 60.0 + 40.2 / 3600);
        double lat = Math.toRadians(48 + 51 / 60.0 + 29.6 / 3600);
        // 29.6 seconds rounds to 30 and 40.2 to 40; latitude takes two degree digits, longitude
        // three ("002"), and the hemisphere letters carry the sign.
        assertEquals("48\u00B051'30\"N 002\u00B017'40\"E", p.formatCoordinates(lon, lat));
        assertEquals("48\u00B051'30\"S 002\u00B017'40\"W", p.formatCoordinates(-lon, -lat));
        // formatAngle takes decimal degrees
        assertEquals("45\u00B030'00\"", p.formatAngle(45.5));
        p.setCoordinateFormatter(new IlvUTMCoordinateFormatter());
        // After the formatter is swapped, angles are still written in degrees, minutes and seconds
        // with a leading minus: 0.25 degree is 15'.
        assertEquals("-12\u00B015'00\"", p.formatAngle(-12.25));
    }

    @Test
    public void streamWithoutFormatterKeepsTheDistanceUnit() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IlvOutputStream out = new IlvOutputStream(bytes, false);
        // Only the distance unit is written, so the reading constructor has to supply everything
        // else, the coordinate formatter included.
        out.write("distanceUnit", IlvLinearUnit.KILOMETER);
        out.flush();
        IlvDisplayPreferences p = new IlvDisplayPreferences(
            new IlvInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(IlvLinearUnit.KILOMETER, p.getDistanceUnit());
        assertEquals("12 km", p.formatDistance(12000));
        // With no formatter in the stream, coordinates still come out in the degree-minute-second
        // form, shown here at the origin.
        assertEquals("00\u00B000'00\"N 000\u00B000'00\"E", p.formatCoordinates(0, 0));
    }
}
