/*
 * Reads every feature from a wrapped map data source and turns each into a graphic. Graphics the
 * IlvPolygonSimplifyingEngine accepts are fed to it; the rest are copied straight into this layer.
 * start then runs the engine in a fixed order: split shared parts between every pair of polygons,
 * filter each polygon, then rebuild graphics from it. The results are grouped by Java class: a
 * single class goes into the insertion layer, while several classes each get a new child map
 * layer. Progress is reported in percent, and listeners are notified at the end.
 */
package ilog.views.maps.datasource;

import ilog.views.IlvGraphic;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvNamedProperty;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvAttributeProperty;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapLayerTreeProperty;
import ilog.views.maps.IlvMapReusableFeatureIterator;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.beans.IlvMapLayerTreeModel;
import ilog.views.maps.graphic.IlvMapGraphic;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * This is a data source that wraps polyline or polygon data source and provides
 * a similar data source with simplified graphic objects.
 */
public class IlvPolylineSimplifierDataSource extends IlvGraphicLayerDataSource
{

    /**
     * Underlying data source.
     */
    private IlvMapDataSource source;
    /**
     * Tolerance handed to the engine constructor in start; persisted under the key "distance".
     */
    private double simplifyDistance = 0.5;
    /**
     * Last percentage sent to the monitoring data; it starts at 0, so a report of 0 is never
     * forwarded.
     */
    private int progress;

    /**
     * Constructor from an input stream.
     * 
     * @param istr
     */
    public IlvPolylineSimplifierDataSource(IlvInputStream istr)
    throws IlvReadFileException {
        super(istr);
        // The keys "datasource" and "distance" must match the ones used by write.
        source = (IlvMapDataSource)istr.readPersistentObject("datasource");
        simplifyDistance = istr.readDouble("distance");
    }

    /**
     * Write the data source into a stream.
     * 
     * @param ostr
     *            The output stream.
     */
    public void write(IlvOutputStream ostr) throws IOException {
        super.write(ostr);
        ostr.write("datasource", source);
        ostr.write("distance", simplifyDistance);
    }

    /**
     * Constructor. This data source wraps an underlying map data source.
     * 
     * @param source
     *            The wrapped data source.
     */
    public IlvPolylineSimplifierDataSource(IlvMapDataSource source) {
        // simplifyDistance keeps its default of 0.5.
        this.source = source;
    }

    /**
     * Set the simplification distance tolerance. The default value is 0.5.
     * 
     * @param tolerance
     *            The simplification distance tolerance.
     */
    public void setSimplifyDistance(double tolerance) {
        simplifyDistance = tolerance;
    }

    private void reportProgress(int progress) {
        // Only changed values are forwarded, so the repeated results of the integer percent
        // formulas in start are sent once; without monitoring data the field stays unchanged.
        if (progress != this.progress
                && getMonitoringData() != null) {
            this.progress = progress;
            getMonitoringData().updateProgress(this.progress);
        }
    }

