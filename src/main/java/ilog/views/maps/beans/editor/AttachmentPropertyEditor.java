package ilog.views.maps.beans.editor;

import ilog.views.maps.graphic.IlvMapGraphicText;
import ilog.views.util.beans.editor.IlvCompatTaggedValueEditor;

/**
 * A property editor for the attachment of a text to its anchor: the centre, a side or a
 * corner of the text box (the attachment constants of {@link IlvMapGraphicText}, alone or
 * combined).
 */
public class AttachmentPropertyEditor extends IlvCompatTaggedValueEditor {
    private static final int L = IlvMapGraphicText.LEFT, R = IlvMapGraphicText.RIGHT,
        T = IlvMapGraphicText.TOP, B = IlvMapGraphicText.BOTTOM;

    protected String[] createTags() {
        return new String[] { "Center", "Left", "Right", "Top", "Bottom", "Top left",
                              "Top right", "Bottom left", "Bottom right" };
    }

    protected String[] createStringValues() {
        return new String[] { "CENTER", "LEFT", "RIGHT", "TOP", "BOTTOM", "TOP_LEFT",
                              "TOP_RIGHT", "BOTTOM_LEFT", "BOTTOM_RIGHT" };
    }

    protected Object[] createValues() {
        return new Object[] { IlvMapGraphicText.CENTER, L, R, T, B, T | L, T | R, B | L, B | R };
    }
}
