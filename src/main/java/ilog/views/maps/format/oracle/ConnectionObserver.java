package ilog.views.maps.format.oracle;

/**
 * Notified when a deferred {@link IlvSDOConnection} is established.
 */
public interface ConnectionObserver {
    /** Called with status 1 once the connection is established. */
    void connectionUpdate(IlvSDOConnection connection, int status);
}
