package ilog.views.maps.beans.editor;

import ilog.views.maps.IlvMapUtil;
import ilog.views.util.beans.editor.IlvLineJoinPropertyEditor;

/**
 * The editor of the line join of map styles (the java.awt.BasicStroke join constants), with the
 * names of the joins taken from the messages of the maps library.
 */
public class IlvLineJoinPropertyEditor2 extends IlvLineJoinPropertyEditor {

    @Override
    protected String[] createTags() {
        return new String[] {
            IlvMapUtil.getString(IlvLineJoinPropertyEditor2.class, "IlvLineJoinPropertyEditor2.Miter"),
            IlvMapUtil.getString(IlvLineJoinPropertyEditor2.class, "IlvLineJoinPropertyEditor2.Round"),
            IlvMapUtil.getString(IlvLineJoinPropertyEditor2.class, "IlvLineJoinPropertyEditor2.Bevel")
        };
    }
}
