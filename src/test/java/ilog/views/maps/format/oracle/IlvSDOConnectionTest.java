package ilog.views.maps.format.oracle;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import ilog.views.maps.format.oracle.objectmodel.IlvObjectSDOWriter;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;

import org.junit.Test;

public class IlvSDOConnectionTest {

    /** Without a connection the user is unknown (it threw NullPointerException). */
    @Test
    public void userWithoutConnection() {
        assertNull(new IlvSDOConnection("jdbc:oracle:thin:@h:1521:x", null, null).getUser());
    }

    /** The relational reader and the object writer begin behind the licence check, which refuses. */
    @Test
    public void licenceCheckRefuses() throws Exception {
        ResultSet rs = (ResultSet) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {ResultSet.class}, (p, m, a) -> null);
        try {
            new IlvSDOFeatureIterator(rs);
            fail("licence check passed");
        } catch (SecurityException expected) {
        }
        // a connection of another driver than Oracle's: the generic writer
        Object meta = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {DatabaseMetaData.class}, (p, m, a) -> "Other");
        Connection con = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {Connection.class}, (p, m, a) -> m.getName().equals("getMetaData") ? meta : null);
        try {
            new IlvObjectSDOWriter(con, "SCOTT", "ROADS", "C", "GEOM", false);
            fail("licence check passed");
        } catch (SecurityException expected) {
        }
    }
}
