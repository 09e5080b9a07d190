package ilog.views.maps;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * The <code>IlvLinearUnit</code> class is a subclass of IlvUnit used to define
 * the IlvMapCoordinateSystem linear unit.
 * <p>
 * There are five predefined linear units: IlvLinearUnit.METER, 
 * IlvLinearUnit.KILOMETER, FT (for International Foot units), MI (for 
 * International Statute Mile units) and KMI (for International nautical mile units).
 * <p>
 * The basic property of the IlvLinearUnit objects is the 
 * <code>metersPerUnit</code> of IlvLinearUnit units. For example, the value 1000 
 * is used for kilometers; 1609.344 is used for miles (IlvLinearUnit.MI).
 * <p>
 * The kernel unit of linear units is the <i>meter</i>: values are converted
 * to and from meters by {@link #toKernel(double)} and {@link #fromKernel(double)}.
 *
 * @see IlvUnit
 * @see IlvMapCoordinateSystem
 */
public class IlvLinearUnit extends IlvUnit {

    /**
     * Constructor of a linear unit, given a name, an abbreviation, and a number
     * of meters per unit.
     * @param metersPerUnit The number of meters per units.
     * @param abbreviation  The unit abbreviation.
     * @param name          The unit name.
     */
    public IlvLinearUnit(double metersPerUnit, String abbreviation, String name) {
        super(name, abbreviation);
        // metersPerUnit is not checked. With 0, fromMeters returns infinity, or NaN for 0 meters.
        this.metersPerUnit = metersPerUnit;
    }

    /**
     * Copy constructor.
     * @param lu The source linear unit.
     */
    public IlvLinearUnit(IlvLinearUnit lu) {
        super(lu);
        metersPerUnit = lu.getMetersPerUnit();
    }

    /**
     * Reads the unit from the specified input stream.
     * @param is The input stream.
     * @exception ilog.views.io.IlvReadFileException If a problem occurred while
     * reading the stream.
     */
    public IlvLinearUnit(IlvInputStream is) throws IlvReadFileException {
        super(is);
        // Read after the superclass fields under the key "metersPerUnit", matching the order and
        // key used by write.
        metersPerUnit = is.readDouble("metersPerUnit");
    }

    /**
     * Writes a unit object to the specified output stream.
     * @param os The output stream.
     */
    public void write(IlvOutputStream os) throws IOException {
        super.write(os);
        os.write("metersPerUnit", getMetersPerUnit());
    }

    /**
     * Gets the number of meters per unit.
     * @return The number of meters per unit.
     */
    public final double getMetersPerUnit() {
        return metersPerUnit;
    }

    /**
     * Converts a number of meters to a value expressed in this unit.
     * @param meters The number of meters.
     * @return The value expressed in this unit.
     */
    public final double fromMeters(double meters) {
        // With MI, 1609.344 meters gives 1.0. With KILOMETER, 5000 meters gives 5.
        return meters / metersPerUnit;
    }

    /**
     * Computes the number of meters corresponding to a value.
     * @param value The value.
     * @return The number of meters corresponding to a value.
     */
    public final double toMeters(double value) {
        return metersPerUnit * value;
    }

    /**
     * Converts a value to the kernel units.
     * @param value The value to be converted.
     * @return The value converted to kernel units.
     */
    public final double toKernel(double value) {
        return toMeters(value);
    }

    /**
     * Converts a value from the kernel units to the IlvLinearUnit units.
     * @param value The value expressed in the kernel units.
     * @return The value expressed in IlvLinearUnit units.
     */
    public final double fromKernel(double value) {
        return fromMeters(value);
    }

    /**
     * Returns true if this unit is equivalent to a specified unit. Units which
     * have the same number of meters per unit are considered to be equivalent units.
     * @param unit A unit to be compared.
     * @return <code>true</code> if this unit is equivalent to a specified unit.
     */
    public final boolean equivalent(IlvUnit unit) {
        if (unit instanceof IlvLinearUnit) {
            final IlvLinearUnit lUnit = (IlvLinearUnit) unit;
            // Only the factor is compared, with exact double equality. Names and abbreviations are
            // ignored, so any unit of 1000 meters is equivalent to KILOMETER. Factors differing
            // only by rounding are not.
            return lUnit.getMetersPerUnit() == getMetersPerUnit();
        } else return false;
    }

    /**
     * Returns a copy of this unit.
     * @return a copy of this unit.
     */
    public final IlvUnit copy() {
        // The copy constructor takes the factor through getMetersPerUnit and the remaining state
        // through the superclass copy.
        return new IlvLinearUnit(this);
    }

    /**
     * International Foot unit.
     * Also known as statute foot, it is an <code>IlvLinearUnit</code> unit which 
     * equals 0.3048 meters.
     */
    public static final IlvLinearUnit FT = new IlvLinearUnit(0.3048, "ft", "International Foot");

    /**
     * International Statute Miles unit.
     * Also known as statute mile, it is an <code>IlvLinearUnit</code> unit which 
     * equals 1609.344 meters.
     */
    public static final IlvLinearUnit MI = new IlvLinearUnit(1609.344, "mi", "International Statute Mile");

    /**
     * International Nautical Miles unit.
     * It is an <code>IlvLinearUnit</code> unit which equals 1852.0 meters.
     */
    public static final IlvLinearUnit KMI = new IlvLinearUnit(1852.0, "kmi", "International Nautical Mile");

    /**
     * Meters unit.
     * The meter is the <code>IlvLinearUnit</code> unit used as the kernel unit.
     */
    public static final IlvLinearUnit METER = new IlvLinearUnit(1.0, "m", "Meter");

    /**
     * Kilometers unit.
     * The kilometer is an <code>IlvLinearUnit</code> unit that equals 
     * 1000. meters.
     */
    public static final IlvLinearUnit KILOMETER = new IlvLinearUnit(1000., "km", "Kilometer");

    private double metersPerUnit;
}
