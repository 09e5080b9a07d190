package ilog.views.maps.beans.editor;

import ilog.views.maps.graphic.IlvMapGraphicText;
import ilog.views.util.beans.editor.IlvCompatTaggedValueEditor;

/**
 * A property editor for the alignment of the lines of a text: left, center or right
 * (the <code>*_ALIGNMENT</code> constants of {@link IlvMapGraphicText}).
 */
public class AlignmentPropertyEditor extends IlvCompatTaggedValueEditor {

    protected String[] createTags() {
        return new String[] { "Left", "Center", "Right" };
    }

    protected String[] createStringValues() {
        return new String[] { "LEFT_ALIGNMENT", "CENTER_ALIGNMENT", "RIGHT_ALIGNMENT" };
    }

    protected Object[] createValues() {
        return new Object[] {
            IlvMapGraphicText.LEFT_ALIGNMENT, IlvMapGraphicText.CENTER_ALIGNMENT,
            IlvMapGraphicText.RIGHT_ALIGNMENT
        };
    }
}
