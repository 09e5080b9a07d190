package ilog.views.maps.srs.coordsys;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvAngularUnit;

import java.io.IOException;

/**
 * The {@link IlvMeridian} class defines the position of the prime meridian of
 * an {@link IlvGeographicCoordinateSystem}.<br>
 * The meridian is always expressed with respect to Greenwich longitude.
 *
 * <p><br>
 * They are also {@link ilog.views.io.IlvPersistentObject} objects and their associated subclasses
 * must implement the required constructor and the {@link #write write} method.  See the documentation
 * of {@link ilog.views.io.IlvPersistentObject} for more information.
 *
 * @see IlvGeographicCoordinateSystem#getPrimeMeridian()
 */


public class IlvMeridian
        implements IlvPersistentObject {
    /**
     * The name of the meridian.
     */
    private String name;

    /**
     * The longitude of the meridian.
     */
    private double longitude;

    /**
     * The angular unit of the longitude of the meridian.
     */
    private IlvAngularUnit unit;

    /**
     * Prime meridian positioned at 0 degree (Greenwich).
     */
    public static final IlvMeridian GREENWICH =
            new IlvMeridian("Greenwich", 0, IlvAngularUnit.DEGREE);

    /**
     * Prime meridian positioned at 2.33722917 degrees east of Greenwich.
     */
    public static final IlvMeridian PARIS =
            new IlvMeridian("Paris",
                            2.33722917, IlvAngularUnit.DEGREE);


    /**
     * Constructs a {@link IlvMeridian}.
     * @param name The name of the meridian.
     * @param longitude The longitude value of the meridian.
     * @param unit The angular unit of the longitude of the meridian.
     */
    public IlvMeridian(String name,
                       double longitude,
                       IlvAngularUnit unit) {
        // The longitude is stored in the given unit without conversion. Example: PARIS keeps
        // 2.33722917 with DEGREE.
        this.name = name;
        this.longitude = longitude;
        this.unit = unit;
    }

    /**
     * Constructs a new {@link IlvMeridian} from an input stream.
     * @param stream An input stream in an IVP-style format.
     *
     * @throws IlvReadFileException if an I/O error occurs.
     */

    public IlvMeridian(IlvInputStream stream)
    throws IlvReadFileException {
        // Only the name is optional. A missing longitude or angularUnit makes the read fail.
        this.name = null;
        try {
            this.name = stream.readString("name");
        } catch (IlvFieldNotFoundException e) {
            // the name is optional
        }
        this.longitude = stream.readDouble("longitude");
        this.unit = (IlvAngularUnit) stream.readPersistentObject("angularUnit");
    }

    /**
     * {@inheritDoc}
     */

    public void write (IlvOutputStream stream) throws IOException {
        // The name is written only when set, matching the optional read in the stream constructor.
        if (this.getName() != null) {
            stream.write("name", this.getName());
        }
        stream.write("longitude", this.getLongitude());
        // The field name "angularUnit" must match the one read by the stream constructor.
        stream.write("angularUnit", this.getUnit());
    }

    /**
     * Returns the name of the meridian.
     * @return the name of the meridian.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns the longitude of the meridian.
     * @return the longitude of the meridian.
     */
    public double getLongitude() {
        return this.longitude;
    }

    /**
     * Returns the angular unit of the longitude of the meridian.
     * @return the angular unit of the longitude of the meridian.
     */
    public IlvAngularUnit getUnit() {
        return this.unit;
    }

    /**
     * Returns a string representation of the meridian, with its name, longitude and unit.
     *
     * @return a string representation of the meridian.
     */
    @Override
    public String toString() {
        // Example for PARIS: IlvMeridian(name="Paris", longitude=2.33722917, followed by a space
        // and the unit.
        String result = "IlvMeridian(name=";

        // Name.
        if (this.getName() != null) {
            result += "\"" + this.getName() + "\"";
        } else {
            result += "null";
        }

        // Longitude.
        result += ", longitude=" + this.getLongitude() + " ";

        // Unit.
        String unitToDisplay = this.getUnit().getAbbreviation() != null ?
                               this.getUnit().getAbbreviation() :
                               this.getUnit().getName();
        // The unit abbreviation is used when present, and the unit name otherwise.
        result += unitToDisplay + ")";

        return result;
    }
}
