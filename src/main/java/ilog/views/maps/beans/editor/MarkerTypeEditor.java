/*
 * Offers the eight vector marker shapes of IlvMarker as tags, each paired with its constant name
 * and value.
 */
package ilog.views.maps.beans.editor;

import ilog.views.graphic.IlvMarker;
import ilog.views.util.beans.editor.IlvCompatTaggedValueEditor;

/**
 * A property editor for the shape of a vector marker (the type constants of
 * {@link IlvMarker}).
 */
public class MarkerTypeEditor extends IlvCompatTaggedValueEditor {

    /**
     * The three arrays are matched by position: tag, constant name and value at the same index
     * describe one marker, so an entry added to one needs the same index in the others.
     */
    protected String[] createTags() {
        return new String[] { "Square", "Diamond", "Circle", "Cross", "Plus", "Filled square",
                              "Filled circle", "Filled diamond" };
    }

    protected String[] createStringValues() {
        return new String[] { "SQUARE", "DIAMOND", "CIRCLE", "CROSS", "PLUS", "FILLED_SQUARE",
                              "FILLED_CIRCLE", "FILLED_DIAMOND" };
    }

    protected Object[] createValues() {
        return new Object[] {
            IlvMarker.SQUARE, IlvMarker.DIAMOND, IlvMarker.CIRCLE, IlvMarker.CROSS,
            IlvMarker.PLUS, IlvMarker.FILLED_SQUARE, IlvMarker.FILLED_CIRCLE,
            IlvMarker.FILLED_DIAMOND
        };
    }
}
