package ilog.views.maps.datasource.ibm.internal;

/**
 * A geometry column of a spatially enabled table.
 */
public class DBGeometryColumn {
    private final String schema;
    private final String table;
    private final String column;
    private final String typeName;
    private final String srsName;

    /** Creates the description of a geometry column. */
    public DBGeometryColumn(String schema, String table, String column, String typeName,
                            String srsName) {
        this.schema = schema;
        this.table = table;
        this.column = column;
        this.typeName = typeName;
        this.srsName = srsName;
    }

    /** Returns the geometry type name. */
    public String getTypeName() {
        return typeName;
    }

    /** Returns the spatial reference system name. */
    public String getSrsName() {
        return srsName;
    }

    /** Returns <code>SCHEMA.TABLE.COLUMN</code> (without schema when none). */
    @Override
    public String toString() {
        return (schema == null ? "" : schema.trim() + ".") + table.trim() + "." + column.trim();
    }
}
