/*
 * Stand-in for the framework class ilog.views.util.beans.editor.IlvImageURLPropertyEditor, which
 * can't be had here. Written from its callers in this project: edits the URL of an image (an
 * icon) as its text form.
 */
package ilog.views.util.beans.editor;

import java.beans.PropertyEditorSupport;
import java.net.MalformedURLException;
import java.net.URL;

public class IlvImageURLPropertyEditor extends PropertyEditorSupport {

    /** The URL as text, empty for none. */
    public String getAsText() {
        return getValue() == null ? "" : ((URL) getValue()).toExternalForm();
    }

    /** Sets the URL written in <code>text</code>; empty text for none. */
    public void setAsText(String text) {
        try {
            setValue(text == null || text.trim().isEmpty() ? null : new URL(text.trim()));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
