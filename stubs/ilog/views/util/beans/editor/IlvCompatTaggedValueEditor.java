/*
 * Stand-in for the framework class ilog.views.util.beans.editor.IlvCompatTaggedValueEditor, which
 * can't be had here. Written from its callers in this project: a property editor choosing a value
 * among a list, shown by its tag (localized text); a value is also accepted by its plain string
 * form. Subclasses give the three parallel lists.
 */
package ilog.views.util.beans.editor;

import java.beans.PropertyEditorSupport;

public abstract class IlvCompatTaggedValueEditor extends PropertyEditorSupport {

    /** The texts shown for the values. */
    protected abstract String[] createTags();

    /** The plain string forms of the values. */
    protected abstract String[] createStringValues();

    /** The values, in the order of the tags. */
    protected abstract Object[] createValues();

    public String[] getTags() {
        return createTags();
    }

    /** Returns the tag of the current value; throws IllegalArgumentException for a value not listed. */
    public String getAsText() {
        Object[] values = createValues();
        for (int i = 0; i < values.length; i++)
            if (values[i].equals(getValue()))
                return createTags()[i];
        throw new IllegalArgumentException("Unknown value " + getValue());
    }

    /** Sets the value whose tag or string form is <code>text</code>. */
    public void setAsText(String text) {
        String[] tags = createTags();
        String[] strings = createStringValues();
        for (int i = 0; i < tags.length; i++)
            if (tags[i].equals(text) || strings[i].equals(text)) {
                setValue(createValues()[i]);
                return;
            }
        throw new IllegalArgumentException("Unknown value " + text);
    }
}
