/*
 * Checks two helpers: splitting an OWNER.TABLE name into its parts, and building a coordinate
 * system from an SRID and its WKT text.
 */
package ilog.views.maps.format.oracle.objectmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;

import org.junit.Test;

public class IlvObjectSDOUtilTest {

    @Test
    public void splitsOwnerAndTable() {
        assertEquals("ROADS", IlvObjectSDOUtil.extractTableName("SCOTT.ROADS"));
        assertEquals("SCOTT", IlvObjectSDOUtil.extractOwnerName("SCOTT.ROADS"));
        assertEquals("ROADS", IlvObjectSDOUtil.extractTableName("ROADS"));
        // A name without a dot is all table, with no owner.
        assertNull(IlvObjectSDOUtil.extractOwnerName("ROADS"));
    }

    /** The WKT that MDSYS.CS_SRS gives for SRID 8307 becomes a geographic system. */
    @Test
    public void wktOfSridGivesCoordinateSystem() throws Exception {
        // Spaces before the brackets, and a unit given as radians per degree, must still parse to
        // a geographic system.
        String wkt = "GEOGCS [ \"Longitude / Latitude (WGS 84)\", DATUM [\"WGS 84\","
            + " SPHEROID [\"WGS 84\", 6378137, 298.257223563]], PRIMEM [ \"Greenwich\","
            + " 0.000000 ], UNIT [\"Decimal Degree\", 0.01745329251994330]]";
        IlvCoordinateSystem cs = IlvObjectSDOUtil.createCoordinateSystem(8307, wkt);
        assertTrue(cs instanceof IlvGeographicCoordinateSystem);
    }
}
