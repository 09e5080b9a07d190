package ilog.views.maps.export;

import ilog.views.maps.format.oracle.IlvSDOConnection;
import ilog.views.maps.format.oracle.IlvSDOConnectionFactory;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * A panel to enter the URL, user and password of an Oracle Spatial
 * connection, and to connect. Errors are shown in the panel.
 */
public class SDOConnectionPanel extends JPanel implements IlvSDOConnectionFactory {
    private final JTextField urlField = new JTextField("jdbc:oracle:thin:@localhost:1521:orcl", 30);
    private final JTextField userField = new JTextField(15);
    private final JPasswordField passwordField = new JPasswordField(15);
    private final JLabel status = new JLabel(" ");
    private IlvSDOConnection connection;

    /** Creates the panel. */
    public SDOConnectionPanel() {
        super(new BorderLayout());
        JPanel form = new JPanel(new GridLayout(3, 2));
        form.add(new JLabel("URL"));
        form.add(urlField);
        form.add(new JLabel("User"));
        form.add(userField);
        form.add(new JLabel("Password"));
        form.add(passwordField);
        add(form, BorderLayout.CENTER);
        JButton connect = new JButton("Connect");
        connect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                makeConnection(new IlvSDOConnection(urlField.getText(), userField.getText(),
                                                    new String(passwordField.getPassword())));
            }
        });
        add(connect, BorderLayout.EAST);
        add(status, BorderLayout.SOUTH);
    }

    /**
     * Uses <code>c</code> as the connection of the panel, connecting it
     * when it is not connected yet.
     */
    public void makeConnection(IlvSDOConnection c) {
        connection = c;
        urlField.setText(c.getUrl());
        try {
            if (c.getConnection() == null)
                c.createConnection();
            userField.setText(c.getUser());
            status.setText("Connected");
        } catch (SQLException e) {
            status.setText(e.getMessage());
        }
    }

    /** Whether the panel holds an established connection. */
    public boolean isConnected() {
        return connection != null && connection.getConnection() != null;
    }

    /** Returns the connection of the panel, or null. */
    public IlvSDOConnection getConnection() {
        return connection;
    }

    /** Returns the text of the status line (last error or "Connected"). */
    String getStatus() {
        return status.getText();
    }
}
