package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

/**
 * The Robinson projection on the sphere: x = 0.8487 X lambda, y = 1.3523 Y, with
 * X and Y read from Robinson's table every 5 degrees of latitude (Snyder,
 * table 32) by Stirling's interpolation.
 */
public class IlvRobinsonProjection extends IlvProjection {

    /** Length of the parallel (PLEN), for 0, 5, ... 90 degrees. */
    private static final double[] X = {
        1.0000, 0.9986, 0.9954, 0.9900, 0.9822, 0.9730, 0.9600, 0.9427, 0.9216, 0.8962,
        0.8679, 0.8350, 0.7986, 0.7597, 0.7186, 0.6732, 0.6213, 0.5722, 0.5322};
    /** Distance of the parallel from the equator (PDFE), for 0, 5, ... 90 degrees. */
    private static final double[] Y = {
        0.0000, 0.0620, 0.1240, 0.1860, 0.2480, 0.3100, 0.3720, 0.4340, 0.4958, 0.5571,
        0.6176, 0.6769, 0.7346, 0.7903, 0.8435, 0.8936, 0.9394, 0.9761, 1.0000};
    private static final double FX = 0.8487;
    private static final double FY = 1.3523;

    /**
     * Creates a Robinson projection.
     */
    public IlvRobinsonProjection() {
        super(false, true, NONE);
    }

    /**
     * Reads a Robinson projection from a stream.
     * @param is The input stream.
     * @exception IlvReadFileException If the stream cannot be read.
     */
    public IlvRobinsonProjection(IlvInputStream is) throws IlvReadFileException {
        super(is);
    }

    /**
     * Creates a copy of a Robinson projection.
     * @param source The projection to copy.
     */
    public IlvRobinsonProjection(IlvRobinsonProjection source) {
        super(source);
    }

    public IlvProjection copy() {
        return new IlvRobinsonProjection(this);
    }

    /**
     * Interpolates a table at u = |latitude| / 5 degrees, around the nearest
     * inner node.
     */
    private static double interpolate(double[] f, double u) {
        int i = Math.max(1, Math.min(f.length - 2, (int) Math.round(u)));
        double p = u - i;
        return f[i] + p * (f[i + 1] - f[i - 1]) / 2 + p * p * (f[i + 1] - 2 * f[i] + f[i - 1]) / 2;
    }

    protected void sForward(IlvCoordinate lp) {
        double u = Math.abs(Math.toDegrees(lp.y)) / 5;
        lp.x *= FX * interpolate(X, u);
        lp.y = (lp.y < 0 ? -FY : FY) * interpolate(Y, u);
    }

    protected void sInverse(IlvCoordinate xy) throws IlvToleranceConditionException {
        double target = Math.abs(xy.y) / FY;
        if (target > 1 + 1e-10)
            throw new IlvToleranceConditionException();
        // Y grows with the latitude: bisection on the interpolated table
        double lo = 0;
        double hi = Y.length - 1;
        for (int i = 0; i < 60; i++) {
            double mid = (lo + hi) / 2;
            if (interpolate(Y, mid) < target)
                lo = mid;
            else
                hi = mid;
        }
        double u = (lo + hi) / 2;
        double lam = xy.x / (FX * interpolate(X, u));
        if (Math.abs(lam) > Math.PI + 1e-10)
            throw new IlvToleranceConditionException();
        xy.x = lam;
        xy.y = Math.toRadians(xy.y < 0 ? -5 * u : 5 * u);
    }

    public String toString() {
        StringBuffer b = new StringBuffer("+proj=robin");
        addDescription(b);
        return b.toString();
    }
}
