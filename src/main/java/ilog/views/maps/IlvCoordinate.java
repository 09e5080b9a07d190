package ilog.views.maps;

import java.io.Serializable;

/**
 * A map coordinate: x and y (y grows north), and an optional z, 0 by default.
 */
public class IlvCoordinate implements Cloneable, Serializable {
    /** The x coordinate (easting or longitude). */
    public double x;
    /** The y coordinate (northing or latitude). */
    public double y;
    /** The z coordinate (height). */
    public double z;

    /**
     * Creates the coordinate (0, 0).
     */
    public IlvCoordinate() {
    }

    /**
     * Creates a coordinate.
     */
    public IlvCoordinate(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Creates a coordinate with a height.
     */
    public IlvCoordinate(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Creates a copy of a coordinate.
     */
    public IlvCoordinate(IlvCoordinate source) {
        this(source.x, source.y, source.z);
    }

    /**
     * Returns a copy of this coordinate.
     */
    public Object clone() {
        return new IlvCoordinate(this);
    }

    /**
     * Two coordinates are equal when their x, y and z are.
     */
    public boolean equals(Object o) {
        if (!(o instanceof IlvCoordinate))
            return false;
        IlvCoordinate c = (IlvCoordinate) o;
        return Double.compare(x, c.x) == 0 && Double.compare(y, c.y) == 0
                && Double.compare(z, c.z) == 0;
    }

    public int hashCode() {
        long h = Double.doubleToLongBits(x) + 31 * Double.doubleToLongBits(y)
                + 961 * Double.doubleToLongBits(z);
        return (int) (h ^ (h >>> 32));
    }

    public String toString() {
        return "(" + x + ", " + y + (z != 0 ? ", " + z : "") + ")";
    }
}
