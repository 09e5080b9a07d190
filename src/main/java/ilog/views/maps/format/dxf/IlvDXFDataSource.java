/*
 * Serves a DXF file or URL as a tilable data source through an IlvMapDXFReader. After the reader
 * is created, initFeatureList reads the layer name map and accepts every code in it.
 * configureReader places the data, both when a reader is created and again in start. An internal
 * transformation takes priority over destination bounds, and bounds take priority over the source
 * coordinate system; each setter clears the other setting. The default filter groups features into
 * layers by layer name, colors and line width, and getStyle copies each graphic's own color and
 * line width into its style. The name map, bounds and transformation are persisted as separate
 * optional sections.
 */
package ilog.views.maps.format.dxf;

import ilog.views.IlvGraphic;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapReusableFeatureIterator;
import ilog.views.maps.format.IlvDefaultFeatureFilter;
import ilog.views.maps.format.IlvDefaultTilableDataSource;
import ilog.views.maps.format.IlvFeatureClassInformation;
import ilog.views.maps.format.IlvGeometryClassFilter;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.graphic.style.IlvMapTextStyle;
import ilog.views.maps.srs.coordtrans.IlvMathTransform;
import ilog.views.maps.tiling.IlvMapRegionOfInterestIterator;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.Set;

/**
 * A tilable data source for DXF files. It keeps the layer names read from
 * the file and the placement of the DXF data.
 */
public class IlvDXFDataSource extends IlvDefaultTilableDataSource {

    /**
     * Set only through setDestinationBounds or the stream: x is the west edge, y is the south
     * edge, and width and height are the east-west and north-south extents. It is null whenever
     * internalTransformation is set.
     */
    private Rectangle2D.Double destinationBounds;
    private IlvMathTransform internalTransformation;

    // A filter that groups features by layer, colors and line width.
    public static class DXFGraphicCriterionFilter
            extends IlvDefaultFeatureFilter {

        public DXFGraphicCriterionFilter(IlvDXFDataSource dataSource) {
            super("Layer", dataSource);
        }

        public DXFGraphicCriterionFilter(IlvInputStream in)
            throws IlvReadFileException {
            super(in);
        }

        @Override
        public String getCriterionDescription() {
            return "DXFGraphicCriterion";
        }

        /**
         * Builds a criterion such as Layer=Roads,foreground=FF0000,lineWidth=2 from the graphic
         * held as the feature id. It returns null for a layer code the source does not accept.
         */
        @Override
        public Object getValue(IlvMapFeature feature) {
            IlvGraphic g = (IlvGraphic) feature.getId();
            String code = feature.getAttributes().getAttribute(
                    "Layer").toString();
            if (getSource().acceptsCode(code)) {
                String layerName = (String) getSource().getFeatureName(code);
                String value = "Layer" + "="
                        + layerName;
                Color fGround = ((Color) g.getProperty("foreground"));
                if (fGround != null) {
                    // Locale.US with %02X gives two upper-case hex digits per channel, so red
                    // (255, 0, 0) becomes FF0000.
                    String color = String
                            .format(Locale.US, "%02X%02X%02X", fGround
                                    .getRed(), fGround.getGreen(), fGround
                                    .getBlue());
                    value = value + "," + "foreground" + "="
                            + color;
                }
                Color bGround = ((Color) g.getProperty("background"));
                if (bGround != null) {
                    String color = String.format(Locale.US, "%02X%02X%02X",
                                                 bGround.getRed(),
                                                 bGround.getGreen(),
                                                 bGround.getBlue());
                    value = value + "," + "background" + "="
                            + color;
                }
                // A zero line width is left out of the criterion
                Number num = (Number) g
                        .getProperty("lineWidth");
                if ((num != null) && (num.intValue() != 0)) {
                    value = value + "," + "lineWidth" + "="
                            + num;
                }
                if (value != null) {
                    // The criterion string and the feature's geometry class information are passed
                    // to the source's makeLayerName, and its result is the filter value.
                    value = getSource().makeLayerName(value, getSource()
                            .getGeometryClassInformation(feature));
                }
                return value;
            }
            return null;
        }

        @Override
        public void write(IlvOutputStream out) throws IOException {
            super.write(out);
        }
    }

    /**
     * For persistence
     */
    public IlvDXFDataSource(IlvInputStream in) throws IlvReadFileException {
        // Each section is read in its own try, so a missing section leaves that state at its
        // default: bounds and transformation stay null.
        super(in);
        try {
            // The map is cleared first so only persisted entries remain, even if reading stops
            // part way.
            nameMap.clear();
            int count = in.readInt("nm");
            for (int i = 0; i < count; i++) {
                String key = in.readString("k" + i);
                String value = in.readString("v" + i);
                nameMap.put(key, value);
            }
        } catch (IlvReadFileException ignore) {
        }

        try {
            // The bounds field is assigned only after all four values are read, so a partial read
            // leaves it null.
            Rectangle2D.Double bounds = new Rectangle2D.Double();
            bounds.x = in.readDouble("x");
            bounds.y = in.readDouble("y");
            bounds.width = in.readDouble("width");
            bounds.height = in.readDouble("height");
            this.destinationBounds = bounds;
        } catch (IlvReadFileException ignore) {
        }

        try {
            this.internalTransformation = (IlvMathTransform) in
                    .readPersistentObject("transformation");
        } catch (IlvReadFileException ignore) {
        }
    }

