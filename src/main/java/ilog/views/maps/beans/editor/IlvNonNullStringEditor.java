package ilog.views.maps.beans.editor;

import java.beans.PropertyEditorSupport;

/**
 * A property editor for a text that is never null: an empty text is set as <code>""</code>
 * and a null value is shown as an empty text.
 */
public class IlvNonNullStringEditor extends PropertyEditorSupport {

    @Override
    public String getAsText() {
        return getValue() == null ? "" : (String) getValue();
    }

    @Override
    public void setAsText(String text) {
        setValue(text == null ? "" : text);
    }
}
