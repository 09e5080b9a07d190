package ilog.views.maps;

/**
 * This class contains constants used in the tile generator to identify properties.
 *
 */
public class IlvMapTileGeneratorConstants {

    /**
     * Property names that identify the tile size and the scale levels.
     */
    public static String TILE_SIZE_PROPERTY = "__tileSizeProperty";
    public static String SCALE_LEVELS_PROPERTY = "__scaleLevelsProperty";

    // The constructor is private.
    private IlvMapTileGeneratorConstants() {
    }
}
