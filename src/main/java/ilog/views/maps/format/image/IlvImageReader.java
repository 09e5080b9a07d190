package ilog.views.maps.format.image;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapFeatureIterator;
import ilog.views.maps.geometry.IlvMapImage;
import ilog.views.maps.rendering.IlvDefaultImageRenderer;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Reads an image file (any format Java Image I/O decodes) as a single image
 * feature spanning the given corners. The corners are in the coordinates of
 * the map, without a coordinate system of their own.
 */
public class IlvImageReader implements IlvMapFeatureIterator {
    private IlvMapFeature feature;
    private final IlvCoordinate upperLeft;
    private final IlvCoordinate lowerRight;

    /**
     * Reads the image at <code>url</code>.
     * @param upperLeft The upper left corner of the image on the map.
     * @param lowerRight The lower right corner of the image on the map.
     * @exception FileNotFoundException If there is no such image.
     * @exception IOException If it can't be read or decoded.
     */
    public IlvImageReader(URL url, IlvCoordinate upperLeft, IlvCoordinate lowerRight)
        throws IOException {
        this(url.openStream(), url.toString(), upperLeft, lowerRight);
    }

    /**
     * Reads the image file <code>fileName</code>.
     * @param upperLeft The upper left corner of the image on the map.
     * @param lowerRight The lower right corner of the image on the map.
     * @exception FileNotFoundException If there is no such file.
     * @exception IOException If it can't be read or decoded.
     */
    public IlvImageReader(String fileName, IlvCoordinate upperLeft, IlvCoordinate lowerRight)
        throws IOException {
        this(new FileInputStream(new File(fileName)), fileName, upperLeft, lowerRight);
    }

    private IlvImageReader(InputStream in, String name, IlvCoordinate upperLeft, IlvCoordinate lowerRight)
        throws IOException {
        BufferedImage image;
        try {
            image = ImageIO.read(in);
        } finally {
            in.close();
        }
        if (image == null)
            throw new IOException("Unknown image format: " + name);
        this.upperLeft = new IlvCoordinate(upperLeft);
        this.lowerRight = new IlvCoordinate(lowerRight);
        IlvMapImage geometry = new IlvMapImage();
        geometry.upperLeftCorner = new IlvCoordinate(upperLeft);
        geometry.lowerRightCorner = new IlvCoordinate(lowerRight);
        geometry.setRenderedImage(image);
        feature = new IlvMapFeature();
        feature.setGeometry(geometry);
        feature.setId(name);
    }

    /** Returns the image feature the first time, then null. */
    public IlvMapFeature getNextFeature() {
        IlvMapFeature f = feature;
        feature = null;
        return f;
    }

    public boolean isGeoreferenced() {
        return false;
    }

    /** Returns null: the corners are in the coordinates of the map. */
    public IlvCoordinateSystem getCoordinateSystem() {
        return null;
    }

    public IlvCoordinate getUpperLeftCorner() {
        return new IlvCoordinate(upperLeft);
    }

    public IlvCoordinate getLowerRightCorner() {
        return new IlvCoordinate(lowerRight);
    }

    public IlvFeatureRenderer getDefaultFeatureRenderer() {
        return new IlvDefaultImageRenderer();
    }

    public void dispose() {
        feature = null;
    }
}
