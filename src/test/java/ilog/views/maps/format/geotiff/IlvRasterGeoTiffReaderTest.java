/*
 * Checks that the GeoTIFF reader places a raster from the three GeoTIFF tags written into a small
 * TIFF. The helper `write` encodes a 4 x 2 image with one green pixel through Batik's TIFF
 * encoder. It adds the ModelPixelScale (33550), ModelTiepoint (33922) and GeoKeyDirectory (34735)
 * fields to the image. Each case writes a file into the temporary folder, adds it to a new reader,
 * and checks the coordinate system and bounds it reports. The cases are geographic WGS84, UTM by
 * EPSG code, and a user-defined Mercator.
 */
package ilog.views.maps.format.geotiff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import ilog.views.maps.projection.IlvMercatorProjection;
import ilog.views.maps.projection.IlvUniversalTransverseMercatorProjection;
import ilog.views.maps.raster.IlvRasterProperties;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.batik.ext.awt.image.codec.tiff.TIFFEncodeParam;
import org.apache.batik.ext.awt.image.codec.tiff.TIFFField;
import org.apache.batik.ext.awt.image.codec.tiff.TIFFImageEncoder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: read a GeoTIFF file with its georeferencing: tie point, pixel scale and GeoKeys.
 */
public class IlvRasterGeoTiffReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Writes a 4 x 2 GeoTIFF with the given scale, tie point and GeoKeys (id, value pairs). */
    File write(String name, double[] scale, double[] tie, int... keys) throws Exception {
        BufferedImage image = new BufferedImage(4, 2, BufferedImage.TYPE_3BYTE_BGR);
        image.setRGB(3, 1, 0x00ff00);
        // The key directory is a header of four shorts, then four shorts per key: id, tag
        // location, count and value. `keys` holds id/value pairs, so its length doubles to four
        // shorts per key. For example, keys {1024, 2} give 1,1,0,1, 1024,0,1,2.
        char[] directory = new char[4 + 2 * keys.length];
        directory[0] = 1;
        directory[1] = 1;
        // The fourth header short is the key count; the minor revision in slot 2 stays 0.
        directory[3] = (char) (keys.length / 2);
        for (int k = 0; k < keys.length / 2; k++) {
            directory[4 + 4 * k] = (char) keys[2 * k];
            // The location slot stays 0, so the single value sits inline in the fourth short.
            directory[4 + 4 * k + 2] = 1;
            directory[4 + 4 * k + 3] = (char) keys[2 * k + 1];
        }
        TIFFEncodeParam param = new TIFFEncodeParam();
        // The scale holds three doubles (x, y, z). The tie point holds six: raster I, J, K, then
        // model X, Y, Z.
        param.setExtraFields(new TIFFField[] {
            new TIFFField(33550, TIFFField.TIFF_DOUBLE, 3, scale),
            new TIFFField(33922, TIFFField.TIFF_DOUBLE, 6, tie),
            new TIFFField(34735, TIFFField.TIFF_SHORT, directory.length, directory) });
        File file = folder.newFile(name);
        OutputStream out = new FileOutputStream(file);
        new TIFFImageEncoder(out, param).encode(image);
        out.close();
        return file;
    }

    @Test
    public void geographicAndUtm() throws Exception {
        // 0.5 x 0.25 degree pixels, upper-left corner at 10E 50N
        IlvRasterGeoTiffReader reader = new IlvRasterGeoTiffReader();
        // Key 1024 (model type) set to 2 marks a geographic model; with no other key, the reader
        // is expected to answer WGS84.
        reader.addMap(write("geo.tif", new double[] { 0.5, 0.25, 0 },
                            new double[] { 0, 0, 0, 10, 50, 0 }, 1024, 2).getPath());
        assertSame(IlvGeographicCoordinateSystem.WGS84, reader.getCoordinateSystem());
        IlvRasterProperties rp = reader.getRasterProperties(0);
        assertEquals(10, rp.getX(), 0);
        assertEquals(50, rp.getY(), 0);
        // The width is 4 columns times 0.5 = 2. The height is 2 lines times 0.25 = 0.5, negative
        // because lines run south.
        assertEquals(2, rp.getWidth(), 0);
        assertEquals(-0.5, rp.getHeight(), 0);
        // the green pixel is the last one, at 11.75E 49.625N
        int pixel = reader.getRasterMappedBuffer(0).getIntPixel(
            rp.computePixelIndex(new ilog.views.maps.IlvCoordinate(11.75, 49.625)), 0);
        // The mask drops the alpha byte that the color model adds.
        assertEquals(0x00ff00, rp.getColorModel().getRGB(pixel) & 0xffffff);

        // UTM zone 31N (EPSG 32631), 1 km pixels; the tie point is the center of the first pixel
        // (PixelIsPoint), on the central meridian 3E at northing 0.9996 * 110574.389 m, that is 1N
        IlvRasterGeoTiffReader utm = new IlvRasterGeoTiffReader();
        // Keys 1024 = 1 (projected), 1025 = 2 (PixelIsPoint) and 3072 = 32631. The tie point is
        // the centre of the first pixel, so the raster corner lies 500 m left of it.
        utm.addMap(write("utm.tif", new double[] { 1000, 1000, 0 },
                         new double[] { 0, 0, 0, 500500, 110530.16 - 500, 0 },
                         1024, 1, 1025, 2, 3072, 32631).getPath());
        assertTrue(utm.getCoordinateSystem() instanceof IlvProjectedCoordinateSystem);
        IlvProjectedCoordinateSystem cs = (IlvProjectedCoordinateSystem) utm.getCoordinateSystem();
        assertTrue(cs.getProjection() instanceof IlvUniversalTransverseMercatorProjection);
        // The corner x is 500500 - 500 = 500000.
        assertEquals(500000, utm.getRasterProperties(0).getX(), 1e-9);
        utm.setTargetCoordinateSystem(IlvGeographicCoordinateSystem.WGS84);
        Rectangle2D.Double bounds = utm.getImageBounds(0);
        // The upper edge at 1N shows as -1 because these bounds have y pointing down. The lower
        // edge, 2 km further south, lies near -0.98, so -1 is the minimum.
        assertEquals(3, bounds.getMinX(), 1e-5);
        assertEquals(-1, bounds.getMinY(), 1e-5);

        // a user-defined projected system: Mercator (transformation code 7) on WGS84, where 1N
        // is at northing 110579.965 m
        IlvRasterGeoTiffReader mercator = new IlvRasterGeoTiffReader();
        // Keys 3072 = 32767 (user-defined projected system) and 3075 = 7 (coordinate
        // transformation). The tie point at easting 0 sits on the central meridian.
        mercator.addMap(write("mercator.tif", new double[] { 1000, 1000, 0 },
                              new double[] { 0, 0, 0, 0, 110579.965, 0 },
                              1024, 1, 3072, 32767, 3075, 7).getPath());
        cs = (IlvProjectedCoordinateSystem) mercator.getCoordinateSystem();
        assertTrue(cs.getProjection() instanceof IlvMercatorProjection);
        mercator.setTargetCoordinateSystem(IlvGeographicCoordinateSystem.WGS84);
        assertEquals(-1, mercator.getImageBounds(0).getMinY(), 1e-5);
    }
}
