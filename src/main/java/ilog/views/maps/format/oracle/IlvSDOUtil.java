package ilog.views.maps.format.oracle;

/**
 * Utilities of the Oracle Spatial readers.
 */
public final class IlvSDOUtil {
    private static boolean traces = Boolean.getBoolean("ilog.views.maps.sdo.traces");

    private IlvSDOUtil() {
    }

    /** Whether the SQL sent to the database is printed. */
    public static boolean SQLTracesEnabled() {
        return traces;
    }

    /** Turns the printing of the SQL sent to the database on or off. */
    public static void EnableSQLTraces(boolean enable) {
        traces = enable;
    }
}
