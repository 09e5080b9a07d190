/*
 * Implements the Eckert VI projection for the sphere: sForward finds an auxiliary angle by Newton
 * iteration and scales it into x and y, and sInverse reverses the mapping directly from y. Unlike
 * the Eckert IV class, failing to converge raises IlvToleranceConditionException instead of giving
 * a fallback point.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

/**
 * Eckert VI projection.
 */
public class IlvEckert6Projection extends IlvProjection {


    public IlvEckert6Projection() {
        super(false, true, 2);
    }

    IlvEckert6Projection(Properties props) throws IlvBadProjectionParameter {
        super(false, true, 2, props);
    }

    public IlvEckert6Projection(IlvInputStream is) throws IlvReadFileException {
        super(is);
    }

    public IlvEckert6Projection(IlvEckert6Projection source) {
        super(source);
    }

    public IlvProjection copy() {
        return new IlvEckert6Projection(this);
    }

    private final static int maxIterations = 8;
    private final static double tolerance = 1.e-7;
    private final static double unitValue = 1.;
    private final static double eckertConstant = 2.5707963267948966;
    /**
     * Instance fields are set in declaration order, so xScale is always half of yScale.
     */
    private double yScale = Math.sqrt(0.7779690592966855);
    private double xScale = 0.5*yScale;

    protected void sForward(IlvCoordinate coord) throws IlvToleranceConditionException {
        double lam = coord.x;
        double theta = coord.y;
        double con = eckertConstant*Math.sin(theta);
        int i;
        for (i = maxIterations ; i > 0; --i) {
            // Newton step for theta + sin(theta) = con, starting from the latitude itself; at
            // latitude 0, con and delta are 0 and the loop ends on the first pass.
            double delta = (unitValue*theta + Math.sin(theta) - con)/
                (unitValue + Math.cos(theta));
            theta -= delta;
            if (Math.abs(delta) < tolerance) {
                break;
            }
        }
        // Reached only when all eight steps missed the tolerance.
        if (i == 0) {
            throw new IlvToleranceConditionException();
        }
        coord.x = xScale*lam*(unitValue + Math.cos(theta));
        // y is linear in theta, which lets sInverse get theta back as coord.y / yScale.
        coord.y = yScale*theta;
    }

    protected void sInverse(IlvCoordinate coord) throws IlvToleranceConditionException
    {
        double xx = coord.x;
        double yy = coord.y/yScale;    
        double y = IlvProjectionUtil.a(
            (yy+Math.sin(yy))/eckertConstant);
        double x = xx / ( xScale * (1.+Math.cos(yy)));

        // The check comes before coord is written, so a rejected point keeps its input values.
        if (Math.abs(x) > 3.141602653589793) {
            throw new IlvToleranceConditionException();
        }

        coord.x = x;
        coord.y = y;
    }


    /**
     * Writes the IlvEckert6Projection in an output stream.
     * @param os The output stream.
     * @exception IOException Input/ouput error occured.
     */
    public void write(IlvOutputStream os) throws IOException {
        super.write(os);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("+proj=eck6");
        super.addDescription(sb);
        return sb.toString();
    }



}