    @Override
    public void write(IlvOutputStream out) throws IOException {
        super.write(out);
        if (nameMap != null) {
            // The count is written first so the reader knows how many k/v pairs follow; pairs are
            // numbered in the map's iteration order.
            out.write("nm", nameMap.size());
            int i = 0;
            for (String key : (Set<String>) nameMap.keySet()) {
                String value = (String) nameMap.get(key);
                out.write("k" + i, key);
                out.write("v" + i, value);
                i++;
            }
        }
        if (destinationBounds != null) {
            out.write("x", destinationBounds.getX());
            out.write("y", destinationBounds.getY());
            out.write("width", destinationBounds.getWidth());
            out.write("height", destinationBounds.getHeight());
        }
        // A transformation that is not persistent is not written, and a stream read then falls
        // back to the bounds or the coordinate system.
        if (internalTransformation instanceof IlvPersistentObject) {
            out.write("transformation",
                      (IlvPersistentObject) internalTransformation);
        }
    }

    /**
     * Constructs a DXF source from a filename.
     * @param filename The name of the DXF file to be displayed.
     */
    public IlvDXFDataSource(String filename)
        throws java.net.MalformedURLException {
        super(filename);
        initFeatureList();
    }

    /**
     * Constructs a DXF source from a URL.
     * @param url The URL of the DXF file to be displayed.
     * @exception IOException If the stream cannot be opened.
     */
    public IlvDXFDataSource(URL url) throws IOException {
        super(url);
        initFeatureList();
    }

    @Override
    protected void initFeatureList() {
        // When there is no iterator, or readNameMap throws, the map stays empty and no accepted
        // code list is set.
        nameMap.clear();
        if (featureIterator != null) {
            IlvMapDXFReader dxf = (IlvMapDXFReader) featureIterator;
            try {
                this.nameMap = dxf.readNameMap();
                // Every layer code found in the file becomes an accepted code.
                setAcceptedCodeList((String[]) nameMap.keySet()
                        .toArray(new String[] {}));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected IlvMapReusableFeatureIterator createFeatureIterator(String uri)
        throws java.net.MalformedURLException {
        // Both iterator factories apply the current placement settings to the new reader.
        IlvMapDXFReader reader = new IlvMapDXFReader(uri);
        configureReader(reader);
        return reader;
    }

    @Override
    protected IlvMapReusableFeatureIterator createFeatureIterator(URL url) {
        IlvMapDXFReader reader = new IlvMapDXFReader(url);
        configureReader(reader);
        return reader;
    }

    @Override
    public void start() throws Exception {
        // Reapplies placement so settings changed after construction reach the reader before the
        // superclass starts.
        configureReader(
                (IlvMapDXFReader) getFeatureIterator());
        super.start();
    }

    private void configureReader(IlvMapDXFReader reader) {
        // Only one placement is applied, in priority order: transformation, then bounds, then the
        // source coordinate system.
        if (internalTransformation != null) {
            reader.setInternalTransformation(internalTransformation);
        } else if (destinationBounds != null) {
            reader.setDestinationBounds(destinationBounds);
        } else {
            reader.setCoordinateSystem(getCoordinateSystem());
        }
        // Monitoring data is passed in every case.
        reader.setMonitoringData(getMonitoringData());
    }

    @Override
    protected IlvMapRegionOfInterestIterator createTiledIterator(final IlvFeatureClassInformation cInfo,
                                                                 final IlvGeometryClassFilter filter) {
        // Each tile iterator is derived from the main reader for the given class and filter.
        return ((IlvMapDXFReader) getFeatureIterator()).deriveReader(cInfo,
                                                                     filter);
    }

    @Override
    protected IlvFeatureRenderer createFeatureRenderer() throws Exception {
        return new IlvDXFFeatureRenderer(isUsingGeodeticComputation());
    }

    @Override
    protected IlvMapStyle getStyle(IlvMapFeature feature) throws Exception {
        IlvMapStyle style = super.getStyle(feature);
        IlvGraphic g = (IlvGraphic) feature.getId();
        // Read the color from the feature, in case it would be different from
        // the one computed with the color map
        Object value = g.getProperty("foreground");
        if (value != null) {
            Object color = style.getAttribute("foreground");
            if (color == null || !color.equals(value)) {
                // A text style takes the color as fillPaint; any other style gets it as both
                // foreground and background.
                if (style instanceof IlvMapTextStyle) {
                    style.setAttribute("fillPaint", value);
                } else {
                    style.setAttribute("foreground", value);
                    style.setAttribute("background", value);
                }
            }
        }
        // Read the line width from the feature, in case it would be different
        // from the one in the style
        value = g.getProperty("lineWidth");
        if (value != null) {
            Object width = style.getAttribute("lineWidth");
            if (width == null || !width.equals(value)) {
                style.setAttribute("lineWidth", value);
            }
        }
        return style;
    }

    @Override
    protected IlvDefaultFeatureFilter createDefaultFilter() {
        return new DXFGraphicCriterionFilter(this);
    }

    /**
     * Defines the area (in the data source geographic coordinate system) that
     * will contain the DXF data.
     * 
     * @param startx
     *            West longitude of the area to display
     * @param starty
     *            North latitude of the area to display
     * @param endx
     *            East longitude of the area to display
     * @param endy
     *            South latitude of the area to display
     */
    public void setDestinationBounds(double startx, double starty, double endx, double endy) {
        this.internalTransformation = null;
        // The corners become a rectangle: startx -10, starty 50, endx 5, endy 40 give x -10, y 40,
        // width 15 and height 10.
        this.destinationBounds = new Rectangle2D.Double(startx, endy, endx - startx, starty - endy);
    }

    /**
     * Defines the transformation to apply to objects positions read in DXF.
     * @param iTransform The transformation to apply.
     */
    public void setInternalTransformation(IlvMathTransform iTransform) {
        // Setting a transformation drops any destination bounds, so the transformation alone
        // places the data.
        this.internalTransformation = iTransform;
        this.destinationBounds = null;
    }

}
