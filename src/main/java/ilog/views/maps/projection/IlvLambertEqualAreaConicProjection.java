package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

/**
 * The Lambert equal-area conic projection: the Albers equal-area conic whose
 * second standard parallel is the pole on the side of the first one.
 */
public class IlvLambertEqualAreaConicProjection extends IlvAlbersEqualAreaProjection {

    /**
     * Creates a Lambert equal-area conic projection with the equator and the
     * north pole as standard parallels.
     */
    public IlvLambertEqualAreaConicProjection() {
        try {
            setSecantLatitudes(new IlvCoordinate(0, 0));
        } catch (IlvBadProjectionParameter e) {
            // never happens: the second parallel is the pole
        }
    }

    /**
     * Reads a Lambert equal-area conic projection from a stream.
     * @param is The input stream.
     * @exception IlvReadFileException If the stream cannot be read.
     */
    public IlvLambertEqualAreaConicProjection(IlvInputStream is) throws IlvReadFileException {
        super(is);
    }

    /**
     * Creates a copy of a Lambert equal-area conic projection.
     * @param source The projection to copy.
     */
    public IlvLambertEqualAreaConicProjection(IlvLambertEqualAreaConicProjection source) {
        super(source);
    }

    public IlvProjection copy() {
        return new IlvLambertEqualAreaConicProjection(this);
    }

    /**
     * Sets the standard parallel from the first latitude; the second one is
     * always the pole on the same side.
     */
    public void setSecantLatitudes(IlvCoordinate ll) throws IlvBadProjectionParameter {
        super.setSecantLatitudes(new IlvCoordinate(ll.x, ll.x < 0 ? -Math.PI / 2 : Math.PI / 2));
    }

    public String toString() {
        StringBuffer b = new StringBuffer("+proj=leac");
        addDescription(b);
        return b.toString();
    }
}
