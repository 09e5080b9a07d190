/*
 * Stand-in for the framework class ilog.views.util.beans.editor.IlvFontPropertyEditor, which
 * can't be had here. Written from its callers in this project: edits a Font property as the
 * text "name-style-size" (style plain, bold, italic or bolditalic), as Font.decode reads it.
 */
package ilog.views.util.beans.editor;

import java.awt.Font;
import java.beans.PropertyEditorSupport;

public class IlvFontPropertyEditor extends PropertyEditorSupport {
    private static final String[] STYLES = { "plain", "bold", "italic", "bolditalic" };

    /** The font as "name-style-size", empty for none. */
    public String getAsText() {
        Font f = (Font) getValue();
        return f == null ? "" : f.getName() + "-" + STYLES[f.getStyle() & 3] + "-" + f.getSize();
    }

    /** Sets the font written "name-style-size" (or "name-size", "name"); empty text for none. */
    public void setAsText(String text) {
        if (text == null || text.trim().isEmpty()) {
            setValue(null);
            return;
        }
        String[] parts = text.trim().split("-");
        try {
            int size = parts.length > 1 ? Integer.parseInt(parts[parts.length - 1].trim()) : 12;
            if (size <= 0)
                throw new IllegalArgumentException("bad font size: " + text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad font size: " + text);
        }
        setValue(Font.decode(text.trim()));
    }

    public String getJavaInitializationString() {
        Font f = (Font) getValue();
        return f == null ? "null"
            : "new java.awt.Font(\"" + f.getName() + "\", " + f.getStyle() + ", " + f.getSize() + ")";
    }
}
