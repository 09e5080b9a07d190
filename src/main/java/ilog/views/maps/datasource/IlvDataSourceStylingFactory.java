package ilog.views.maps.datasource;

import ilog.views.maps.graphic.style.IlvMapStyle;

import java.awt.Color;

/**
 * Creates the default style of a map layer from the class of the graphics it
 * holds: a polyline style for polylines, a general path style for general
 * paths, a raster style for raster icons, and so on; a plain
 * {@link IlvMapStyle} for other graphics.
 */
public class IlvDataSourceStylingFactory {
    /**
     * Graphic classes and the style class for them, the most specific first.
     * Classes are named, so that those not in the build are skipped.
     */
    private static final String[][] STYLES = {
        { "ilog.views.maps.raster.IlvRasterIcon",
          "ilog.views.maps.raster.datasource.IlvRasterStyle" },
        { "ilog.views.maps.graphic.IlvMapGraphicText",
          "ilog.views.maps.graphic.style.IlvMapTextStyle" },
        { "ilog.views.maps.graphic.IlvMapCompositeLink",
          "ilog.views.maps.graphic.style.IlvLinkStyle" },
        { "ilog.views.graphic.IlvGeneralPath",
          "ilog.views.maps.graphic.style.IlvGeneralPathStyle" },
        { "ilog.views.graphic.IlvGraphicPath",
          "ilog.views.maps.graphic.style.IlvGraphicPathStyle" },
        { "ilog.views.IlvPolyPointsInterface",
          "ilog.views.maps.graphic.style.IlvPolylineStyle" },
        { "ilog.views.graphic.IlvMarker",
          "ilog.views.maps.graphic.style.IlvPointStyle" },
    };

    private static IlvDataSourceStylingFactory factory;

    /**
     * Returns the shared factory.
     */
    public static synchronized IlvDataSourceStylingFactory getFactory() {
        if (factory == null)
            factory = new IlvDataSourceStylingFactory();
        return factory;
    }

    /**
     * Creates the style of the layer <code>layerName</code> holding graphics of
     * <code>graphicClass</code>.
     * 
     * @param randomColors
     *            if true, the foreground of the style is a colour drawn from
     *            the layer name, so that layers are told apart; otherwise the
     *            style keeps its default colours.
     */
    public IlvMapStyle createDefaultFeatureStyle(Class graphicClass, String layerName,
                                                 boolean randomColors) {
        IlvMapStyle style = null;
        for (int i = 0; i < STYLES.length && style == null; i++) {
            try {
                if (Class.forName(STYLES[i][0]).isAssignableFrom(graphicClass))
                    style = (IlvMapStyle) Class.forName(STYLES[i][1]).newInstance();
            } catch (Exception e) {
                // class not available, or no default constructor: try the next entry
            } catch (LinkageError e) {
                // same
            }
        }
        if (style == null)
            style = new IlvMapStyle();
        if (randomColors && layerName != null)
            style.setAttribute("foreground",
                               Color.getHSBColor((layerName.hashCode() & 0xff) / 255f, 0.7f, 0.8f));
        return style;
    }
}
