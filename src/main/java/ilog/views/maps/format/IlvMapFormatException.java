package ilog.views.maps.format;

/**
 * Thrown when map data can't be read or written in a format.
 */
public class IlvMapFormatException extends Exception {
    /**
     * Creates an exception with the given message.
     */
    public IlvMapFormatException(String message) {
        super(message);
    }
}
