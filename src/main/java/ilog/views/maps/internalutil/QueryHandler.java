package ilog.views.maps.internalutil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.RowSetProvider;

/**
 * Runs SQL statements on a connection and keeps them open until
 * {@link #dispose()}, so that the result sets it returns stay readable.
 */
public class QueryHandler {
    private Connection connection;
    private List<Statement> statements = new ArrayList<Statement>();

    /**
     * Creates a handler on a connection.
     */
    public QueryHandler(Connection connection) {
        this.connection = connection;
    }

    /** Returns the connection. */
    public Connection getConnection() {
        return connection;
    }

    /**
     * Runs a statement: a query, or an update or definition statement.
     * @return The rows of a query, or an empty result set for other statements.
     */
    public ResultSet executeQuery(String sql) throws SQLException {
        Statement statement = connection.createStatement();
        statements.add(statement);
        if (statement.execute(sql))
            return statement.getResultSet();
        return RowSetProvider.newFactory().createCachedRowSet();
    }

    /**
     * Prepares a call of a stored procedure or a PL/SQL block.
     */
    public CallableStatement prepareStoredProcedure(String sql) throws SQLException {
        CallableStatement statement = connection.prepareCall(sql);
        statements.add(statement);
        return statement;
    }

    /** Commits the current transaction. */
    public void commit() throws SQLException {
        connection.commit();
    }

    /**
     * Closes the statements made by this handler and their result sets.
     */
    public void dispose() throws SQLException {
        for (Statement s : statements)
            s.close();
        statements.clear();
    }
}
