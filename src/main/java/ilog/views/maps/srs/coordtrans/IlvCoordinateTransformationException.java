package ilog.views.maps.srs.coordtrans;

/**
 * Thrown when a coordinate cannot be transformed from one coordinate system
 * to another.
 */
public class IlvCoordinateTransformationException extends Exception {
    /**
     * Creates the exception with no detail message.
     */
    public IlvCoordinateTransformationException() {
    }

    /**
     * Creates the exception with a detail message.
     * @param s The detail message.
     */
    public IlvCoordinateTransformationException(String s) {
        super(s);
    }
}
