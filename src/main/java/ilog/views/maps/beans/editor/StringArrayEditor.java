package ilog.views.maps.beans.editor;

import java.beans.PropertyEditorSupport;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * A property editor for arrays of strings, written as a comma-separated list
 * (<code>a, b, c</code>); the entries are trimmed.
 */
public class StringArrayEditor extends PropertyEditorSupport {

    /**
     * Returns the strings joined by <code>", "</code>, or null for a null array.
     */
    @Override
    public String getAsText() {
        String[] values = (String[]) getValue();
        if (values == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0)
                sb.append(", ");
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /**
     * Sets the array of the comma-separated entries of <code>text</code>.
     */
    @Override
    public void setAsText(String text) {
        ArrayList values = new ArrayList();
        StringTokenizer st = new StringTokenizer(text, ",");
        while (st.hasMoreTokens())
            values.add(st.nextToken().trim());
        setValue(values.toArray(new String[values.size()]));
    }
}
