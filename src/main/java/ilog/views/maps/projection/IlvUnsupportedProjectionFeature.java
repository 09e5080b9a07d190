package ilog.views.maps.projection;

/**
 * Thrown when a projection or a datum converter is asked for something it
 * does not support.
 */
public class IlvUnsupportedProjectionFeature extends IlvProjectionException {
    /**
     * Creates the exception with a detail message.
     * @param s The detail message.
     */
    public IlvUnsupportedProjectionFeature(String s) {
        super(s);
    }
}
