package ilog.views.maps.format.oracle;

import java.sql.SQLException;

/**
 * Connection factory without user interface: it connects with the
 * properties already held by the connection and reports a failure on
 * the error stream.
 */
public class IlvDefaultSDOConnectionFactory implements IlvSDOConnectionFactory {
    /** Creates the factory. */
    public IlvDefaultSDOConnectionFactory() {
    }

    /** Connects with the saved URL, user and password. */
    public void makeConnection(IlvSDOConnection connection) {
        try {
            connection.createConnection();
        } catch (SQLException e) {
            System.err.println("Cannot connect to " + connection.getUrl() + ": " + e.getMessage());
        }
    }
}
