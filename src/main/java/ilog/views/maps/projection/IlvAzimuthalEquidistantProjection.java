/*
 * Converts radian coordinates (x longitude, y latitude) to and from an azimuthal equidistant
 * plane, using a unit sphere in sForward and sInverse and the projection's ellipsoid in eForward
 * and eInverse. updateConstants sorts the central parallel into a polar, equatorial or oblique
 * mode and caches its sine, cosine and ellipsoid terms, and every transform branches on that mode.
 * Every constructor, and every setter that changes the ellipsoid, the center or the guam flag,
 * reruns updateConstants, so these cached fields must be refreshed after any such change. With the
 * guam flag set, the ellipsoid transforms skip the mode logic and use forwardGuam and inverseGuam,
 * which are anchored on guamOffset. All transforms overwrite the passed coordinate in place.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

public class IlvAzimuthalEquidistantProjection extends IlvProjection {

	/* projection types north or south polar, equatorial or oblique */
	private final static int NORTH_POLAR_MODE = 0;
	private final static int SOUTH_POLAR_MODE = 1;
	private final static int OBLIQUE_MODE = 2;
	private final static int EQUATORIAL_MODE = 3;

	/**
	 * Holds one of the four mode constants, set by updateConstants from the central parallel.
	 */
	private int mode;
	/**
	 * For polar and equatorial modes these are set exactly to 0 or ±1 instead of being computed
	 * with Math.sin and Math.cos.
	 */
	private double sinCentralParallel;
	private double cosCentralParallel;
	/**
	 * Meridian arc to a pole, used as the reference for radial distance in the polar ellipsoid
	 * branches; it is set only for a non-spherical ellipsoid when guam is false.
	 */
	private double poleMeridianArc;
	// only used for oblique or equatorial -
	// poleMeridianArc is used for other modes
	private double radiusFactor;
	/**
	 * This and scaleK hold e/sqrt(1-e²) multiplied by the sine and the cosine of the central
	 * parallel; both are coefficients of the eForward series.
	 */
	private double eccentricityTerm;
	private double scaleK;
	/**
	 * Meridian arc to the central parallel; forwardGuam subtracts it and inverseGuam adds it back,
	 * so the central parallel maps to y = 0.
	 */
	private double guamOffset;
	private boolean guam = false;

	public IlvAzimuthalEquidistantProjection() {
		super(true, true, 0);
		updateConstants();
	}

	IlvAzimuthalEquidistantProjection(Properties properties)
			throws IlvBadProjectionParameter {
		super(true, true, 0, properties);
		// Only the presence of the key counts; its value is ignored.
		if (properties.containsKey("+guam")) {
			this.guam = true;
		}

		updateConstants();
	}

	public IlvAzimuthalEquidistantProjection(IlvInputStream ilvinputstream)
			throws IlvReadFileException {
		super(ilvinputstream);
		// The key must match the one used in write.
		this.guam = ilvinputstream.readBoolean("guam");
		updateConstants();
	}

	public IlvAzimuthalEquidistantProjection(
			IlvAzimuthalEquidistantProjection source) {
		super(source);
		this.guam = source.guam;
		// The cached constants are recomputed from the copied center, ellipsoid and flag rather
		// than taken from the source.
		updateConstants();
	}

	@Override
	public IlvProjection copy() {
		return new IlvAzimuthalEquidistantProjection(this);
	}

	@Override
	protected void sForward(IlvCoordinate ilvcoordinate)
			throws IlvToleranceConditionException {
		double sinLatitude = Math.sin(ilvcoordinate.y);
		double cosLatitude = Math.cos(ilvcoordinate.y);
		double cosLongitude = Math.cos(ilvcoordinate.x);
		double x = 0.0;
		double y = 0.0;
		if ((mode == EQUATORIAL_MODE) || (mode == OBLIQUE_MODE)) {
			// In equatorial and oblique modes, longitudes more than 90 degrees from the center are
			// rejected.
			if (Math.abs(ilvcoordinate.x) > Math.PI / 2) {
				throw new IlvToleranceConditionException();
			}
			// value is the cosine of the angular distance c from the center; in equatorial mode
			// sinCentralParallel = 0 and cosCentralParallel = 1 reduce it to cos(lat)·cos(lon).
			double value = mode == EQUATORIAL_MODE ? cosLatitude * cosLongitude
					: sinCentralParallel * sinLatitude
							+ cosCentralParallel * cosLatitude * cosLongitude;
			// cos c = 1 is the center itself and maps to the origin; cos c = -1 is the antipode,
			// where no direction exists, so it throws.
			if (Math.abs(Math.abs(value) - 1.0) < 1.0e-14) {
				if (value < 0.0) {
					throw new IlvToleranceConditionException(); // z prime == -1
				}
				x = 0.0;
				y = 0.0;
			} else {
				// value becomes c/sin c, which scales the direction components so that the plane
				// distance equals c; for example c = π/2 gives a factor of about 1.5708.
				value = Math.acos(value);
				value /= Math.sin(value);
				x = value * cosLatitude * Math.sin(ilvcoordinate.x);
				y = value
						* (mode == EQUATORIAL_MODE ? sinLatitude
								: cosCentralParallel
										* sinLatitude
										- sinCentralParallel
										* cosLatitude
										* cosLongitude);
			}
		} else {
			// Negating the latitude and the longitude cosine lets the south case share the formula
			// below; ilvcoordinate.y is overwritten at the end.
			if (mode == SOUTH_POLAR_MODE) {
				ilvcoordinate.y = -ilvcoordinate.y;
				cosLongitude = -cosLongitude;
			}
			if (Math.abs(ilvcoordinate.y - Math.PI / 2) < 1.0e-10) {
				throw new IlvToleranceConditionException();
			}
			// Radial distance is π/2 + latitude: latitude 0 gives 1.5708 and latitude -π/2 gives
			// 0.
			double value = Math.PI / 2 + ilvcoordinate.y;
			x = value * Math.sin(ilvcoordinate.x);
			y = value * cosLongitude;
		}
		ilvcoordinate.x = x;
		ilvcoordinate.y = y;
	}

	@Override
	protected void eForward(IlvCoordinate ilvcoordinate)
			throws IlvToleranceConditionException {
		if (guam) {
			forwardGuam(ilvcoordinate);
			return;
		}
		double cosLongitude = Math.cos(ilvcoordinate.x);
		double cosLatitude = Math.cos(ilvcoordinate.y);
		double sinLatitude = Math.sin(ilvcoordinate.y);
		double x = 0.0;
		double y = 0.0;
		if ((mode == EQUATORIAL_MODE) || (mode == OBLIQUE_MODE)) {
			if (Math.abs(ilvcoordinate.x) > Math.PI / 2) {
				throw new IlvToleranceConditionException();
			}
			// The center itself maps to the origin, which avoids the undefined azimuth there.
			if (Math.abs(ilvcoordinate.x) < 1.0e-10
					&& Math.abs(ilvcoordinate.y
							- getCentralParallel()) < 1.0e-10) {
				x = 0.0;
				y = 0.0;
			} else {
				// Computes an eccentricity-adjusted latitude whose cosine and sine (azimutH,
				// sinLati) feed the azimuth below.
				double azimuth = Math
						.atan2((1.0 - getEllipsoid().getES())
								* sinLatitude
								+ getEllipsoid().getES()
										* radiusFactor
										* sinCentralParallel
										* Math.sqrt(1.0 - getEllipsoid().getES()
												* sinLatitude * sinLatitude),
								cosLatitude);
				double azimutH = Math.cos(azimuth);
				double sinLati = Math.sin(azimuth);
				// Azimuth seen from the center; its cosine is stored in sinAzimuth and its sine in
				// cosAzimuth, and later lines rely on that order.
				azimuth = Math
						.atan2(Math.sin(ilvcoordinate.x) * azimutH,
								cosCentralParallel * sinLati
										- sinCentralParallel * cosLongitude
										* azimutH);
				double sinAzimuth = Math.cos(azimuth);
				double cosAzimuth = Math.sin(azimuth);
				double longitude;
				// Divides by whichever azimuth component is not near zero to recover the sine of
				// the angular distance.
				if (Math.abs(cosAzimuth) < 1.0e-14) {
					longitude = (cosCentralParallel * sinLati - sinCentralParallel
							* cosLongitude
							* azimutH)
							/ sinAzimuth;
				} else {
					longitude = Math.sin(ilvcoordinate.x) * azimutH
							/ cosAzimuth;
				}
				longitude = IlvProjectionUtil.safeAsin(longitude);
				// A power series in that angle, with q = (scaleK·cos az)², turns the angle into
				// ellipsoidal distance, scaled by radiusFactor.
				double scaledCos = scaleK * sinAzimuth;
				double q = scaledCos * scaledCos;
				double value = radiusFactor
						* longitude
						* (1.0 + longitude
								* longitude
								* ((-q * (1.0 - q) / 6.0) + longitude
										* ((eccentricityTerm * scaledCos
												* (1.0 - 2.0 * q * q) / 8.0)
												+ longitude
												* (((q * (4.0 - 7.0 * q)) - 3.0
														* eccentricityTerm
														* eccentricityTerm
														* (1.0 - 7.0 * q)) / 120.0-longitude
														* eccentricityTerm
														* scaledCos / 48.0))));
				x = value * cosAzimuth;
				y = value * sinAzimuth;
			}
		} else {
			if (mode == SOUTH_POLAR_MODE) {
				cosLongitude = -cosLongitude;
			}
			// Polar distance is the absolute gap between the pole's arc and the arc to the given
			// latitude.
			double longitude = Math.abs(poleMeridianArc
					- getEllipsoid().meridianArc(ilvcoordinate.y, sinLatitude,
							cosLatitude));
			x = longitude * Math.sin(ilvcoordinate.x);
			y = longitude * cosLongitude;
		}
		ilvcoordinate.x = x;
		ilvcoordinate.y = y;
	}

	private void forwardGuam(IlvCoordinate ilvcoordinate)
			throws IlvToleranceConditionException {
		double cosLatitude = Math.cos(ilvcoordinate.y);
		double sinLatitude = Math.sin(ilvcoordinate.y);
		// value is the prime vertical radius factor N = 1/sqrt(1 - e²sin²lat); at the central
		// parallel with lon = 0 the result is x = 0, y = 0.
		double value = 1.0
				/ Math.sqrt(1.0 - getEllipsoid().getES() * sinLatitude
						* sinLatitude);
		double x = ilvcoordinate.x * cosLatitude * value;
		double y = getEllipsoid().meridianArc(ilvcoordinate.y, sinLatitude, cosLatitude)
				- guamOffset + 0.5 * ilvcoordinate.x * ilvcoordinate.x
				* cosLatitude * sinLatitude * value;
		ilvcoordinate.x = x;
		ilvcoordinate.y = y;
	}

	@Override
	protected void sInverse(IlvCoordinate ilvcoordinate)
			throws IlvToleranceConditionException {
		final double cosLongitude;
		final double sinLongitude;
		double longitude = 0.0;
		double latitude = 0.0;
		// c is the radial distance; overshoot past π within 1e-10 is clamped, and anything beyond
		// that throws.
		double c = IlvProjectionUtil.hypot(ilvcoordinate.x, ilvcoordinate.y);
		if (c > Math.PI) {
			if (c - 1.0e-10 > Math.PI) {
				throw new IlvToleranceConditionException();
			}
			c = Math.PI;
		} else if (c < 1.0e-10) {
			latitude = getCentralParallel();
			ilvcoordinate.x = 0.0;
			ilvcoordinate.y = latitude;
			return;
		}
		if ((mode == EQUATORIAL_MODE) || (mode == OBLIQUE_MODE)) {
			sinLongitude = Math.sin(c);
			cosLongitude = Math.cos(c);
			if (mode == EQUATORIAL_MODE) {
				latitude = IlvProjectionUtil.safeAsin(ilvcoordinate.y * sinLongitude / c);
				ilvcoordinate.x *= sinLongitude;
				ilvcoordinate.y = cosLongitude * c;
			} else {
				latitude = IlvProjectionUtil.safeAsin(cosLongitude * sinCentralParallel
						+ ilvcoordinate.y * sinLongitude * cosCentralParallel
						/ c);
				ilvcoordinate.y = (cosLongitude - sinCentralParallel
						* Math.sin(latitude))
						* c;
				ilvcoordinate.x *= sinLongitude * cosCentralParallel;
			}
			longitude = ilvcoordinate.y == 0.0 ? 0.0 : Math.atan2(
					ilvcoordinate.x, ilvcoordinate.y);
		} else if (mode == SOUTH_POLAR_MODE) {
			// Polar latitude comes straight from the distance: c = π/2 gives latitude 0 in either
			// polar mode.
			latitude = Math.PI / 2 - c;
			longitude = Math.atan2(ilvcoordinate.x, -ilvcoordinate.y);
		} else {
			latitude = c - Math.PI / 2;
			longitude = Math.atan2(ilvcoordinate.x, ilvcoordinate.y);
		}
		ilvcoordinate.x = longitude;
		ilvcoordinate.y = latitude;
	}

	@Override
	protected void eInverse(IlvCoordinate ilvcoordinate)
			throws IlvToleranceConditionException {
		if (guam) {
			inverseGuam(ilvcoordinate);
			return;
		}
		double longitude = 0.0;
		double latitude = 0.0;
		double y = IlvProjectionUtil.hypot(ilvcoordinate.x, ilvcoordinate.y);
		if (y < 1.0e-10) {
			latitude = getCentralParallel();
			ilvcoordinate.x = 0.0;
			ilvcoordinate.y = latitude;
			return;
		}
		if ((mode == EQUATORIAL_MODE) || (mode == OBLIQUE_MODE)) {
			// Direction of the point from the plane's y axis.
			double azimuth = Math.atan2(ilvcoordinate.x, ilvcoordinate.y);
			double cosAzimuth = Math.cos(azimuth);
			double sinAzimuth = Math.sin(azimuth);
			cosAzimuth *= cosCentralParallel;

			final double ES = getEllipsoid().getES();
			double d1 = ES * cosAzimuth / (1.0 - ES);
			double d2 = -d1 * cosAzimuth;
			double d3 = d1 * (3.0 * (1.0 - d2) * sinCentralParallel);

			// d4 is the distance over radiusFactor; d5 refines it into an angular distance by
			// series, and d6 is a correction used for latitude.
			double d4 = y / radiusFactor;
			double d5 = d4
					* (1.0 - d4
							* d4
							* (d2
									* (1.0 + d2)
									/ 6.0 + d3 * (1.0 + 3.0 * d2)
									* d4 / 24.0));
			double d6 = 1.0 - d5 * d5 * (d2 / 2.0 + d3 * d5 / 6.0);
			// azimuth is reused here to hold an auxiliary latitude from the spherical relation.
			azimuth = IlvProjectionUtil.safeAsin((sinCentralParallel * Math.cos(d5) + cosAzimuth
					* Math.sin(d5)));
			longitude = IlvProjectionUtil.safeAsin(sinAzimuth * Math.sin(d5) / Math.cos(azimuth));

			double abs = Math.abs(azimuth);
			if (abs < 1.0e-10) {
				latitude = 0.0;
			} else if (Math.abs(abs - Math.PI / 2) < 0.0) {
				latitude = Math.PI / 2;
			} else {
				// Converts the auxiliary latitude to a geodetic latitude using ES and d6.
				latitude = Math
						.atan((1.0 - (ES * d6 * sinCentralParallel)
								/ Math.sin(azimuth))
								* Math.tan(azimuth) / (1.0 - ES));
			}
		} else {
			// The radial distance is added to or subtracted from the pole's arc, and the inverse
			// meridian arc gives the latitude.
			double yPrime = mode == SOUTH_POLAR_MODE ? poleMeridianArc - y
					: poleMeridianArc + y;

			latitude = getEllipsoid().inverseMeridianArc(yPrime);
			longitude = Math.atan2(ilvcoordinate.x, mode == SOUTH_POLAR_MODE ? -ilvcoordinate.y
					: ilvcoordinate.y);
		}
		ilvcoordinate.x = longitude;
		ilvcoordinate.y = latitude;
	}

	private void inverseGuam(IlvCoordinate ilvcoordinate)
			throws IlvToleranceConditionException {
		// Makes three fixed iterations starting from the central parallel; lon holds the latitude
		// estimate, and temp keeps sqrt(1 - e²sin²lat) from the last pass for the x conversion.
		double ml0 = 0.5 * ilvcoordinate.x * ilvcoordinate.x;
		double lon = getCentralParallel();
		double temp = 0.0;
		for (int i = 0; i < 3; i++) {
			temp = getEllipsoid().eccentricity() * Math.sin(lon);
			temp = Math.sqrt(1.0 - temp * temp);
			lon = getEllipsoid().inverseMeridianArc(
					ilvcoordinate.y + guamOffset - ml0 * Math.tan(lon) * temp);
		}

		ilvcoordinate.x = ilvcoordinate.x * temp / Math.cos(lon);
		ilvcoordinate.y = lon;
	}

	private void updateConstants() {
		double lat = getCentralParallel();
		// Values within 1e-10 of ±π/2 count as polar, and values within 1e-10 of 0 count as
		// equatorial; everything else is oblique.
		if (Math.abs(Math.abs(lat) - Math.PI / 2) < 1.0e-10) {
			mode = lat < 0.0 ? NORTH_POLAR_MODE : SOUTH_POLAR_MODE;
			sinCentralParallel = lat < 0.0 ? -1.0 : 1.0;
			cosCentralParallel = 0.0;
		} else if (Math.abs(lat) < 1.0e-10) {
			mode = EQUATORIAL_MODE;
			sinCentralParallel = 0.0;
			cosCentralParallel = 1.0;
		} else {
			mode = OBLIQUE_MODE;
			sinCentralParallel = Math.sin(lat);
			cosCentralParallel = Math.cos(lat);
		}

		// On a sphere none of the ellipsoid constants are set; with guam set, only guamOffset is
		// computed.
		if (!getEllipsoid().isSphere()) {
			if (guam) {
				guamOffset = getEllipsoid().meridianArc(lat, sinCentralParallel,
						cosCentralParallel);
			} else
				switch (mode) {
				case NORTH_POLAR_MODE:
					poleMeridianArc = getEllipsoid().meridianArc(-Math.PI / 2, -1.0, 0.0);
					break;

				case SOUTH_POLAR_MODE:
					poleMeridianArc = getEllipsoid().meridianArc(Math.PI / 2, 1.0, 0.0);
					break;

				case EQUATORIAL_MODE:
				case OBLIQUE_MODE:
					// At an equatorial center sinCentralParallel = 0, so radiusFactor = 1 and
					// eccentricityTerm = 0.
					radiusFactor = 1.0 / Math.sqrt(1.0 - getEllipsoid().getES()
							* sinCentralParallel * sinCentralParallel);
					scaleK = getEllipsoid().eccentricity()
							/ Math.sqrt(1.0 - getEllipsoid().getES());
					eccentricityTerm = sinCentralParallel * scaleK;
					scaleK *= cosCentralParallel;
					break;
				}
		}
	}

	@Override
	public void setEllipsoid(final IlvEllipsoid ellipsoid) {
		super.setEllipsoid(ellipsoid);
		updateConstants();
	}

	@Override
	public void setLLCenter(final double longitude, final double latitude) {
		super.setLLCenter(longitude, latitude);
		updateConstants();
	}

	/**
	 * Rerunning updateConstants matters because guamOffset is computed only while guam is true.
	 */
	public void setGuam(boolean guam) {
		this.guam = guam;
		updateConstants();
	}

	public final boolean isGuam() {
		return guam;
	}

	@Override
	public void write(final IlvOutputStream ilvoutputstream) throws IOException {
		super.write(ilvoutputstream);
		ilvoutputstream.write("guam", this.guam);
	}

	@Override
	public String toString() {
		// Produces the same "+guam" token that the Properties constructor looks for, followed by
		// the base description.
		final StringBuffer buffer = new StringBuffer();
		buffer.append("+proj=aeqd");
		if (guam) {
			buffer.append(" +guam");
		}
		super.addDescription(buffer);
		return buffer.toString();

	}
}
