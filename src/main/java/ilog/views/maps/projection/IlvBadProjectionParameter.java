package ilog.views.maps.projection;

/**
 * Represents projection-specific errors in the parameters that are used to
 * initialize a projection.
 */
public class IlvBadProjectionParameter extends IlvProjectionException {
    /**
     * Constructs a parameter exception with no detail message.
     */
    public IlvBadProjectionParameter() {
    }

    /**
     * Constructs a parameter exception with the specified detail message.
     * 
     * @param s The detail message.
     */
    public IlvBadProjectionParameter(String s) {
        // Thrown, for example, when conic secant latitudes sum to zero.
        super(s);
    }
}
