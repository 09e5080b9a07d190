package ilog.views.maps.datasource;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * A property editor for a file name (a String), edited as text or picked with
 * a file chooser.
 */
public class IlvFilePropertyEditor extends PropertyEditorSupport {

    /**
     * Returns the file name, or an empty string when there is none.
     */
    public String getAsText() {
        Object value = getValue();
        return value == null ? "" : value.toString();
    }

    /**
     * Sets the file name; an empty text means no file.
     */
    public void setAsText(String text) {
        setValue(text == null || text.length() == 0 ? null : text);
    }

    public String getJavaInitializationString() {
        Object value = getValue();
        return value == null ? "null"
            : "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public boolean supportsCustomEditor() {
        return true;
    }

    /**
     * Returns a file chooser showing the current file; approving a file sets it.
     */
    public Component getCustomEditor() {
        final JFileChooser chooser = new JFileChooser();
        if (getValue() != null)
            chooser.setSelectedFile(new File(getAsText()));
        chooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand()))
                    setValue(chooser.getSelectedFile().getPath());
            }
        });
        return chooser;
    }
}
