package ilog.views.maps.srs.coordsys;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.projection.IlvHorizontalDatum;
import ilog.views.maps.projection.IlvHorizontalShiftDatum;

import java.io.IOException;

/**
 * The {@link IlvGeocentricCoordinateSystem} class is the base class for all geocentric coordinate
 * systems supported by a Geographic Information System.
 *
 * A coordinate system is a <b>geometric coordinate system</b> that is used
 * to measure locations as vectors on the surface of
 * the Earth, or within a small region of it. It is called a coordinate system because values
 * of each element in a vector are coordinates, or measurements from a
 * given point axis or plane. The meaning of a coordinate system is: (a) the number of axes --
 * which is also the number of values in each coordinate -- and their directions and (b)
 * the units used
 * for each value.
 *
 * This class specifies a geocentric coordinate system.
 * A geocentric coordinate system is a co-ordinate system with the origin at the center of the Earth,
 * a Z axis through the North Pole, an X axis through the Equator and prime meridian, and a Y axis
 * through the Equator in the plane of 0 degrees and 90 degrees. A geocentric system measures locations
 * on the Earth in 3D Cartesian coordinates.
 * The three axis of a geocentric coordinate system are called "X", "Y" or "Z".
 */
public class IlvGeocentricCoordinateSystem
extends IlvCoordinateSystem {

    /**
     * The horizontal datum.
     */
    private IlvHorizontalDatum datum;

    /**
     * The axis names of <code>IlvGeocentricCoordinateSystem</code>.
     */
    private static final String[] geocentricAxisNames = {"X", "Y", "Z"};

    /**
     * An instance of {@link IlvGeocentricCoordinateSystem} whose units are meters and
     * datum is {@link IlvHorizontalShiftDatum#WGS84}.
     */
    public static final IlvGeocentricCoordinateSystem KERNEL =
            new IlvGeocentricCoordinateSystem("Geocentric coordinate system",
            IlvLinearUnit.METER,
            IlvHorizontalShiftDatum.WGS84);

    /**
     * Builds a new {@link IlvGeocentricCoordinateSystem}.
     * @param name The name of the coordinate system or <code>null</code>.
     * @param unit The linear unit of all axes.
     * @param datum The horizontal datum of the coordinate system.
     */
    public IlvGeocentricCoordinateSystem(String name,
                                         IlvLinearUnit unit,
                                         IlvHorizontalDatum datum) {
        // Three axes named X, Y and Z, all in the same linear unit. The axis names array is shared
        // by every instance.
        super(name,
              IlvCoordSysUtil.createUnitArray(3, unit),
              geocentricAxisNames);
        this.datum = datum;
    }



    /**
     * Builds a geocentric coordinate system from an existing one.
     * @param other An {@link IlvGeocentricCoordinateSystem}
     */

    public IlvGeocentricCoordinateSystem(IlvGeocentricCoordinateSystem other) {
        // The base copy makes new arrays. The datum reference is shared with other.
        super(other);
        datum = other.getHorizontalDatum();
    }

    /**
     * Builds an {@link IlvGeocentricCoordinateSystem} by reading an {@link ilog.views.io.IlvInputStream}.
     * @param stream The {@link ilog.views.io.IlvInputStream} to read the coordinate system from.
     * @throws IlvReadFileException in case of problem while reading <code>stream</code>.
     */
     public IlvGeocentricCoordinateSystem(IlvInputStream stream)
    throws IlvReadFileException {
        super(stream);
        // The datum is read after the base fields, using the same field name as write.
        datum = (IlvHorizontalDatum) stream.readPersistentObject("datum");
    }

    /**
     * {@inheritDoc}
     * @throws IOException
     */
    @Override
    public void write (IlvOutputStream stream) throws IOException {
        // Field names and order must match the stream constructor: base fields, then "datum".
        super.write(stream);
        stream.write("datum", this.datum);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IlvCoordinateSystem copy() {
        return new IlvGeocentricCoordinateSystem(this);
    }

    /**
     * Returns the linear unit of the coordinate system.
     * @return the linear unit of the coordinate system.
     */
    public IlvLinearUnit getLinearUnit() {
        // All axes share one unit, so axis 0 stands for them all. A unit that is not linear, for
        // example one read from a stream, makes this cast throw ClassCastException.
        return (IlvLinearUnit) this.getUnit(0);
    }

    /**
     * Returns the datum of the coordinate system.
     * @return the datum of the coordinate system.
     */
    public IlvHorizontalDatum getHorizontalDatum() {
        return this.datum;
    }

    /**
     * Returns a string representation of the geocentric coordinate system.
     *
     * @return a string representation of the coordinate system.
     */
    @Override
    public String toString() {
        return "IlvGeocentricCoordinateSystem" +
                " (" + "unit=" + getLinearUnit().getAbbreviation() + ", " +
                "datum=" + this.datum + ")";
    }

    /**
     * Indicates whether another object is equal to this coordinate system.
     *
     * In order to be considered to be equal, two coordinate systems must be of
     * same class, have same name, if any, same units and axis names.
     *
     * @param otherCS The object with which this coordinate system is to be compared
     * @return true when the specified object is equal to this coordinate system,
     * false otherwise
     */
    @Override
    public boolean equals(Object otherCS) {
        // Only geocentric systems can be equal. The datum is not compared, so two systems that
        // differ only in datum are equal.
        if (!(otherCS instanceof IlvGeocentricCoordinateSystem)) return false;
        return super.equals(otherCS);
    }
}
