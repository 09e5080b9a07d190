/*
 * Implements the Eckert IV projection for the sphere: sForward solves for an auxiliary angle by
 * Newton iteration and maps it to planar x and y, while sInverse gets longitude and latitude back
 * from that angle in closed form. The class has no fields of its own, so copying, reading from a
 * stream and writing only delegate to IlvProjection.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

/**
 * Eckert IV projection.
 */
public class IlvEckert4Projection extends IlvProjection {

    public IlvEckert4Projection() {
        super(false, true, 2);
    }

    IlvEckert4Projection(Properties props) throws IlvBadProjectionParameter {
        super(false, true, 2, props);
    }

    public IlvEckert4Projection(IlvInputStream is) throws IlvReadFileException {
        super(is);
    }

    public IlvEckert4Projection(IlvEckert4Projection source) {
        super(source);
    }

    public IlvProjection copy() {
        return new IlvEckert4Projection(this);
    }

    private final static double xScaleFactor = 0.42223820031577120149;
    private final static double yScaleFactor = 1.32650042817700232218;
    private final static double eckertConstant = 3.5707963267948966;
    private final static double tolerance = 1E-7;
    private final static int maxIterations = 6;

    protected void sForward(IlvCoordinate coord) {
        double lam = coord.x;
        double phi = coord.y;
        double k = eckertConstant * Math.sin(phi);
        double v = phi*phi;
        // Polynomial starting guess for theta. With phi 0 it gives theta 0, k is 0 and the first
        // delta is 0, so the loop stops at once and the point maps to x = 2*xScaleFactor*lam, y =
        // 0.
        double theta = phi*(0.895168 + v*(0.0218849 + v*0.00826809));
        int i;
        for (i = maxIterations ; i > 0; --i) {
            double c = Math.cos(theta);
            double s = Math.sin(theta);
            // Newton step for theta + sin(theta)*(cos(theta)+2) = k, where the denominator is the
            // derivative of the left side.
            double delta = (theta + s*(c + 2.) - k)/(1. + c*(c+2.) - s*s);
            theta -= delta;
            if (Math.abs(delta) < tolerance) {
                break;
            }
        }
        // i reaches 0 only when all six steps missed the tolerance; the point is then put on the
        // top or bottom edge, on the side given by the sign of theta.
        if (i == 0) {
            coord.x = xScaleFactor*lam;
            coord.y = theta<0?-yScaleFactor:yScaleFactor;
        } else {
            coord.x = xScaleFactor*lam*(1.0+Math.cos(theta));
            coord.y = yScaleFactor*Math.sin(theta);
        }
    }

    protected void sInverse(IlvCoordinate coord) throws IlvToleranceConditionException
    {
        double yy = coord.y/yScaleFactor;    
        double theta = IlvProjectionUtil.a(yy);
        double x = coord.x/(xScaleFactor*(1.+Math.cos(theta)));
        double y = IlvProjectionUtil.a(((theta+Math.sin(theta)*(Math.cos(theta)+2))/eckertConstant));

        // Checked before coord is written, so a rejected point leaves coord unchanged.
        if (Math.abs(x) > 3.141602653589793) { 
            throw new IlvToleranceConditionException(); 
        }

        coord.x = x;
        coord.y = y;
    }

    public void setEllipsoid(IlvEllipsoid ellipsoid) {
        super.setEllipsoid(ellipsoid);
    }

    /**
     * Writes the IlvEckert4Projection in an output stream.
     * @param os The output stream.
     * @exception IOException Input/ouput error occured.
     */
    public void write(IlvOutputStream os) throws IOException {
        super.write(os);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("+proj=eck4");
        super.addDescription(sb);
        return sb.toString();
    }
}
