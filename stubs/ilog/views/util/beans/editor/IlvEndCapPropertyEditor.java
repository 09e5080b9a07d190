/*
 * Stand-in for the framework class ilog.views.util.beans.editor.IlvEndCapPropertyEditor, which
 * can't be had here. Written from its callers in this project: chooses the end cap of lines
 * among the java.awt.BasicStroke constants.
 */
package ilog.views.util.beans.editor;

import java.awt.BasicStroke;

public class IlvEndCapPropertyEditor extends IlvCompatTaggedValueEditor {

    protected String[] createTags() {
        return new String[] { "Butt", "Round", "Square" };
    }

    protected String[] createStringValues() {
        return new String[] { "CAP_BUTT", "CAP_ROUND", "CAP_SQUARE" };
    }

    protected Object[] createValues() {
        return new Object[] { BasicStroke.CAP_BUTT, BasicStroke.CAP_ROUND, BasicStroke.CAP_SQUARE };
    }
}
