package ilog.views.maps.datasource.ibm;

import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.beans.IlvExceptionMessage;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A graphical user interface element for specifying database connection
 * parameters.
 * This panel is designed to be added to JFileChooser objects.
 * It is linked to a {@link ilog.views.maps.datasource.ibm.IlvDBConnectionInfo IlvDBConnectionInfo} object which supplies both input and output to
 * the graphical components.
 * <p>The following figure displays a panel using the <code>IlvDBAbstractConnectionPanel</code>
 * class:</p>
 * <br>
 * <center>
 * <IMG align="center" border=0 SRC={@docRoot}/../images/ilvconnectionpanel.GIF><br>
 *  </center><br>
 * @see ilog.views.maps.datasource.ibm.IlvDBConnectionInfo
 */
public abstract class IlvDBAbstractConnectionPanel
    extends JPanel {

  private static final long serialVersionUID = 1L;
  private JButton connectButton;
  private JFileChooser fileChooser;

  /**
   * Returns a new instance of an implementation of {@link ilog.views.maps.datasource.ibm.IlvDBConnectionInfo IlvDBConnectionInfo}
   */
  abstract IlvDBConnectionInfo createConnectionInfo();

  private IlvDBConnectionInfo connectionInfo;

  // all swing components created for that panel
  JTextField rowLimitField;
  JLabel rowLimitLabel;
  JTextField dbNameField;
  JLabel dbNameLabel;
  JTextField hostField;
  JLabel hostLabel;
  JTextField passwordField;
  JLabel passwordLabel;
  JTextField portField;
  JLabel portLabel;
  JTextField userField;
  JLabel userLabel;
  JTextField serverField;
  JLabel serverLabel;
  JPanel formPanel;
  JPanel buttonPanel;

  private void buildLayout() {

    // contribute to the form panel
    formPanel.setLayout(new GridBagLayout());
    GridBagConstraints gc = new GridBagConstraints();
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.weightx = 1.0;
    gc.gridx = 0;
    gc.gridwidth = 1;
    formPanel.add(userLabel, gc);
    gc.gridx = 1;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    formPanel.add(userField, gc);
    gc.gridx = 0;
    gc.gridwidth = 1;
    formPanel.add(passwordLabel, gc);
    gc.gridx = 1;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    formPanel.add(passwordField, gc);
    gc.gridx = 0;
    gc.gridwidth = 1;
    formPanel.add(dbNameLabel, gc);
    gc.gridx = 1;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    formPanel.add(dbNameField, gc);
    gc.gridx = 0;
    gc.gridwidth = 1;
    formPanel.add(serverLabel, gc);
    gc.gridx = 1;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    formPanel.add(serverField, gc);
    JPanel subpanel = new JPanel(new GridLayout(0, 2));
    subpanel.setBorder(BorderFactory.createTitledBorder(IlvMapUtil.getString(IlvDBAbstractConnectionPanel.class, "ConnectionPanel.remoteLabel")));
    subpanel.add(hostLabel, gc);
    subpanel.add(hostField, gc);
    subpanel.add(portLabel, gc);
    subpanel.add(portField, gc);
    gc.gridx = 0;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    formPanel.add(subpanel, gc);

    final JCheckBox optionsBox = new JCheckBox(IlvMapUtil.getString(IlvDBAbstractConnectionPanel.class, "ConnectionPanel.optionsLabel"));
    gc.gridx = 0;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    formPanel.add(optionsBox, gc);

    final JPanel rowLimitPanel = new JPanel(new GridLayout(0, 2));
    rowLimitPanel.setBorder(BorderFactory.createEtchedBorder());
    rowLimitPanel.add(rowLimitLabel);
    rowLimitPanel.add(rowLimitField);
    gc.gridx = 0;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    formPanel.add(rowLimitPanel, gc);
    rowLimitPanel.setVisible(false);

    optionsBox.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          rowLimitPanel.setVisible(optionsBox.isSelected());
          if (fileChooser != null) {
            SwingUtilities.getWindowAncestor(fileChooser).pack();
          }
        }
      });

    // contribute to the button panel
    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.add(connectButton, BorderLayout.NORTH);

    // contribute to the panel
    setLayout(new BorderLayout());
    add(formPanel, BorderLayout.CENTER);
    add(buttonPanel, BorderLayout.SOUTH);

    connectButton.addActionListener(new ConnectionListener());

    userField.getDocument().addDocumentListener(documentListener);
    passwordField.getDocument().addDocumentListener(documentListener);
    hostField.getDocument().addDocumentListener(documentListener);
    portField.getDocument().addDocumentListener(documentListener);
    dbNameField.getDocument().addDocumentListener(documentListener);
  }

  private DocumentListener documentListener = new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        updateConnectButton();
      }

      public void removeUpdate(DocumentEvent e) {
        updateConnectButton();
      }

      public void changedUpdate(DocumentEvent e) {
        updateConnectButton();
      }

      void updateConnectButton() {
        if (getDbConnectionInfo().isReady()) {
          connectButton.setEnabled(true);
        } else {
          connectButton.setEnabled(false);
        }
      }

    };

  /**
   * Creates a new instance of the database connection panel.
   */
  public IlvDBAbstractConnectionPanel() {
    connectButton = new JButton(IlvMapUtil.getString(IlvDBAbstractConnectionPanel.class, "ConnectionPanel.connectLabel"));
    fileChooser = null;
    connectionInfo = null;

    rowLimitField = new JTextField("0");
    rowLimitLabel = new JLabel(IlvMapUtil.getString(IlvDBAbstractConnectionPanel.class, "ConnectionPanel.rowLimitLabel"));
    dbNameField = new JTextField();
    dbNameLabel = new JLabel(IlvMapUtil.getString(IlvDBAbstractConnectionPanel.class, "ConnectionPanel.dbNameLabel"));
    hostField = new JTextField();
    hostLabel = new JLabel(IlvMapUtil.getString(IlvDBAbstractConnectionPanel.class, "ConnectionPanel.hostLabel"));
    passwordField = new JPasswordField();
    passwordLabel = new JLabel(IlvMapUtil.getString(IlvDBAbstractConnectionPanel.class, "ConnectionPanel.passwordLabel"));
    portField = new JTextField();
    portLabel = new JLabel(IlvMapUtil.getString(IlvDBAbstractConnectionPanel.class, "ConnectionPanel.portLabel"));
    userField = new JTextField();
    userLabel = new JLabel(IlvMapUtil.getString(IlvDBAbstractConnectionPanel.class, "ConnectionPanel.userLabel"));
    serverField = new JTextField();
    serverLabel = new JLabel(IlvMapUtil.getString(IlvDBAbstractConnectionPanel.class, "ConnectionPanel.serverLabel"));
    formPanel = new JPanel();
    buttonPanel = new JPanel();
    buildLayout();
  }

  /**
   * Returns the IlvDBConnectionInfo object of this panel, created on first use
   * and filled with the current values of the panel.
   * @see ilog.views.maps.datasource.ibm.IlvDBConnectionInfo
   */
  public IlvDBConnectionInfo getDbConnectionInfo() {
    if (connectionInfo == null) {
      connectionInfo = createConnectionInfo();
    }
    fillConnectionInfo(connectionInfo);
    return connectionInfo;
  }

  /***********************************************************************************
   * Usable API:
   * these methods access all the fields of the <code>IlvDBConnectionInfo</code> object
   ***********************************************************************************/

  /**
   * Bind a fileChooser object to the panel.
   * A connection panel is designed to be added to a <code>fileChooser</code>.
   * The current directory of the <code>fileChooser</code> is rescanned after successfully
   * connecting to the database.
   * <p>The <code>fileChooser</code> parameter can be null.
   *
   * @param fileChooser The fileChooser object.
   */
  public void setFileChooser(JFileChooser fileChooser) {
    this.fileChooser = fileChooser;
  }

  /**
   * @param info The <code>IlvDBConnectionInfo</code> object to receive the configured parameters.
   */
  void fillConnectionInfo(IlvDBConnectionInfo info) {
    info.setHostName(nullIfEmpty(getHostName()));
    info.setHostPort(nullIfEmpty(getHostPort()));
    info.setUser(nullIfEmpty(getUser()));
    info.setPassword(nullIfEmpty(getPassword()));
    info.setDatabaseName(nullIfEmpty(getDatabaseName()));
    info.setServer(nullIfEmpty(getServer()));
  }

  private String nullIfEmpty(String s) {
    if (s == null) {
      return null;
    }
    if (s.length() == 0) {
      return null;
    }
    return s;
  }

  /**
   * Returns the maximum number of rows to display when reading a database table.
   */
  public int getRowLimit() {
    String s = rowLimitField.getText().trim();
    if (s.length() > 0) {
      try {
        return new Integer(s).intValue();
      } catch (NumberFormatException e) {
        return 0;
      }
    }
    return 0;
  }

  /**
   * Sets the maximum number of rows to display when reading a database table.
   * The default value is 0.
   */
  public void setRowLimit(int rows) {
    rowLimitField.setText(Integer.toString(rows));
  }

  /**
   * Returns the name of the database to access.
   */
  public String getDatabaseName() {
    return dbNameField.getText().trim();
  }

  /**
   * Sets the database name.
   */
  public void setDatabaseName(String name) {
    dbNameField.setText(name);
  }

  /**
   * Returns the hostname of the database server
   * to which you want to connect.
   * This parameter is only needed if <code>getHostPort</code> does not return 0.
   */
  public String getHostName() {
    return hostField.getText().trim();
  }

  /**
   * Sets the hostname of the database server to which you want to connect.
   */
  public void setHostName(String name) {
    hostField.setText(name);
  }

  /**
   * Returns the password associated with the account to use when connecting to the database.
   */
  public String getPassword() {
    return passwordField.getText().trim();
  }

  /**
   * Sets the password associated with the account to use when connecting to the database.
   */
  public void setPassword(String password) {
    passwordField.setText(password);
  }

  /**
   * Returns the port number on the hostname to use for the
   * connection.
   */
  public String getHostPort() {
    return portField.getText().trim();
  }

  /**
   * Sets the port number on the hostname to use for the connection.
   */
  public void setHostPort(String name) {
    this.portField.setText(name);
  }

  /**
   * Returns the account name to use when connecting to the database.
   */
  public String getUser() {
    return userField.getText().trim();
  }

  /**
   * Sets the account name to use when connecting to the database.
   */
  public void setUser(String username) {
    userField.setText(username);
  }

  /**
   * Returns the name of the service needed to access the database.
   * An empty string value means the default.
   */
  public String getServer() {
    return serverField.getText().trim();
  }

  /**
   * Sets the name of the service needed to access the database.
   */
  public void setServer(String server) {
    this.serverField.setText(server);
  }

  /**************************************************************
   * Internal classes and methods
   ************************************************************/

  /** Listener on the "connect" button..*/
  class ConnectionListener
      implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      try {
        getDbConnectionInfo().connect(); // force connection
        if (fileChooser != null) {
          fileChooser.rescanCurrentDirectory();
        }
      } catch (SQLException e1) {
        new IlvExceptionMessage(e1, e1.getMessage());
      } catch (IllegalArgumentException e2) {
        new IlvExceptionMessage(e2, e2.getMessage());
      }
    }
  }
}
