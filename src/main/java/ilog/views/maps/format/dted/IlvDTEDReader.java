package ilog.views.maps.format.dted;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvDefaultFeatureRenderer;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapFeatureIterator;
import ilog.views.maps.geometry.IlvMapRaster;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads a DTED (Digital Terrain Elevation Data, MIL-PRF-89020) cell of level 0, 1 or 2 as one
 * feature whose geometry is an {@link IlvMapRaster} of altitudes in meters.
 * <p>
 * A cell holds a grid of posts: its 80-byte user header label (UHL) gives the longitude and
 * latitude of the south-west post, the spacing of the posts in tenths of arc seconds and the number
 * of longitude lines and of posts per line; the data set identification (648 bytes) and accuracy
 * (2700 bytes) records follow. Each longitude line, from west to east, is then a record of a
 * sentinel byte (0xAA), a block count (3 bytes), the longitude and latitude counts (2 bytes each),
 * the altitudes from south to north (2-byte signed magnitude) and a 4-byte checksum.
 * <p>
 * Each post is the center of one pixel of the raster: row 0 is the northernmost latitude, column
 * 0 the westernmost longitude. The corners are those of the pixels, in radians
 * ({@link IlvGeographicCoordinateSystem#KERNEL}). Void posts (-32767) become -32768, the
 * transparent value of elevation rasters.
 */
public class IlvDTEDReader implements IlvMapFeatureIterator {
    private static final int UHL_LENGTH = 80;
    private static final int DSI_LENGTH = 648;
    private static final int ACC_LENGTH = 2700;
    private static final int VOID = -32767;

    private DataInputStream input;
    private final int columns;
    private final int rows;
    private final IlvCoordinate upperLeft;
    private final IlvCoordinate lowerRight;

    /** Opens a DTED file and reads its headers. */
    public IlvDTEDReader(String fileName) throws IOException {
        this(new FileInputStream(fileName));
    }

    /** Opens a DTED file at a URL and reads its headers. */
    public IlvDTEDReader(URL url) throws IOException {
        this(url.openStream());
    }

    private IlvDTEDReader(InputStream stream) throws IOException {
        input = new DataInputStream(new BufferedInputStream(stream));
        byte[] uhl = new byte[UHL_LENGTH];
        try {
            input.readFully(uhl);
            if (uhl[0] != 'U' || uhl[1] != 'H' || uhl[2] != 'L')
                throw new IOException("Not a DTED file: no UHL record");
            double lon = angle(uhl, 4);
            double lat = angle(uhl, 12);
            double dLon = Integer.parseInt(text(uhl, 20, 4)) / 36000.0;
            double dLat = Integer.parseInt(text(uhl, 24, 4)) / 36000.0;
            columns = Integer.parseInt(text(uhl, 47, 4));
            rows = Integer.parseInt(text(uhl, 51, 4));
            input.readFully(new byte[DSI_LENGTH + ACC_LENGTH]);
            upperLeft = new IlvCoordinate(Math.toRadians(lon - dLon / 2),
                                          Math.toRadians(lat + (rows - 0.5) * dLat));
            lowerRight = new IlvCoordinate(Math.toRadians(lon + (columns - 0.5) * dLon),
                                           Math.toRadians(lat - dLat / 2));
        } catch (IOException e) {
            dispose();
            throw e;
        } catch (NumberFormatException e) {
            dispose();
            throw new IOException("Bad DTED header: " + e.getMessage());
        }
    }

    private static String text(byte[] b, int offset, int length) {
        return new String(b, offset, length).trim();
    }

    /** Reads an angle written DDDMMSSH (H one of N, S, E, W) and returns it in degrees. */
    private static double angle(byte[] b, int offset) {
        double degrees = Integer.parseInt(text(b, offset, 3))
            + Integer.parseInt(text(b, offset + 3, 2)) / 60.0
            + Integer.parseInt(text(b, offset + 5, 2)) / 3600.0;
        char hemisphere = (char) b[offset + 7];
        return hemisphere == 'S' || hemisphere == 'W' ? -degrees : degrees;
    }

    /** Returns the number of posts in a longitude line (the rows of the raster). */
    public int getRowCount() {
        return rows;
    }

    /** Returns the number of longitude lines (the columns of the raster). */
    public int getColumnCount() {
        return columns;
    }

    public IlvCoordinate getUpperLeftCorner() {
        return new IlvCoordinate(upperLeft);
    }

    public IlvCoordinate getLowerRightCorner() {
        return new IlvCoordinate(lowerRight);
    }

    public boolean isGeoreferenced() {
        return true;
    }

    public IlvCoordinateSystem getCoordinateSystem() {
        return IlvGeographicCoordinateSystem.KERNEL;
    }

    public IlvFeatureRenderer getDefaultFeatureRenderer() {
        return new IlvDefaultFeatureRenderer();
    }

    /**
     * Reads the altitudes and returns them as a raster feature the first time; null afterwards.
     */
    public IlvMapFeature getNextFeature() throws IOException {
        if (input == null)
            return null;
        short[] values = new short[rows * columns];
        try {
            for (int col = 0; col < columns; col++) {
                if (input.readUnsignedByte() != 0xAA)
                    throw new IOException("Bad DTED data record " + col);
                input.readFully(new byte[7]);
                for (int i = 0; i < rows; i++) {
                    int raw = input.readUnsignedShort();
                    int altitude = (raw & 0x8000) != 0 ? -(raw & 0x7fff) : raw;
                    values[(rows - 1 - i) * columns + col] =
                        (short) (altitude == VOID ? -32768 : altitude);
                }
                input.readInt(); // checksum
            }
        } finally {
            dispose();
        }
        IlvMapFeature feature = new IlvMapFeature();
        feature.setGeometry(new IlvMapRaster(getUpperLeftCorner(), getLowerRightCorner(),
                                             columns, rows, values));
        feature.setCoordinateSystem(getCoordinateSystem());
        return feature;
    }

    /** Closes the file. */
    public void dispose() {
        try {
            if (input != null)
                input.close();
        } catch (IOException e) {
            // nothing to do
        }
        input = null;
    }
}
