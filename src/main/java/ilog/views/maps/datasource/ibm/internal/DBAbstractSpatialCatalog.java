package ilog.views.maps.datasource.ibm.internal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Reads the geometry columns of the spatial catalog of a database. The
 * subclass gives the catalog query, whose five columns are schema, table,
 * column, type name and spatial reference system name.
 */
public abstract class DBAbstractSpatialCatalog {
    private final Connection connection;

    /** Creates a catalog reader on a connection. */
    protected DBAbstractSpatialCatalog(Connection connection) {
        this.connection = connection;
    }

    /** Returns the query listing the geometry columns. */
    protected abstract String getGeometryColumnsQuery();

    /** Returns the geometry columns of the catalog. */
    public Collection<DBGeometryColumn> getGeometryColumns() throws SQLException {
        Collection<DBGeometryColumn> result = new ArrayList<DBGeometryColumn>();
        PreparedStatement st = connection.prepareStatement(getGeometryColumnsQuery());
        try {
            ResultSet rs = st.executeQuery();
            while (rs.next())
                result.add(new DBGeometryColumn(rs.getString(1), rs.getString(2), rs.getString(3),
                                                rs.getString(4), rs.getString(5)));
        } finally {
            st.close();
        }
        return result;
    }
}
