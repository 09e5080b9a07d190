package ilog.views.maps.internalutil;

/**
 * Tells whether the map properties of a manager (layer tree, data sources,
 * display preferences) are saved with the map.
 */
public final class IlvMapPropertyPersistenceManager {

    private IlvMapPropertyPersistenceManager() {
    }

    /**
     * Returns true: the map properties are saved with the map, so that a saved
     * map reopens with its layers and data sources.
     */
    public static boolean isMapPropertyPersistent() {
        return true;
    }
}
