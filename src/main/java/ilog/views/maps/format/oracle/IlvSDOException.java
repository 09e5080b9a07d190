package ilog.views.maps.format.oracle;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Exception raised by the Oracle Spatial readers and utilities.
 */
public class IlvSDOException extends IOException {
    /** Wraps a SQL exception. */
    public IlvSDOException(SQLException e) {
        super(e.getMessage(), e);
    }

    /** Creates an exception with a message. */
    public IlvSDOException(String message) {
        super(message);
    }
}
