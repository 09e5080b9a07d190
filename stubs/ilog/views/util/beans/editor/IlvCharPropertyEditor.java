/*
 * Stand-in for the framework class ilog.views.util.beans.editor.IlvCharPropertyEditor, which
 * can't be had here. Written from its callers in this project: edits a char property as a
 * one-character text.
 */
package ilog.views.util.beans.editor;

import java.beans.PropertyEditorSupport;

public class IlvCharPropertyEditor extends PropertyEditorSupport {

    /** The character as a text, empty for none. */
    public String getAsText() {
        return getValue() == null ? "" : getValue().toString();
    }

    /** Sets the single character of <code>text</code>; other lengths are refused. */
    public void setAsText(String text) {
        if (text == null || text.length() != 1)
            throw new IllegalArgumentException("one character expected: " + text);
        setValue(Character.valueOf(text.charAt(0)));
    }

    public String getJavaInitializationString() {
        return "'" + (Character) getValue() + "'";
    }
}
