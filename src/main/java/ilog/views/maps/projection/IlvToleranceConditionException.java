package ilog.views.maps.projection;

/**
 * Thrown when a point lies outside the domain where a projection can be
 * computed, or when an iteration does not converge.
 */
public class IlvToleranceConditionException extends IlvProjectionException {
    /**
     * Creates the exception with no detail message.
     */
    public IlvToleranceConditionException() {
    }

    /**
     * Creates the exception with a detail message.
     * @param s The detail message.
     */
    public IlvToleranceConditionException(String s) {
        super(s);
    }
}
