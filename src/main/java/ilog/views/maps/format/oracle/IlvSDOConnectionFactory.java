package ilog.views.maps.format.oracle;

/**
 * Makes the connection of an {@link IlvSDOConnection} that has none,
 * for example by asking the user for URL, user name and password.
 */
public interface IlvSDOConnectionFactory {
    /** Tries to establish the connection of <code>connection</code>. */
    void makeConnection(IlvSDOConnection connection);
}
