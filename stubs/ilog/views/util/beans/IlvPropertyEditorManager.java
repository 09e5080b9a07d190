/*
 * Stand-in for the framework class ilog.views.util.beans.IlvPropertyEditorManager, which can't be
 * had here. Written from its callers in this project: a registry of property editors by value
 * type, falling back to java.beans.PropertyEditorManager.
 */
package ilog.views.util.beans;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the property editor for a value type.
 */
public class IlvPropertyEditorManager {
    private static final Map editors = new HashMap();

    /** Registers <code>editorClass</code> as the editor of values of <code>type</code>. */
    public static synchronized void registerEditor(Class type, Class editorClass) {
        if (editorClass == null)
            editors.remove(type);
        else
            editors.put(type, editorClass);
    }

    /** Returns a new editor for values of <code>type</code>, or null if there is none. */
    public static PropertyEditor findEditor(Class type) {
        Class c;
        synchronized (IlvPropertyEditorManager.class) {
            c = (Class) editors.get(type);
        }
        if (c != null) {
            try {
                return (PropertyEditor) c.newInstance();
            } catch (Exception e) {
                return null;
            }
        }
        return PropertyEditorManager.findEditor(type);
    }
}