    public void start() throws Exception {
        IlvMapReusableFeatureIterator fit = source.getFeatureIterator();
        // Rewinding the reusable iterator lets a second call to start read all features again.
        fit.restart();
        IlvMapLayer mgrLayer = getInsertionLayer();
        IlvCoordinateTransformation t = null;
        IlvCoordinateSystem dataCs = source.getCoordinateSystem();
        IlvCoordinateSystem cs = null;
        // Without a manager, t and cs stay null, so makeGraphic gets a null transformation and the
        // engine a null coordinate system.
        if (getManager() != null) {
            cs = IlvCoordinateSystemProperty
            .GetCoordinateSystem(getManager());
            t = IlvCoordinateTransformation.CreateTransformation(
                    dataCs, cs);
        }
        // Drops graphics from a previous run before new ones are added.
        clear();
        IlvPolygonSimplifyingEngine engine = new IlvPolygonSimplifyingEngine(simplifyDistance, cs);
        IlvMapFeature next;
        while ((next = fit.getNextFeature()) != null) {
            // Features that the wrapped source maps to no layer are skipped.
            if (source.getMapLayer(next) == null) {
                continue;
            }
            IlvFeatureRenderer renderer = source.getFeatureRenderer();
            try {
                IlvGraphic g;
                // When the renderer is itself a graphic layer source, the feature id is taken as
                // the already built graphic.
                if (renderer instanceof IlvGraphicLayerDataSource) {
                    g = (IlvGraphic)next.getId();
                } else {
                    g = renderer.makeGraphic(next, t);
                }
                if (g == null) {
                    // Fallback when makeGraphic returns null but the id is a graphic.
                    Object id = next.getId();
                    if (id instanceof IlvGraphic) {
                        g = (IlvGraphic)id;
                    }
                }
                if (g == null) {
                    continue;
                }
                IlvNamedProperty props = next.getAttributes();
                if (props != null) {
                    // A copy of the feature attributes is set on the graphic before it goes to the
                    // engine or is copied.
                    g.setNamedProperty(props.copy());
                }
                // Graphics not taken by the engine are added as copies;
                // the others are added later from the engine.
                if (!engine.addPolygonsFromGraphic(g)) {
                    add(g.copy());
                }

            } catch (IlvCoordinateTransformationException ex) {
                // outside the target projection: skipped, as the tile loaders do
                continue;
            } catch (Exception ex) {
                // Any other failure is printed and rethrown, ending start with only the graphics
                // added so far.
                ex.printStackTrace();
                throw ex;
            }
        }
        // Split the common parts of the polygons

        reportProgress(10);
        int spl = engine.getPolygonCount();
        for (int i = 0; i < spl; i++) {
            // Spreads progress over 10 to 70; with spl = 4, i = 0..3 reports 10, 25, 40, 55. Each
            // pair (i, j) with j < i is split once, so 4 polygons make 6 calls; with spl = 0 no
            // loop body runs and nothing is divided.
            reportProgress(10 + 60 * i / spl);
            for (int j = 0; j < i; j++) {
                engine.splitPolygonCommonParts(i, j);
            }
        }

        for (int i = 0; i < spl; i++) {
            reportProgress(70 + 10 * i / spl);
            // Filtering runs only after every pair has been split.
            engine.filterPolygon(i);
        }

        // Add the graphic to the object.
        spl = engine.getPolygonCount();
        // spl is read again just above, since the engine count after splitting and filtering is
        // what makeGraphic indexes; null graphics are skipped.
        for (int i = 0; i < spl; i++) {
            reportProgress(80 + 10 * i / spl);
            IlvGraphic g = engine.makeGraphic(i, engine.getOriginGraphic(i));
            if (g != null) {
                add(g, cs);
            }
        }
        // Collect the graphics by types
        int sz = size();
        HashSet types = new HashSet();
        for (int i = 0; i < sz; i++) {
            IlvGraphic g = get(i);
            if (!types.contains(g.getClass())) {
                types.add(g.getClass());
            }
        }
        Hashtable layerTable = new Hashtable();
        // With exactly one class everything goes to the insertion layer. With none, the else
        // branch runs but creates no layers. With two classes, children named after the layer plus
        // 1 and 2 are added under it.
        if (types.size() == 1) {
            layerTable.put(types.iterator().next(), mgrLayer);
        } else {
            int cntLayer = 1;
            IlvMapLayerTreeModel model = IlvMapLayerTreeProperty
            .GetMapLayerTreeModel(getManager());
            for (Object type : types) {
                IlvMapLayer extraLayer = new IlvMapLayer();
                extraLayer.setName(mgrLayer.getName() + cntLayer);
                layerTable.put(type, extraLayer);
                extraLayer.setManager(getManager());
                extraLayer.insert(new IlvManagerLayer());
                model.addChild(mgrLayer, extraLayer);
                cntLayer++;
            }
        }
        for (int i = 0; i < sz; i++) {
            // Covers 90 to 100; sz is the count read before the layer split, and sz = 0 skips this
            // loop.
            reportProgress(90 + 10 * i / sz);
            IlvGraphic g = get(i);
            IlvMapLayer insertionLayer = (IlvMapLayer)layerTable.get(g
                    .getClass());
            // The first map graphic of a class whose layer has no style creates a default style;
            // later graphics of that class reuse it.
            if (insertionLayer.getStyle() == null && g instanceof IlvMapGraphic) {
                IlvMapStyle newStyle = IlvDataSourceStylingFactory.getFactory()
                .createDefaultFeatureStyle(g.getClass(),
                        insertionLayer.getName(), false);
                insertionLayer.setStyle(newStyle);
            }
            if (g instanceof IlvMapGraphic) {
                ((IlvMapGraphic)g).setStyle(insertionLayer.getStyle());
            }
            IlvMapStyle style = insertionLayer.getStyle();
            // Attribute info comes from the first graphic that carries an attribute property.
            if (style != null && style.getAttributeInfo() == null) {
                IlvAttributeProperty prop = (IlvAttributeProperty)g
                .getNamedProperty("__IlvAttributeProperty");
                if (prop != null) {
                    style.setAttributeInfo(prop.getInfo());
                }
            }
            if (this.getManager() != null) {
                // Each graphic goes to the manager-layer index of its chosen map layer and is made
                // non-movable.
                int index = insertionLayer.getManagerLayer().getIndex();
                getManager().addObject(g, index, false);
                getManager().setMovable(g, false);
            }
        }
        reportProgress(100);
        callListeners(new DataSourceEvent(this));
    }

    /**
     * Get the isGeoreferenced flag.
     */
    public boolean isGeoreferenced() {
        // Delegates to the wrapped source's iterator.
        return source.getFeatureIterator().isGeoreferenced();
    }
}
