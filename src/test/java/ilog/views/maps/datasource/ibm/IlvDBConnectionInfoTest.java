/*
 * Checks the database connection settings against a JDBC driver that lives in the test, so no
 * database server is needed. FakeDriver registers itself with DriverManager and answers
 * "jdbc:fake:" URLs with proxy connections, and FakeInfo points the DB2 settings at that driver
 * and URL. One test checks that two settings objects hold separate connections. A second checks
 * that a failed connect names the driver class in its SQLException. A third checks that settings
 * typed in the DB2 panel survive a write to an IlvOutputStream and a read back from an
 * IlvInputStream.
 */
package ilog.views.maps.datasource.ibm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.maps.datasource.ibm.db2.IlvDB2ConnectionInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

import org.junit.Test;

public class IlvDBConnectionInfoTest {

    /** A driver for "jdbc:fake:" URLs whose connections only answer metadata and close. */
    public static class FakeDriver implements Driver {
        static {
            try {
                // Registration runs once, when this class is initialized; until then DriverManager
                // has no driver for jdbc:fake: URLs.
                DriverManager.registerDriver(new FakeDriver());
            } catch (SQLException e) {
                // A static initializer cannot throw SQLException, so a failed registration is
                // rethrown unchecked and the class then fails to initialize.
                throw new RuntimeException(e);
            }
        }

        /**
         * Returning null for a foreign URL lets DriverManager try its other drivers. Each accepted
         * call builds a new Connection proxy with its own closed flag, so two connections are
         * distinct objects and closing one leaves the other open.
         */
        public Connection connect(String url, Properties info) {
            if (!acceptsURL(url))
                return null;
            // A one-element array lets the lambda below change the flag; each connection captures
            // its own array.
            final boolean[] closed = {false};
            // The metadata proxy returns "DB2/LINUX" for getDatabaseProductName and the string
            // "SQL11050" for every other method.
            final DatabaseMetaData md = (DatabaseMetaData) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {DatabaseMetaData.class},
                (p, m, a) -> m.getName().equals("getDatabaseProductName") ? "DB2/LINUX" : "SQL11050");
            return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {Connection.class}, (p, m, a) -> {
                    if (m.getName().equals("getMetaData"))
                        return md;
                    if (m.getName().equals("close"))
                        closed[0] = true;
                    if (m.getName().equals("isClosed"))
                        return closed[0];
                    return null;
                });
        }

        public boolean acceptsURL(String url) {
            // Only the prefix is checked, so any database name after "jdbc:fake:" is accepted.
            return url.startsWith("jdbc:fake:");
        }

        public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
            return new DriverPropertyInfo[0];
        }

        public int getMajorVersion() {
            return 1;
        }

        public int getMinorVersion() {
            return 0;
        }

        public boolean jdbcCompliant() {
            return false;
        }

        public Logger getParentLogger() {
            return null;
        }
    }

    /**
     * DB2 settings that resolve to the fake driver. The constructor sets the user and password,
     * and the overridden getters supply the database name, the driver class and the URL, so
     * getUrlFull yields "jdbc:fake:db".
     */
    static class FakeInfo extends IlvDB2ConnectionInfo {
        FakeInfo() {
            setUser("u");
            setPassword("p");
        }

        @Override
        public String getDatabaseName() {
            return "db";
        }

        @Override
        public String getDriverClassName() {
            return FakeDriver.class.getName();
        }

        @Override
        public String getUrlFull() {
            return "jdbc:fake:" + getDatabaseName();
        }
    }

    /** Each settings object keeps its own connection (they shared one static connection). */
    @Test
    public void connectionsAreNotShared() throws Exception {
        IlvDBConnectionInfo a = new FakeInfo();
        IlvDBConnectionInfo b = new FakeInfo();
        // The first getConnection on each object goes through DriverManager to FakeDriver.connect,
        // which gives a new proxy each time.
        Connection ca = a.getConnection();
        Connection cb = b.getConnection();
        assertNotSame(ca, cb);
        // The fake metadata reports "DB2/LINUX" as the product name, and with that name isLUWDB is
        // expected to return true.
        assertTrue(a.isLUWDB());
        // Disconnecting b must close only cb; ca stays open, and a later getConnection on a must
        // return that same ca.
        b.disconnect();
        assertFalse(ca.isClosed());
        assertTrue(cb.isClosed());
        assertTrue(a.getConnection() == ca);
    }

    /** Without the IBM driver the connection attempt names the missing driver. */
    @Test
    public void missingDriverIsReported() {
        // The anonymous subclass keeps the default driver class, and the test relies on that
        // driver not being on the test classpath.
        IlvDB2ConnectionInfo info = new IlvDB2ConnectionInfo() {
            @Override
            public String getDatabaseName() {
                return "SAMPLE";
            }
        };
        info.setUser("u");
        info.setPassword("p");
        try {
            // connect must throw an SQLException whose message contains the driver class name; if
            // it returns normally, the test fails.
            info.connect();
            fail("connected without driver");
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("com.ibm.db2.jcc.DB2Driver"));
        }
    }

    /** Settings typed in the DB2 panel are saved with the map and read back. */
    @Test
    public void panelSettingsAreSavedWithTheMap() throws Exception {
        // The panel's settings object is fetched only after all four fields are set, so the
        // fetched object has to carry them.
        IlvDB2ConnectionPanel panel = new IlvDB2ConnectionPanel();
        panel.setDatabaseName("GIS");
        panel.setHostName("localhost");
        panel.setHostPort("50000");
        panel.setUser("mapper");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The settings are written under the field name "db" into an in-memory buffer, and flush
        // runs before toByteArray so no output stays buffered.
        IlvOutputStream out = new IlvOutputStream(bytes, false);
        out.write("db", panel.getDbConnectionInfo());
        out.flush();
        // Reading the same field name back must give a DB2 settings object, not only the base
        // type, with the database name, host, port and user restored.
        IlvDBConnectionInfo read = (IlvDBConnectionInfo) new IlvInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readPersistentObject("db");
        assertTrue(read instanceof IlvDB2ConnectionInfo);
        assertEquals("GIS", read.getDatabaseName());
        assertEquals("localhost", read.getHostName());
        assertEquals("50000", read.getHostPort());
        assertEquals("mapper", read.getUser());
    }
}
