package ilog.views.maps.grids;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvToleranceConditionException;
import ilog.views.maps.projection.IlvUniversalTransverseMercatorProjection;
import ilog.views.maps.projection.IlvUnsupportedProjectionFeature;

import java.io.IOException;

/**
 * A grid zone of the Military Grid Reference System: a UTM zone (6 degrees of
 * longitude) crossed with a latitude band (8 degrees, 12 for band X, letters C
 * to X without I and O), with the Norway (31V, 32V) and Svalbard (31X, 33X, 35X,
 * 37X) exceptions. Its sub-grids are the 100 km squares, identified by a column
 * and a row letter (lettering scheme AA, for WGS 84).
 */
public class IlvMGRSGridZone extends IlvLatLonRectangleGridZone {

    private static final String BANDS = "CDEFGHJKLMNPQRSTUVWX";
    private static final String ROWS = "ABCDEFGHJKLMNPQRSTUV";
    /** The column letters of the zones whose number modulo 3 is 0, 1 and 2. */
    private static final String[] COLUMNS = {"STUVWXYZ", "ABCDEFGH", "JKLMNPQR"};

    private int zoneNumber;
    private char zoneLetter;
    private transient IlvUniversalTransverseMercatorProjection projection;

    /**
     * Creates a grid zone.
     * @param zoneNumber The UTM zone number, 1 to 60.
     * @param zoneLetter The latitude band letter, C to X.
     */
    public IlvMGRSGridZone(int zoneNumber, char zoneLetter) {
        this.zoneNumber = zoneNumber;
        this.zoneLetter = Character.toUpperCase(zoneLetter);
        init();
    }

    /**
     * Reads a grid zone from a stream.
     * @param stream The input stream.
     * @exception IlvReadFileException If the stream cannot be read.
     */
    public IlvMGRSGridZone(IlvInputStream stream) throws IlvReadFileException {
        zoneNumber = stream.readInt("zoneNumber");
        zoneLetter = stream.readString("zoneLetter").charAt(0);
        init();
    }

    public void write(IlvOutputStream stream) throws IOException {
        stream.write("zoneNumber", zoneNumber);
        stream.write("zoneLetter", String.valueOf(zoneLetter));
    }

    private void init() {
        int band = BANDS.indexOf(zoneLetter);
        if (band < 0)
            throw new IllegalArgumentException("bad MGRS latitude band " + zoneLetter);
        double latMin = -80 + 8 * band;
        double lonMin = zoneNumber * 6 - 186;
        double lonMax = lonMin + 6;
        if (zoneLetter == 'V' && zoneNumber == 31)
            lonMax = 3;
        else if (zoneLetter == 'V' && zoneNumber == 32)
            lonMin = 3;
        else if (zoneLetter == 'X' && zoneNumber >= 31 && zoneNumber <= 37) {
            lonMin = zoneNumber == 31 ? 0 : zoneNumber * 6 - 189;
            lonMax = zoneNumber == 37 ? 42 : zoneNumber * 6 - 177;
        }
        setLatMin(Math.toRadians(latMin));
        setLatMax(Math.toRadians(zoneLetter == 'X' ? 84 : latMin + 8));
        setLonMin(Math.toRadians(lonMin));
        setLonMax(Math.toRadians(lonMax));
        projection = new IlvUniversalTransverseMercatorProjection(zoneNumber, zoneLetter < 'N');
    }

    /**
     * Returns the UTM projection of the zone.
     */
    public IlvProjection getProjection() {
        return projection;
    }

    /**
     * Returns the two letters of the 100 km square holding a point, or null if
     * the point cannot be projected.
     */
    public String getSubgridIdentification(double longitude, double latitude) {
        IlvCoordinate c = new IlvCoordinate(longitude, latitude);
        try {
            projection.forward(c);
        } catch (IlvToleranceConditionException e) {
            return null;
        } catch (IlvUnsupportedProjectionFeature e) {
            return null;
        }
        return getIdentification(zoneNumber, zoneLetter, (1 + (int) c.x / 100000) * 100000,
                                 (1 + (int) c.y / 100000) * 100000);
    }

    /**
     * Returns the two letters (column, row) of a 100 km square of a UTM zone.
     * @param zoneNumber The UTM zone number.
     * @param zoneLetter The latitude band letter.
     * @param easting The easting of the east edge of the square, in meters
     * (a multiple of 100000 from 200000 to 900000).
     * @param northing The northing of the north edge of the square, in meters
     * (a multiple of 100000, false northing included).
     */
    public static String getIdentification(int zoneNumber, char zoneLetter,
                                           int easting, int northing) {
        int column = easting / 100000 - 2;
        int row = (northing / 100000 - 1) % 20;
        if (zoneNumber % 2 == 0)
            row = (row + 5) % 20;
        return "" + COLUMNS[zoneNumber % 3].charAt(column) + ROWS.charAt(row);
    }
}
