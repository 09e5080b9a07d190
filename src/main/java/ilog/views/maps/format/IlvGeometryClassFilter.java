package ilog.views.maps.format;

import ilog.views.IlvGraphic;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.datasource.IlvDataSourceStylingFactory;
import ilog.views.maps.graphic.style.IlvMapStyle;

/**
 * Selects the features whose graphic (the feature id, when it is a graphic) or
 * else whose geometry is of a given class, and names the layers made for them.
 */
public class IlvGeometryClassFilter {
    private final Class geometryGraphicClass;
    private final String layerName;

    /**
     * Creates a filter.
     * 
     * @param geometryGraphicClass
     *            the class of the graphics, or geometries, accepted
     * @param layerName
     *            the name of the kind of layers made for them, or null
     * @param rank
     *            the rank of these layers among the kinds of layers of a
     *            source; their order is left to the layer tree
     */
    public IlvGeometryClassFilter(Class geometryGraphicClass, String layerName, int rank) {
        this.geometryGraphicClass = geometryGraphicClass;
        this.layerName = layerName;
    }

    /**
     * Whether <code>feature</code> is of the class of this filter.
     */
    public boolean accepts(IlvMapFeature feature) {
        Object id = feature.getId();
        return geometryGraphicClass.isInstance(id instanceof IlvGraphic ? id : feature.getGeometry());
    }

    /**
     * Returns the name of the kind of layers made for the features accepted.
     */
    public String getLayerName() {
        return layerName;
    }

    /**
     * Creates the style of the layer <code>styleName</code> of the features
     * accepted, from the class of this filter.
     */
    public IlvMapStyle createDefaultFeatureStyle(String styleName) {
        return IlvDataSourceStylingFactory.getFactory()
            .createDefaultFeatureStyle(geometryGraphicClass, styleName, false);
    }
}
