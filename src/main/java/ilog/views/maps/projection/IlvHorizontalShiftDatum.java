package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * A horizontal datum defined by its ellipsoid and the translation (dx, dy, dz),
 * in meters, of its centre toward the WGS 84 centre, as used by the Molodensky
 * formulas.
 */
public class IlvHorizontalShiftDatum extends IlvHorizontalDatum {

    /** The WGS 84 datum: WGS 84 ellipsoid, no shift. */
    public static final IlvHorizontalShiftDatum WGS84 =
        new IlvHorizontalShiftDatum("WGS84", "World", IlvEllipsoid.WGS84, 0, 0, 0);

    private String regionOfUse;
    private double dx;
    private double dy;
    private double dz;

    /**
     * Creates a shift datum.
     * @param name The name.
     * @param regionOfUse Where the datum is used.
     * @param ellipsoid The ellipsoid.
     * @param dx The x shift to WGS 84, in meters.
     * @param dy The y shift to WGS 84, in meters.
     * @param dz The z shift to WGS 84, in meters.
     */
    public IlvHorizontalShiftDatum(String name, String regionOfUse, IlvEllipsoid ellipsoid,
                                   double dx, double dy, double dz) {
        super(name, ellipsoid);
        this.regionOfUse = regionOfUse;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    /**
     * Reads a shift datum from a stream.
     * @exception IlvReadFileException If the stream cannot be read.
     */
    public IlvHorizontalShiftDatum(IlvInputStream is) throws IlvReadFileException {
        super(is);
        regionOfUse = is.readString("regionOfUse");
        dx = is.readDouble("dx");
        dy = is.readDouble("dy");
        dz = is.readDouble("dz");
    }

    /**
     * Writes the datum to a stream.
     */
    public void write(IlvOutputStream os) throws IOException {
        super.write(os);
        os.write("regionOfUse", regionOfUse == null ? "" : regionOfUse);
        os.write("dx", dx);
        os.write("dy", dy);
        os.write("dz", dz);
    }

    /** Returns the region of use. */
    public String getRegionOfUse() {
        return regionOfUse;
    }

    /** Returns the x shift to WGS 84, in meters. */
    public double getDX() {
        return dx;
    }

    /** Returns the y shift to WGS 84, in meters. */
    public double getDY() {
        return dy;
    }

    /** Returns the z shift to WGS 84, in meters. */
    public double getDZ() {
        return dz;
    }

    /**
     * Returns whether the other datum is a shift datum with an equivalent
     * ellipsoid and the same shifts.
     */
    public boolean equivalent(IlvHorizontalDatum other) {
        if (!(other instanceof IlvHorizontalShiftDatum))
            return false;
        IlvHorizontalShiftDatum d = (IlvHorizontalShiftDatum) other;
        return getEllipsoid().equivalent(d.getEllipsoid())
            && d.dx == dx && d.dy == dy && d.dz == dz;
    }

    public int hashCode() {
        return (int) (Double.doubleToLongBits(dx + 3 * dy + 7 * dz) >>> 20);
    }
}
