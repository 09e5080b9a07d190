package ilog.views.maps.theme;

import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.graphic.style.IlvMapStyle;

/**
 * Tells that an {@link IlvMapStyleController} has replaced the style of a
 * layer: the theme that now applies (null for the default style), the layer,
 * and its previous and new styles.
 */
public class DynamicStyleEvent {
    private final IlvMapDynamicStyle theme;
    private final IlvMapLayer layer;
    private final IlvMapStyle previousStyle;
    private final IlvMapStyle newStyle;

    /**
     * Creates an event.
     * @param theme The theme now applied, or null when the default style is.
     * @param layer The layer whose style changed.
     * @param previousStyle The style the layer had.
     * @param newStyle The style the layer has now.
     */
    public DynamicStyleEvent(IlvMapDynamicStyle theme, IlvMapLayer layer,
                             IlvMapStyle previousStyle, IlvMapStyle newStyle) {
        this.theme = theme;
        this.layer = layer;
        this.previousStyle = previousStyle;
        this.newStyle = newStyle;
    }

    /** Returns the theme now applied, or null when the default style is. */
    public IlvMapDynamicStyle getTheme() {
        return theme;
    }

    /** Returns the layer whose style changed. */
    public IlvMapLayer getLayer() {
        return layer;
    }

    /** Returns the style the layer had before. */
    public IlvMapStyle getPreviousStyle() {
        return previousStyle;
    }

    /** Returns the style the layer has now. */
    public IlvMapStyle getNewStyle() {
        return newStyle;
    }
}
