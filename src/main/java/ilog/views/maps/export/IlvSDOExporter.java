/*
 * Writes map layer features into Oracle spatial tables, with one table per layer. initExport makes
 * sure a connection exists, asking through a dialog if needed, and creates one writer per layer,
 * keyed by the layer, whose table name is derived from the layer's name. exportFeature writes each
 * feature through its layer's writer. finishExport closes each writer and then drops and recreates
 * the table's spatial index, named after the table plus "_IDX". The writers map is created by
 * initExport, so initExport must run before exportFeature or finishExport. An optional SRID is
 * passed to every write and close.
 */
package ilog.views.maps.export;

import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.format.oracle.IlvSDOConnection;
import ilog.views.maps.format.oracle.objectmodel.IlvObjectSDOUtil;
import ilog.views.maps.format.oracle.objectmodel.IlvObjectSDOWriter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * A <code>IlvMapExporter</code> that makes it possible to write layers to an
 * Oracle Spatial Table.
 * <p>
 * <code>
 * IlvSDOExporter.setConnection(IlvSDOConnection connection)
 * </code>
 * should be called before writing objects.
 */
public class IlvSDOExporter
    implements IlvMapExportManager.IlvMapExporter {

    /**
     * Serves as the connection settings dialog's content and as the source of the connection used
     * for writing and indexing.
     */
    SDOConnectionPanel connectionPanel = new SDOConnectionPanel();

    /**
     * Maps each layer to its writer. It is rebuilt on each initExport, and layers whose writer
     * could not be created have no entry.
     */
    Hashtable writers;

    /**
     * Null until setSRID is called. It is passed as-is to writeFeature and close.
     */
    Long srid = null;

    public String toString() {
        return IlvMapUtil.getString(this.getClass(),
                                    "IlvSDOExporter.ExportToOracle");
    }

    /**
     * Exports the feature to the Oracle destination.
     * @param feature the feature to export.
     */
    public void exportFeature(IlvMapFeature feature,
                              IlvMapLayer layer) {
        // Features of layers without a writer are skipped silently, for example when creating that
        // layer's table failed.
        IlvObjectSDOWriter writer =
            (IlvObjectSDOWriter)writers.get(layer);
        if (writer != null) {
            try {
                // A failure is printed and only this feature is dropped; the export goes on with
                // later features.
                writer.writeFeature(feature, true, srid);
            } catch (Exception e) {
                // Feature is not exported in case of exception
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the connection to the database.
     * 
     * @param connection the connection to the database.
     */
    public void setConnection(IlvSDOConnection connection) {
        connectionPanel.makeConnection(connection);
    }

    public void initExport(IlvMapLayer[] layers) {
        // The dialog has no parent here. Connection is checked again afterwards, because the user
        // may cancel without connecting.
        if (!connectionPanel.isConnected()) {
            // Show configuration dialog
            showConfigurationDialog(null);
        }
        // If there is still no connection, the map stays empty, so exportFeature writes nothing
        // and finishExport does nothing.
        writers = new Hashtable();
        if (connectionPanel.isConnected()) {
            for (int i = 0; i < layers.length; i++) {
                if (layers[i] != null) {
                    try {
                        String tableName = toOracleName(layers[i].getName());

                        IlvAttributeInfoProperty attributeInfo = null;
                        if (layers[i].getStyle() != null) {
                            attributeInfo =
                                layers[i].getStyle().getAttributeInfo();
                        }
                        // An existing table is appended to; only a missing table is created.
                        boolean createTable =
                            !IlvObjectSDOUtil.CheckLayerExistence(connectionPanel.getConnection(),
                                                                  tableName);
                        // The "GEOMETRY" column name must match the one used to build the index in
                        // createSpatialIndex.
                        IlvObjectSDOWriter writer =
                            new IlvObjectSDOWriter(connectionPanel.getConnection().getConnection(),
                                                   tableName,
                                                   "GEOMETRY",
                                                   "x",
                                                   "y",
                                                   createTable,
                                                   attributeInfo,
                                                   null,
                                                   null);
                        writers.put(layers[i], writer);
                    } catch (SQLException e) {
                        // A SQL error affects only this layer, which gets no writer; the other
                        // layers are still set up.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void createSpatialIndex(IlvObjectSDOWriter writer,
                                    String tableName)
        throws SQLException {
        if (!connectionPanel.isConnected()) {
            return;
        }
        // First, try to drop the existing index
        try {
            // The statement is kept so it can be closed whether or not the drop succeeds.
            Statement stmt =
                connectionPanel.getConnection().getConnection().createStatement();
            try {
                // The drop runs through executeQuery. Any SQL error other than the one the catch
                // below tolerates is rethrown to finishExport.
                ResultSet rs = stmt.executeQuery("drop index " +
                                                 tableName +
                                                 "_IDX");
                rs.close();
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            // Ignore exceptions due to index not existing
            if (!e.getMessage().startsWith("ORA-01418")) {
                throw e;
            }
        }
        // Then create the index
        writer.populateIndexes(0,
                               0,
                               tableName + "_IDX",
                               tableName,
                               "GEOMETRY");
    }

    /**
     * Drops whitespace, replaces any character that is not a letter or digit with '_', cuts the
     * result to 16 characters and uppercases it. For example, "My Layer-1" becomes "MYLAYER_1",
     * and "Roads and Highways Europe" becomes "ROADSANDHIGHWAYS". Different layer names can
     * therefore map to the same table.
     */
    private String toOracleName(String name) {
        StringBuffer oracleName = new StringBuffer();
        StringBuffer temp = new StringBuffer(name);
        for (int i = 0; i < temp.length(); i++) {
            char c = temp.charAt(i);
            if (!Character.isSpaceChar(c)) {
                if (Character.isLetter(c) || Character.isDigit(c)) {
                    oracleName.append(c);
                } else {
                    oracleName.append("_");
                }
            }
        }
        if (oracleName.length() > 16) {
            oracleName.setLength(16);
        }
        return oracleName.toString().toUpperCase(Locale.US);
    }

    public void finishExport() {
        if (connectionPanel.isConnected()) {
            try {
                // A SQLException from any layer ends this loop, so the layers after it are neither
                // closed nor indexed here.
                for (Enumeration it = writers.keys(); it.hasMoreElements();) {
                    IlvMapLayer layer = (IlvMapLayer)it.nextElement();
                    IlvObjectSDOWriter writer =
                        (IlvObjectSDOWriter)writers.get(layer);
                    writer.close(1e-05, srid);
                    // The table name is recomputed from the layer name in the same way as in
                    // initExport. The index is built only after the writer is closed.
                    createSpatialIndex(writer, toOracleName(layer.getName()));
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void setSRID(Long srid) {
        this.srid = srid;
    }

    /**
     * The button the user picks is not read; callers check connectionPanel.isConnected()
     * afterwards instead.
     */
    public void showConfigurationDialog(JDialog parent) {
        String title =
            IlvMapUtil.getString(this.getClass(),
                                 "IlvSDOExporter.ConnectionSettings");
        JOptionPane.showConfirmDialog(parent,
                                      connectionPanel,
                                      title,
                                      JOptionPane.OK_CANCEL_OPTION,
                                      JOptionPane.PLAIN_MESSAGE);
    }

}
