package ilog.views.maps.srs.coordsys;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvAngularUnit;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.IlvUnit;
import ilog.views.maps.projection.IlvHorizontalDatum;
import ilog.views.maps.projection.IlvHorizontalShiftDatum;

import java.io.IOException;

/**
 * The {@link IlvGeographicCoordinateSystem} class is the base class for all geographic coordinate
 * systems supported by any Geographic Information System.
 *
 * A coordinate system is a <b>geometric coordinate system</b> that is used to measure locations as
 * vectors on the surface of the Earth, or within a small region of it. It is called a coordinate
 * system because values of each element in a vector are coordinates, or measurements from a
 * given point axis or plane. The meaning of a coordinate system is: (a) the number of axes --
 * which is also the number of values in each coordinate -- and their directions and (b) the units
 * used
 * for each value.
 *
 * This actual class specifies a geographic coordinate system.
 * A geographic coordinate system is a spherical or ellipsoidal
 * approximation of the Earth and locations are defined using angular units of measurement above the
 * Earth's surface, usually in decimal degrees. Additionally, a vertical coordinate axis representing
 * height above the ellipsoid in meters is supported.
 * Typically, geographic coordinate systems have two axes defining latitude and longitude.
 * Latitude measures angles "above" the equatorial plane and longitude measures angles around the
 * axis of rotation from a chosen prime meridian.
 * <p><br>
 * They are also {@link ilog.views.io.IlvPersistentObject} objects and their associated subclasses
 * must implement the required constructor and the {@link #write write} method.  See the documentation
 * of {@link ilog.views.io.IlvPersistentObject} for more information.
 *
 * @see IlvCoordinateSystem
 * @see IlvUnit
 */
