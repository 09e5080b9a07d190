/*
 * Turns the rows of a JDBC result set into map features, one row per call. Each row's geometry
 * column holds either an SDO_GEOMETRY object or an SDO_GEORASTER object. A geometry object is
 * split into its type code, point, element descriptions and ordinates, then rebuilt as points,
 * line or arc strings, polygons with holes, and their multi or collection forms. A raster object
 * triggers a second query for the blocks of its base pyramid level. Each block image is placed in
 * the raster's spatial extent and gathered into a geometry collection. A pending-row flag lets
 * callers peek at the next id, skip a row or read it without losing rows.
 */
package ilog.views.maps.format.oracle.objectmodel;

import ilog.jlm.Jlm;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvDefaultFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapFeatureIterator;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.IlvMapsProduct;
import ilog.views.maps.format.oracle.IlvSDOException;
import ilog.views.maps.geometry.IlvMapArcString;
import ilog.views.maps.geometry.IlvMapArea;
import ilog.views.maps.geometry.IlvMapCircle;
import ilog.views.maps.geometry.IlvMapCircularRing;
import ilog.views.maps.geometry.IlvMapCurve;
import ilog.views.maps.geometry.IlvMapGeometryCollection;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.geometry.IlvMapMultiArea;
import ilog.views.maps.geometry.IlvMapMultiCurve;
import ilog.views.maps.geometry.IlvMapMultiPoint;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.geometry.IlvMapPolygon;
import ilog.views.maps.geometry.IlvMapRingInterface;
import ilog.views.maps.geometry.IlvMapSegmentRing;
import ilog.views.maps.geometry.IlvMapSegmentString;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Reads the <code>MDSYS.SDO_GEOMETRY</code> column of a result set as map
 * features: points, lines, arc strings, polygons with holes, optimized
 * rectangles and circles, their multi forms and collections.
 */
public class IlvObjectSDOFeatureIterator implements IlvMapFeatureIterator {
    /**
     * Shared by every instance, so the notification below is sent once, not once per iterator.
     */
    private static boolean licenseChecked;
    /**
     * When run, clears the shared flag so that the next constructor call sends the notification
     * again.
     */
    private static final Runnable licenseResetCallback = new Runnable() {
            public void run() {
                licenseChecked = false;
            }
    };

    private ResultSet resultSet;
    private final String geometryColumn;
    private final IlvObjectSDOKeyExtractor extractor;
    private IlvCoordinateSystem coordinateSystem;
    /**
     * True when next() has moved onto a row that no call has consumed yet. getNextFeatureId peeks
     * without clearing it, so repeated peeks do not skip rows.
     */
    private boolean pending;

    /** Creates an iterator reading the geometry column, with ids from <code>extractor</code>. */
    public IlvObjectSDOFeatureIterator(ResultSet resultSet, String geometryColumn,
                                       IlvObjectSDOKeyExtractor extractor, String xName,
                                       String yName) throws SQLException {
        this.resultSet = resultSet;
        this.geometryColumn = geometryColumn;
        this.extractor = extractor;

        // check that the library is allowed to run
        if (!licenseChecked) {
            Jlm.fireBooleanPropertyChanged("Module-Maps", IlvMapsProduct.class,
                                           IlvMapsProduct.getReleaseDate(),
                                           licenseResetCallback);
            licenseChecked = true;
        }
    }

    /** Creates an iterator reading the geometry column, with ids from <code>idColumn</code>. */
    public IlvObjectSDOFeatureIterator(ResultSet resultSet, String geometryColumn,
                                       String idColumn, String xName, String yName)
        throws SQLException {
        // A null id column gives a null extractor, so features get no id and getNextFeatureId
        // returns null.
        this(resultSet, geometryColumn,
             idColumn == null ? null : new IlvDefaultObjectSDOKeyExtractor(idColumn), xName, yName);
    }

