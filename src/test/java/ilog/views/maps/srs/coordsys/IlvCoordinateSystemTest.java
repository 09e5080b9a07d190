/*
 * Checks that projected, geographic and geocentric coordinate systems equal their copies and
 * themselves after a save and load. It also checks that systems with different content are not
 * equal, that the WGS 84 degree unit has the right length in metres, and how coordinates are
 * printed with their axes and units.
 */
package ilog.views.maps.srs.coordsys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.projection.IlvGeographicProjection;
import ilog.views.maps.projection.IlvMercatorProjection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * Defining, comparing, copying, saving and printing coordinate systems.
 */
public class IlvCoordinateSystemTest {

    /**
     * Writes the system to an in-memory stream under the field name cs, then reads it back by that
     * same name. The flush must come before toByteArray, or buffered output would be missing from
     * the bytes.
     */
    static IlvCoordinateSystem saveAndLoad(IlvCoordinateSystem cs) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IlvOutputStream out = new IlvOutputStream(bytes, false);
        out.write("cs", cs);
        out.flush();
        return (IlvCoordinateSystem) new IlvInputStream(new ByteArrayInputStream(bytes.toByteArray()))
            .readPersistentObject("cs");
    }

    /**
     * One system of each kind goes through the copy and round-trip checks in the loop.
     */
    @Test
    public void definedSystemsCompareCopyAndLoadBack() throws Exception {
        IlvProjectedCoordinateSystem merc =
            new IlvProjectedCoordinateSystem("World Mercator", new IlvMercatorProjection());
        IlvCoordinateSystem[] all = {merc, IlvGeographicCoordinateSystem.WGS84,
                                     IlvGeocentricCoordinateSystem.KERNEL};
        for (IlvCoordinateSystem cs : all) {
            assertEquals(cs, cs.copy());
            assertEquals(cs, saveAndLoad(cs));
        }
        // The same name with a differently built Mercator projection must not be equal, so
        // equality compares the projection and not only the name.
        assertFalse(merc.equals(new IlvProjectedCoordinateSystem("World Mercator",
                                                                 new IlvMercatorProjection(0.5))));
        // The two predefined geographic systems must differ.
        assertFalse(IlvGeographicCoordinateSystem.WGS84.equals(IlvGeographicCoordinateSystem.KERNEL));
        // one degree along the WGS 84 equator: 6378137 * pi / 180 m
        assertEquals(111319.49079327357,
                     IlvGeographicCoordinateSystem.WGS84.equivalentLinearUnit().getMetersPerUnit(),
                     1e-6);
    }

    @Test
    public void coordinatesArePrintedWithTheirAxes() {
        // A geographic system prints longitude and latitude in degrees and the height in metres.
        assertEquals("(longitude = 1.0deg, latitude = 2.0deg, height = 3.0m)",
                     IlvGeographicCoordinateSystem.WGS84.toString(new IlvCoordinate(1, 2, 3)));
        // A projected system built on the geographic projection prints only its X and Y axes.
        IlvProjectedCoordinateSystem geo =
            new IlvProjectedCoordinateSystem("plate carree", new IlvGeographicProjection());
        assertEquals("(X = 1.0D, Y = 2.0D)", geo.toString(new IlvCoordinate(1, 2)));
    }
}
