package ilog.views.maps.theme;

import java.util.EventListener;

/**
 * Listens to the style changes that an {@link IlvMapStyleController} makes on
 * a layer when the scale of its view changes.
 */
public interface DynamicStyleListener extends EventListener {

    /**
     * Called after the controller has replaced the style of a layer.
     * @param event The change.
     */
    void dynamicStyleChanged(DynamicStyleEvent event);
}