    /** Reads from another result set. */
    public void setResultSet(ResultSet resultSet) {
        this.resultSet = resultSet;
        // Any row fetched from the previous result set must not count as pending for the new one.
        pending = false;
    }

    /** Sets the coordinate system of the features. */
    public void setCoordinateSystem(IlvCoordinateSystem cs) {
        coordinateSystem = cs;
    }

    private boolean advance() throws IOException {
        try {
            // Calls next() only when no row is waiting, so peek, skip and read all share one
            // cursor move per row.
            if (!pending)
                pending = resultSet.next();
            return pending;
        } catch (SQLException e) {
            throw new IlvSDOException(e);
        }
    }

    /** Returns the id of the next feature without reading it, or null. */
    public Object getNextFeatureId() throws IOException {
        // The row stays pending, so the following getNextFeature reads this same row.
        if (!advance() || extractor == null)
            return null;
        return extractor.extractKey(resultSet);
    }

    /** Skips the next feature. */
    public boolean skipNextFeature() throws IOException {
        boolean had = advance();
        // Consumes the row whether or not it existed; at the end, advance already left the flag
        // false.
        pending = false;
        return had;
    }

    /** Returns the next feature, or null at the end. */
    public IlvMapFeature getNextFeature() throws IOException {
        if (!advance())
            return null;
        // Cleared before decoding, so a row that fails to decode is not retried on the next call.
        pending = false;
        try {
            IlvMapFeature f = new IlvMapFeature();
            // With no column name, the geometry is taken from the first column of the row.
            Object g = geometryColumn == null ? resultSet.getObject(1)
                : resultSet.getObject(geometryColumn);
            // Set before decoding because geoRaster reads the feature's coordinate system and
            // fills it from the SRID only when it is still null. A value that is not a Struct,
            // such as SQL NULL, yields a feature with a null geometry.
            f.setCoordinateSystem(coordinateSystem);
            if (g instanceof Struct && ((Struct) g).getSQLTypeName().endsWith("SDO_GEORASTER"))
                f.setGeometry(geoRaster((Struct) g, f));
            else
                f.setGeometry(g instanceof Struct ? decode((Struct) g) : null);
            // The id is read from the same row the geometry came from, after the cursor has been
            // consumed but not moved.
            if (extractor != null)
                f.setId(extractor.extractKey(resultSet));
            return f;
        } catch (SQLException e) {
            throw new IlvSDOException(e);
        }
    }

    // SDO_GEOMETRY(gtype, srid, point, elem_info, ordinates)
    static IlvMapGeometry decode(Struct s) throws SQLException, IlvSDOException {
        // Attribute order is gtype, srid, point, elem_info, ordinates; the SRID at index 1 is not
        // used here.
        Object[] a = s.getAttributes();
        double[] point = null;
        // Only x and y of the point are kept; a third ordinate is ignored.
        if (a[2] instanceof Struct) {
            Object[] p = ((Struct) a[2]).getAttributes();
            point = new double[] {((Number) p[0]).doubleValue(), ((Number) p[1]).doubleValue()};
        }
        // Element info arrives as numbers and is narrowed to int triples (offset, etype,
        // interpretation).
        double[] info = toDoubles(a[3]);
        int[] elemInfo = null;
        if (info != null) {
            elemInfo = new int[info.length];
            for (int i = 0; i < info.length; i++)
                elemInfo[i] = (int) info[i];
        }
        return decode(((Number) a[0]).intValue(), point, elemInfo, toDoubles(a[4]));
    }

