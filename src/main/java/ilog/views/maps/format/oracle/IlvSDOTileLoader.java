package ilog.views.maps.format.oracle;

import ilog.views.IlvRect;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.tiling.IlvTile;
import ilog.views.tiling.IlvTileLoader;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Base class of the tile loaders reading an Oracle Spatial layer through
 * an {@link IlvSDOConnection}.
 */
public abstract class IlvSDOTileLoader implements IlvTileLoader, IlvPersistentObject {
    private IlvSDOConnection connection;

    /** Creates a loader on the given connection. */
    public IlvSDOTileLoader(IlvSDOConnection connection) throws SQLException {
        this.connection = connection;
    }

    /**
     * Reads the loader and its connection from a stream. When the connection
     * is not established yet, {@link #connectionRestored()} is called once it is.
     */
    public IlvSDOTileLoader(IlvInputStream in) throws IlvReadFileException {
        connection = (IlvSDOConnection) in.readPersistentObject("connection");
        connection.connectOrObserve(new ConnectionObserver() {
            public void connectionUpdate(IlvSDOConnection c, int status) {
                if (status == 1) {
                    try {
                        connectionRestored();
                    } catch (SQLException e) {
                        System.err.println(e.getMessage());
                    }
                }
            }
        });
    }

    /** Returns the connection of this loader. */
    public IlvSDOConnection getConnection() {
        return connection;
    }

    /** Called once a connection that was missing is established. */
    public void connectionRestored() throws SQLException {
    }

    /** Returns the rectangle of the tile (0, 0). */
    public abstract IlvRect getTileOrigin() throws SQLException;

    /** Returns the rows to load for a tile. */
    public abstract ResultSet getResultSet(IlvTile tile) throws SQLException;

    /** Returns the extent of the layer. */
    public abstract IlvRect getSize() throws SQLException;

    /** Loads a tile. */
    public abstract void load(IlvTile tile) throws Exception;

    /** Nothing to free: the tile drops its graphics. */
    public void release(IlvTile tile) {
    }

    /** The loader is saved with its layer. */
    public boolean isPersistent() {
        return true;
    }

    /** Writes the connection. */
    public void write(IlvOutputStream out) throws IOException {
        out.write("connection", connection);
    }
}
