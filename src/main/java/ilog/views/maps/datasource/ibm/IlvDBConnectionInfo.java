package ilog.views.maps.datasource.ibm;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.datasource.ibm.internal.DBAbstractSpatialCatalog;
import ilog.views.maps.datasource.ibm.internal.DBConstants;
import ilog.views.maps.datasource.ibm.internal.DBGeometryColumn;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Properties;

/**
 * Holds connection parameters for a DB2
 * connection.
 * <p>Instances of this class are provided by the
 * {@link ilog.views.maps.datasource.ibm.IlvDBAbstractConnectionPanel IlvDBAbstractConnectionPanel} instances
 * where the user specifies the connection
 * parameters. These settings can be saved with the map, and then
 * restored the next time the map file is opened.
 * Note that the user password is saved only if
 * the <code>savingPassword</code> field is true.
 * @see ilog.views.maps.datasource.ibm.IlvDBAbstractConnectionPanel
 */
public abstract class IlvDBConnectionInfo
    implements IlvPersistentObject {

	// Fields used for persistence
  static final String DBNAME_KEY = "dbname";
  static final String HOSTNAME_KEY = "hostname";
  static final String HOSTPORT_KEY = "hostport";
  static final String PASSWORD_KEY = "password";
  static final String SERVER_KEY = "server";
  static final String NODENUMBER_KEY = "nodenumber";
  static final String URLBASE_KEY = "urlbase";
  static final String USERID_KEY = "userid";


  private Connection connection;
  private DatabaseMetaData metaData;

  private String databaseName;
  private DBConstants.DbType dbType; // init at connection time
  private String hostName;
  private String hostPort;
  private String password;
  private String server;
  private String urlBase;
  private String fullUrl; // see connect for internal use
  private String user;
  private String nodeNumber;
  private boolean savingPassword = true;


  public IlvDBConnectionInfo() {
    // default constructor for extensions
  }

  /**
   * Initialize from a persisted object.
   * @param in The object stream.
   * @exception IlvReadFileException An I/O exception occurred.
   */
  public IlvDBConnectionInfo(IlvInputStream in)
      throws IlvReadFileException {
    try {
      hostName = in.readString(HOSTNAME_KEY);
    } catch (IlvFieldNotFoundException e) {
      hostName = null;
    }
    try {
      hostPort = in.readString(HOSTPORT_KEY);
    } catch (IlvFieldNotFoundException e) {
      hostPort = null;
    }
    try {
      server = in.readString(SERVER_KEY);
    } catch (IlvFieldNotFoundException e) {
      server = null;
    }

    try {
      nodeNumber = in.readString(NODENUMBER_KEY);
    } catch (IlvFieldNotFoundException e) {
      nodeNumber = null;
    }

    // internal use
    try {
      urlBase = in.readString(URLBASE_KEY);
    } catch (IlvFieldNotFoundException e) {
      urlBase = null;
    }

    try {
      databaseName = in.readString(DBNAME_KEY);
    } catch (IlvFieldNotFoundException e) {
      databaseName = null;
    }

    try {
      user = in.readString(USERID_KEY);
    } catch (IlvFieldNotFoundException e) {
      user = null;
    }

    try {
      // the encoding is symmetric, so it also decodes the stored value
      password = encodePassword(in.readString(PASSWORD_KEY));
      savingPassword = true;
    } catch (IlvFieldNotFoundException e) {
      password = null;
      savingPassword = false;
    }
  }

  /**
   * Determines if this object has sufficient details to make a connection.
   * <p>This method returns <code>false</code> if any required parameter used by the
   * connection is null.
   * <p>The parameters required are <code>DatabaseName</code>,
   * <code>User</code>, <code>Password</code>. For
   * remote connections, the <code>HostName</code> should be non-null and the <code>HostPort</code>
   * non-zero. If <code>HostPort</code> is zero, then the <code>HostName</code> should also be
   * null.
   * @return <code>false</code> if any of the required connection parameters is null.
   * Otherwise <code>true</code>.
   */
  public boolean isReady() {
    if (getDatabaseName() == null
        || getUser() == null
        || getPassword() == null) {
      return false;
    }
    if ("0".equals(getHostPort())) {
      // this is a local connection
      if (getHostName() != null) {
        return false;
      }
    } else {
      if (getHostName() == null) {
        return false;
      }
    }
    return true;
  }

  /**
   * Connects to the database specified in this <code>IlvDBConnectionInfo</code> object
   * and reads the necessary connection parameters from it.
   * @return A <code>Connection</code> object.
   * @throws SQLException An SQL exception has occurred.
   * @throws IllegalArgumentException The connection parameters are incomplete.
   */
  public synchronized Connection connect()
    throws SQLException, IllegalArgumentException {
    if (!isReady()) {
      throw new IllegalArgumentException(
        IlvMapUtil.getString(IlvDBConnectionInfo.class, "ConnectionInfo.missingParameters"));
    }
    fullUrl = getUrlFull();
    Driver driver;
    try {
      driver = (Driver)Class.forName(getDriverClassName()).newInstance();
    } catch (Exception e) {
      String s = IlvMapUtil.getString(IlvDBConnectionInfo.class, "ConnectionInfo.cannotCreateSQLDriver");
      throw new SQLException(MessageFormat.format(s, getDriverClassName(), e));
    }
    Properties properties = setProperties();
    connection = DriverManager.getConnection(fullUrl, properties);
    if (connection != null) {

      String s = IlvMapUtil.getString(IlvDBConnectionInfo.class, "ConnectionInfo.traceConnect");
      DBConstants.LOGGER.info(MessageFormat.format(s, fullUrl, driver));
      metaData = connection.getMetaData();
      String dbProductName = metaData.getDatabaseProductName();
      String dbProductVersion = metaData.getDatabaseProductVersion();
      // DB2 types
      if (dbProductVersion.startsWith("DSN")) {
        dbType = DBConstants.DbType.db2zos;
      }
      if (dbProductVersion.startsWith("SQL")) {
        dbType = DBConstants.DbType.db2luw;
      }
      // Informix type
      if (dbProductName.startsWith("Informix")) {
        dbType = DBConstants.DbType.informix;
      }

    }
    return connection;
  }
  /**
   * Disconnects from the database actually being used.
   * @throws SQLException An SQL exception has occurred.
   */
  public synchronized void disconnect()
    throws SQLException {
    if (connection != null) {
      try {
        connection.commit();
      } finally {
        connection.close();
      }
    }
  }

  /**
   * Get the <code>Connection</code>, connecting if necessary.
   * @return A <code>Connection</code> object.
   * @throws SQLException An SQL exception has occurred.
   */
  public synchronized Connection getConnection()
    throws SQLException {
    if (connection == null || connection.isClosed()) {
      connect();
    }
    return connection;
  }

  /**
   * Returns the name of the database to access.
   */
  public String getDatabaseName() {
    return databaseName;
  }

  /**
   * Returns the classname of the driver needed to create the
   * connection.
   */
  public abstract String getDriverClassName();

  /**
   * Returns the hostname of the database server
   * to which you want to connect.
   * This parameter is only needed if <code>getHostPort</code> does not return 0.
   */
  public String getHostName() {
    return hostName;
  }

  /**
   * Returns the port number on the hostname to use for the
   * connection.
   * The returned value 0 means that the remote access is not used: the hostname should be null in this
   * case as well.
   */
  public String getHostPort() {
    if (hostPort == null) {
      return "0";
    }
    return hostPort;
  }

  /**
   * Returns the password associated with the account to use when connecting to the database.
   */
  protected String getPassword() {
    return password;
  }

  /**
   * Returns "none" or the name of the service used to access the database.
   * Never null.
   */
  public String getServer() {
    if (server == null) {
      return "none";
    }
    return server;
  }

  /**
   * Returns the url of the server with all keys for the driver and current settings.
   */
  public abstract String getUrlFull();

  /**
   * Returns the name of the user to use when connecting to the database.
   */
  public String getUser() {
    return user;
  }

  protected boolean isLUWDB() {
    return DBConstants.DbType.db2luw.equals(dbType);
  }

  /**
   * Sets the database name.
   */
  public void setDatabaseName(String name) {
    this.databaseName = name;
  }

  /**
   * Sets the hostname of the database server to which you want to connect.
   */
  public void setHostName(String name) {
    this.hostName = name;
  }

  /**
   * Sets the port number on the hostname to use for the connection.
   */
  public void setHostPort(String name) {
    this.hostPort = name;
  }

  /**
   * Sets the password associated with the account to use when connecting to the database.
   */
  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * Sets the name of the service needed to access the database.
   */
  public void setServer(String server) {
    this.server = server;
  }

  /**
   * Sets the account name to use when connecting to the database.
   */
  public void setUser(String user) {
    this.user = user;
  }

  /**
   * Returns the node number.
   * Never null, defaults to 0.
   */
  public String getNodeNumber() {
    if (nodeNumber == null) {
      return "0";
    }
    return nodeNumber;
  }

  /**
   * Sets the node number.
   */
  public void setNodeNumber(String node) {
    this.nodeNumber = node;
  }

  /* internal code below */

  /**
   * Internal to the class: used by the connection method.
   * @return java.util.Properties
   */
  abstract protected Properties setProperties();

  /**
   * Persists this object as part of a map written to disk.
   * @param out The object stream.
   * @exception IOException An I/O exception occurred.
   */
  public void write(IlvOutputStream out) throws IOException {
    if (hostName != null) {
      out.write(HOSTNAME_KEY, hostName);
    }
    if (hostPort != null) {
      out.write(HOSTPORT_KEY, hostPort);
    }
    if (server != null) {
      out.write(SERVER_KEY, server);
    }
    if (nodeNumber != null) {
      out.write(NODENUMBER_KEY, nodeNumber);
    }
    if (urlBase != null) { // internal
      out.write(URLBASE_KEY, urlBase);
    }
    if (databaseName != null) {
      out.write(DBNAME_KEY, databaseName);
    }
    if (user != null) {
      out.write(USERID_KEY, user);
    }
    if (savingPassword && password != null) {
      out.write(PASSWORD_KEY, encodePassword(password));
    }
  }

  private final String encodePassword(String s) {

    byte carry = (byte) 0xC4;

    int len = s.length();
    String answer = "";
    char c;
    for (int i = 0; i < len; ++i) {
      c = s.charAt(i);
      c = (char) (c ^ carry);
      answer += new Character(c).toString();
      carry = (byte) (carry * 3 + 1);
    }
    return answer;
  }

  /**
   * Determines if the user's password should be saved or not.
   * @return <code>true</code> if the user's password is saved,
   * otherwise <code>false</code>.
   */
  public boolean isSavingPassword() {
    return savingPassword;
  }

  /**
   * Specifies whether the user's password should be saved or not.
   * @param savingPassword Flag indicating whether password should be saved.
   */
  public void setSavingPassword(boolean savingPassword) {
    this.savingPassword = savingPassword;
    if (!savingPassword) {
      password = null;
    }
  }

  /**
   * Returns the driver-specific object for reading the table catalog
   * of a GIS database.
   * @return The spatial catalog.
   */
  public abstract DBAbstractSpatialCatalog getSpatialCatalog()
    throws SQLException;

  /**
   * Returns the names of all geometry columns of the spatial catalog.
   * @throws SQLException
   */
  public String[] getSpatiallyEnabledTableNames()
    throws SQLException {
    Collection geometries = getSpatialCatalog().getGeometryColumns();
    // use the string form of each geometry column
    String[] dbNames = new String[geometries.size()];
    int i = 0;
    for (DBGeometryColumn geom : (Collection<DBGeometryColumn>) geometries) {
      dbNames[i++] = geom.toString();
    }
    return dbNames;
  }
}