public class IlvGeographicCoordinateSystem
extends IlvCoordinateSystem {
    /**
     * The horizontal datum.
     */
    private IlvHorizontalDatum datum;

    /**
     * The prime meridian.
     */
    private IlvMeridian primeMeridian;

    /**
     * Axis names for units of type {@link IlvAngularUnit}.
     */
    private static final String[] axisNames2D = {"longitude", "latitude"};

    /**
     * Axis names for units of type
     * {@link IlvAngularUnit} and height with {@link IlvLinearUnit}.
     */
    private static final String[] axisNames3D = {"longitude", "latitude",
        "height"};

    /**
     * An array of units the axes.
     */
    private static final IlvUnit[] radianUnits = { IlvAngularUnit.RADIAN,
                                                   IlvAngularUnit.RADIAN,
                                                   IlvLinearUnit.METER};
    /**
     * An instance of {@link IlvGeographicCoordinateSystem} whose prime meridian is
     * {@link IlvMeridian#GREENWICH}, angular units are radians and height unit is meter,
     * whose datum is {@link IlvHorizontalShiftDatum#WGS84}.
     */
    public static final IlvGeographicCoordinateSystem KERNEL =
            new IlvGeographicCoordinateSystem("KERNEL",
            IlvMeridian.GREENWICH,
            radianUnits,
            axisNames3D,
            IlvHorizontalShiftDatum.WGS84);

    /**
     * An array of units of the axes.
     */
    private static final IlvUnit[] degreeUnits = { IlvAngularUnit.DEGREE,
                                                   IlvAngularUnit.DEGREE,
                                                   IlvLinearUnit.METER};

    /**
     * An instance of {@link IlvGeographicCoordinateSystem} whose prime meridian is
     * {@link IlvMeridian#GREENWICH}, angular units are degrees and height unit is meter,
     * whose datum is {@link IlvHorizontalShiftDatum#WGS84}.
     */
    public static final IlvGeographicCoordinateSystem WGS84 =
            new IlvGeographicCoordinateSystem("WGS84",
            IlvMeridian.GREENWICH,
            degreeUnits,
            axisNames3D,
            IlvHorizontalShiftDatum.WGS84);

    /**
     * Builds a new 2D coordinate system with one of the datums of the {@link ilog.views.maps.projection.IlvHorizontalDatum}
     * approximating the Earth. Units are those of the prime meridian and component names are "longitude" and "latitude".
     *
     * @param datum The horizontal datum.
     * @param primeMeridian The prime meridian.
     */
    public IlvGeographicCoordinateSystem(
        IlvHorizontalDatum datum, IlvMeridian primeMeridian) {
        // A 2D system named after the datum, with both axes in the meridian's unit. Example:
        // GREENWICH gives longitude and latitude in degrees.
        this(datum.getName(),
             primeMeridian,
             IlvCoordSysUtil.createUnitArray(2, primeMeridian.getUnit()),
             axisNames2D,
             datum);
    }

    /**
     * Builds a new 2D (if linear unit is <code>null</code>) or 3D coordinate systems
     * with one of the datums approximating the Earth.
     *
     * @param newName The name of the coordinate system or <code>null</code>.
     * @param newDatum The horizontal datum to use.
     * @param newPM The prime meridian to use.
     * @param angularUnit The angular unit of the first two axes.
     * @param linearUnit The linear unit of the height, if any.
     */
    public IlvGeographicCoordinateSystem(String newName,
                                         IlvHorizontalDatum newDatum,
                                         IlvMeridian newPM,
                                         IlvAngularUnit angularUnit,
                                         IlvLinearUnit linearUnit) {
        // A null linearUnit gives a 2D system. Otherwise a third "height" axis uses linearUnit.
        // The name array always matches the unit count.
        this(newName,
             newPM,
             createUnits(angularUnit, linearUnit),
             linearUnit == null ? axisNames2D : axisNames3D,
             newDatum);

    }


    /**
     * A protected constructor, allowing subclasses to specify the axis names and units.
     *
     * @param newName The name of the coordinate system.
     */
    protected IlvGeographicCoordinateSystem(String newName,
                                  IlvMeridian newPM,
                                  IlvUnit[] units,
                                  String[] axisNames,
                                  IlvHorizontalDatum newDatum) {
        // The units and axisNames lengths must match, or the base throws IllegalArgumentException.
        // The static name arrays are shared, not copied.
        super(newName, units, axisNames);
        this.datum = newDatum;
        this.primeMeridian = newPM;
    }



    /**
     * Builds a geographic coordinate system from an existing one.
     *
     * @param other An {@link IlvGeographicCoordinateSystem}.
     */

    public IlvGeographicCoordinateSystem(IlvGeographicCoordinateSystem other) {
        // The base fields are copied into new arrays. The datum and prime meridian are shared with
        // other.
        super(other);
        this.datum = other.getDatum();
        this.primeMeridian = other.getPrimeMeridian();
    }

    /**
     * Builds an {@link IlvGeographicCoordinateSystem} by reading an {@link ilog.views.io.IlvInputStream}.
     * @param stream The {@link ilog.views.io.IlvInputStream} to read the coordinate system from.
     * @throws IlvReadFileException in case of problem while reading <code>stream</code>.
     */
    public IlvGeographicCoordinateSystem(IlvInputStream stream)
    throws IlvReadFileException {
        super(stream);
        // The field names and order must match write: "datum", then "primeMeridian".
        this.datum = (IlvHorizontalDatum) stream.readPersistentObject("datum");
        this.primeMeridian = (IlvMeridian) stream.readPersistentObject("primeMeridian");
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public void write (IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("datum", getDatum());
        stream.write("primeMeridian",getPrimeMeridian());
    }

    /**
     * Returns the prime meridian.
     * @return the prime meridian.
     */
    public IlvMeridian getPrimeMeridian() {
        return primeMeridian;
    }

    /**
     * Returns the horizontal datum.
     *
     * @return the horizontal datum.
     */
    public IlvHorizontalDatum getDatum() {
        return datum;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IlvCoordinateSystem copy() {
        return new IlvGeographicCoordinateSystem(this);
    }



    /**
     * Indicates whether the specified object is equal to this coordinate system.
     *
     * In order to be considered to be equal, two coordinate systems must be of
     * same class, have same name, if any, same units, axis names and same
     * horizontal datums.
     *
     * @param otherGCS The object with which this coordinate system is to be compared
     * @return true when the specified object is equal to this coordinate system,
     * false otherwise
     */
    @Override
    public boolean equals(Object otherGCS) {
        // Requires a geographic system, base equality and an equal datum. The prime meridian is
        // not compared.
        boolean result =
            (otherGCS instanceof IlvGeographicCoordinateSystem) &&
            super.equals(otherGCS);
        if (result) {
            IlvGeographicCoordinateSystem other =
                (IlvGeographicCoordinateSystem)otherGCS;

            // Horizontal datum
            boolean sameHorizontalDatum =
                (this.getDatum().equals(other.getDatum()));
            if (!sameHorizontalDatum) return false;

            result = true;
        }
        return result;
    }

    /**
     * Returns a string representation of the default geographic coordinate system.
     *
     * @return a string representation of the coordinate system.
     */
    @Override
    public String toString() {
        return "geographicCS(name=" + this.getName() +", PM=" +
        		this.getPrimeMeridian() + ", datum=" + getDatum() + ")";
    }

   /**
    * Returns a linear unit equivalent to the angular unit of the first axis,
    * using the conversion at the equator of the datum's ellipsoid.
    * @return a linear unit equivalent to the angular unit of the first axis.
    */
    public IlvLinearUnit equivalentLinearUnit() {
        // One unit of axis 0 measured along the equator is the semi-major axis times radians per
        // unit. Example: a = 6378137 and degrees (about 0.0174533 rad) give about 111319.5 per
        // degree. Axis 0 must be angular, or the cast throws.
        double a = getDatum().getEllipsoid().getA();
        double conversion =
            ((IlvAngularUnit) getUnit(0)).getRadiansPerUnit();
        return new IlvLinearUnit
        (a * conversion,
                this.getUnit(0).getAbbreviation(),
         "Default conversion at equator");
    }

    /**
     * Builds an array of units having the same first and second value and possibly
     * different  third value.
     * @param firstTwo The unit of the first and second value.
     * @param third The unit of the third value or <code>null</code>.
     * @return An array of units of length 2, or 3 when <code>third</code> is not <code>null</code>.
     */
    private static IlvUnit[] createUnits(IlvAngularUnit firstTwo, IlvLinearUnit third) {
        // Example: (DEGREE, null) gives {DEGREE, DEGREE}, and (DEGREE, METER) gives {DEGREE,
        // DEGREE, METER}.
        int dim = (third == null) ? 2 : 3;
        IlvUnit[] result = new IlvUnit[dim];
        result[0] = firstTwo;
        result[1] = firstTwo;
        if (third != null) {
            result[2] = third;
        }
        return result;
    }
}
