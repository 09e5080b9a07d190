/*
 * Checks the text form of IlvGeodesicCoordinateFormatter: hemisphere letter, latitude first, then
 * longitude, with the degree sign standing for the decimal point. So 45.5 degrees prints as
 * N45°50, "N45°30" parses as 45.30 degrees, and a longitude given first is rejected.
 */
package ilog.views.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class IlvGeodesicCoordinateFormatterTest {

    @Test
    public void formatsAndParsesDegreesWithTheDegreeSignAsDecimalPoint() {
        IlvGeodesicCoordinateFormatter f = new IlvGeodesicCoordinateFormatter();
        f.setLonLat(Math.toRadians(7.5), Math.toRadians(45.5));
        assertEquals("N45\u00B050 E007\u00B050", f.toString());
        f.setLonLat(Math.toRadians(-73.99), Math.toRadians(-40.25));
        // -73.99 becomes W073°99: the sign moves into the letter, and the longitude keeps three
        // integer digits.
        assertEquals("S40\u00B025 W073\u00B099", f.toString());

        f.parse("N45\u00B030 W007\u00B050");
        assertEquals(45.30, Math.toDegrees(f.getLatitude()), 1e-9);
        assertEquals(-7.50, Math.toDegrees(f.getLongitude()), 1e-9);
        try {
            f.parse("E007\u00B050 N45\u00B030");
            fail("longitude first");
        } catch (IllegalArgumentException e) {
        }
    }
}
