package ilog.views.maps;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.grids.IlvMGRSGridZone;
import ilog.views.maps.projection.IlvEllipsoid;
import ilog.views.util.text.internal.IlvDecimalFormatSymbolsFactory;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * The <CODE>IlvUTMCoordinateFormatter</CODE> class is a concrete implementation of
 *  the {@link ilog.views.maps.IlvAbstractCoordinateFormatter} class.
 *  
 *  <p>It deals with the UTM or MGRS coordinate system, which includes two-dimensional coordinates:
 *  UTM zone and meters east and north of an origin.
 *  For each UTM zone in the world, the origin is defined as the intersection of the equator and
 *  the central meridian of the zone.
 * 
 * 	<p>This class computes the conversion between the UTM
 * 	representation and the geographical longitude and latitude representation (and vice-versa).
 *  Furthermore, together with the UTM notation, you can choose to switch on the MGRS notation
 * 	(setMGRSOutput method). The MGRS is a square notation system that offers a convenient way to look up a grid referenced system by defining all the squares of a UTM zone.
 *  To do this, a UTM zone is divided into 100 kilometer by 100 kilometer grid zone
 *  designations. Any grid zone is designated by a unique set of two letters (see {@link ilog.views.maps.grids.IlvMGRSGridZone}).
 *  <code>longitude</code> and <code>latitude</code>
 * are set with the {@link #setLonLat} method,
 * or <code>UTMNorthing</code>, <code>UTMEasting</code>,
 * <code>UTMZoneNumber</code> and <code>UTMZoneLetter</code> are initialized with
 * the method {@link #setUTMPoint}.
 * 
 * @see IlvAbstractCoordinateFormatter#parse(String)
 * @see IlvMGRSGridZone
 */
public class IlvUTMCoordinateFormatter extends IlvAbstractCoordinateFormatter {
	/**
	 * Stream key for the MGRS flag; write() and the stream constructor must use the same key.
	 */
	private static final String MGRS_OUTPUT_KEY = "mgrsOutput";
	// String representation of the point.
	private String cachedString = null;

	// Latitude and longitude coordinates of the point
	private double longitude = 0.0;
	private double latitude = 0.0;
	
	// Metric UTM coordinates
	private double northing = 0.0;
	private double easting = 0.0;
	private char zoneLetter = 'a';
	private int zoneNumber = 0;
	/**
	 * Created lazily by getFormatter(); reached only through that method.
	 */
	private DecimalFormat formatter;
	private boolean mgrsOutput = false;

	private DecimalFormat getFormatter() {
		if(formatter == null){
			// US symbols keep '.' as the decimal point, so the output can be read back with
			// Double.parseDouble in parse(). The "00000" pattern pads the integer part to five
			// digits: an MGRS remainder of 6789 prints as 06789.
			formatter = new DecimalFormat("00000.##", IlvDecimalFormatSymbolsFactory.getDecimalFormatSymbolsInstance(Locale.US)); //$NON-NLS-1$
		}
		return formatter; 
	}

	/**
	 * Creates and initializes a new UTM coordinate formatter.
	 * The coordinate precision is set to 0 (whole meters for easting & northing).
	 */
	public IlvUTMCoordinateFormatter() {
		// Calls the superclass directly because this class's setEllipsoid override ignores every
		// call.
		super.setEllipsoid(IlvEllipsoid.WGS84);
		setCoordinatePrecision(0);
	}
	
	/**
	 * Deliberately does nothing, so the ellipsoid stays WGS84 whatever callers pass.
	 */
	public void setEllipsoid(IlvEllipsoid anEllipsoid) {
		// not allowed since UTM uses WGS84:
	}

	/**
	 * Creates and initializes a new UTM coordinate formatter.
	 * @param inputStream
	 *            the input stream from which this <code>IlvUTMCoordinateFormatter</code> must
	 *            be read.
	 * @exception IlvReadFileException
	 *                Occurs when there is an error reading from <code>inputStream</code>.
	 */
	public IlvUTMCoordinateFormatter(IlvInputStream inputStream)
	throws IlvReadFileException {
		super(inputStream);
		try {
			// If the field is absent, MGRS output defaults to on. This differs from the
			// no-argument constructor, which leaves it off.
			mgrsOutput = inputStream.readBoolean(MGRS_OUTPUT_KEY);
		} catch (IlvFieldNotFoundException e) {
			setMGRSOutput(true);
		}
		// Resets to WGS84 after super(inputStream), so any ellipsoid read from the stream is
		// replaced.
		super.setEllipsoid(IlvEllipsoid.WGS84);
	}
	
	/**
	 * Saves the current <code>IlvUTMCoordinateFormatter</code> into the specified
	 *  <code>IlvOutputStream</code>.
	 * @param outputStream   the output stream where this
	 *                   <code>IlvUTMCoordinateFormatter</code> must be saved.
	 */
	public void write(IlvOutputStream outputStream) throws IOException {
		super.write(outputStream);
		outputStream.write(MGRS_OUTPUT_KEY, isMGRSOutput());
	}

	/**
	 * Get the Easting in <b>UTM</b> meters.
	 * @return the easting.
	 */
	public double getEasting() throws IllegalStateException{
		return easting;
	}

	/**
	 * Gets the latitude in radians.
	 * @return the latitude.
	 */
	public double getLatitude() throws IllegalStateException{
		return latitude;
	}

	/**
	 * Gets the longitude in radians.
	 * @return the longitude.
	 */
	public double getLongitude() throws IllegalStateException{
		return longitude;
	}

	/**
	 * Get the Northing in <b>UTM</b> meters.
	 * @return the northing.
	 */
	public double getNorthing() throws IllegalStateException{
		return northing;
	}

	/**
	 * Return the UTM zone letter for this point.
	 * @return the UTM zone letter.
	 */
	public char getZoneLetter() throws IllegalStateException{
		return zoneLetter;
	}

	/**
	 * Return the UTM zone number for this point.
	 * @return the UTM zone number.
	 */
	public int getZoneNumber() throws IllegalStateException{
		return zoneNumber;
	}

	public void parse(String value) throws IllegalArgumentException {
		IllegalArgumentException exception = new IllegalArgumentException(
				"String representation is not valid"); //$NON-NLS-1$

		if (value == null) {
			throw new IllegalArgumentException(
					"String representation is null"); //$NON-NLS-1$
		}

		StringTokenizer tokens = new StringTokenizer(value,
				getInputSeparator());
		int zoneNumber = 0;
		char zoneLetter = 'A';
		double easting = 0.0;
		double northing = 0.0;
		// Exactly five tokens: identifier, zone number, zone letter, easting, northing. An example
		// is "UTM 31 N 448251 5411932" with a space separator.
		if (tokens.countTokens() != 5) {
			throw exception;
		} else {
			String uType;
			try {
				// get UTM identifier
				uType = tokens.nextToken();
				// "MGRS" is accepted as an identifier, but the remaining tokens are still read as
				// full UTM values. The two-letter square in MGRS output is not interpreted.
				if (!uType.equals("UTM") && !uType.equals("MGRS")) //$NON-NLS-1$ //$NON-NLS-2$
					throw exception;

				// get the zone number
				zoneNumber = Integer.parseInt(tokens.nextToken());

				// get the zone character
				String zl = tokens.nextToken();
				if (zl.length() == 1) {
					zoneLetter = zl.charAt(0);
					if (!Character.isLetter(zoneLetter))
						throw exception;
				} else {
					throw exception;
				}

				// get the two double values
				easting = Double.parseDouble(tokens.nextToken());
				northing = Double.parseDouble(tokens.nextToken());
			} catch (NumberFormatException ex) {
				throw exception;
			}
		}

		// Parsed values are committed only after every token has been validated, so a bad string
		// leaves the previous point untouched.
		setUTMPoint(easting, northing, zoneNumber, zoneLetter);

	}

	/**
	 * Sets the longitude and the latitude of the point.
	 * @param lon the longitude of the point in radians.
	 * @param lat the latitude of the point in radians.
     * @see #getLongitude()
     * @see #getLatitude()
	 */
	public void setLonLat(double lon, double lat) {
		longitude = lon;
		latitude = lat;
		// The UTM fields are recomputed before the cache is cleared. Both representations always
		// describe the same point after this call.
		computeUTM();
		cachedString = null;
	}


	/**
	 * Sets the UTM characteristics of the point.
	 * @param easting the UTM easting.
	 * @param northing the UTM northing.
	 * @param zoneNumber the UTM zone number.
	 * @param zoneLetter the UTM zone letter.
     * @see #getEasting()
     * @see #getNorthing()
     * @see #getZoneNumber()
     * @see #getZoneLetter()
	 */
	public void setUTMPoint(double easting, double northing, int zoneNumber, char zoneLetter) {
		this.northing = northing;
		this.easting = easting;
		this.zoneNumber = zoneNumber;
		this.zoneLetter = zoneLetter;
		// Longitude and latitude follow the new UTM values. If the zone number is outside 0..60,
		// they keep their previous values.
		computeLonLat();
		cachedString = null;
	}

	/**
	 * Checks if the output string must be formatted in MGRS format.
	 * @return  <code>true</code> if the output string must be formatted in
	 * MGRS format, <code>false</code> otherwise.
	 */
	public final boolean isMGRSOutput() {
		return mgrsOutput;
	}


	/**
	 * Indicates whether the output string must be formatted in
	 * UTM or MGRS format.
	 * @param aBoolean
	 *            <code>true</code> if the output string must be
	 *            formatted in
	 *            MGRS format, <code>false</code> otherwise.
	 */
	public final void setMGRSOutput(boolean aBoolean) {
		// The cache is cleared only on an actual change, so repeated calls with the same value
		// keep the cached string.
		if (mgrsOutput != aBoolean) {
			mgrsOutput = aBoolean;
			cachedString = null;
		}
	}

	public String toString() {
		if (cachedString == null) {
			String sep = getOutputSeparator();
			DecimalFormat format = getFormatter();
			if (isMGRSOutput()) {
				// The cast binds before the division. For easting 456789.4: (int) gives 456789,
				// /100000 gives 4, +1 gives 5, so 500000 is passed.
				String id = IlvMGRSGridZone.getIdentification(
						zoneNumber, zoneLetter,
						(1 + (int) easting / 100000) * 100000,
						(1 + (int) northing / 100000) * 100000);

				// The printed easting and northing are the remainders within the 100 km square.
				// 456789.4 % 100000 prints as 56789.
				cachedString = "MGRS" + sep + zoneNumber + sep //$NON-NLS-1$
						+ zoneLetter + sep + id + sep + format.format(easting % 100000) + sep
						+ format.format(northing % 100000);
			} else {
				cachedString = "UTM" + sep + zoneNumber + sep //$NON-NLS-1$
				+ zoneLetter + sep + format.format(easting) + sep
						+ format.format(northing);
			}

		}
		return cachedString;
	}

	private void computeUTM() {
		double a  = getEllipsoid().getA();
		double es = getEllipsoid().getES();
		
		// Central-meridian scale factor of UTM; computeLonLat uses the same value.
		double k0 = 0.9996;

		double longDegs = Math.toDegrees(longitude);
		// Brings longitude into [-180, 180). For 190°: 370 - 360 - 180 = -170.
		double dLongTz = longDegs + 180 - (int) ((longDegs + 180) / 360) * 360 - 180;
		double latRads = latitude;
		double longRads = Math.toRadians(dLongTz);
		// Six-degree zones starting at -180. For 2.35°: 1 + (int)(182.35 / 6) = 31.
		int UTMZone = 1 + (int) ((dLongTz + 180) / 6);
		// Between 56° and 64° N, longitudes 3° to 12° are forced into zone 32.
		if (Math.toDegrees(latitude) >= 56.0 && Math.toDegrees(latitude) < 64.0 && dLongTz >= 3 && dLongTz < 12)
			UTMZone = 32;
		// Between 72° and 84° N, only the odd zones 31, 33, 35 and 37 are used over 0° to 42°.
		if (Math.toDegrees(latitude) >= 72.0 && Math.toDegrees(latitude) < 84.0) {
			if (dLongTz >= 0 && dLongTz < 9)
				UTMZone = 31;
			else if (dLongTz >= 9 && dLongTz < 21)
				UTMZone = 33;
			else if (dLongTz >= 21 && dLongTz < 33)
				UTMZone = 35;
			else if (dLongTz >= 33 && dLongTz < 42)
				UTMZone = 37;
		}
		// Central meridian of the zone. Zone 31 gives 30*6 - 180 + 3 = 3°.
		double longOrigin = (UTMZone - 1) * 6 - 180 + 3;
		double longOriginRad = Math.toRadians(longOrigin);

		double eSqPrime = es / (1 - es);

		double N = a / Math.sqrt(1 - es * Math.sin(latRads) * Math.sin(latRads));
		double T = Math.tan(latRads) * Math.tan(latRads);
		double C = eSqPrime * Math.cos(latRads) * Math.cos(latRads);
		double A = Math.cos(latRads) * (longRads - longOriginRad);
		double M = a * ((1
				- es / 4
				- 3 * es * es / 64
				- 5 * es * es * es / 256) * latRads
				- (3 * es / 8
						+ 3 * es * es / 32
						+ 45 * es * es * es / 1024) * Math.sin(2 * latRads)
						+ (15 * es * es / 256 +
								45 * es * es * es / 1024) * Math.sin(4 * latRads)
								- (35 * es * es * es / 3072) * Math.sin(6 * latRads));

		// The 500000 m false easting keeps eastings positive on both sides of the central
		// meridian.
		double UTMEasting = (k0 * N * (A + (1 - T + C) * A * A * A / 6 +
				(5 - 18 * T + T * T + 72 * C - 58 * eSqPrime) *
				A * A * A * A * A / 120) + 500000.0);

		double UTMNorthing = (k0 * (M + N * Math.tan(latRads) *
				(A * A / 2 + (5 - T + 9 * C + 4 * C * C) *
				A * A * A * A / 24 +
				(61 - 58 * T + T * T + 600 * C -
						330 * eSqPrime) * A * A * A * A * A * A / 720)));
		// Southern-hemisphere points get a 10000000 m false northing. computeLonLat removes it for
		// letters below 'N'.
		if (Math.toDegrees(latitude) < 0) {
			UTMNorthing += 10000000.0;
		}
		northing = UTMNorthing;
		easting = UTMEasting;
		zoneNumber = UTMZone;
		// Latitudes outside -80° to 84° get the band letter 'Z'.
		zoneLetter = latitudeBandLetter(Math.toDegrees(latitude));
	}

	private char latitudeBandLetter(double lat) {
		int letter;
		if (84 >= lat && lat >= 72)
			letter = 'X';
		else if (72 > lat && lat >= 64)
			letter = 'W';
		else if (64 > lat && lat >= 56)
			letter = 'V';
		else if (56 > lat && lat >= 48)
			letter = 'U';
		else if (48 > lat && lat >= 40)
			letter = 'T';
		else if (40 > lat && lat >= 32)
			letter = 'S';
		else if (32 > lat && lat >= 24)
			letter = 'R';
		else if (24 > lat && lat >= 16)
			letter = 'Q';
		else if (16 > lat && lat >= 8)
			letter = 'P';
		else if (8 > lat && lat >= 0)
			letter = 'N';
		else if (0 > lat && lat >= -8)
			letter = 'M';
		else if (-8 > lat && lat >= -16)
			letter = 'L';
		else if (-16 > lat && lat >= -24)
			letter = 'K';
		else if (-24 > lat && lat >= -32)
			letter = 'J';
		else if (-32 > lat && lat >= -40)
			letter = 'H';
		else if (-40 > lat && lat >= -48)
			letter = 'G';
		else if (-48 > lat && lat >= -56)
			letter = 'F';
		else if (-56 > lat && lat >= -64)
			letter = 'E';
		else if (-64 > lat && lat >= -72)
			letter = 'D';
		else if (-72 > lat && lat >= -80)
			letter = 'C';
		else
			letter = 'Z'; // This is here as an error flag to show that the
		// Latitude is outside the UTM limits
		return (char) letter;
	}

	private void computeLonLat() {
		double k0 = 0.9996;

		double a  = getEllipsoid().getA();
		double es = getEllipsoid().getES();
		double e1 = (1 - Math.sqrt(1 - es)) / (1 + Math.sqrt(1 - es));

		double x = easting - 500000.0;
		double y = northing;

		// An out-of-range zone number returns without changing longitude or latitude.
		if (zoneNumber < 0 || zoneNumber > 60)
			return;
		// In char order, band letters C to M fall below 'N' and mark the southern hemisphere.
		if (zoneLetter < 'N') {
			// point is in southern hemisphere
			y -= 10000000.0; // remove false northing
		}
		// The +3 puts the origin at the middle of the zone. Zone 31 gives 3°.
		double longOrigin = (zoneNumber - 1) * 6 - 180 + 3;  // +3 puts origin in middle of zone

		double eSqPrime = es / (1 - es);

		double M = y / k0;
		double mu = M / (a * (1 - es / 4 - 3 * es * es / 64
				- 5 * es * es * es / 256));
		double phi1Rad = mu + (3 * e1 / 2 - 27 * e1 * e1 * e1 / 32) *
		Math.sin(2 * mu)
		+ (21 * e1 * e1 / 16 - 55 * e1 * e1 * e1 * e1 / 32) *
		Math.sin(4 * mu)
		+ (151 * e1 * e1 * e1 / 96) * Math.sin(6 * mu);

		double sinPhi1 = Math.sin(phi1Rad);
		double cosPhi1 = Math.cos(phi1Rad);
		double tanPhi1 = Math.tan(phi1Rad);

		double N1 = a / Math.sqrt(1 - es * sinPhi1 * sinPhi1);
		double T1 = tanPhi1 * tanPhi1;
		double C1 = eSqPrime * cosPhi1 * cosPhi1;
		double R1 = a * (1 - es) /
		Math.pow(1 - es * sinPhi1 * sinPhi1, 1.5);
		double D = x / (N1 * k0);

		double dLatitude = phi1Rad - (N1 * tanPhi1 / R1) *
		(D * D / 2
				-
				(5 + 3 * T1 + 10 * C1 - 4 * C1 * C1 - 9 * eSqPrime)
				* D * D * D * D / 24
				+
				(61 + 90 * T1 + 298 * C1 + 45 * T1 * T1 - 252 * eSqPrime
						- 3 * C1 * C1) * D * D * D * D * D * D / 720);
		double dLongitude = longOrigin + Math.toDegrees((D - (1 + 2 * T1 + C1) *
				D * D * D /6 + (5 - 2 * C1 + 28 * T1 - 3 *
						C1 * C1 + 8 * eSqPrime + 24 * T1 * T1)
						* D * D * D * D * D / 120) / cosPhi1);
		this.latitude = dLatitude;
		// dLongitude is in degrees; the stored longitude is in radians, like latitude.
		this.longitude = Math.toRadians(dLongitude);
	}

	protected void setupFormatters() {
		// Fixed decimals. The default precision of 0 prints whole meters, such as 448251.
		getFormatter().setMaximumFractionDigits(getPrecision());
		getFormatter().setMinimumFractionDigits(getPrecision());
		cachedString = null;
	}

	public String getAngleString(double angle) throws UnsupportedOperationException{
		// Always throws. UTM output has no angle notation.
		throw new UnsupportedOperationException(this.getClass() + " does not support getAngleString "); //$NON-NLS-1$
	}

	public boolean equals(Object anObj){
		if(this == anObj){
			return true;
		}
		if(anObj instanceof IlvUTMCoordinateFormatter){
			// Equality rests entirely on the superclass comparison once the class matches.
			if(!super.equals(anObj)){
				return false;
			}
			return true;
		}
		return false;
	}

}
