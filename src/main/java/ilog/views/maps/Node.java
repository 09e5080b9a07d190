/*
 * Wraps a map feature under a name and an optional label, and reads from that feature on demand:
 * an attribute value as text, looked up by name, and the simple class name of its geometry. The
 * feature may be null or replaced later; both feature reads then return null.
 */
package ilog.views.maps;

final class Node {
    
    String name;
    String label;
    IlvMapFeature feature;
    
    Node(String name, IlvMapFeature feature) {
        this.name = name;
        this.feature = feature;
    }
    
    String getName() {
        return name;
    }

    /**
     * Returns the label unchanged, so it stays null until setLabel is called.
     */
    String getDisplayLabel() {
        return getLabel();
    }
    
    String getLabel() {
        return label;
    }
    
    void setLabel(String text) {
        label = text;
    }
    
    void setName(String name) {
        this.name = name;
    }
    
    void setFeature(IlvMapFeature feature) {
        this.feature = feature;
    }
    
    /**
     * Linear scan of attribute names; the first name that matches wins. Returns null when there is
     * no feature, no attributes, no match or a null value.
     */
    String getAttributeValue(String attributeName) {
        if (feature == null) {
            return null;
        }
        IlvAttributeProperty attri = feature.getAttributes();
        if (attri == null) {
            return null;
        }
        IlvAttributeInfoProperty attriInfo = feature.getAttributeInfo();
        int attrisCount = attriInfo.getAttributesCount();
        Object value;
        for (int i = 0; i < attrisCount; i++) {
            if (attriInfo.getAttributeName(i).equals(attributeName)) {
                value = attri.getValue(i);
                return value == null ? null : value.toString();
            }
        }
        return null;
    }
    
    String getGeometryTypeName() {
        if (feature == null) {
            return null;
        }
        IlvMapGeometry gem = feature.getGeometry();
        if (gem == null) {
            return null;
        }
        // Strips the package prefix from the runtime class name, so a.b.C gives C; a name with no
        // dot is returned whole.
        String type = gem.getClass().getName();
        int index = type.lastIndexOf('.');
        if (index == -1) {
            return type;
        }
        return type.substring(index + 1);
    }
}
