package ilog.views.maps;

/**
 * Thrown when a map feature cannot be turned into a graphic.
 */
public class IlvMapRenderException extends Exception {

    /**
     * Creates the exception with a message.
     * @param message The reason of the failure.
     */
    public IlvMapRenderException(String message) {
        super(message);
    }
}
