package ilog.views.maps.projection;

import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

/**
 * The base class of the errors raised by projections and datums.
 */
public class IlvProjectionException extends IlvCoordinateTransformationException {
    /**
     * Creates the exception with no detail message.
     */
    public IlvProjectionException() {
    }

    /**
     * Creates the exception with a detail message.
     * @param s The detail message.
     */
    public IlvProjectionException(String s) {
        super(s);
    }
}
