package ilog.views.maps.datasource;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapApplyObject;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.IlvMapLayerTreeProperty;
import ilog.views.maps.IlvMapReusableFeatureIterator;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.raster.datasource.IlvThreadMonitoringData;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A source of map features that loads them, as graphics, into the map layer
 * it inserts into (its insertion layer) in a manager.
 * <p>
 * Data sources are kept in the {@link IlvMapDataSourceModel} of the manager and
 * saved with the map: only the description of the source is saved, and
 * {@link #start()} loads the graphics again.
 */
public abstract class IlvMapDataSource implements IlvPersistentObject {
    private static final String NAME_KEY = "name";

    private String name;
    private IlvManager manager;
    private IlvMapDataSourceNode node;
    private IlvMapLayer insertionLayer;
    private IlvThreadMonitoringData monitoringData;
    private final List<DataSourceListener> listeners = new ArrayList<DataSourceListener>();

    /**
     * Creates a data source with no name.
     */
    protected IlvMapDataSource() {
    }

    /**
     * Reads a data source written by {@link #write}.
     */
    protected IlvMapDataSource(IlvInputStream stream) throws IlvReadFileException {
        try {
            name = stream.readString(NAME_KEY);
        } catch (IlvFieldNotFoundException e) {
            // no name
        }
    }

    /**
     * Writes the name of this data source.
     */
    public void write(IlvOutputStream stream) throws IOException {
        if (name != null)
            stream.write(NAME_KEY, name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the manager the graphics are loaded into.
     */
    public void setManager(IlvManager manager) {
        this.manager = manager;
    }

    public IlvManager getManager() {
        return manager;
    }

    /**
     * Returns the node of this data source in its {@link IlvMapDataSourceModel}.
     */
    public DefaultMutableTreeNode getNode() {
        return node;
    }

    public void setNode(IlvMapDataSourceNode node) {
        this.node = node;
    }

    /**
     * Sets the map layer this source loads its graphics into, and makes this
     * source the data source of that layer.
     */
    public void setInsertionLayer(IlvMapLayer layer) {
        insertionLayer = layer;
        if (layer != null && layer.getDataSource() != this)
            layer.setDataSource(this);
    }

    /**
     * Returns the map layer this source loads its graphics into. When none is
     * set and the source has a manager, a map layer named after the source is
     * created, with a new manager layer, at the root of the manager's layer tree.
     */
    public IlvMapLayer getInsertionLayer() {
        if (insertionLayer == null && manager != null) {
            IlvMapLayer layer = new IlvMapLayer();
            layer.setName(getName());
            layer.setManager(manager);
            layer.insert(new IlvManagerLayer());
            IlvMapLayerTreeProperty.GetMapLayerTreeModel(manager).addChild(null, layer);
            setInsertionLayer(layer);
        }
        return insertionLayer;
    }

    /**
     * Returns the object loading progress is reported to, or null.
     */
    public IlvThreadMonitoringData getMonitoringData() {
        return monitoringData;
    }

    public void setMonitoringData(IlvThreadMonitoringData monitoringData) {
        this.monitoringData = monitoringData;
    }

    /**
     * Loads the graphics of this source into its insertion layer.
     */
    public abstract void start() throws Exception;

    /**
     * Removes the graphics this source loaded, so that {@link #start()} can load
     * them again.
     */
    public void reset() {
        if (insertionLayer != null)
            insertionLayer.removeAll();
    }

    /**
     * Called on a source read from a map whose graphics were saved with it, so
     * that the source takes the graphics already loaded as its own. Does nothing
     * by default.
     */
    public void initBackupDataSource() {
    }

    /**
     * Returns the features of this source.
     */
    public abstract IlvMapReusableFeatureIterator getFeatureIterator();

    /**
     * Returns the renderer making the graphics of the features.
     */
    public abstract IlvFeatureRenderer getFeatureRenderer();

    /**
     * Returns the coordinate system of the graphics: that of the manager, or
     * null without a manager.
     */
    public IlvCoordinateSystem getCoordinateSystem() {
        return manager == null ? null : IlvCoordinateSystemProperty.GetCoordinateSystem(manager);
    }

    /**
     * Returns the map layer the graphic of <code>feature</code> goes into; by
     * default the insertion layer.
     */
    public IlvMapLayer getMapLayer(IlvMapFeature feature) {
        return getInsertionLayer();
    }

    /**
     * Applies <code>f</code> to every feature whose bounds meet
     * <code>region</code>, given in longitude and latitude radians; all features
     * when <code>region</code> is null. A feature without geometry, or whose
     * bounds can't be converted, counts as meeting the region.
     */
    public void mapIntersects(Rectangle2D region, IlvMapApplyObject f) {
        IlvMapReusableFeatureIterator it = getFeatureIterator();
        it.restart();
        IlvCoordinateTransformation t = null;
        if (region != null)
            t = IlvCoordinateTransformation.CreateTransformation(it.getCoordinateSystem(),
                                                                 IlvGeographicCoordinateSystem.KERNEL);
        try {
            IlvMapFeature feature;
            while ((feature = it.getNextFeature()) != null)
                if (region == null || intersects(feature.getGeometry(), t, region))
                    f.apply(feature, getMapLayer(feature));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean intersects(IlvMapGeometry geometry,
                                      IlvCoordinateTransformation t,
                                      Rectangle2D region) {
        if (geometry == null)
            return true;
        Rectangle2D b = geometry.getBounds(null);
        if (t != null) {
            Rectangle2D.Double r = null;
            double[] xs = { b.getMinX(), b.getMaxX() };
            double[] ys = { b.getMinY(), b.getMaxY() };
            try {
                for (double x : xs)
                    for (double y : ys) {
                        IlvCoordinate c = new IlvCoordinate(x, y);
                        t.transform(c, c);
                        if (r == null)
                            r = new Rectangle2D.Double(c.x, c.y, 0, 0);
                        else
                            r.add(c.x, c.y);
                    }
            } catch (IlvCoordinateTransformationException e) {
                return true;
            }
            b = r;
        }
        return b.getMaxX() >= region.getMinX() && b.getMinX() <= region.getMaxX()
            && b.getMaxY() >= region.getMinY() && b.getMinY() <= region.getMaxY();
    }

    public void addDataSourceListener(DataSourceListener l) {
        listeners.add(l);
    }

    public void removeDataSourceListener(DataSourceListener l) {
        listeners.remove(l);
    }

    /**
     * Sends <code>event</code> to the listeners of this source.
     */
    public void callListeners(DataSourceEvent event) {
        for (DataSourceListener l : new ArrayList<DataSourceListener>(listeners))
            l.dataSourceChanged(event);
    }
}
