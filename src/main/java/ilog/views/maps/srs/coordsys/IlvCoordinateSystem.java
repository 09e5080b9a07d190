package ilog.views.maps.srs.coordsys;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvUnit;

import java.io.IOException;

/**
 * The {@link IlvCoordinateSystem} class is the base class for all coordinate systems supported
 * by a Geographic Information System.
 *
 * A coordinate system is a <b>geometric coordinate system</b> that is used to measure locations as
 * vectors on the surface of the Earth, or within a small region of it. It is called a coordinate
 * system because values of each element in a vector are coordinates, or measurements from a
 * given point axis or plane. The meaning of a coordinate system is: (a) the number of axes --
 * which is also the number of values in each coordinate -- and their directions (b) the units
 * used
 * for each value.
 *
 * This class represents a general coordinate system.
 * A coordinate system defines three things:
 *
 * 1) an optional name.
 * <p><br>
 * 2) an axis description, which is composed of an array of axis names and an array of
 *    units used to measure each axis.
 * <p><br>
 * 3) its dimension through the axis count. In these classes, this is always 2 or 3, but an
 *    {@link IlvCoordinateSystem} can have as many axes as necessary.
 * <p><br>
 * They are also {@link ilog.views.io.IlvPersistentObject} objects and their associated subclasses
 * must implement the required constructor and the {@link #write write} method.  See the documentation
 * of {@link ilog.views.io.IlvPersistentObject} for more information.
 */
public abstract class IlvCoordinateSystem implements IlvPersistentObject {
    /**
     * The name.
     */
    private String name;

    /**
     * The array of units.
     */
    private IlvUnit[] units;

    /**
     * The array of axis names.
     */
    private String[] axisNames;

    /**
     * Builds a coordinate system.
     * @param name A human-readable identifier of the coordinate system, e.g. "WGS_84".
     * @param units An array that specifies the units measuring each value to represent of the
     * coordinate system.
     * @param axisNames An array that specifies the place of a point within a coordinate system.
     */
    protected IlvCoordinateSystem(String name,
                                  IlvUnit[] units,
                                  String[] axisNames) {
        // Units and axis names are paired by index, so the lengths must agree. Both arrays are
        // kept as given, not copied, so later changes made by the caller show through.
        if (units.length != axisNames.length) {
            throw new IllegalArgumentException
                    ("Unit number does not match axis number");
        }
        this.name = name;
        this.units = units;
        this.axisNames = axisNames;
    }
    /**
     * Builds a coordinate system by copying another.
     * @param other An intance of {@link IlvCoordinateSystem}
     */
    protected IlvCoordinateSystem(IlvCoordinateSystem other) {
        // New arrays are filled element by element, so no array is shared with other. The unit
        // objects and name strings themselves are shared.
        this.name = other.getName();
        int dim = other.getDimension();
        this.units = new IlvUnit[dim];
        this.axisNames = new String[dim];
        for (int i = 0; i < dim; i++) {
            this.units[i] = other.getUnit(i);
            this.axisNames[i] = other.getAxisName(i);
        }
    }

    /**
     * Builds an {@link IlvCoordinateSystem} by reading an {@link ilog.views.io.IlvInputStream}.
     * @param stream The {@link ilog.views.io.IlvInputStream} to read the coordinate system from.
     * @throws IlvReadFileException in case of problem while reading <code>stream</code>.
     */
    protected IlvCoordinateSystem(IlvInputStream stream)
    throws IlvReadFileException {
        // The name stays null when the field is absent. The units and axis names fields are
        // required.
        this.name = null;
        try {
            this.name = stream.readString("name");
        } catch (IlvFieldNotFoundException e) {
            // this is optional
        }
        // Each stored object must be an IlvUnit, or the cast throws ClassCastException.
        IlvPersistentObject[] objects = stream.readPersistentObjects("units");
        this.units = new IlvUnit[objects.length];
        for (int i = 0; i < objects.length; i++) {
            this.units[i] = (IlvUnit) objects[i];
        }

        this.axisNames = stream.readStringArray("axisNames");
    }

    /**
     * {@inheritDoc}
     */

    public void write (IlvOutputStream stream) throws IOException {
        // The name is written only when set, matching the optional read in the stream constructor.
        if (this.getName() != null) {
            stream.write("name", this.getName());
        }
        stream.write("units", this.units);
        stream.write("axisNames", this.axisNames);
    }



    /**
     * Creates a copy of this coordinate system.
     * @return A copy of this coordinate system.
     */
    public abstract IlvCoordinateSystem copy();

