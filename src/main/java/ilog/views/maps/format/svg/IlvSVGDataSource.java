package ilog.views.maps.format.svg;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapReusableFeatureIterator;
import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.datasource.IlvHierarchicalDataSource;
import ilog.views.maps.datasource.IlvMapDataSource;
import ilog.views.maps.format.IlvDefaultFeatureFilter;
import ilog.views.maps.format.IlvDefaultTilableDataSource;
import ilog.views.maps.format.IlvFeatureClassInformation;
import ilog.views.maps.format.IlvGeometryClassFilter;
import ilog.views.maps.format.IlvMapDataPathManager;
import ilog.views.maps.format.dxf.IlvDXFFeatureRenderer;
import ilog.views.maps.graphic.IlvMapGeneralPath;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.srs.coordtrans.IlvMathTransform;
import ilog.views.maps.tiling.IlvMapRegionOfInterestIterator;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This class allows to create a Tiled layer containing the elements
 * described in a SVG file.
 * <p>
 * You may have to set the {@link #setDestinationBounds}
 * or {@link #setInternalTransformation}
 * properties of the data source to set up a correct geographical location.
 */
public class IlvSVGDataSource extends IlvDefaultTilableDataSource {

    // 2D content bounds in the target coordinate system.
    // Ignored when an internal transformation is set.
    private Rectangle2D.Double destinationBounds;

    // Internal transformation.
    private IlvMathTransform internalTransformation;

    // ====================================================================
    // Constructors and IO
    // ====================================================================

    @SuppressWarnings("unchecked")
    public IlvSVGDataSource(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        // Each field group has its own try, so a missing group leaves its default: an empty name
        // map, null bounds, or null transformation. write omits absent bounds and non-persistent
        // transformations, so reading back relies on this.
        try {
            nameMap.clear();
            int size = stream.readInt("nm");
            for (int i = 0; i < size; i++) {
                // Keys k0..k(n-1) and v0..v(n-1) must match the names write uses.
                String name = stream.readString("k" + i);
                String value = stream.readString("v" + i);
                nameMap.put(name, value);
            }
        } catch (IlvReadFileException ex) {
        }

        try {
            Rectangle2D.Double bounds = new Rectangle2D.Double();
            bounds.x = stream.readDouble("x");
            bounds.y = stream.readDouble("y");
            bounds.width = stream.readDouble("width");
            bounds.height = stream.readDouble("height");
            destinationBounds = bounds;
        } catch (IlvReadFileException ex) {
        }
        try {
            internalTransformation = (IlvMathTransform) stream.readPersistentObject("transformation");
        } catch (IlvReadFileException ex) {
        }
    }

    @SuppressWarnings("unchecked")
    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        if (nameMap != null) {
            stream.write("nm", nameMap.size());
            int i = 0;
            for (Iterator<String> iterator = nameMap.keySet().iterator(); iterator.hasNext();) {
                String name = iterator.next();
                String value = (String) nameMap.get(name);
                stream.write("k" + i, name);
                stream.write("v" + i, value);
                i++;
            }
        }
        // Omitted when null; on reading, the failed read leaves the bounds null.
        if (destinationBounds != null) {
            stream.write("x", destinationBounds.getX());
            stream.write("y", destinationBounds.getY());
            stream.write("width", destinationBounds.getWidth());
            stream.write("height", destinationBounds.getHeight());
        }
        // Transformations that are not persistent are not saved and come back null.
        if (internalTransformation instanceof IlvPersistentObject) {
            stream.write("transformation", (IlvPersistentObject) internalTransformation);
        }
    }

    /**
     * Create a new IlvSVGDataSource instance, given the specified
     * URI of the SVG file.
     * @param uri the uri of the SVG file to read
     * @throws MalformedURLException if the syntax of the given URI is incorrect
     */
    public IlvSVGDataSource(
        String uri)
        throws MalformedURLException {
        super(uri);
        initFeatureList();
    }

    /**
     * Create a new IlvSVGDataSource instance, given the specified
     * URL of the SVG file.
     * @param url the URL of the SVG file to read
     * @throws IOException if an error occurs while reading the file
     */
    public IlvSVGDataSource(
        java.net.URL url)
        throws IOException {
        super(url);
        initFeatureList();
    }

    @SuppressWarnings("unchecked")
    protected void initFeatureList() {
        nameMap.clear();
        if (featureIterator != null) {
            IlvMapSVGReader reader = (IlvMapSVGReader) featureIterator;
            try {
                HashMap<String, IlvMapStyle> map = reader.readStyleMap();
                for (Iterator<String> iterator = map.keySet().iterator(); iterator.hasNext();) {
                    String styleName = iterator.next();
                    // Each style name maps to itself, and its style is stored under a one-element
                    // list key. All style names become accepted codes.
                    this.nameMap.put(styleName, styleName);
                    List<String> list = new ArrayList<String>();
                    list.add(styleName);
                    styleMap.put(list, map.get(styleName));
                }
                setAcceptedCodeList((String[]) nameMap.keySet().toArray(new String[0]));
            }
            catch (IOException ex) {
                // The error is printed and nothing is thrown. Styles read before the failure stay,
                // and the accepted code list is left unset.
                ex.printStackTrace();
            }
        }
    }

    protected IlvGeometryClassFilter[] getGeometryClassFilters() {
        return geometryClassFilters;
    }

    private static String areaLayersName = IlvMapUtil.getString(IlvHierarchicalDataSource.class,
                                                                "IlvHierarchicalDataSource.AreaLayers");

    /**
     * This is an instance field, not static, because the anonymous filter reads this source's
     * styleMap.
     */
    IlvGeometryClassFilter[] geometryClassFilters = { new IlvGeometryClassFilter(
                                                                                 IlvMapGeneralPath.class,
                                                                                 areaLayersName,
                                                                                 0) {
        public IlvMapStyle createDefaultFeatureStyle(String styleName) {
            // The key must be a one-element list, as in initFeatureList; list equality compares
            // contents.
            List<String> list = new ArrayList<String>();
            list.add(styleName);
            IlvMapStyle style = (IlvMapStyle) styleMap.get(list);
            if (style == null) {
                return super.createDefaultFeatureStyle(styleName);
            } else {
                return style;
            }
        }
    }
    };

    public String makeLayerName(String pattern, IlvGeometryClassFilter filter) {
        // The pattern is used unchanged as the layer name.
        return pattern;
    }

    /**
     * Method called when the feature iterator is created.
     * @param filename the file name to read
     * @return the newly created feature iterator
     */
    protected IlvMapReusableFeatureIterator createFeatureIterator(
        String filename)
        throws MalformedURLException {
        // Unresolved names fall back to a reader on the raw file name.
        java.net.URL url = IlvMapDataPathManager.ResolveURL(filename);
        if (url != null) {
            return createFeatureIterator(url);
        } else {
            IlvMapSVGReader reader = new IlvMapSVGReader(filename);
            configureReader(reader);

            return reader;
        }
    }

    /**
     * Method called when the feature iterator is created.
     * @param url the file URL to read
     * @return the newly created feature iterator
     */
    protected IlvMapReusableFeatureIterator createFeatureIterator(URL url) {
        IlvMapSVGReader reader = new IlvMapSVGReader(url);
        configureReader(reader);
        return reader;
    }

    protected IlvDefaultFeatureFilter createDefaultFilter() {
        return new IlvDefaultFeatureFilter("Style", this);
    }

    // ====================================================================
    // RUNTIME
    // ====================================================================

    /**
     * Starts this data source object.
     * Configures the feature iterator and starts it.
     */
    public void start() throws Exception {
        // Reconfigures before starting, so bounds or a transformation set after construction take
        // effect.
        configureReader((IlvMapSVGReader) getFeatureIterator());
        super.start();
    }

    private void configureReader(IlvMapSVGReader reader) {
        // Precedence is transformation, then destination bounds, then the data source coordinate
        // system. The setters keep at most one of the first two.
        if (this.internalTransformation != null) {
            reader.setInternalTransformation(internalTransformation);
        } else {
            if (destinationBounds != null) {
                reader.setDestinationBounds(destinationBounds);
            } else {
                reader.setCoordinateSystem(getCoordinateSystem());
            }
        }
        reader.setMonitoringData(this.getMonitoringData());
    }

    protected IlvMapRegionOfInterestIterator createTiledIterator(IlvFeatureClassInformation classInformation,
                                                                 IlvGeometryClassFilter geomClassFilter) {
        IlvMapSVGReader reader = (IlvMapSVGReader) this.getFeatureIterator();
        return reader.deriveReader(classInformation, geomClassFilter);
    }

    protected IlvFeatureRenderer createFeatureRenderer() throws Exception {
        return new IlvDXFFeatureRenderer(isUsingGeodeticComputation());
    }

    public IlvFeatureRenderer getFeatureRenderer(IlvMapFeature f) throws Exception {
        // The feature is ignored; every feature shares one renderer.
        return getFeatureRenderer();
    }

    public void setDestinationBounds(double x1, double y1, double x2, double y2) {
        this.internalTransformation = null;
        // y1 is the top edge and y2 the bottom. (0, 10, 20, 0) gives x 0, y 0, width 20, height
        // 10. This clears any transformation, because configureReader lets the transformation win.
        this.destinationBounds = new Rectangle2D.Double(x1, y2, x2 - x1, y1 - y2);
    }

    public void setInternalTransformation(IlvMathTransform srsData) {
        this.internalTransformation = srsData;
        this.destinationBounds = null;
    }
}
