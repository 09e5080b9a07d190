package ilog.views.maps.format.oracle;

import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.sql.SQLException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Connection factory that asks the user for URL, user name and password
 * in a Swing dialog, then connects. Without a display it connects with
 * the saved properties.
 */
public class IlvDefaultSDOJConnectionFactory extends IlvDefaultSDOConnectionFactory {
    /** Creates the factory. */
    public IlvDefaultSDOJConnectionFactory() {
    }

    /** Asks for the connection properties, then connects. */
    @Override
    public void makeConnection(IlvSDOConnection connection) {
        if (GraphicsEnvironment.isHeadless()) {
            super.makeConnection(connection);
            return;
        }
        JTextField url = new JTextField(connection.getUrl(), 30);
        JTextField user = new JTextField(connection.getUser(), 15);
        JPasswordField password = new JPasswordField(15);
        JPanel panel = new JPanel(new GridLayout(3, 2));
        panel.add(new JLabel("URL"));
        panel.add(url);
        panel.add(new JLabel("User"));
        panel.add(user);
        panel.add(new JLabel("Password"));
        panel.add(password);
        while (JOptionPane.showConfirmDialog(null, panel, "Oracle Spatial connection",
                JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            connection.setUrl(url.getText());
            connection.setUser(user.getText());
            connection.setPassword(new String(password.getPassword()));
            try {
                connection.createConnection();
                return;
            } catch (SQLException e) {
                JOptionPane.showMessageDialog(null, e.getMessage(), "Error",
                                              JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
