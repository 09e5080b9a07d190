package ilog.views.maps.beans.editor;

import ilog.views.graphic.IlvMarker;
import ilog.views.maps.IlvMapUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedValueEditor;

/**
 * The editor of the marker type of a point style: one of the vector shapes of {@link IlvMarker},
 * an image ({@link #IMAGE}) or a character of a font ({@link #CHARACTER}). The texts of the image
 * and character types are the messages <code>IlvMarkerEditor.image</code> and
 * <code>IlvMarkerEditor.character</code>, which the point style bean info uses to show the image
 * source, or the character and font, only for these types.
 */
public class IlvMarkerEditor extends IlvCompatTaggedValueEditor {

    /** The marker type of a point drawn as an image. */
    public static final int IMAGE = 256;

    /** The marker type of a point drawn as a character of a font. */
    public static final int CHARACTER = 512;

    @Override
    protected String[] createTags() {
        return new String[] {
            "Square", "Diamond", "Circle", "Cross", "Plus", "Filled square", "Filled circle",
            "Filled diamond",
            IlvMapUtil.getString(IlvMarkerEditor.class, "IlvMarkerEditor.image"),
            IlvMapUtil.getString(IlvMarkerEditor.class, "IlvMarkerEditor.character")
        };
    }

    @Override
    protected String[] createStringValues() {
        return new String[] { "SQUARE", "DIAMOND", "CIRCLE", "CROSS", "PLUS", "FILLED_SQUARE",
                              "FILLED_CIRCLE", "FILLED_DIAMOND", "IMAGE", "CHARACTER" };
    }

    @Override
    protected Object[] createValues() {
        return new Object[] {
            IlvMarker.SQUARE, IlvMarker.DIAMOND, IlvMarker.CIRCLE, IlvMarker.CROSS,
            IlvMarker.PLUS, IlvMarker.FILLED_SQUARE, IlvMarker.FILLED_CIRCLE,
            IlvMarker.FILLED_DIAMOND, IMAGE, CHARACTER
        };
    }
}
