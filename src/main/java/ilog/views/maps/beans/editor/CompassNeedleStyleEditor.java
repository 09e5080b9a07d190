/*
 * Offers the four compass needle styles as tags, and writes the current style as Java source that
 * names the matching constant of IlvJCompass.
 */
package ilog.views.maps.beans.editor;

import ilog.views.maps.beans.IlvJCompass;
import ilog.views.util.beans.editor.IlvCompatTaggedValueEditor;

/**
 * A property editor for the needle styles of {@link IlvJCompass}.
 */
public class CompassNeedleStyleEditor extends IlvCompatTaggedValueEditor {
    /**
     * getJavaInitializationString indexes this array with the style value itself, so each style
     * constant must equal its position here.
     */
    private static final String[] NAMES = {
        "NEEDLE_STYLE_SIMPLE", "NEEDLE_STYLE_COMPASS", "NEEDLE_STYLE_CROSS",
        "NEEDLE_STYLE_COMPASS_ROSE"
    };

    protected String[] createTags() {
        return new String[] { "Simple", "Compass", "Cross", "Compass rose" };
    }

    protected String[] createStringValues() {
        return NAMES.clone();
    }

    protected Object[] createValues() {
        return new Object[] {
            IlvJCompass.NEEDLE_STYLE_SIMPLE, IlvJCompass.NEEDLE_STYLE_COMPASS,
            IlvJCompass.NEEDLE_STYLE_CROSS, IlvJCompass.NEEDLE_STYLE_COMPASS_ROSE
        };
    }

    /** The constant of IlvJCompass naming the current style. */
    public String getJavaInitializationString() {
        // For example, a value of 2 gives ilog.views.maps.beans.IlvJCompass.NEEDLE_STYLE_CROSS.
        return IlvJCompass.class.getName() + "." + NAMES[((Integer) getValue()).intValue()];
    }
}
