package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

/**
 * The Wagner IV equal-area pseudocylindrical projection on the sphere: a
 * Mollweide-like projection whose auxiliary angle solves
 * 2t + sin 2t = 2.9604205 sin(phi), with x = 0.8630966 lambda cos t and
 * y = 1.5654813 sin t (the generalized Mollweide with p = 60 degrees).
 */
public class IlvWagner4Projection extends IlvProjection {

    private static final double P = Math.PI / 3;
    private static final double CP = 2 * P + Math.sin(2 * P);
    private static final double R = Math.sqrt(2 * Math.PI * Math.sin(P) / CP);
    private static final double CX = 2 * R / Math.PI;
    private static final double CY = R / Math.sin(P);

    /**
     * Creates a Wagner IV projection.
     */
    public IlvWagner4Projection() {
        super(false, true, EQUAL_AREA);
    }

    /**
     * Reads a Wagner IV projection from a stream.
     * @param is The input stream.
     * @exception IlvReadFileException If the stream cannot be read.
     */
    public IlvWagner4Projection(IlvInputStream is) throws IlvReadFileException {
        super(is);
    }

    /**
     * Creates a copy of a Wagner IV projection.
     * @param source The projection to copy.
     */
    public IlvWagner4Projection(IlvWagner4Projection source) {
        super(source);
    }

    public IlvProjection copy() {
        return new IlvWagner4Projection(this);
    }

    protected void sForward(IlvCoordinate lp) {
        // Newton iteration on theta = 2t: theta + sin(theta) = CP sin(phi)
        double k = CP * Math.sin(lp.y);
        double theta = lp.y;
        for (int i = 0; i < 30; i++) {
            double d = (theta + Math.sin(theta) - k) / (1 + Math.cos(theta));
            theta -= d;
            if (Math.abs(d) < 1e-12)
                break;
        }
        double t = theta / 2;
        lp.x = CX * lp.x * Math.cos(t);
        lp.y = CY * Math.sin(t);
    }

    protected void sInverse(IlvCoordinate xy) throws IlvToleranceConditionException {
        double t = IlvProjectionUtil.a(xy.y / CY);
        double c = Math.cos(t);
        double lam = c < 1e-12 ? 0 : xy.x / (CX * c);
        if (Math.abs(lam) > Math.PI + 1e-10)
            throw new IlvToleranceConditionException();
        xy.y = IlvProjectionUtil.a((2 * t + Math.sin(2 * t)) / CP);
        xy.x = lam;
    }

    public String toString() {
        StringBuffer b = new StringBuffer("+proj=wag4");
        addDescription(b);
        return b.toString();
    }
}
