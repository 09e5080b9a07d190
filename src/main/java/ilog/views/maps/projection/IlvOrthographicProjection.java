package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

/**
 * The orthographic projection (Snyder 20-3, 20-14 to 20-19): the sphere as seen
 * from infinitely far away above the center (the central meridian and
 * parallel). Only the hemisphere facing the viewer can be projected.
 */
public class IlvOrthographicProjection extends IlvProjection {

    /**
     * Creates an equatorial orthographic projection.
     */
    public IlvOrthographicProjection() {
        super(false, true, NONE);
    }

    /**
     * Reads an orthographic projection from a stream.
     * @param is The input stream.
     * @exception IlvReadFileException If the stream cannot be read.
     */
    public IlvOrthographicProjection(IlvInputStream is) throws IlvReadFileException {
        super(is);
    }

    /**
     * Creates a copy of an orthographic projection.
     * @param source The projection to copy.
     */
    public IlvOrthographicProjection(IlvOrthographicProjection source) {
        super(source);
    }

    public IlvProjection copy() {
        return new IlvOrthographicProjection(this);
    }

    protected void sForward(IlvCoordinate lp) throws IlvToleranceConditionException {
        double sinphi1 = Math.sin(getCentralParallel());
        double cosphi1 = Math.cos(getCentralParallel());
        double cosphi = Math.cos(lp.y);
        double coslam = Math.cos(lp.x);
        // the point is on the far side of the globe
        if (sinphi1 * Math.sin(lp.y) + cosphi1 * cosphi * coslam < -1e-10)
            throw new IlvToleranceConditionException();
        double x = cosphi * Math.sin(lp.x);
        lp.y = cosphi1 * Math.sin(lp.y) - sinphi1 * cosphi * coslam;
        lp.x = x;
    }

    protected void sInverse(IlvCoordinate xy) throws IlvToleranceConditionException {
        double rho = IlvProjectionUtil.hypot(xy.x, xy.y);
        if (rho > 1 + 1e-10)
            throw new IlvToleranceConditionException();
        if (rho < 1e-12) {
            xy.x = 0;
            xy.y = getCentralParallel();
            return;
        }
        double sinphi1 = Math.sin(getCentralParallel());
        double cosphi1 = Math.cos(getCentralParallel());
        double sinc = Math.min(rho, 1);
        double cosc = Math.sqrt(1 - sinc * sinc);
        double lam = Math.atan2(xy.x * sinc, rho * cosphi1 * cosc - xy.y * sinphi1 * sinc);
        xy.y = IlvProjectionUtil.safeAsin(cosc * sinphi1 + xy.y * sinc * cosphi1 / rho);
        xy.x = lam;
    }

    public String toString() {
        StringBuffer b = new StringBuffer("+proj=ortho");
        addDescription(b);
        return b.toString();
    }
}
