package ilog.views.maps.format.oracle;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import oracle.jdbc.driver.OracleDriver;

/**
 * This class represents a {@link java.sql.Connection} with a relational table.
 * <br>An IlvSDOConnection object is an encapsulation of a JDBC connection. 
 * If no connection is available, the connection factory is asked
 * to make one, for example by asking the user for URL, user name, and password.
 * <br>Once created, the IlvSDOConnection object is responsible for the
 * java.sql.Connection that was created inside it. Accordingly, you should
 * not close this connection.
 * <br>Connection properties can be changed at any time by using
 * {@link ilog.views.maps.format.oracle.IlvSDOConnection#setUrl(String)},
 * {@link ilog.views.maps.format.oracle.IlvSDOConnection#setUser(String)}, and
 * {@link ilog.views.maps.format.oracle.IlvSDOConnection#setPassword(String)}.
 * If the connection is already established, this change has no immediate effect,
 * but the next time an object reconnects, the new or modified property is used.
 */
public class IlvSDOConnection implements IlvPersistentObject
{
    private Connection connection = null;
    private String url = null;
    private String user = null;
    private String password = null;
    private boolean savePassword = false;
    private static IlvSDOConnectionFactory connectionFactory = null;
    private Vector pendingObservers = new Vector();
    private boolean connectionRequested = false;


