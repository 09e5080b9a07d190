package ilog.views.maps.projection;

/**
 * Represents the error that is notified when the projection parameter
 * collection string cannot be parsed.
 */
public class IlvCollectionParseException extends Exception {
    /**
     * The detail message is null.
     */
    public IlvCollectionParseException() {
    }

    public IlvCollectionParseException(String s) {
        super(s);
    }
}
