/*
 * Stand-in for the framework class ilog.views.util.beans.editor.IlvLineJoinPropertyEditor, which
 * can't be had here. Written from its callers in this project: chooses how line segments are
 * joined among the java.awt.BasicStroke constants.
 */
package ilog.views.util.beans.editor;

import java.awt.BasicStroke;

public class IlvLineJoinPropertyEditor extends IlvCompatTaggedValueEditor {

    protected String[] createTags() {
        return new String[] { "Miter", "Round", "Bevel" };
    }

    protected String[] createStringValues() {
        return new String[] { "JOIN_MITER", "JOIN_ROUND", "JOIN_BEVEL" };
    }

    protected Object[] createValues() {
        return new Object[] {
            BasicStroke.JOIN_MITER, BasicStroke.JOIN_ROUND, BasicStroke.JOIN_BEVEL
        };
    }
}
