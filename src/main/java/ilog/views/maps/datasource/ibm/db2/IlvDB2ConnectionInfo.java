package ilog.views.maps.datasource.ibm.db2;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.datasource.ibm.IlvDBConnectionInfo;
import ilog.views.maps.datasource.ibm.internal.DBAbstractSpatialCatalog;

import java.sql.SQLException;
import java.util.Properties;

/**
 * Connection settings of a DB2 database with the Spatial Extender, used
 * through the IBM JCC driver.
 */
public class IlvDB2ConnectionInfo extends IlvDBConnectionInfo {
    /** Creates empty settings. */
    public IlvDB2ConnectionInfo() {
    }

    /** Reads the settings from a map file. */
    public IlvDB2ConnectionInfo(IlvInputStream in) throws IlvReadFileException {
        super(in);
    }

    /** Returns the IBM JCC driver class. */
    @Override
    public String getDriverClassName() {
        return "com.ibm.db2.jcc.DB2Driver";
    }

    /** Returns <code>jdbc:db2://host:port/db</code>, or <code>jdbc:db2:db</code> for port 0. */
    @Override
    public String getUrlFull() {
        if ("0".equals(getHostPort()))
            return "jdbc:db2:" + getDatabaseName();
        return "jdbc:db2://" + getHostName() + ":" + getHostPort() + "/" + getDatabaseName();
    }

    @Override
    protected Properties setProperties() {
        Properties p = new Properties();
        if (getUser() != null)
            p.setProperty("user", getUser());
        if (getPassword() != null)
            p.setProperty("password", getPassword());
        return p;
    }

    /** Returns the catalog of the DB2 Spatial Extender. */
    @Override
    public DBAbstractSpatialCatalog getSpatialCatalog() throws SQLException {
        return new DBAbstractSpatialCatalog(getConnection()) {
            @Override
            protected String getGeometryColumnsQuery() {
                return "SELECT TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME, TYPE_NAME, SRS_NAME"
                    + " FROM DB2GSE.ST_GEOMETRY_COLUMNS";
            }
        };
    }
}
