package ilog.views.maps;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.text.internal.IlvDecimalFormatSymbolsFactory;

import java.io.IOException;
import java.text.DecimalFormat;

/**
 * Display preferences text formatting with the correct units and also to
 * display coordinates.
 * 
 * Expects a Locale to have been set for the thread so it can determine the
 * formatting preferences.
 */
public class IlvDisplayPreferences implements IlvPersistentObject {
	// fields of the class
	private static final String ALTITUDE_FORMAT_KEY = "altitudeFormat";
	private static final String ALTITUDE_UNIT_KEY = "altitudeUnit";
	private static final String COORDINATE_FORMATTER_KEY = "coordinateFormatter";
	private static final String GEODETIC_KEY = "geodetic";
	private static final String NUMBER_PATTERN = ("###,###");
	private static final String NUMBER_PATTERN_FALLBACK = ("###,###");
	private static final String DISTANCE_FORMAT_KEY = "distanceFormat";
	private static final String DISTANCE_UNIT_KEY = "distanceUnit";
	private static final String SEPARATOR = " ";
	/**
	 * Sample used to size the altitude placeholder. An altitude whose formatted text is longer
	 * than the sample's is not padded and comes out wider.
	 */
	private static final int SAMPLE_ALTITUDE = 9000;
	private static final String EMPTY_STRING = "";
	private static final String NON_BREAKING_SPACE = "\u00A0";
	/**
	 * Holds as many non-breaking spaces as the formatted sample altitude has characters.
	 * formatAltitude returns it for NaN and left-pads shorter results to its length.
	 */
	private String altitudePlaceholder;
	private String altitudeFormat;
	/**
	 * The formatters are transient and built lazily from the pattern strings, using symbols for
	 * the locale current when they are first requested. A later locale change does not affect a
	 * formatter that already exists.
	 */
	private transient DecimalFormat altitudeFormatter;
	private IlvLinearUnit altitudeUnit;
	private transient IlvCoordinateFormatter coordinateFormatter;
	private String distanceFormat;
	private transient DecimalFormat distanceFormatter;
	private IlvLinearUnit distanceUnit;
	private boolean usingGeodetic;

	/**
	 * Construct the preferences using meters for both distances and
	 * altitudes.
	 */
	public IlvDisplayPreferences() {
		this(IlvLinearUnit.METER, IlvLinearUnit.METER);
	}

	/**
	 * Constructor cloning another instance.
	 * 
	 * @param that
	 *            other instance
	 */
	public IlvDisplayPreferences(IlvDisplayPreferences that) {
		// Starts from the default formats, then overwrites them with the other instance's. The
		// coordinate formatter object is shared, not copied, and formatCoordinates changes its
		// state through setLonLat.
		this(that.distanceUnit, that.altitudeUnit);
		setAltitudeFormat(that.altitudeFormat);
		setDistanceFormat(that.distanceFormat);
		setCoordinateFormatter(that.getCoordinateFormatter());
		setUsingGeodeticComputation(that.isUsingGeodeticComputation());
	}

	/**
	 * Construct from a persistent stream.
	 * 
	 * @param input
	 *            the stream.
	 * @throws IlvReadFileException
	 *             if the stream contains non-valid persistent data
	 */
	public IlvDisplayPreferences(IlvInputStream input)
			throws IlvReadFileException {
		// Units are read first because a missing format falls back to the default pattern built
		// from its unit. Missing units default to meters, and a missing geodetic flag selects the
		// flat model.
		try {
			distanceUnit = (IlvLinearUnit) input
					.readPersistentObject(DISTANCE_UNIT_KEY);
		} catch (IlvFieldNotFoundException e) {
			// default case
			distanceUnit = IlvLinearUnit.METER;
		}

		try {
			altitudeUnit = (IlvLinearUnit) input
					.readPersistentObject(ALTITUDE_UNIT_KEY);
		} catch (IlvFieldNotFoundException e) {
			// default case
			altitudeUnit = IlvLinearUnit.METER;
		}

		try {
			setAltitudeFormat(input.readString(ALTITUDE_FORMAT_KEY));
		} catch (IlvFieldNotFoundException e) {
			setAltitudeUnit(altitudeUnit, true);
		}

		try {
			setDistanceFormat(input.readString(DISTANCE_FORMAT_KEY));
		} catch (IlvFieldNotFoundException e) {
			setDistanceUnit(distanceUnit, true);
		}

		try {
			coordinateFormatter = (IlvCoordinateFormatter) input
					.readPersistentObject(COORDINATE_FORMATTER_KEY);
		} catch (IlvFieldNotFoundException e) {
			// default case
			coordinateFormatter = new IlvDMSCoordinateFormatter();
		}

		try {
			usingGeodetic = input
					.readBoolean(GEODETIC_KEY);
		} catch (IlvFieldNotFoundException e) {
			// default usage
			usingGeodetic = false;
		}
	}

