package ilog.views.maps.datasource;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvNamedProperty;
import ilog.views.IlvRect;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapReusableFeatureIterator;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.graphic.IlvMapGraphic;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;

import java.util.ArrayList;

/**
 * A data source holding graphics of its own, which {@link #start()} puts into
 * the manager layer of its insertion layer.
 * <p>
 * Its features carry the graphics as their ids (with their attributes and, for
 * map graphics, their geometry), and it is its own renderer: the graphic of a
 * feature is its id. The graphics are not saved with the source: a source read
 * from a map takes back the graphics of its layer in
 * {@link #initBackupDataSource()}; sources computing their graphics make them
 * again in <code>start()</code>.
 */
public class IlvGraphicLayerDataSource extends IlvMapDataSource implements IlvFeatureRenderer {
    private final ArrayList<IlvGraphic> graphics = new ArrayList<IlvGraphic>();
    private final ArrayList<IlvCoordinateSystem> systems = new ArrayList<IlvCoordinateSystem>();

    /**
     * Creates an empty source.
     */
    public IlvGraphicLayerDataSource() {
    }

    /**
     * Reads a source written by {@link #write}; it holds no graphics yet.
     */
    public IlvGraphicLayerDataSource(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
    }

    /**
     * Adds a graphic in the coordinate system of the source.
     */
    public void add(IlvGraphic graphic) {
        add(graphic, null);
    }

    /**
     * Adds a graphic whose coordinates are in <code>cs</code> (null: those of the
     * source).
     */
    public void add(IlvGraphic graphic, IlvCoordinateSystem cs) {
        graphics.add(graphic);
        systems.add(cs);
    }

    /**
     * Adds a map graphic whose coordinates are in <code>cs</code>; map graphics
     * are graphics.
     */
    public void add(IlvMapGraphic graphic, IlvCoordinateSystem cs) {
        add((IlvGraphic) graphic, cs);
    }

    public int size() {
        return graphics.size();
    }

    public IlvGraphic get(int index) {
        return graphics.get(index);
    }

    /**
     * Removes all the graphics from the source (not from the manager).
     */
    public void clear() {
        graphics.clear();
        systems.clear();
    }

    /**
     * Whether the graphics are in a known coordinate system.
     */
    public boolean isGeoreferenced() {
        return getCoordinateSystem() != null;
    }

    /**
     * Puts the graphics that are in no manager yet into the manager layer of the
     * insertion layer, not movable, then notifies the listeners.
     */
    public void start() throws Exception {
        IlvManager manager = getManager();
        IlvMapLayer layer = getInsertionLayer();
        if (manager == null || layer == null || layer.getManagerLayer() == null)
            return;
        int index = layer.getManagerLayer().getIndex();
        for (IlvGraphic g : graphics)
            if (g.getGraphicBag() == null) {
                manager.addObject(g, index, false);
                manager.setMovable(g, false);
            }
        callListeners(new DataSourceEvent(this));
    }

    /**
     * When the source holds no graphic, takes those of the manager layers of its
     * insertion layer.
     */
    public void initBackupDataSource() {
        IlvMapLayer layer = getInsertionLayer();
        if (!graphics.isEmpty() || layer == null)
            return;
        for (IlvManagerLayer ml : layer.getManagerLayers())
            for (IlvGraphicEnumeration e = ml.getElements(); e.hasMoreElements();)
                add(e.nextElement());
    }

    /**
     * Returns the features of the graphics, in the order they were added.
     */
    public IlvMapReusableFeatureIterator getFeatureIterator() {
        return new GraphicIterator();
    }

    /**
     * Returns this source, which renders a feature as the graphic of its id.
     */
    public IlvFeatureRenderer getFeatureRenderer() {
        return this;
    }

    /**
     * Returns the graphic of <code>feature</code>, its id; the transformation is
     * not used.
     */
    public IlvGraphic makeGraphic(IlvMapFeature feature, IlvCoordinateTransformation t) {
        Object id = feature.getId();
        return id instanceof IlvGraphic ? (IlvGraphic) id : null;
    }

    public boolean isPersistent() {
        return true;
    }

    /**
     * Iterates on the graphics of the source as features.
     */
    private class GraphicIterator implements IlvMapReusableFeatureIterator {
        private int next;

        public IlvMapFeature getNextFeature() {
            if (next >= graphics.size())
                return null;
            IlvGraphic g = graphics.get(next);
            IlvCoordinateSystem cs = systems.get(next++);
            IlvMapFeature f = new IlvMapFeature();
            f.setId(g);
            f.setCoordinateSystem(cs != null ? cs : getCoordinateSystem());
            IlvNamedProperty p = g.getNamedProperty("__IlvAttributeProperty");
            if (p instanceof IlvFeatureAttributeProperty) {
                f.setAttributeInfo(((IlvFeatureAttributeProperty) p).getInfo());
                f.setAttributes((IlvFeatureAttributeProperty) p);
            }
            if (g instanceof IlvMapGraphic)
                f.setGeometry(((IlvMapGraphic) g).makeGeometry());
            return f;
        }

        public void restart() {
            next = 0;
        }

        public boolean isGeoreferenced() {
            return IlvGraphicLayerDataSource.this.isGeoreferenced();
        }

        public IlvCoordinateSystem getCoordinateSystem() {
            return IlvGraphicLayerDataSource.this.getCoordinateSystem();
        }

        /** The upper-left corner of the graphics, in the coordinate system (y up). */
        public IlvCoordinate getUpperLeftCorner() {
            IlvRect r = bounds();
            return r == null ? null : new IlvCoordinate(r.x, -r.y);
        }

        public IlvCoordinate getLowerRightCorner() {
            IlvRect r = bounds();
            return r == null ? null : new IlvCoordinate(r.x + r.width, -(r.y + r.height));
        }

        private IlvRect bounds() {
            IlvRect r = null;
            for (IlvGraphic g : graphics)
                if (r == null)
                    r = new IlvRect(g.boundingBox());
                else
                    r.add(g.boundingBox());
            return r;
        }

        public IlvFeatureRenderer getDefaultFeatureRenderer() {
            return IlvGraphicLayerDataSource.this;
        }

        public void dispose() {
        }
    }
}
