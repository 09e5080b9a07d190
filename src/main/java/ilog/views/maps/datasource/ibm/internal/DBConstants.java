package ilog.views.maps.datasource.ibm.internal;

import java.util.logging.Logger;

/**
 * Constants of the IBM spatial database access.
 */
public final class DBConstants {
    /** The kinds of IBM database. */
    public enum DbType {
        /** DB2 for z/OS. */
        db2zos,
        /** DB2 for Linux, Unix and Windows. */
        db2luw,
        /** Informix. */
        informix
    }

    /** The logger of the IBM database access. */
    public static final Logger LOGGER = Logger.getLogger("ilog.views.maps.datasource.ibm");

    private DBConstants() {
    }
}