	/**
	 * Construct the preferences using the given measurement systems.
	 * 
	 * @param distanceUnit
	 *            the unit system to use for distances.
	 * @param altitudeUnit
	 *            the unit system to use for altitudes.
	 */
	public IlvDisplayPreferences(IlvLinearUnit distanceUnit,
			IlvLinearUnit altitudeUnit) {
		// Default patterns are grouped integers followed by a space and the unit abbreviation; for
		// an abbreviation "km" the pattern is "###,### km".
		this.altitudeUnit = altitudeUnit;
		this.distanceUnit = distanceUnit;
		setAltitudeFormat(NUMBER_PATTERN + SEPARATOR
				+ altitudeUnit.getAbbreviation());
		setDistanceFormat(NUMBER_PATTERN + SEPARATOR
				+ distanceUnit.getAbbreviation());
		coordinateFormatter = new IlvDMSCoordinateFormatter();
	}

	/**
	 * Return a clone of these preferences
	 * 
	 * @return the clone
	 */
	public IlvDisplayPreferences copy() {
		return new IlvDisplayPreferences(this);
	}

	/**
	 * Format an altitude
	 * 
	 * @param meters
	 *            the altitude if meters. Can be NaN (Not a Number) in case no
	 *            value is available.
	 * @return the formatted altitude
	 * @see Double#NaN
	 * @see Double#isNaN(double)
	 */
	public String formatAltitude(double meters) {
		String result = null;
		// NaN shows the blank placeholder. Shorter results are left-padded with non-breaking
		// spaces: with pattern "###,### m" and a comma grouping separator, the sample gives "9,000
		// m", seven characters, so 12 becomes "12 m" after three non-breaking spaces.
		if (Double.isNaN(meters))
			result = altitudePlaceholder;
		else
			result = getAltitudeFormater().format(
					getAltitudeUnit().fromMeters(meters));

		// Adjust result with white space to
		// ensure constant size
		// By addding none-break white spaces that have a non-zero size
		while (result.length() < altitudePlaceholder.length())
			result = NON_BREAKING_SPACE + result;

		return result;
	}

	/**
	 * Format coordinates
	 * 
	 * @param lon
	 *            longitude
	 * @param lat
	 *            latitude
	 * @return formatted string
	 */
	public String formatCoordinates(double lon, double lat) {
		getCoordinateFormatter().setLonLat(lon, lat);
		return getCoordinateFormatter().toString();
	}

	/**
	 * Format a linear distance
	 * 
	 * @param meters
	 *            the distance in meters. Can be NaN (Not a Number) in case no
	 *            value is available.
	 * @see Double#NaN
	 * @see Double#isNaN(double)
	 * @return the formatted distance
	 */
	public String formatDistance(double meters) {
		// NaN gives an empty string rather than a placeholder, and distances are never padded.
		if (Double.isNaN(meters))
			return EMPTY_STRING;
		return getDistanceFormater()
				.format(getDistanceUnit().fromMeters(meters));
	}

	/**
	 * Return a DecimalFormat instance to format numbers representing altitudes
	 * 
	 * @return an instance DecimalFormat to format numbers representing altitudes
	 */
	public DecimalFormat getAltitudeFormater() {
		// Built from the altitude pattern current at that moment. setAltitudeFormat relies on the
		// field being set once this call returns.
		if (altitudeFormatter == null) {
			altitudeFormatter = new DecimalFormat(altitudeFormat,
					IlvDecimalFormatSymbolsFactory
							.createDecimalFormatSymbolsInstance(IlvLocaleUtil
									.getCurrentLocale()));
		}
		return altitudeFormatter;
	}

	/**
	 * The unit system used to display altitude values
	 * 
	 * @return the unit system
	 */
	public IlvLinearUnit getAltitudeUnit() {
		return altitudeUnit;
	}

	/**
	 * The coordinate formatter.
	 * 
	 * @return the coordinate formatter.
	 */
	public IlvCoordinateFormatter getCoordinateFormatter() {
		return coordinateFormatter;
	}

	/**
	 * Returns a DecimalFormat instance to format numbers representing distances
	 * 
	 * @return a DecimalFormat instance to format numbers representing distances
	 */
	public DecimalFormat getDistanceFormater() {
		if (distanceFormatter == null) {
			distanceFormatter = new DecimalFormat(distanceFormat,
					IlvDecimalFormatSymbolsFactory
							.createDecimalFormatSymbolsInstance(IlvLocaleUtil
									.getCurrentLocale()));
		}
		return distanceFormatter;
	}

	/**
	 * The unit system used to display linear values
	 * 
	 * @return the unit system
	 */
	public IlvLinearUnit getDistanceUnit() {
		return distanceUnit;
	}

	/**
	 * Set a new pattern to display altitude values
	 * 
	 * @param format
	 *            the pattern format used to display altitude values
	 */
	public void setAltitudeFormat(String format) {
		// The pattern must be stored before calling getAltitudeFormater, which builds a missing
		// formatter from it.
		altitudeFormat = format;
		getAltitudeFormater().applyPattern(format);
		altitudePlaceholder = altitudeFormatter.format(SAMPLE_ALTITUDE);
		// The regex "." matches every character, so the placeholder keeps the sample's length but
		// holds only non-breaking spaces.
		altitudePlaceholder = altitudePlaceholder.replaceAll(".",
				NON_BREAKING_SPACE);
	}