    /**
     * SDO_GEORASTER(rasterType, spatialExtent, rasterDataTable, rasterID, metadata): the blocks
     * of pyramid level 0 are rows of the raster data table, their cell rectangles
     * (row, column) in blockMBR, their cells in rasterBlock, compressed as an image (JPEG, PNG)
     * or raw 8-bit cells, band after band. The blocks are placed in the spatial extent, their
     * corners given in the kernel system of the raster readers; the feature takes the
     * coordinate system of its SRID when the iterator has none.
     */
    private IlvMapGeometry geoRaster(Struct s, IlvMapFeature f) throws SQLException, IOException {
        Object[] a = s.getAttributes();
        Struct extent = (Struct) a[1];
        // The SRID is the second attribute of the extent geometry.
        Object srid = extent.getAttributes()[1];
        Connection con = resultSet.getStatement().getConnection();
        // Coordinate systems are looked up on the same connection that produced the result set.
        if (f.getCoordinateSystem() == null && srid != null)
            f.setCoordinateSystem(IlvObjectSDOUtil.findCoordinateSystem(((Number) srid).longValue(), con));
        // The raster data table name comes from the object itself and is concatenated into the
        // SQL; only the raster id is bound.
        PreparedStatement st = con.prepareStatement("select blockMBR, rasterBlock from " + a[2]
            + " where rasterID = ? and pyramidLevel = 0");
        List<Rectangle2D> cells = new ArrayList<Rectangle2D>();
        List<BufferedImage> images = new ArrayList<BufferedImage>();
        double rows = 0, columns = 0;
        try {
            st.setObject(1, a[3]);
            ResultSet rs = st.executeQuery();
            try {
                while (rs.next()) {
                    // blockMBR is an SDO_GEOMETRY whose x is the cell row and y the cell column. A
                    // block covering rows 0 to 255 gives a rectangle with minX 0 and maxX 255.
                    Rectangle2D c = decode((Struct) rs.getObject(1)).getBounds(null);
                    byte[] data = rs.getBytes(2);
                    BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
                    // When ImageIO recognizes no format, the bytes are read as raw cells. The row
                    // count (width + 1) goes into the height parameter and the column count into
                    // the width.
                    if (image == null)
                        image = rawBlock(data, (int) c.getWidth() + 1, (int) c.getHeight() + 1);
                    cells.add(c);
                    images.add(image);
                    // The largest row and column reached by any block, plus one, give the full
                    // raster size used below to scale cells to the extent.
                    rows = Math.max(rows, c.getMaxX() + 1);
                    columns = Math.max(columns, c.getMaxY() + 1);
                }
            } finally {
                rs.close();
            }
        } finally {
            st.close();
        }
        // The spatial extent's bounds give the map rectangle that the whole raster covers.
        Rectangle2D b = decode(extent).getBounds(null);
        IlvCoordinateTransformation toKernel = IlvCoordinateTransformation.CreateTransformation(
            f.getCoordinateSystem(), IlvGeographicCoordinateSystem.KERNEL);
        IlvMapGeometryCollection blocks = new IlvMapGeometryCollection();
        for (int i = 0; i < cells.size(); i++) {
            Rectangle2D c = cells.get(i);
            BufferedImage image = images.get(i);
            // Images with 2 or more than 3 bands are redrawn into plain RGB. Single-band images
            // without an indexed colour model get the grey ramp put around their raster.
            if (image.getRaster().getNumBands() == 2 || image.getRaster().getNumBands() > 3) {
                BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(),
                                                      BufferedImage.TYPE_INT_RGB);
                rgb.createGraphics().drawImage(image, 0, 0, null);
                image = rgb;
            } else if (image.getRaster().getNumBands() == 1
                       && !(image.getColorModel() instanceof IndexColorModel)) {
                image = new BufferedImage(GRAY, image.getRaster(), false, null);
            }
            // Columns map to x from the left edge and rows to y downward from the top edge.
            // Example: extent x 0..100, y 0..50, 1024 columns and 512 rows. A block at rows
            // 0..255, columns 256..511 gets ul (25, 50) and lr (50, 25).
            IlvCoordinate ul = new IlvCoordinate(
                b.getMinX() + c.getMinY() * b.getWidth() / columns,
                b.getMaxY() - c.getMinX() * b.getHeight() / rows);
            IlvCoordinate lr = new IlvCoordinate(
                b.getMinX() + (c.getMaxY() + 1) * b.getWidth() / columns,
                b.getMaxY() - (c.getMaxX() + 1) * b.getHeight() / rows);
            try {
                // With no transformation, the corners stay in the raster's own coordinates.
                if (toKernel != null) {
                    toKernel.transform(ul, ul);
                    toKernel.transform(lr, lr);
                }
            } catch (IlvCoordinateTransformationException e) {
                throw new IlvSDOException(e.getMessage());
            }
            // The pixel size comes from the image, which may differ from the cell rectangle when
            // the block was decoded from a compressed format.
            blocks.addGeometry(new IlvMapSDOImageBlock(ul, lr, image.getWidth(),
                image.getHeight(), new SDORasterMetaData(image.getColorModel()), image));
        }
        return blocks;
    }

    /**
     * 256-entry palette in which index i is the grey (i, i, i).
     */
    private static final IndexColorModel GRAY;
    static {
        byte[] ramp = new byte[256];
        for (int i = 0; i < 256; i++)
            ramp[i] = (byte) i;
        GRAY = new IndexColorModel(8, 256, ramp, ramp, ramp);
    }

    // raw 8-bit cells, band sequential: one band is grey, three are red, green and blue
    private static BufferedImage rawBlock(byte[] data, int height, int width) {
        // n is the pixel count of one band. Bands are stored one after another, so byte i of band
        // k is at k * n + i.
        int n = width * height;
        // Fewer than three bands' worth of bytes is read as one grey band. Arrays.copyOf pads a
        // short array with zeros up to n.
        if (data.length < 3 * n) {
            BufferedImage image = new BufferedImage(width, height,
                                                    BufferedImage.TYPE_BYTE_INDEXED, GRAY);
            image.getRaster().setDataElements(0, 0, width, height, Arrays.copyOf(data, n));
            return image;
        }
        // Example for width 4 and height 2: n = 8, and pixel 5 at (1, 1) takes red data[5], green
        // data[13] and blue data[21].
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < n; i++)
            image.setRGB(i % width, i / width, (data[i] & 0xff) << 16
                         | (data[n + i] & 0xff) << 8 | data[2 * n + i] & 0xff);
        return image;
    }

    private static double[] toDoubles(Object array) throws SQLException {
        // SQL NULL or any non-Array value gives null, which decode treats as "no element info" or
        // "no ordinates".
        if (!(array instanceof Array))
            return null;
        // Each element is expected to be a Number.
        Object[] v = (Object[]) ((Array) array).getArray();
        double[] d = new double[v.length];
        for (int i = 0; i < v.length; i++)
            d[i] = ((Number) v[i]).doubleValue();
        return d;
    }

    /**
     * Builds the geometry of an SDO_GEOMETRY given by its type, point,
     * element descriptions (offset, etype, interpretation) and ordinates.
     */
    static IlvMapGeometry decode(int gtype, double[] point, int[] elemInfo, double[] ords)
        throws IlvSDOException {
        // The thousands digit is the dimension, at least 2, so each coordinate spans dim ordinates
        // and only the first two are kept. Example: gtype 3003 gives dim 3 and type 3; gtype 7
        // gives dim 2.
        int dim = Math.max(2, gtype / 1000);
        // The last two digits are the geometry type: 4 is a collection and 5, 6, 7 are multipoint,
        // multiline and multipolygon.
        int type = gtype % 100;
        // Without element info, only the point attribute can describe the geometry.
        if (elemInfo == null || elemInfo.length == 0) {
            if (point == null)
                return null;
            return new IlvMapPoint(new IlvCoordinate(point[0], point[1]));
        }
        List<IlvMapGeometry> parts = new ArrayList<IlvMapGeometry>();
        IlvMapPolygon polygon = null;
        for (int e = 0; e < elemInfo.length; e += 3) {
            // Offsets are 1-based. An element ends where the next triple starts, or at the end of
            // the ordinates for the last one.
            int start = elemInfo[e] - 1;
            int end = e + 3 < elemInfo.length ? elemInfo[e + 3] - 1 : ords.length;
            int etype = elemInfo[e + 1];
            int interp = elemInfo[e + 2];
            // Example: elemInfo {1,1003,1, 11,2003,1} with 20 ordinates and dim 2 gives 5
            // coordinates for each of the two rings.
            IlvCoordinate[] c = new IlvCoordinate[(end - start) / dim];
            for (int i = 0; i < c.length; i++)
                c[i] = new IlvCoordinate(ords[start + i * dim], ords[start + i * dim + 1]);
            // etype 1 emits one point per coordinate, so a point cluster becomes several parts.
            if (etype == 1) {
                for (IlvCoordinate p : c)
                    parts.add(new IlvMapPoint(p));
            } else if (etype == 2) {
                parts.add(interp == 2 ? arcString(c) : lineString(c));
            } else if (etype % 1000 == 3) {
                // Matches etypes 3, 1003 and 2003. Only 2003 following an existing polygon becomes
                // a hole; every other ring starts a new polygon.
                IlvMapRingInterface ring = ring(c, interp);
                if (etype == 2003 && polygon != null) {
                    polygon.addInteriorRing(ring);
                } else {
                    polygon = new IlvMapPolygon(ring);
                    parts.add(polygon);
                }
            } else {
                throw new IlvSDOException("Unsupported SDO element type " + etype);
            }
        }
        // Type 4 is always a collection. For types below 5, more than one part also gives a
        // collection, for example two separate polygons under type 3.
        if (type == 4 || parts.size() > 1 && type < 5) {
            IlvMapGeometryCollection col = new IlvMapGeometryCollection();
            for (IlvMapGeometry g : parts)
                col.addGeometry(g);
            return col;
        }
        // Types 5, 6 and 7 expect every part to be a point, a curve or an area respectively.
        if (type == 5) {
            IlvMapMultiPoint mp = new IlvMapMultiPoint();
            for (IlvMapGeometry g : parts)
                mp.addPoint(((IlvMapPoint) g).getPoint());
            return mp;
        }
        if (type == 6) {
            IlvMapMultiCurve mc = new IlvMapMultiCurve();
            for (IlvMapGeometry g : parts)
                mc.addCurve((IlvMapCurve) g);
            return mc;
        }
        if (type == 7) {
            IlvMapMultiArea ma = new IlvMapMultiArea();
            for (IlvMapGeometry g : parts)
                ma.addArea((IlvMapArea) g);
            return ma;
        }
        // Any other type returns the single part, or null when the element list produced none.
        return parts.isEmpty() ? null : parts.get(0);
    }

    /**
     * Needs at least one coordinate for the start point.
     */
    private static IlvMapLineString lineString(IlvCoordinate[] c) {
        IlvMapLineString l = new IlvMapLineString(c[0]);
        for (int i = 1; i < c.length; i++)
            l.addPoint(c[i]);
        return l;
    }

    private static IlvMapArcString arcString(IlvCoordinate[] c) {
        IlvMapArcString a = new IlvMapArcString(c[0]);
        // After the start point, coordinates are used in pairs of middle and end point. Five
        // coordinates give two arcs, (1, 2) and (3, 4).
        for (int i = 1; i + 1 < c.length; i += 2)
            a.arcTo(c[i], c[i + 1]);
        return a;
    }

    // interp 1 = straight segments, 2 = arcs, 3 = rectangle (two corners), 4 = circle (3 points)
    private static IlvMapRingInterface ring(IlvCoordinate[] c, int interp) {
        // The circle passes through the three given points.
        if (interp == 4)
            return new IlvMapCircularRing(new IlvMapCircle(c[0], c[1], c[2]));
        IlvMapSegmentString outline;
        // The two corners are expanded into a closed five-point outline: a, (b.x, a.y), b, (a.x,
        // b.y), back to a.
        if (interp == 3) {
            IlvCoordinate a = c[0], b = c[1];
            outline = lineString(new IlvCoordinate[] {a, new IlvCoordinate(b.x, a.y), b,
                                                      new IlvCoordinate(a.x, b.y), a});
        } else {
            outline = interp == 2 ? arcString(c) : lineString(c);
        }
        return new IlvMapSegmentRing(outline);
    }

    /** Features are georeferenced when a coordinate system is set. */
    public boolean isGeoreferenced() {
        // Only the explicitly set system counts; a system found by geoRaster from an SRID is
        // stored on the feature, not here.
        return coordinateSystem != null;
    }

    /** Returns the coordinate system of the features. */
    public IlvCoordinateSystem getCoordinateSystem() {
        return coordinateSystem;
    }

    /** Unknown before reading: null. */
    public IlvCoordinate getUpperLeftCorner() {
        // The extent is not computed from the rows, so no corner is reported.
        return null;
    }

    /** Unknown before reading: null. */
    public IlvCoordinate getLowerRightCorner() {
        return null;
    }

    /** Returns a default renderer. */
    public IlvFeatureRenderer getDefaultFeatureRenderer() {
        return new IlvDefaultFeatureRenderer();
    }

    /** Closes the result set. */
    public void dispose() {
        try {
            // A close failure is ignored, and the field is cleared either way.
            if (resultSet != null)
                resultSet.close();
        } catch (SQLException e) {
            // already closed
        }
        resultSet = null;
    }

    /** The colour model of a GeoRaster object. */
    public static class SDORasterMetaData {
        /**
         * Kept as given by the block's image; after grey conversion it is the palette.
         */
        private final ColorModel colorModel;

        /** Creates the metadata with its colour model. */
        public SDORasterMetaData(ColorModel colorModel) {
            this.colorModel = colorModel;
        }

        /** Returns the colour model of the raster. */
        public ColorModel getColorModel() {
            return colorModel;
        }
    }

    /** A block of a GeoRaster image, placed by its corners. */
    public static class IlvMapSDOImageBlock extends IlvMapGeometry {
        /** The upper-left corner of the block. */
        public IlvCoordinate upperLeftCorner;
        /** The lower-right corner of the block. */
        public IlvCoordinate lowerRightCorner;
        /**
         * Metadata and pixel size are fixed at construction; only the image can be replaced.
         */
        private final SDORasterMetaData metaData;
        private final int width;
        private final int height;
        private RenderedImage image;

        /** Creates a block of the given pixel size, corners and image. */
        public IlvMapSDOImageBlock(IlvCoordinate upperLeft, IlvCoordinate lowerRight,
                                   int width, int height, SDORasterMetaData metaData,
                                   RenderedImage image) {
            upperLeftCorner = upperLeft;
            lowerRightCorner = lowerRight;
            this.width = width;
            this.height = height;
            this.metaData = metaData;
            this.image = image;
        }

        /** Returns the raster metadata. */
        public SDORasterMetaData getMetaData() {
            return metaData;
        }

        /** Returns the width in pixels. */
        public int getImageWidth() {
            return width;
        }

        /** Returns the height in pixels. */
        public int getImageHeight() {
            return height;
        }

        /** Returns the image, or null once released. */
        public RenderedImage getRenderedImage() {
            return image;
        }

        /** Sets the image; null releases it. */
        public void setRenderedImage(RenderedImage image) {
            this.image = image;
        }

        @Override
        public Rectangle2D getBounds(Rectangle2D r) {
            if (r == null)
                r = new Rectangle2D.Double();
            // The frame is normalized, so the upper-left y being greater than the lower-right y
            // still gives positive height.
            r.setFrameFromDiagonal(upperLeftCorner.x, upperLeftCorner.y,
                                   lowerRightCorner.x, lowerRightCorner.y);
            return r;
        }
    }
}
