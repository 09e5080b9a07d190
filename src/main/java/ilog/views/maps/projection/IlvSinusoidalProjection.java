package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

/**
 * The sinusoidal equal-area projection, on the sphere (Snyder 30-1 to 30-4) or
 * the ellipsoid (Snyder 30-8 to 30-11).
 */
public class IlvSinusoidalProjection extends IlvProjection {

    /**
     * Creates a sinusoidal projection.
     */
    public IlvSinusoidalProjection() {
        super(true, true, EQUAL_AREA);
    }

    /**
     * Reads a sinusoidal projection from a stream.
     * @param is The input stream.
     * @exception IlvReadFileException If the stream cannot be read.
     */
    public IlvSinusoidalProjection(IlvInputStream is) throws IlvReadFileException {
        super(is);
    }

    /**
     * Creates a copy of a sinusoidal projection.
     * @param source The projection to copy.
     */
    public IlvSinusoidalProjection(IlvSinusoidalProjection source) {
        super(source);
    }

    public IlvProjection copy() {
        return new IlvSinusoidalProjection(this);
    }

    protected void sForward(IlvCoordinate lp) {
        lp.x *= Math.cos(lp.y);
    }

    protected void sInverse(IlvCoordinate xy) throws IlvToleranceConditionException {
        inverseLongitude(xy, Math.cos(xy.y));
    }

    /** Divides x by the parallel's radius; throws outside the map. */
    private static void inverseLongitude(IlvCoordinate xy, double radius)
        throws IlvToleranceConditionException {
        if (Math.abs(xy.y) > Math.PI / 2 + 1e-10)
            throw new IlvToleranceConditionException();
        xy.x = radius < 1e-12 ? 0 : xy.x / radius;
        if (Math.abs(xy.x) > Math.PI + 1e-10)
            throw new IlvToleranceConditionException();
    }

    protected void eForward(IlvCoordinate lp) {
        double s = Math.sin(lp.y);
        double c = Math.cos(lp.y);
        lp.x *= c / Math.sqrt(1 - getEllipsoid().getES() * s * s);
        lp.y = getEllipsoid().meridianArc(lp.y, s, c);
    }

    protected void eInverse(IlvCoordinate xy) throws IlvToleranceConditionException {
        double phi = getEllipsoid().inverseMeridianArc(xy.y);
        double s = Math.sin(phi);
        xy.y = phi;
        inverseLongitude(xy, Math.cos(phi) / Math.sqrt(1 - getEllipsoid().getES() * s * s));
    }

    public String toString() {
        StringBuffer b = new StringBuffer("+proj=sinu");
        addDescription(b);
        return b.toString();
    }
}
