package ilog.views.maps.internalutil;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvDefaultFeatureRenderer;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.format.IlvFeatureClassInformation;
import ilog.views.maps.format.IlvGeometryClassFilter;
import ilog.views.maps.raster.datasource.IlvThreadMonitoringData;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.tiling.IlvMapRegionOfInterestIterator;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * A reader of a map file that reads all the features of the file the first
 * time they are asked for, then returns them in order. A reader derived from
 * it ({@link #deriveReader}) shares its features and returns only those of one
 * feature class and geometry class that meet its region of interest. The
 * bounds of a feature are those of its geometry or else, when its id is a
 * graphic, of the graphic, with y growing upward.
 */
public abstract class FeatureFileReader implements IlvMapRegionOfInterestIterator {
    private final FeatureFileReader parent;
    private final IlvFeatureClassInformation classInformation;
    private final IlvGeometryClassFilter geometryFilter;
    private List<IlvMapFeature> features;
    private Rectangle2D region;
    private IlvCoordinateSystem coordinateSystem;
    private IlvThreadMonitoringData monitoringData;
    private int next;

    /** Creates a reader of a file. */
    protected FeatureFileReader() {
        this(null, null, null);
    }

    private FeatureFileReader(FeatureFileReader parent, IlvFeatureClassInformation classInformation,
                              IlvGeometryClassFilter geometryFilter) {
        this.parent = parent;
        this.classInformation = classInformation;
        this.geometryFilter = geometryFilter;
    }

    /**
     * Returns <code>name</code> as a URL, or, when it is not one, the URL of the
     * file it names.
     */
    protected static URL toURL(String name) throws MalformedURLException {
        try {
            return new URL(name);
        } catch (MalformedURLException e) {
            return new File(name).toURI().toURL();
        }
    }

    /** Reads all the features of the file. */
    protected abstract List<IlvMapFeature> readFeatures() throws IOException;

    /** Returns the features of the file, read the first time. */
    protected List<IlvMapFeature> getFeatures() throws IOException {
        if (parent != null)
            return parent.getFeatures();
        if (features == null) {
            features = readFeatures();
            if (monitoringData != null)
                monitoringData.updateProgress(100);
        }
        return features;
    }

    /** Drops the features read, so that they are read again with new settings. */
    protected void invalidate() {
        features = null;
        next = 0;
    }

    /**
     * Returns a reader of the features of the class <code>classInformation</code>
     * accepted by <code>geometryFilter</code> (either may be null to accept all).
     */
    public IlvMapRegionOfInterestIterator deriveReader(IlvFeatureClassInformation classInformation,
                                                       IlvGeometryClassFilter geometryFilter) {
        return new FeatureFileReader(this, classInformation, geometryFilter) {
            protected List<IlvMapFeature> readFeatures() {
                return null;
            }
        };
    }

    public IlvMapFeature getNextFeature() throws IOException {
        List<IlvMapFeature> list = getFeatures();
        while (next < list.size()) {
            IlvMapFeature f = list.get(next++);
            if ((classInformation == null || classInformation.accepts(f))
                && (geometryFilter == null || geometryFilter.accepts(f))
                && (region == null || meets(bounds(f), region)))
                return f;
        }
        return null;
    }

    public void restart() {
        next = 0;
    }

    /** Limits the features returned to those meeting <code>region</code>; null for all. */
    public void setRegionOfInterest(Rectangle2D region) {
        this.region = region;
    }

    /** Whether <code>b</code> meets <code>r</code>, give or take the rounding of a float region. */
    private static boolean meets(Rectangle2D b, Rectangle2D r) {
        double e = 1e-6 * (Math.abs(r.getMinX()) + Math.abs(r.getMinY()) + r.getWidth() + r.getHeight());
        return b == null || (b.getMaxX() >= r.getMinX() - e && b.getMinX() <= r.getMaxX() + e
                             && b.getMaxY() >= r.getMinY() - e && b.getMinY() <= r.getMaxY() + e);
    }

    private static Rectangle2D bounds(IlvMapFeature f) {
        if (f.getGeometry() != null)
            return f.getGeometry().getBounds(new Rectangle2D.Double());
        if (f.getId() instanceof IlvGraphic) {
            IlvRect r = ((IlvGraphic) f.getId()).boundingBox(null);
            return new Rectangle2D.Double(r.x, -r.y - r.height, r.width, r.height);
        }
        return null;
    }

    /** Returns the bounds of all the features, or null when there are none or they can't be read. */
    private Rectangle2D getBounds() {
        Rectangle2D all = null;
        try {
            for (IlvMapFeature f : getFeatures()) {
                Rectangle2D b = bounds(f);
                if (b == null)
                    continue;
                if (all == null)
                    all = b;
                else
                    all.add(b);
            }
        } catch (IOException e) {
            return null;
        }
        return all;
    }

    /** Returns the upper left corner of all the features, or null. */
    public IlvCoordinate getUpperLeftCorner() {
        Rectangle2D b = getBounds();
        return b == null ? null : new IlvCoordinate(b.getMinX(), b.getMaxY());
    }

    /** Returns the lower right corner of all the features, or null. */
    public IlvCoordinate getLowerRightCorner() {
        Rectangle2D b = getBounds();
        return b == null ? null : new IlvCoordinate(b.getMaxX(), b.getMinY());
    }

    /** Sets the coordinate system of the features, and reads them again. */
    public void setCoordinateSystem(IlvCoordinateSystem coordinateSystem) {
        this.coordinateSystem = coordinateSystem;
        invalidate();
    }

    public IlvCoordinateSystem getCoordinateSystem() {
        return parent != null ? parent.getCoordinateSystem() : coordinateSystem;
    }

    /** Whether a coordinate system is set. */
    public boolean isGeoreferenced() {
        return getCoordinateSystem() != null;
    }

    /** Sets where reading the file reports its end. */
    public void setMonitoringData(IlvThreadMonitoringData monitoringData) {
        this.monitoringData = monitoringData;
    }

    public IlvFeatureRenderer getDefaultFeatureRenderer() {
        return new IlvDefaultFeatureRenderer();
    }

    /** Drops the features read. */
    public void dispose() {
        invalidate();
    }
}
