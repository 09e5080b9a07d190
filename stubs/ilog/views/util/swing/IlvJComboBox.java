/*
 * Stand-in for the framework class ilog.views.util.swing.IlvJComboBox, which can't be had here.
 * Written from its callers in this project: a plain Swing combo box.
 */
package ilog.views.util.swing;

import javax.swing.JComboBox;

public class IlvJComboBox extends JComboBox {
    /** Creates an empty combo box. */
    public IlvJComboBox() {
    }
}
