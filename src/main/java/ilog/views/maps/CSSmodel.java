package ilog.views.maps;

import ilog.views.util.css.IlvCSSModel;

/**
 * The CSS object model of {@link IlvMapCSSRenderer}: it presents its {@link Node} objects to the
 * CSS engine. The type of a node is the renderer type (e.g. <code>ROAD</code>), its ID is its
 * label, its CSS class is the simple class name of the feature geometry (e.g.
 * <code>IlvMapPoint</code>), and its attributes are the feature attributes, so that selectors
 * such as <code>ROAD[highway]</code> or <code>ROAD.IlvMapLineString</code> match features.
 */
class CSSmodel implements IlvCSSModel {

    /**
     * Creates the model.
     */
    CSSmodel() {
    }

    /**
     * Returns the renderer type of the node.
     */
    public String getType(Object node) {
        return ((Node) node).getName();
    }

    /**
     * Returns the label of the node.
     */
    public String getID(Object node) {
        return ((Node) node).getDisplayLabel();
    }

    /**
     * Returns the geometry type name of the node's feature, or null without a feature.
     */
    public String[] getCSSclasses(Object node) {
        String geometryType = ((Node) node).getGeometryTypeName();
        return geometryType == null ? null : new String[] { geometryType };
    }

    /**
     * Returns the value of a feature attribute as a string, or null.
     */
    public String getAttribute(Object node, String name) {
        return ((Node) node).getAttributeValue(name);
    }
}