    /**
     * Returns the name of the coordinate system, if any.
     * @return The name of the coordinate system, or null if not defined.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns the dimension of the value tuples that are expected in
     * this coordinate system.
     * @return The dimension of the coordinate system, to know the number of unit or axis name
     *         in arrays returned by {@link #getUnit(int)} and {@link #getAxisName(int)} methods:
     *         = 2 for 2D coordinate systems, 3 for 3D coordinate systems, and so on for any
     *         additional axis.
     */
    public int getDimension() {
        // The dimension comes from the units array. The main constructor keeps axisNames the same
        // length.
        return this.units.length;
    }

    /**
     * Returns the unit of axis of index <code>axisNumber</code>.
     * @param axisNumber The index of the axis.
     * @return The unit associated with the axis.
     */
    public IlvUnit getUnit(int axisNumber) {
        // An index outside 0 to getDimension() - 1 throws ArrayIndexOutOfBoundsException.
        return this.units[axisNumber];
    }

    /**
     * Returns the name of axis of index <code>axisNumber</code>.
     * @param axisNumber The index of the axis.
     * @return The name associated with the axis.
     */
    public String getAxisName(int axisNumber) {
        return this.axisNames[axisNumber];
    }


    /**
     * Indicates whether another object is equal to this coordinate system.
     *
     * In order to be considered to be equal, two coordinate systems must have same
     * name, if any, same units, and axis names.
     *
     * @param otherCS The object with which this coordinate system is to be compared
     * @return true when the specified object is equal to this coordinate system,
     * false otherwise
     */
    @Override
    public boolean equals(Object otherCS) {
        // Equal means equal names or both null, the same dimension, and, at each index, equal
        // units and axis names or both null. Subclass fields and the concrete class are not
        // checked here.
        if (this == otherCS) return true;

        if (!(otherCS instanceof IlvCoordinateSystem)) {
            return false;
        }

        IlvCoordinateSystem tmpCS = (IlvCoordinateSystem) otherCS;

        // Same name.
        boolean sameNames =
            (this.getName() == null) == (tmpCS.getName() == null);
        if (sameNames) {
            sameNames =
                this.getName() == null ||
                this.getName().equals(tmpCS.getName());
        }
        if (!sameNames) {
            return false;
        }

        // Same axis count.
        if (this.getDimension() != tmpCS.getDimension()) {
            return false;
        }
        // Same units and axis names.
        for (int i = 0; i < this.getDimension(); i++) {
            boolean equalsUnits =
                (this.getUnit(i) == null) == (tmpCS.getUnit(i) == null);
            if (equalsUnits) {
                equalsUnits =
                    this.getUnit(i) == null ||
                    this.getUnit(i).equals(tmpCS.getUnit(i));
            }
            if (!equalsUnits) {
                return false;
            }
            boolean equalsAxisNames =
                (this.getAxisName(i) == null) == (tmpCS.getAxisName(i) == null);
            if (equalsAxisNames) {
                equalsAxisNames =
                    this.getAxisName(i) == null ||
                    this.getAxisName(i).equals(tmpCS.getAxisName(i));
            }
            if (!equalsAxisNames) {
                return false;
            }
        }


        return true;
    }

    /**
     * Returns a hash code consistent with {@link #equals(Object)},
     * based on the name and the dimension of this coordinate system.
     */
    @Override
    public int hashCode() {
        int h = getName() == null ? 0 : getName().hashCode();
        return 31 * h + getDimension();
    }

    /**
     * Returns a string representation of the <code>coord</code> array, taking into account
     * axis names and units.
     * @return a string representation of the <code>coord</code> array, taking into account
     * axis names and units.
     */
    public String toString(IlvCoordinate coord) {
        // Prints at most three axes as "name = value" followed directly by the unit abbreviation.
        // Axes beyond the third are ignored. A dimension of 0 gives an empty string.
        StringBuffer result = new StringBuffer();
        int dimension = getDimension();
        if (dimension >= 1) {
            result.append("(");

            result.append(getAxisName(0));
            result.append(" = ");
            result.append(coord.x);
            result.append(getUnit(0).getAbbreviation());
        }
        if (dimension >= 2) {
            result.append(", ");
            result.append(getAxisName(1));
            result.append(" = ");
            result.append(coord.y);
            result.append(getUnit(1).getAbbreviation());
        }
        if (dimension >= 3) {
            result.append(", ");
            result.append(getAxisName(2));
            result.append(" = ");
            result.append(coord.z);
            result.append(getUnit(2).getAbbreviation());
        }
        if (dimension >= 1) {
            result.append(")");
        }

        return result.toString();
    }
}
