package ilog.views.maps;

import ilog.views.io.IlvPersistentObject;

/**
 * Turns a geographic position into text and back. Longitudes, latitudes and
 * angles are in radians; {@link Object#toString()} returns the text of the
 * current position.
 */
public interface IlvCoordinateFormatter extends IlvPersistentObject {

    /**
     * Sets the current position.
     * @param lon The longitude in radians.
     * @param lat The latitude in radians.
     */
    public void setLonLat(double lon, double lat);

    /** Returns the longitude of the current position, in radians. */
    public double getLongitude();

    /** Returns the latitude of the current position, in radians. */
    public double getLatitude();

    /**
     * Sets the current position from its text.
     * @exception IllegalArgumentException If the text is not valid.
     */
    public void parse(String text) throws IllegalArgumentException;

    /**
     * Returns the text of an angle given in radians.
     * @exception UnsupportedOperationException If this formatter has no angle
     * notation.
     */
    public String getAngleString(double radianAngle) throws UnsupportedOperationException;
}
