package ilog.views.maps.format.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvRect;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Assume;
import org.junit.Test;

/**
 * The relational model's tables on a real SQL server: PostgreSQL, given by the system property
 * <code>maps.test.jdbc</code> (set by .ci/run; the test is skipped without it).
 */
public class IlvDefaultSDOTileLoaderTest {

    /**
     * Jobs "connect to Spatial with saved settings" and "read the relational model": the
     * loader reads the layer's extent and level from its
     * tables, and a tile shown asks the geometries indexed under the tile's SDO code (their
     * reading then stops at the licence check).
     */
    @Test
    public void tileQueryOfRelationalLayer() throws Exception {
        String url = System.getProperty("maps.test.jdbc");
        Assume.assumeNotNull(url);
        try (Connection setup = DriverManager.getConnection(url); Statement st = setup.createStatement()) {
            st.execute("drop table if exists T_SDODIM, T_SDOLAYER, T_SDOGEOM, T_SDOINDEX");
            // Oracle's HEXTORAW, which the tile query calls
            st.execute("create or replace function hextoraw(text) returns bytea"
                       + " as 'select decode($1, ''hex'')' language sql immutable");
            st.execute("create table T_SDODIM (sdo_dimnum int, sdo_lb float8, sdo_ub float8)");
            st.execute("insert into T_SDODIM values (1, 0, 100), (2, 0, 100)");
            st.execute("create table T_SDOLAYER (sdo_level int)");
            st.execute("insert into T_SDOLAYER values (1)");
            st.execute("create table T_SDOGEOM (sdo_gid int, sdo_eseq int, sdo_seq int)");
            st.execute("insert into T_SDOGEOM values (1, 0, 0), (2, 0, 0)");
            st.execute("create table T_SDOINDEX (sdo_gid int, sdo_code bytea)");
            // level 1: the lower-left quarter is code 00, the lower-right one 80
            st.execute("insert into T_SDOINDEX values (1, '\\x00'), (2, '\\x80')");
        }
        // connected with settings saved and read back: url?user=U&password=P
        String[] settings = url.split("[?&][a-z]+=");
        IlvSDOConnection saved = new IlvSDOConnection(settings[0], settings[1], settings[2]);
        saved.setSavingPassword(true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IlvOutputStream out = new IlvOutputStream(bytes, false);
        out.write("connection", saved);
        out.flush();
        IlvSDOConnection connection = (IlvSDOConnection) new IlvInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readPersistentObject("connection");
        assertTrue(connection.createConnection());
        IlvDefaultSDOTileLoader loader = new IlvDefaultSDOTileLoader(connection, "T", 50, 50);
        assertEquals(new IlvRect(0, 0, 100, 100), loader.getSize());

        IlvSDOLayer layer = new IlvSDOLayer(loader);
        layer.getTileController().lockTiles(new IlvRect(10, 10, 20, 20), this);
        ResultSet rs = loader.tileStatement.getResultSet();
        assertTrue(rs.next());
        assertEquals(1, rs.getInt("sdo_gid"));
        assertFalse(rs.next());
        connection.getConnection().close();
    }
}
