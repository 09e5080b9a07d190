package ilog.views.maps.format.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import ilog.views.maps.format.oracle.objectmodel.IlvObjectSDOFeatureIterator;
import ilog.views.maps.format.oracle.objectmodel.IlvObjectSDOWriter;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class IlvSDOConnectionTest {

    /** Without a connection the user is unknown (it threw NullPointerException). */
    @Test
    public void userWithoutConnection() {
        assertNull(new IlvSDOConnection("jdbc:oracle:thin:@h:1521:x", null, null).getUser());
    }

    /**
     * The relational reader, the object reader (and the GeoRaster reader through it) and the
     * object writer begin behind the licence check, which refuses.
     */
    @Test
    public void licenceCheckRefuses() throws Exception {
        List<String> read = new ArrayList<String>();
        ResultSet rs = (ResultSet) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {ResultSet.class}, (p, m, a) -> read.add(m.getName()) ? null : null);
        try {
            new IlvSDOFeatureIterator(rs);
            fail("licence check passed");
        } catch (SecurityException expected) {
        }
        try {
            new IlvObjectSDOFeatureIterator(rs, "GEOM", "ID", null, null);
            fail("licence check passed");
        } catch (SecurityException expected) {
        }
        // a connection of another driver than Oracle's (the generic writer), whose queries answer rs
        Object meta = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {DatabaseMetaData.class}, (p, m, a) -> "Other");
        Object st = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {Statement.class}, (p, m, a) -> m.getName().equals("executeQuery") ? rs : null);
        Connection con = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {Connection.class}, (p, m, a) -> m.getName().equals("getMetaData") ? meta
                : m.getName().equals("createStatement") ? st : null);
        IlvSDOConnection sdo = new IlvSDOConnection("jdbc:oracle:thin:@h:1521:x", "u", "p");
        Field f = IlvSDOConnection.class.getDeclaredField("connection");
        f.setAccessible(true);
        f.set(sdo, con);
        // the reader reports the refusal and reads no row
        assertEquals(0, new IlvRasterSDOReader(sdo, "GEORASTERS.RASTER").getImageCount());
        assertEquals(Collections.emptyList(), read);
        try {
            new IlvObjectSDOWriter(con, "SCOTT", "ROADS", "C", "GEOM", false);
            fail("licence check passed");
        } catch (SecurityException expected) {
        }
    }
}
