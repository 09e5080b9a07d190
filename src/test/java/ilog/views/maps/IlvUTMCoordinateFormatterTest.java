package ilog.views.maps;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * UTM and MGRS text for a position (WGS 84), with the Norway and Svalbard zone
 * exceptions.
 */
public class IlvUTMCoordinateFormatterTest {

    private static IlvUTMCoordinateFormatter at(double lonDeg, double latDeg) {
        IlvUTMCoordinateFormatter f = new IlvUTMCoordinateFormatter();
        f.setLonLat(Math.toRadians(lonDeg), Math.toRadians(latDeg));
        return f;
    }

    /** Compares the words, and the meters within 1 m (the formatter rounds). */
    private static void assertText(String expected, String actual) {
        String[] e = expected.split(" ");
        String[] a = actual.split(" ");
        assertEquals(actual, e.length, a.length);
        for (int i = 0; i < e.length - 2; i++)
            assertEquals(actual, e[i], a[i]);
        for (int i = e.length - 2; i < e.length; i++)
            assertEquals(actual, Double.parseDouble(e[i]), Double.parseDouble(a[i]), 1);
    }

    @Test
    public void utmAndMgrsOfTheCNTower() {
        // 43D38'33.24"N 79D23'13.7"W is 630084 m E, 4833438 m N in zone 17 (17T PJ 30084 33438)
        IlvUTMCoordinateFormatter f = at(-(79 + 23 / 60.0 + 13.7 / 3600),
                                         43 + 38 / 60.0 + 33.24 / 3600);
        assertText("UTM 17 T 630084 4833438", f.toString());
        f.setMGRSOutput(true);
        assertText("MGRS 17 T PJ 30084 33438", f.toString());
        // southern hemisphere, even zone: 33.9S 18.4E (Cape Town) is 34H BH 61.. 48..
        f = at(18.4, -33.9);
        f.setMGRSOutput(true);
        String[] parts = f.toString().split(" ");
        assertEquals("34", parts[1]);
        assertEquals("H", parts[2]);
        assertEquals("BH", parts[3]);
        // reading the UTM text back gives the position again
        f = new IlvUTMCoordinateFormatter();
        f.parse("UTM 17 T 630084 4833438");
        assertEquals(43 + 38 / 60.0 + 33.24 / 3600, Math.toDegrees(f.getLatitude()), 1e-5);
        assertEquals(-(79 + 23 / 60.0 + 13.7 / 3600), Math.toDegrees(f.getLongitude()), 1e-5);
    }

    @Test
    public void norwayAndSvalbardZones() {
        // Bergen, 60.39N 5.32E, is in zone 32V (not 31); Longyearbyen, 78.22N 15.65E, in 33X
        IlvUTMCoordinateFormatter f = at(5.32, 60.39);
        assertEquals(32, f.getZoneNumber());
        assertEquals('V', f.getZoneLetter());
        f = at(15.65, 78.22);
        assertEquals(33, f.getZoneNumber());
        assertEquals('X', f.getZoneLetter());
        f.setMGRSOutput(true);
        assertText("MGRS 33 X WG 14813 83004", f.toString());
    }
}
