package ilog.views.maps.format.oracle.objectmodel;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.format.oracle.IlvSDOException;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * This is a default implementation of a feature ID extractor.
 * A specified column is considered to hold the feature ID.
 * For a layer name x, this may be the primary key column, or the "RID" column in tables.
 * <p>
 * The first time {@link #extractKey(ResultSet)} is called, the column index is obtained via the
 * {@link ResultSetMetaData} of the result set. All the subsequent calls will use the result of
 * {@link ResultSet#getObject(int columnIndex)}.
 */
public class IlvDefaultObjectSDOKeyExtractor
    implements IlvObjectSDOKeyExtractor
{
    private String columnName = null;
    /**
     * 0 means the column has not been looked up yet. JDBC column indexes start at 1, so 0 never
     * names a real column.
     */
    private int columnIndex = 0;

    /**
     * Constructs a feature key extractor that extracts the key from the column named
     * <code>columnName</code> (case insensitive).
     * <p>
     * For a layer name x this may be the primary key column, or the RID column in the tables.
     */
    public IlvDefaultObjectSDOKeyExtractor(String columnName) {
        // Only this constructor rejects null. The stream constructor stores whatever name it
        // reads.
        if (columnName == null)
            throw new IllegalArgumentException("ID Column name is null.");
        this.columnName = columnName;
    }

    /**
     * Constructs a new column feature key extractor from a stream.
     */
    public IlvDefaultObjectSDOKeyExtractor(IlvInputStream input)
        throws IlvReadFileException
        {
            columnName = input.readString("keyExtractorColumnString");
        }

    /**
     * The implementation of the extractor. It finds the column index of the column whose name is
     * defined with the constructor parameter, and caches it for subsequent calls.
     *
     * <p>
     * Then the extractor returns the value for the current result set, returned using the
     * {@link ResultSet#getObject(int columnIndex)} method.
     *
     * @param resultSet  The current result set
     * @return           The result of the
     *            {@link ResultSet#getObject(int columnIndex)}
     *            method.
     * @exception        IlvSDOException Thrown if the column number is 0 after the column
     *                                  search, or if a SQLException occurs.
     */
    public Object extractKey(ResultSet resultSet)
        throws IlvSDOException {

        // The lookup runs only once per extractor. Every later result set passed in must have the
        // key column at the same position.
        if (columnIndex == 0) {
            // First call - finds the column index
            try {
                ResultSetMetaData md = resultSet.getMetaData();
                int count = md.getColumnCount();
                for (int i = 0; i < count; i++) {
                    // Metadata indexes are 1-based, hence i + 1. If two columns match ignoring
                    // case, the first one wins.
                    if (md.getColumnName(i + 1).equalsIgnoreCase(columnName)) {
                        // Store the column index
                        columnIndex = i + 1;
                        break;
                    }
                }
            } catch(SQLException e) {
                throw new IlvSDOException(e);
            }
            // When nothing matched, columnIndex stays 0, so the next call searches the metadata
            // again.
            if (columnIndex == 0)
                throw new IlvSDOException("Feature ID column named " + columnName + " not found");

        }

        try {
            // Finds the column content
            return resultSet.getObject(columnIndex);
        } catch(SQLException e) {
            throw new IlvSDOException(e);
        }
    }

    /**
     * Writes the key extractor to a stream.
     */
    public void write(IlvOutputStream out)
        throws IOException {
        // This field name must match the one read by the stream constructor and by the tile
        // loader's fallback when it reads a key extractor.
        out.write("keyExtractorColumnString", columnName);
    }

    /**
     * Returns <code>true</code>.
     */
    public boolean isPersistent() {
        return true;
    }

    /**
     * Returns the name of the column holding the feature keys.
     */
    public String getColumnName() {
        return columnName;
    }

}
