package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

/**
 * Abstract class for <em>conic</em> projection classes.
 */
public abstract class IlvConicProjection extends IlvProjection {

    /** Stores the first and second secant latitudes. */
    IlvCoordinate secants = new IlvCoordinate(Math.PI / 4, Math.PI / 4);

    /**
     * Creates an IlvConicProjection instance with the specified parameters.
     */
    protected IlvConicProjection(boolean validProjection, boolean conformal,
            int ellipsoid) {
        super(validProjection, conformal, ellipsoid);
    }

    /**
     * lat_1 defaults to 0 and lat_2 to lat_1. When lat_2 and lat_0 are both absent, the center
     * latitude becomes lat_1.
     */
    IlvConicProjection(boolean validProjection,
                       boolean conformal,
                       int ellipsoid,
                       Properties paramList)
        throws IlvBadProjectionParameter
    {
        super(validProjection, conformal, ellipsoid, paramList);
        String s;
        if ((s = paramList.getProperty("+lat_1")) != null)
        {
            secants.x = IlvProjectionUtil.DMSToRadian(s);
        } else {
            secants.x = 0;
        }

        if ((s = paramList.getProperty("+lat_2")) != null)
        {
            secants.y = IlvProjectionUtil.DMSToRadian(s);
        } else {
            secants.y = secants.x;
            if(paramList.getProperty("+lat_0") == null) {
                // Calls the base implementation directly, so subclass overrides of setLLCenter do
                // not run here.
                super.setLLCenter(getCentralMeridian(),secants.x);
            }
        }

        // Secants symmetric about the equator, for example 0.5 and -0.5, are rejected.
        if(Math.abs(secants.x + secants.y) < 1e-10)
            throw new IlvBadProjectionParameter("conic lat_1 = -lat_2");
    }

    /**
     * Creates an IlvConicProjection instance from the specified input stream.
     * 
     * @param is The input stream.
     * @exception IlvReadFileException When there is a parsing problem.
     */
    protected IlvConicProjection(IlvInputStream is)
        throws IlvReadFileException {
        super(is);
        // Field names and order must match write.
        secants.x = is.readDouble("secantLatitude1");
        secants.y = is.readDouble("secantLatitude2");
    }

    /**
     * Creates an IlvConicProjection instance by using the specified one.
     * 
     * @param c The specified conic projection.
     */
    protected IlvConicProjection(IlvConicProjection c) {
        super(c);
        secants.x = c.secants.x;
        secants.y = c.secants.y;
    }

    /**
     * Sets the secant latitudes (in radians) of the current projection.
     * 
     * @param ll A coordinate where x is the first secant latitude and y is the
     *            second secant latitude.
     * @exception IlvBadProjectionParameter If the first latitude and the
     *                second latitude add to zero, or if they are both equal to
     *                PI/2.
     */
    public void setSecantLatitudes(final IlvCoordinate ll)
    throws IlvBadProjectionParameter {
        // Both checks run before assignment, so a rejected call leaves the stored secants
        // unchanged.
        if(Math.abs(ll.x + ll.y) < 1e-10) {
            throw new IlvBadProjectionParameter("conic lat_1 = -lat_2");
        }
        // Exact equality only; values merely close to PI/2 pass.
        if (ll.x == ll.y && ll.x == Math.PI / 2) {
            throw new IlvBadProjectionParameter("Azimuthal limiting form");
        }
        secants.x = ll.x;
        secants.y = ll.y;
    }

    /**
     * Sets the first secant latitude (in radians) of the current projection.
     * 
     * @param latitude1 The first secant latitude.
     * @exception IlvBadProjectionParameter If latitude1 and the second secant
     *                latitude are both equal to PI/2, or if they add up to
     *                zero.
     */
    public void setSecantLatitude1(double latitude1)
        throws IlvBadProjectionParameter {
        // Checked together with the current second latitude; with secant 2 at 0.5, passing -0.5
        // throws.
        setSecantLatitudes(new IlvCoordinate(latitude1, secants.y));
    }

    /**
     * Sets the second secant latitude (in radians) of the current projection.
     * 
     * @param latitude2 The second secant latitude.
     * @exception IlvBadProjectionParameter If the first and second secant
     *                latitude are both equal to PI/2, or if they add up to zero.
     */
    public void setSecantLatitude2(double latitude2)
        throws IlvBadProjectionParameter {
        setSecantLatitudes(new IlvCoordinate(secants.x, latitude2));
    }

    /**
     * Gets the value of the first secant latitude.
     * 
     * @return The value of the first secant latitude.
     */
    public double getSecantLatitude1() {
        return secants.x;
    }

    /**
     * Gets the value of the second secant latitude.
     * 
     * @return The value of the second secant latitude.
     */
    public double getSecantLatitude2() {
        return secants.y;
    }

    /**
     * Gets the value of the secant latitudes. The first secant latitude is
     * stored in the x field of the coordinate, and the second secant latitude
     * is stored in the y field of the coordinate.
     * 
     * @return The value of the secant latitudes.
     */
    public IlvCoordinate getSecantLatitudes() {
        return (IlvCoordinate) secants.clone();
    }

    /**
     * Internal method for description.
     * 
     * @param S The StringBuffer used for description.
     */
    @Override
    protected void addDescription(final StringBuffer S) {
        // Appends lat_1 and lat_2 first, then the base description.
        S.append(" +lat_1=" + IlvProjectionUtil.RadianToDMS(secants.x,
                                                            true));
        S.append(" +lat_2=" + IlvProjectionUtil.RadianToDMS(secants.y,
                                                            true));
        super.addDescription(S);
    }

    /**
     * Writes the data that defines the projection to an output stream.
     * 
     * @param ilvoutputstream The output stream.
     * @exception IOException When there is an I/O problem.
     */
    @Override
    public void write(IlvOutputStream ilvoutputstream)
        throws IOException {
        super.write(ilvoutputstream);
        // These keys must match those read by the stream constructor.
        ilvoutputstream.write("secantLatitude1", secants.x);
        ilvoutputstream.write("secantLatitude2", secants.y);
    }
}
