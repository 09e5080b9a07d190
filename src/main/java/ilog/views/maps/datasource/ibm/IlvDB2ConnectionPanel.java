package ilog.views.maps.datasource.ibm;

import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.datasource.ibm.db2.IlvDB2ConnectionInfo;

import javax.swing.BorderFactory;

/**
 * A graphical user interface element for specifying database connection
 * parameters in a IBM DB2 database.
 * This panel is designed to be added to JFileChooser objects.
 * It is linked to a {@link ilog.views.maps.datasource.ibm.db2.IlvDB2ConnectionInfo IlvDB2ConnectionInfo} object which supplies both input and output to
 * the graphical components.
 * <p>The following figure displays a panel using the <code>IlvDB2ConnectionPanel</code>
 * class:</p>
 * <br>
 * <center>
 * <IMG align="center" border=0 SRC={@docRoot}/../images/ilvconnectionpanel.GIF><br>
 *  </center><br>
 */
public class IlvDB2ConnectionPanel extends IlvDBAbstractConnectionPanel {
  private static final long serialVersionUID = 1L;

  /**
   * Constructs a <code>IlvDB2ConnectionPanel</code> instance.
   */
  public IlvDB2ConnectionPanel() {
    // the server entry is not used for DB2
    serverField.getParent().remove(serverField);
    serverLabel.getParent().remove(serverLabel);

    formPanel.setBorder(BorderFactory.createTitledBorder(IlvMapUtil.getString(IlvDBAbstractConnectionPanel.class, "ConnectionPanel.DB2ConnectTitle")));

  }

  /**
   * Returns a new instance of an implementation of IlvDBConnectionInfo
   */
  @Override
  protected IlvDBConnectionInfo createConnectionInfo() {
    return new IlvDB2ConnectionInfo();
  }
}