	/**
	 * Set the unit system used to display the altitude values
	 * 
	 * @param unit
	 *            the new unit system
	 * @param keepLabelKey
	 *            true if the formatter pattern label corresponding to the given
	 *            unit system should be replaced.
	 */
	public void setAltitudeUnit(IlvLinearUnit unit, boolean keepLabelKey) {
		altitudeUnit = unit;
		// true replaces the pattern with the default one for the new unit; false keeps the current
		// pattern, including its old unit label.
		if (keepLabelKey) {
			setAltitudeFormat(NUMBER_PATTERN + SEPARATOR + unit.getAbbreviation());
		}
	}

	/**
	 * Set the formatter for coordinates
	 * 
	 * @param formatter
	 *            the new coordinates formatter that will be used in
	 *            {@link IlvDisplayPreferences#formatCoordinates(double, double)}.
	 */
	public void setCoordinateFormatter(IlvCoordinateFormatter formatter) {
		coordinateFormatter = formatter;
	}

	/**
	 * Set a new pattern to display distance values
	 * 
	 * @param format
	 *            the pattern format used to display distance values
	 */
	public void setDistanceFormat(String format) {
		distanceFormat = format;
		// Unlike the altitude setter, this does not create the formatter; a later
		// getDistanceFormater builds it from the stored pattern.
		if (distanceFormatter != null)
			distanceFormatter.applyPattern(format);
	}

	/**
	 * Set the unit system used to display the distance values
	 * 
	 * @param unit
	 *            the new unit system
	 * @param keepLabelKey
	 *            true if the formatter pattern label corresponding to the given
	 *            unit system should be replaced.
	 */
	public void setDistanceUnit(IlvLinearUnit unit, boolean keepLabelKey) {
		distanceUnit = unit;
		if (keepLabelKey) {
			setDistanceFormat(NUMBER_PATTERN + SEPARATOR
					+ unit.getAbbreviation());

		}
	}

	/**
	 * Formatters are not written, only their patterns. On reading they are rebuilt with the locale
	 * current at that time.
	 */
	public void write(IlvOutputStream output) throws IOException {
		output.write(DISTANCE_UNIT_KEY, distanceUnit);
		output.write(ALTITUDE_UNIT_KEY, altitudeUnit);
		output.write(ALTITUDE_FORMAT_KEY, altitudeFormat);
		output.write(DISTANCE_FORMAT_KEY, distanceFormat);
		output.write(COORDINATE_FORMATTER_KEY, coordinateFormatter);
		output.write(GEODETIC_KEY, usingGeodetic);
	}

	/**
	 * Format the given angle.
	 * 
	 * @param angleDD
	 *            the angle in decimal degrees
	 * @return the formatted angle
	 */
	public String formatAngle(double angleDD) {
		// Formatters that do not support angles throw UnsupportedOperationException; the angle is
		// then formatted by a new DMS formatter. Formatters take radians.
		try {
			return getCoordinateFormatter().getAngleString(Math.toRadians(angleDD));
		} catch (UnsupportedOperationException e) {
			// fall back to DMS model
			return new IlvDMSCoordinateFormatter().getAngleString(Math.toRadians(angleDD));
		}
	}

	/**
	 * True if the geodetic computation model is used, false if the flat model
	 * is used.
	 * 
	 * @return true if the geodetic computation model is used, false if the flat
	 *         model is used.
	 */
	public boolean isUsingGeodeticComputation() {
		return usingGeodetic;
	}

	/**
	 * Set to true if the geodetic computation model is to be used. False
	 * chooses the flat model, which is simpler but possibly less precise.
	 * 
	 * @param geodetic
	 *            true if the geodetic model is desired
	 */
	public void setUsingGeodeticComputation(boolean geodetic) {
		this.usingGeodetic = geodetic;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof IlvDisplayPreferences) {
			IlvDisplayPreferences that = (IlvDisplayPreferences) obj;
			// Calling the format getters here creates missing formatters as a side effect. Units
			// and the placeholder are not compared directly, only the two number formatters, the
			// coordinate formatter and the geodetic flag.
			if (this.getAltitudeFormater() == null ? that
					.getAltitudeFormater() == null
					: that.getAltitudeFormater() != null
							&& this.getAltitudeFormater().equals(
									that.getAltitudeFormater())) {
				if (this.getCoordinateFormatter() == null ? that
						.getCoordinateFormatter() == null
						: that.getCoordinateFormatter() != null
								&& this.getCoordinateFormatter().equals(
										that.getCoordinateFormatter())) {
					if (this.getDistanceFormater() == null ? that
							.getDistanceFormater() == null
							: that.getDistanceFormater() != null
									&& this.getDistanceFormater().equals(
											that.getDistanceFormater())) {
						if (this.isUsingGeodeticComputation() != that
								.isUsingGeodeticComputation())
							return false;
						else
							return true;
					}
				}
			}
		}
		return false;
	}
}
