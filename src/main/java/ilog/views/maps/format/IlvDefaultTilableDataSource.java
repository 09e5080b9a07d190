package ilog.views.maps.format;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvRect;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvDefaultFeatureRenderer;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapReusableFeatureIterator;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.datasource.DataSourceEvent;
import ilog.views.maps.datasource.IlvHierarchicalDataSource;
import ilog.views.maps.graphic.IlvMapGraphic;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;
import ilog.views.maps.tiling.IlvMapRegionOfInterestIterator;
import ilog.views.tiling.IlvFreeTile;
import ilog.views.tiling.IlvTile;
import ilog.views.tiling.IlvTileLoader;
import ilog.views.tiling.IlvTiledLayer;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A data source reading a map file and showing its features in child layers
 * of its insertion layer: one layer per group of features, the group being
 * given by the feature filter ({@link #createDefaultFilter()}) and the
 * geometry class filters. Each child layer is a tiled layer whose features are
 * read, through a reader derived for the group ({@link #createTiledIterator}),
 * when a view shows them.
 * <p>
 * The codes of the features (the values of the filtered attribute) can be
 * limited with {@link #setAcceptedCodeList}; the accepted codes are saved with
 * the source.
 */
public abstract class IlvDefaultTilableDataSource extends IlvHierarchicalDataSource {
    private static final float FAR = Float.MAX_VALUE / 4;

    /**
     * The display names of the codes.
     */
    protected Map nameMap = new HashMap();
    /**
     * The styles read from the file, keyed by lists of names.
     */
    protected Map styleMap = new HashMap();
    /**
     * The reader of the file.
     */
    protected IlvMapReusableFeatureIterator featureIterator;

    private String fileName;
    private URL url;
    private String[] acceptedCodes;
    private IlvDefaultFeatureFilter filter;
    private IlvFeatureRenderer renderer;
    private boolean usingGeodeticComputation;
    private final Map<String, IlvGeometryClassFilter> groupFilters =
        new HashMap<String, IlvGeometryClassFilter>();

    /**
     * Creates a source reading the file (or URL) <code>fileName</code>.
     */
    public IlvDefaultTilableDataSource(String fileName) throws MalformedURLException {
        this.fileName = fileName;
        setName(fileName);
        featureIterator = createFeatureIterator(fileName);
    }

    /**
     * Creates a source reading <code>url</code>.
     */
    public IlvDefaultTilableDataSource(URL url) throws IOException {
        this.url = url;
        setName(url.toExternalForm());
        featureIterator = createFeatureIterator(url);
    }

    /**
     * Reads a source written by {@link #write}. The subclass reads what it saved
     * itself.
     */
    public IlvDefaultTilableDataSource(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        try {
            try {
                fileName = stream.readString("fileName");
                featureIterator = createFeatureIterator(fileName);
            } catch (IlvFieldNotFoundException e) {
                url = new URL(stream.readString("url"));
                featureIterator = createFeatureIterator(url);
            }
        } catch (MalformedURLException e) {
            throw new IlvReadFileException(e.getMessage());
        }
        try {
            acceptedCodes = stream.readStringArray("acceptedCodes");
        } catch (IlvFieldNotFoundException e) {
            // all codes accepted
        }
        try {
            filter = (IlvDefaultFeatureFilter) stream.readPersistentObject("filter");
            filter.source = this;
        } catch (IlvFieldNotFoundException e) {
            // the default filter is made at start
        }
        usingGeodeticComputation = stream.readBoolean("geodetic");
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        if (fileName != null)
            stream.write("fileName", fileName);
        else
            stream.write("url", url.toExternalForm());
        if (acceptedCodes != null)
            stream.write("acceptedCodes", acceptedCodes);
        if (filter != null)
            stream.write("filter", filter);
        stream.write("geodetic", usingGeodeticComputation);
    }

    /**
     * Fills {@link #nameMap} (and {@link #styleMap}) from the file; called by the
     * subclass constructors. Does nothing by default.
     */
    protected void initFeatureList() {
    }

    /**
     * Creates the reader of the file <code>fileName</code>.
     */
    protected abstract IlvMapReusableFeatureIterator createFeatureIterator(String fileName)
        throws MalformedURLException;

    /**
     * Creates the reader of <code>url</code>.
     */
    protected abstract IlvMapReusableFeatureIterator createFeatureIterator(URL url);

    /**
     * Creates a reader of the features of one class and geometry class only,
     * limited to a region of interest.
     */
    protected abstract IlvMapRegionOfInterestIterator createTiledIterator(IlvFeatureClassInformation classInformation,
                                                                          IlvGeometryClassFilter geometryFilter);

    /**
     * Creates the filter grouping the features into layers.
     */
    protected abstract IlvDefaultFeatureFilter createDefaultFilter();

    /**
     * Creates the renderer of the features: by default that of the reader, or
     * an {@link IlvDefaultFeatureRenderer}.
     */
    protected IlvFeatureRenderer createFeatureRenderer() throws Exception {
        IlvFeatureRenderer r = featureIterator == null ? null : featureIterator.getDefaultFeatureRenderer();
        return r != null ? r : new IlvDefaultFeatureRenderer();
    }

    /**
     * Returns the geometry class filters, tried in order; by default a single
     * filter accepting every feature.
     */
    protected IlvGeometryClassFilter[] getGeometryClassFilters() {
        return new IlvGeometryClassFilter[] { new IlvGeometryClassFilter(Object.class, null, 0) };
    }

    /**
     * Returns the first geometry class filter accepting <code>feature</code>, or
     * null.
     */
    public IlvGeometryClassFilter getGeometryClassInformation(IlvMapFeature feature) {
        for (IlvGeometryClassFilter f : getGeometryClassFilters())
            if (f.accepts(feature))
                return f;
        return null;
    }

    /**
     * Returns the name of the layer of the features grouped under
     * <code>pattern</code> and accepted by <code>filter</code>: the pattern,
     * followed by the name of the kind of layers of the filter, if any.
     */
    public String makeLayerName(String pattern, IlvGeometryClassFilter filter) {
        if (filter == null || filter.getLayerName() == null)
            return pattern;
        return pattern + " (" + filter.getLayerName() + ")";
    }

    public IlvMapReusableFeatureIterator getFeatureIterator() {
        return featureIterator;
    }

    /**
     * Limits the features shown to those whose code is in <code>codes</code>;
     * null accepts all codes.
     */
    public void setAcceptedCodeList(String[] codes) {
        acceptedCodes = codes == null ? null : codes.clone();
    }

    /**
     * Whether the features of code <code>code</code> are shown.
     */
    public boolean acceptsCode(String code) {
        return acceptedCodes == null || Arrays.asList(acceptedCodes).contains(code);
    }

    /**
     * Returns the display name of <code>code</code>: its entry in
     * {@link #nameMap}, or the code itself.
     */
    public Object getFeatureName(String code) {
        Object name = nameMap == null ? null : nameMap.get(code);
        return name != null ? name : code;
    }

    public boolean isUsingGeodeticComputation() {
        return usingGeodeticComputation;
    }

    /**
     * Sets whether the graphics brought into another coordinate system follow
     * geodesics.
     */
    public void setUsingGeodeticComputation(boolean using) {
        usingGeodeticComputation = using;
        renderer = null;
    }

    /**
     * Returns the renderer of the features, made by
     * {@link #createFeatureRenderer()} (an {@link IlvDefaultFeatureRenderer} if
     * that fails).
     */
    public IlvFeatureRenderer getFeatureRenderer() {
        if (renderer == null) {
            try {
                renderer = createFeatureRenderer();
            } catch (Exception e) {
                e.printStackTrace();
                renderer = new IlvDefaultFeatureRenderer();
            }
        }
        return renderer;
    }

    /**
     * Returns the renderer of <code>feature</code>; by default that of all
     * features.
     */
    public IlvFeatureRenderer getFeatureRenderer(IlvMapFeature feature) throws Exception {
        return getFeatureRenderer();
    }

    /**
     * Returns the child layer of the group of <code>feature</code> (the
     * insertion layer until the group has one), or null when the feature is in
     * no group, such as a feature whose code is not accepted.
     */
    public IlvMapLayer getMapLayer(IlvMapFeature feature) {
        Object value = getFilter().getValue(feature);
        if (value == null)
            return null;
        IlvMapLayer layer = getChildLayer(value.toString());
        return layer != null ? layer : getInsertionLayer();
    }

    /**
     * Returns the style of the layer of <code>feature</code>, made by its
     * geometry class filter the first time; null for a feature in no group.
     */
    protected IlvMapStyle getStyle(IlvMapFeature feature) throws Exception {
        IlvMapLayer layer = getMapLayer(feature);
        if (layer == null)
            return null;
        if (layer.getStyle() == null) {
            String name = getFilter().getValue(feature).toString();
            IlvGeometryClassFilter g = groupFilters.get(name);
            if (g == null)
                g = getGeometryClassInformation(feature);
            layer.setStyle(g != null ? g.createDefaultFeatureStyle(name) : new IlvMapStyle());
        }
        return layer.getStyle();
    }

    private IlvDefaultFeatureFilter getFilter() {
        if (filter == null)
            filter = createDefaultFilter();
        return filter;
    }

    /**
     * Reads the features once to find their groups, and makes a tiled child
     * layer, with its style, for each new group; the features are loaded when
     * a view shows the layer. Needs a manager.
     */
    public void start() throws Exception {
        IlvMapReusableFeatureIterator it = getFeatureIterator();
        if (getManager() == null || getInsertionLayer() == null || it == null)
            return;
        it.restart();
        IlvCoordinate ul = it.getUpperLeftCorner();
        IlvCoordinate lr = it.getLowerRightCorner();
        Point2D.Double p1 = ul == null ? new Point2D.Double(-FAR, -FAR) : new Point2D.Double(ul.x, -ul.y);
        Point2D.Double p2 = lr == null ? new Point2D.Double(FAR, FAR) : new Point2D.Double(lr.x, -lr.y);
        IlvMapFeature feature;
        while ((feature = it.getNextFeature()) != null) {
            Object value = getFilter().getValue(feature);
            IlvGeometryClassFilter g = getGeometryClassInformation(feature);
            if (value == null || g == null || getChildLayer(value.toString()) != null)
                continue;
            String name = value.toString();
            IlvTiledLayer tiled = new IlvTiledLayer(new IlvRect(), null, IlvTiledLayer.FREE_TILING);
            tiled.setTileLoader(new GroupLoader(createTiledIterator(new IlvFeatureClassInformation(getFilter(), value), g)));
            tiled.getTileController().addTile(new IlvFreeTile(p1, p2, tiled.getTileController()));
            groupFilters.put(name, g);
            addChildLayer(name, tiled);
            getStyle(feature);
        }
        callListeners(new DataSourceEvent(this));
    }

    /**
     * Starts this source on the child layers read with the map: their tiles,
     * saved without their graphics, load again through new loaders.
     */
    public void initBackupDataSource() {
        try {
            start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the tiles of one group of features.
     */
    private class GroupLoader implements IlvTileLoader {
        private final IlvMapRegionOfInterestIterator iterator;

        GroupLoader(IlvMapRegionOfInterestIterator iterator) {
            this.iterator = iterator;
        }

        public synchronized void load(IlvTile tile) throws Exception {
            IlvRect r = new IlvRect();
            tile.boundingBox(r);
            iterator.setRegionOfInterest(new Rectangle2D.Double(r.x, -r.y - r.height, r.width, r.height));
            iterator.restart();
            IlvCoordinateTransformation t =
                IlvCoordinateTransformation.CreateTransformation(iterator.getCoordinateSystem(),
                                                                 getCoordinateSystem());
            IlvManager manager = tile.getController().getManager();
            IlvMapFeature feature;
            while ((feature = iterator.getNextFeature()) != null) {
                IlvGraphic g;
                try {
                    g = getFeatureRenderer(feature).makeGraphic(feature, t);
                } catch (IlvCoordinateTransformationException e) {
                    continue;
                }
                if (g == null)
                    continue;
                if (feature.getAttributes() != null)
                    g.setNamedProperty(feature.getAttributes().copy());
                if (g instanceof IlvMapGraphic)
                    ((IlvMapGraphic) g).setStyle(getStyle(feature));
                tile.addObject(g, null);
                if (manager != null)
                    manager.setMovable(g, false);
            }
            tile.loadComplete();
        }

        public void release(IlvTile tile) {
        }

        public boolean isPersistent() {
            return false;
        }
    }
}
