/*
 * Stand-in for the framework class ilog.views.util.psheet.CustomPropertyEditor, which can't be
 * had here. Written from its callers in this project: the cell editor of a property whose editor
 * has a custom editor: the value (painted or as text) with a "..." button first in the panel
 * that opens the custom editor in a dialog.
 */
package ilog.views.util.psheet;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.beans.PropertyEditor;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CustomPropertyEditor extends JPanel {
    private final PropertyEditor editor;

    /** Creates the cell editor of <code>editor</code>. */
    public CustomPropertyEditor(final PropertyEditor editor) {
        super(new BorderLayout());
        this.editor = editor;
        JButton button = new JButton("...");
        button.setMargin(new Insets(0, 2, 0, 2));
        button.addActionListener(e -> {
            JOptionPane.showMessageDialog(this, editor.getCustomEditor());
            repaint();
        });
        add(button, BorderLayout.EAST);
        add(new JComponent() {
            protected void paintComponent(Graphics g) {
                g.setColor(getForeground());
                if (editor.isPaintable())
                    editor.paintValue(g, new Rectangle(0, 0, getWidth(), getHeight()));
                else if (editor.getAsText() != null)
                    g.drawString(editor.getAsText(), 2, getHeight() - 4);
            }
        }, BorderLayout.CENTER);
    }

    /** The property editor shown. */
    public PropertyEditor getEditor() {
        return editor;
    }
}
