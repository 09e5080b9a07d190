package ilog.views.maps;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class IlvGeocentricCoordinateFormaterTest {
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

    private static double dms(double d, double m, double s) {
        return Math.toRadians(d + m / 60 + s / 3600);
    }

    /** EPSG Guidance Note 7-2, geographic/geocentric conversion example (WGS 84). */
    @Test
    public void convertsTheEpsgNorthSeaPoint() {
        IlvGeocentricCoordinateFormater f = new IlvGeocentricCoordinateFormater();
        f.setLonLat(dms(2, 7, 46.38), dms(53, 48, 33.82));
        f.setHeight(73.0);
        assertEquals(3771793.97, f.getX(), 0.01);
        assertEquals(140253.34, f.getY(), 0.01);
        assertEquals(5124304.35, f.getZ(), 0.01);
        assertEquals("X:3,771,793.97 Y:140,253.34 Z:5,124,304.35", f.toString());
        // that text reads back, grouping separators included
        f.parse(f.toString());
        assertEquals(3771793.97, f.getX(), 1e-6);
        assertEquals(140253.34, f.getY(), 1e-6);
        assertEquals(5124304.35, f.getZ(), 1e-6);

        f.setXYZ(3771793.968, 140253.342, 5124304.349);
        // the geodetic getters answer once the text of the new point is made
        f.toString();
        assertEquals(dms(53, 48, 33.82), f.getLatitude(), 1e-8);
        assertEquals(dms(2, 7, 46.38), f.getLongitude(), 1e-9);
        assertEquals(73.0, f.getHeight(), 0.01);

        // a point of the equator, on the Greenwich meridian, at sea level
        f.parse("X:6378137 Y:0 Z:0");
        assertEquals(0, f.getLongitude(), 1e-12);
        assertEquals(0, f.getLatitude(), 1e-12);
        assertEquals(0, f.getHeight(), 1e-6);
    }
}
