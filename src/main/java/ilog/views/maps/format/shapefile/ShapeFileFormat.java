package ilog.views.maps.format.shapefile;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.geometry.IlvMapMultiArea;
import ilog.views.maps.geometry.IlvMapMultiCurve;
import ilog.views.maps.geometry.IlvMapMultiPoint;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.geometry.IlvMapPolygon;
import ilog.views.maps.geometry.IlvMapSegmentRing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * The parts of the ESRI shapefile formats (.shp, .shx, .dbf) shared by the
 * readers of this package. The main file header is 100 bytes: the file code
 * and the file length (in 16-bit words) are big-endian, the version, the
 * shape type and the bounding box little-endian. Each .shp record starts
 * with its number and content length (big-endian, in words).
 */
final class ShapeFileFormat {
    static final int HEADER_SIZE = 100;

    private ShapeFileFormat() {
    }

    /**
     * Maps the file <code>path</code> into memory.
     * @exception java.io.FileNotFoundException If there is no such file.
     */
    static ByteBuffer load(String path) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            FileChannel channel = file.getChannel();
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        } finally {
            file.close();
        }
    }

    /**
     * Maps a <code>file:</code> URL into memory; reads any other URL whole.
     */
    static ByteBuffer load(URL url) throws IOException {
        if ("file".equals(url.getProtocol())) {
            try {
                return load(new File(url.toURI()).getPath());
            } catch (URISyntaxException e) {
                return load(url.getPath());
            }
        }
        InputStream in = url.openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0;)
                out.write(b, 0, n);
            return ByteBuffer.wrap(out.toByteArray());
        } finally {
            in.close();
        }
    }

    static int leInt(ByteBuffer b, int pos) {
        return Integer.reverseBytes(b.getInt(pos));
    }

    static double leDouble(ByteBuffer b, int pos) {
        return Double.longBitsToDouble(Long.reverseBytes(b.getLong(pos)));
    }

    /**
     * Returns the end of the records of a .shp or .shx file: the length written
     * in the header, bounded by the data actually there.
     */
    static int end(ByteBuffer b) {
        return (int) Math.min(b.getInt(24) * 2L, b.limit());
    }

    /** Returns the upper left corner (Xmin, Ymax) of the header bounding box. */
    static IlvCoordinate upperLeft(ByteBuffer b) {
        return new IlvCoordinate(leDouble(b, 36), leDouble(b, 60));
    }

    /** Returns the lower right corner (Xmax, Ymin) of the header bounding box. */
    static IlvCoordinate lowerRight(ByteBuffer b) {
        return new IlvCoordinate(leDouble(b, 52), leDouble(b, 44));
    }

    /** Returns the size in bytes of the record at <code>offset</code>, header included. */
    static int recordSize(ByteBuffer b, int offset) {
        return 8 + 2 * b.getInt(offset + 4);
    }

    /**
     * Returns the bounding box of the record at <code>offset</code>: degenerate
     * for a point, null for a null shape.
     */
    static IlvGeocodedRect readBox(ByteBuffer b, int offset) {
        int p = offset + 8;
        int type = leInt(b, p);
        if (type == 0)
            return null;
        if (type % 10 == 1 && type != 31) {
            IlvCoordinate c = new IlvCoordinate(leDouble(b, p + 4), leDouble(b, p + 12));
            return new IlvGeocodedRect(c, new IlvCoordinate(c));
        }
        return new IlvGeocodedRect(new IlvCoordinate(leDouble(b, p + 4), leDouble(b, p + 28)),
                                   new IlvCoordinate(leDouble(b, p + 20), leDouble(b, p + 12)));
    }

    /**
     * Reads the geometry of the record at <code>offset</code>. Points give an
     * IlvMapPoint, multipoints an IlvMapMultiPoint, polylines a line string (a
     * multicurve when they have several parts), polygons a polygon whose
     * counter-clockwise rings are holes of the clockwise ring before them (a
     * multiarea when there are several outer rings). The Z and M values are
     * ignored. Null shapes and multipatches (type 31) give null.
     */
    static IlvMapGeometry readGeometry(ByteBuffer b, int offset) {
        int p = offset + 8;
        int type = leInt(b, p);
        if (type == 31)
            return null;
        switch (type % 10) {
        case 1:
            return new IlvMapPoint(new IlvCoordinate(leDouble(b, p + 4), leDouble(b, p + 12)));
        case 8: {
            IlvMapMultiPoint mp = new IlvMapMultiPoint();
            int n = leInt(b, p + 36);
            for (int i = 0; i < n; i++)
                mp.addPoint(point(b, p + 40 + 16 * i));
            return mp;
        }
        case 3:
        case 5: {
            int parts = leInt(b, p + 36);
            int points = leInt(b, p + 40);
            int first = p + 44 + 4 * parts;
            IlvMapLineString[] lines = new IlvMapLineString[parts];
            for (int i = 0; i < parts; i++) {
                int start = leInt(b, p + 44 + 4 * i);
                int stop = i + 1 < parts ? leInt(b, p + 48 + 4 * i) : points;
                lines[i] = new IlvMapLineString();
                for (int j = start; j < stop; j++)
                    lines[i].addPoint(point(b, first + 16 * j));
            }
            return type % 10 == 3 ? curves(lines) : areas(lines);
        }
        default:
            return null;
        }
    }

    private static IlvCoordinate point(ByteBuffer b, int pos) {
        return new IlvCoordinate(leDouble(b, pos), leDouble(b, pos + 8));
    }

    private static IlvMapGeometry curves(IlvMapLineString[] lines) {
        if (lines.length == 1)
            return lines[0];
        IlvMapMultiCurve mc = new IlvMapMultiCurve();
        for (IlvMapLineString l : lines)
            mc.addCurve(l);
        return mc;
    }

    private static IlvMapGeometry areas(IlvMapLineString[] rings) {
        IlvMapMultiArea ma = new IlvMapMultiArea();
        IlvMapPolygon last = null;
        for (IlvMapLineString ring : rings) {
            if (last != null && signedArea(ring) > 0) {
                last.addInteriorRing(new IlvMapSegmentRing(ring));
            } else {
                last = new IlvMapPolygon(new IlvMapSegmentRing(ring));
                ma.addArea(last);
            }
        }
        return ma.getCardinal() == 1 ? ma.getArea(0) : ma;
    }

    /** Twice the signed area of a ring: negative when it turns clockwise. */
    private static double signedArea(IlvMapLineString ring) {
        double a = 0;
        for (int i = 0; i + 1 < ring.getPointCount(); i++) {
            IlvCoordinate c1 = ring.getPoint(i);
            IlvCoordinate c2 = ring.getPoint(i + 1);
            a += c1.x * c2.y - c2.x * c1.y;
        }
        return a;
    }
}
