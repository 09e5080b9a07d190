package ilog.views.maps.format.oracle.objectmodel;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * This class describes information about the coordinates in an Oracle Spatial
 * layer.
 * <p>
 * Each coordinate dimension has a name, a lower and upper bound, and a precision (the distance at
 * which two points are considered as being the same location).
 */
public class IlvObjectSDODimElement
    implements IlvPersistentObject
{

    /**
     * Nothing checks that lowerBound is at most upperBound, or that the tolerance is positive.
     */
    private String dimName;
    private double lowerBound;
    private double upperBound;
    private double tolerance;

    /**
     * Creates a dimension element for the dimension <code>dimName</code> with
     * the <code>lowerBound</code>, <code>upperBound</code> and <code>tolerance</code> bounds.
     */
    public IlvObjectSDODimElement(String dimName, double lowerBound, double upperBound, double tolerance) {
        this.dimName = dimName;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.tolerance = tolerance;
    }

    /** Constructs a new <code>DimElement</code>
     * and initializes its persistent fields from the specified
     * <code>input</code> stream.
     */
    public IlvObjectSDODimElement(IlvInputStream input)
        throws IlvReadFileException
        {
            // All four fields must be present. They use the same names that write() uses.
            dimName = input.readString("dimName");
            lowerBound = input.readDouble("lowerBound");
            upperBound = input.readDouble("upperBound");
            tolerance = input.readDouble("tolerance");
        }

    /**
     * Saves <code>this</code> <code>DimElement</code>
     * in an output stream.
     * @param out an <code>IlvOutputStream</code> stream.
     */
    public void write(IlvOutputStream out)
        throws IOException {
        // These field names must match those read by the stream constructor.
        out.write("dimName", dimName);
        out.write("lowerBound", lowerBound);
        out.write("upperBound", upperBound);
        out.write("tolerance", tolerance);
    }

    /**
     * Returns the name of the coordinate dimension.
     */
    public String getDimName() {
        return dimName;
    }

    /**
     * Returns the minimum coordinate value along the dimension.
     */
    public double getLowerBound() {
        // The tile loader uses this value as the x origin of the tile pattern.
        return lowerBound;
    }

    /**
     * Returns the maximum coordinate value along the dimension.
     */
    public double getUpperBound() {
        // The tile loader negates this value to get the y origin of the tile pattern.
        return upperBound;
    }

    /**
     * Returns the tolerance (in meters for spatially related data) in the units
     * of measurement for the coordinates in the dimension.
     * <p>
     * For example:
     * <ul>
     * <li> 0.00005 for decimal degree data stored in longitude and latitude
     * <li> .05 when coordinates are in meters
     * <li> .5 when projected coordinates are expressed in feet
     * <li> 5.0 when they are in US survey feet
     * </ul>
     * <p>
     * Two locations within the tolerance are considered to be the same point.
     */
    public double getTolerance() {
        return tolerance;
    }

    /**
     * Sets the name of the coordinate dimension.
     */
    public void setDimName(String dimName) {
        this.dimName = dimName;
    }

    /**
     * Sets the minimum coordinate value along the dimension.
     */
    public void setLowerBound(double lowerBound) {
        this.lowerBound = lowerBound;
    }

    /**
     * Sets the maximum coordinate value along the dimension.
     */
    public void setUpperBound(double upperBound) {
        this.upperBound = upperBound;
    }

    /**
     * Sets the tolerance along the dimension.
     */
    public void setTolerance(double tolerance) {
        this.tolerance = tolerance;
    }

    /**
     * Gets the string representation of this dimension element.
     */
    @Override
    public String toString() {
        // For example, ("X", -180, 180, 0.05) prints as ["X" ; -180.0 ; 180.0 ; 0.05].
        return "[\"" + dimName + "\" ; " + lowerBound + " ; "
            + upperBound  + " ; " + tolerance + "]";
    }

}