    /**
     * Creates an IlvSDOConnection with the given properties. Call
     * {@link ilog.views.maps.format.oracle.IlvSDOConnection#createConnection}
     * to actually create the connection.
     */
    public IlvSDOConnection(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /**
     * Constructs an IlvSDOConnection object from its persistent form.
     * @param is The input stream.
     * @exception IlvReadFileException Occurs when
     * either an I/O error or a parsing error has occurred.
     */
    public IlvSDOConnection(IlvInputStream is) throws IlvReadFileException
    {
        try { url = is.readString("connectionUrl"); }
        catch (IlvFieldNotFoundException ex) { url = null; }
        try { user = is.readString("connectionUser"); }
        catch (IlvFieldNotFoundException ex) { user = null; }
        try
        {
            password = scramblePassword(is.readString("connectionPassword"));
            savePassword = true;
        }
        catch (IlvFieldNotFoundException ex)
        {
            savePassword = false;
            password = null;
        }
    }

    /**
     * Writes the persistent form of the IlvSDOConnection object into the stream.
     * @param os The output stream.
     * @exception IOException Occurs when either an I/O error or a
     * parsing error has occurred.
     */
    public void write(IlvOutputStream os) throws IOException
    {
        if (url != null)
            os.write("connectionUrl", url);
        if (user != null)
            os.write("connectionUser", user);
        if (savePassword && password != null)
            os.write("connectionPassword", scramblePassword(password));
    }

    private final String scramblePassword(String pass)
    {
        byte x = (byte)0xC4;
        int size = pass.length();
        String res = "";
        for (int i = 0; i < size; i++)
        {
            char c = (char)(pass.charAt(i) ^ x);
            res += new Character(c).toString();
            x = (byte)(3*x+1);
        }
        return res;
    }

    /**
     * Creates a new {@link java.sql.Connection}
     * from the IlvSDOConnection properties.
     * @return <code>true</code> when the connection creation succeeded,
     *  <code>false</code> otherwise.
     */
    public boolean createConnection() throws SQLException
    {
        if (connection != null)
            return false;
        DriverManager.registerDriver(new OracleDriver());
        connection = DriverManager.getConnection(url, user, password);
        if (!savePassword) password = null;
        if (connection != null)
        {
            connection.setAutoCommit(false);
            int size = pendingObservers.size();
            // 1 notifies the observers that the connection is established
            for (int i = 0; i < size; i++)
                ((ConnectionObserver)pendingObservers.elementAt(i)).connectionUpdate(this, 1);
            pendingObservers.removeAllElements();
        }
        return true;
    }

    /**
     * Checks if the password is saved, which is the case if it has
     * been read from a stream holding a saved password.
     */
    public boolean isSavingPassword()
    {
        return savePassword;
    }

    /**
     * Sets a flag that indicates whether
     * the password must be saved when serializing the
     * IlvSDOConnection object. This flag is <code>false</code> by default.
     * Warning: For security reasons,
     * we recommend that you keep this option to <code>false</code>.
     * @param saveFlag If this flag is <code>true</code>, the user password
     * is saved when serializing the IlvSDOConnection object.
     */
    public void setSavingPassword(boolean saveFlag)
    {
        savePassword = saveFlag;
        if (!saveFlag) password = null;
    }

    /**
     * Retrieves the URL of this IlvSDOConnection object.
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * Retrieves the user name with which
     * the connection has been created for this IlvSDOConnection object.
     */
    public String getUser()
    {
        try
        {
            if (user == null)
            {
                Connection con = getConnection();
                if (con == null || con.isClosed()) return user;
                Statement sta = con.createStatement();
                try
                {
                    sta.execute("SELECT USERNAME FROM USER_USERS");
                    ResultSet rs = sta.getResultSet();
                    if (!rs.next()) {rs.close(); return user;}
                    user = rs.getString(1);
                    rs.close();
                }
                finally { sta.close(); }
            }
        }
        catch (SQLException ex) {return null;}
        return user;
    }

    /**
     * Retrieves the user password
     * if the password is being saved. Returns <code>null</code> otherwise.
     */
    public String getPassword()
    {
        return savePassword?password:null;
    }

    /**
     * Returns the encapsulated
     * java.sql.Connection, or <code>null</code> if none is established.
     */
    public Connection getConnection()
    {
        return connection;
    }

    /**
     * Sets the URL of this IlvSDOConnection object.
     * The URL is used when the connection is created.
     * If the connection is already created, this change has no
     * immediate effect, but only when a new connection is
     * created after the old connection is closed.
     */
    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * Sets The user name of this IlvSDOConnection object.
     * The user name is used when the connection is created.
     * If the connection is already created, this change has no
     * immediate effect, but only when a new connection is
     * created after the old connection is closed.
     */
    public void setUser(String user)
    {
        this.user = user;
    }

    /**
     * Sets The password of this IlvSDOConnection object.
     * The password is used when the connection is created.
     * If the connection is already created, this change has no
     * immediate effect, but only when a new connection is
     * created after the old connection is closed.
     */
    public void setPassword(String password)
    {
        this.password = password;
    }


    /**
     * Returns the connection if it is established. Otherwise asks the
     * connection factory once to make it and, if it is still missing,
     * registers the observer to be notified when it is established.
     */
    final Connection connectOrObserve(ConnectionObserver o)
    {
        Connection con = getConnection();
        if (con != null)
            return con;
        synchronized (this)
        {
            if (!connectionRequested)
            {
                GetConnectionFactory().makeConnection(this);
                connectionRequested = true;
            }
            if (connection == null)
            {
                pendingObservers.addElement(o);
                return null;
            }
            else
                return connection;
        }
   }

    /**
     * Returns the factory that is called to  create a
     * connection when the connection fails.
     * The default factory depends on whether the JavaSwing
     * package is available. If it is available,
     * {@link ilog.views.maps.format.oracle.IlvDefaultSDOJConnectionFactory}
     * is used. Otherwise, {@link ilog.views.maps.format.oracle.IlvDefaultSDOConnectionFactory}
     * is used.
     */
    public static final IlvSDOConnectionFactory GetConnectionFactory()
    {
        if (connectionFactory == null)
        {
            try
            {
                // Check if Swing is available
                Class.forName("javax.swing.JDialog");
                connectionFactory = new IlvDefaultSDOJConnectionFactory();
            }
            catch (Exception e)
            {
                connectionFactory = new IlvDefaultSDOConnectionFactory();
            }
        }
        return connectionFactory;
    }
    /**
     * Sets the factory
     * that will be called to create a
     * connection when the connection fails. 
     * The factory must implement the {@link ilog.views.maps.format.oracle.IlvSDOConnectionFactory}
     * interface.
     */
    public static final void SetConnectionFactory(IlvSDOConnectionFactory factory)
    {
        IlvSDOConnection.connectionFactory = factory;
    }
}
