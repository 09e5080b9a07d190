package ilog.views.maps;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.io.Serializable;

/**
 * A converter between units. For instance, an instance of
 * <code>IlvUnitConverter</code> can convert international feet to
 * meters.
 */
public class IlvUnitConverter implements Serializable, IlvPersistentObject {

    /**
     * Reciprocal of toMeters, precomputed so fromMeters() multiplies instead of dividing.
     */
    double fromMetersFactor;
    double toMeters;
    String unit;
    String description = null;

    /**
     * Each constant's first argument is the number of meters in one unit. FT: 1 ft = 0.3048 m.
     */
    public static final IlvUnitConverter METERS       = new IlvUnitConverter(1, "m", "Meter");
    public static final IlvUnitConverter KILOMETERS   = new IlvUnitConverter(1000, "km", "Kilometer");
    public static final IlvUnitConverter KMI          = new IlvUnitConverter(1852, "kmi", "International Nautical Mile");
    public static final IlvUnitConverter FT           = new IlvUnitConverter(0.3048, "ft", "International Foot");
    public static final IlvUnitConverter MI           = new IlvUnitConverter(1609.344, "mi", "International Statute Mile");

    /**
     * Creates an instance of <code>IlvUnitConverter</code>.
     * @param toMeters The number of meters represented by 1 of this unit.
     * @param unit Unit abbreviation.
     */
    public IlvUnitConverter(double toMeters, String unit) {
	init(toMeters, unit, null);
    }

    /**
     * Creates an instance of <code>IlvUnitConverter</code>.
     * @param toMeters The number of meters represented by 1 of this unit.
     * @param unit Abbreviation of this unit.
     * @param description Description of this unit.
     */
    public IlvUnitConverter(double toMeters, String unit, String description) {
	init(toMeters, unit, description);
    }
     
   /**
    * Constructs an <code>IlvUnitConverter</code> from an input
    * stream.
    * @param istr The input stream.
    * @exception IlvReadFileException Raised when the object
    *      cannot be read from the input stream.
    */
    public IlvUnitConverter(IlvInputStream istr) throws IlvReadFileException {
        String abv = null;
        String description = null;
	// Only toMeters is required. Any failure reading it propagates out of this constructor.
	double toMeters = istr.readDouble("toMeters");
        try {
	    abv = istr.readString("unit");
        } catch(IlvFieldNotFoundException ex){
        }
        try {
	    description = istr.readString("description");
        } catch(IlvFieldNotFoundException ex){
        }
        init(toMeters, abv, description);
    }

    private void init(double toMeters, String unit, String description){
	this.toMeters = toMeters;
        // A toMeters of 0 makes this factor infinite under double arithmetic, so fromMeters
        // returns infinity or NaN.
        fromMetersFactor = 1./toMeters;
	this.unit = unit;
	this.description = description;
    }


    public final String getUnit() {
	return unit;
    }

    public final String getDescription() {
	return description;
    }

    public final double getToMeters() {
	return toMeters;
    }

    public final double fromMeters(double meters) {
	// For FT: 1000 m * (1 / 0.3048) ≈ 3280.84 ft.
	return meters * fromMetersFactor;
    }

    public final double toMeters(double v) {
	return v * toMeters;
    }

    /**
     * Saves the current <code>IlvUnitConverter</code> into the specified
     * <code>IlvOutputStream</code>.
     * @param ostr   The output stream where this
     *                   <code>IlvUnitConverter</code> must be saved.
     */
    public void write(IlvOutputStream ostr) throws IOException {
        // The unit and description are omitted when null, and the stream constructor treats them
        // as optional.
        ostr.write("toMeters", toMeters);
	if(unit != null){
            ostr.write("unit", unit);
	}
	if(description != null){
            ostr.write("description", description);
	}
    }
}
