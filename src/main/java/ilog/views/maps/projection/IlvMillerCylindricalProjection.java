package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

/**
 * This class defines the Miller cylindrical projection, intended for maps
 * of the world. The Miller cylindrical projection is a modification  of the
 * Mercator projection.
 * The Miller cylindrical projection changes the true scale to 45
 * degrees equator, the stretching increases but remains finite.
 * @see IlvMercatorProjection
 * @see IlvOrthographicProjection
 * @see IlvStereographicProjection
 */

public class IlvMillerCylindricalProjection extends IlvProjection {

    /**
     * Creates the Miller cylindrical projection.
     */
    public IlvMillerCylindricalProjection() {
        super(false, true, 0);
    }

    /**
     * Creates a Miller cylindrical projection from the specified
     * input file descriptor.
     * @param inS The stream to read from.
     * @exception IlvReadFileException An exception is thrown if a problem
     * occurs during the reading of the instance from the file.
     */
    public IlvMillerCylindricalProjection(IlvInputStream inS)
        throws IlvReadFileException {
        super(inS);
    }

    /**
     * Creates a copy of the specified Miller cylindrical
     * projection.
     * @param other The projection to copy.
     */
    public IlvMillerCylindricalProjection(IlvMillerCylindricalProjection other) {
        super(other);
    }

    public IlvProjection copy() {
        return new IlvMillerCylindricalProjection(this);
    }

    IlvMillerCylindricalProjection(Properties properties)
        throws IlvBadProjectionParameter {
        super(false, true, 0, properties);
    }

    /**
     * x is left unchanged, so longitude maps linearly.
     */
    protected void sForward(IlvCoordinate lp) {
        // y = 1.25 * ln(tan(pi/4 + 0.4 * phi)). At the pole, the argument is 0.45 * pi, which is
        // below pi/2, so y stays finite and no tolerance check is needed. For phi = 0, the result
        // is y = 0.
        lp.y = Math.log(Math.tan(0.7853981633974483 +
                                 lp.y * .4)) * 1.25;
    }

    protected void sInverse(IlvCoordinate xy) {
        // Exact inverse of sForward. The factor 0.8 is 1/1.25 and 2.5 is 1/0.4.
        xy.y = 2.5 * (Math.atan(Math.exp(.8 * xy.y)) - 0.7853981633974483);
    }

    public void write(IlvOutputStream out) throws IOException {
        super.write(out);
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("+proj=mill");
        super.addDescription(b);
        return b.toString();
    }

}
