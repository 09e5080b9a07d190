/*
 * Stand-in for the framework class ilog.views.util.beans.editor.IlvInternationalizedPropertyEditor,
 * which can't be had here. Written from its callers in this project: a property editor whose
 * value also has a text in the user's language, shown by property sheets.
 */
package ilog.views.util.beans.editor;

import java.beans.PropertyEditorSupport;

public abstract class IlvInternationalizedPropertyEditor extends PropertyEditorSupport {

    /** The value as text in the current locale; by default the same as getAsText(). */
    public String getAsLocalizedText() {
        return getAsText();
    }
}
