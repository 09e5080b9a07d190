/*
 * Stand-in for the framework class ilog.views.util.beans.editor.IlvColorPropertyEditor, which
 * can't be had here. Written from its callers in this project: edits a Color property, as the
 * paint editor does for colours.
 */
package ilog.views.util.beans.editor;

public class IlvColorPropertyEditor extends IlvPaintPropertyEditor {
}
