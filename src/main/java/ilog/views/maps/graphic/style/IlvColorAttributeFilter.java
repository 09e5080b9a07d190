package ilog.views.maps.graphic.style;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.graphic.IlvGraphicSet;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvAttributeProperty;
import ilog.views.maps.graphic.IlvMapCompositeLink;
import ilog.views.maps.graphic.IlvMapGeneralPath;
import ilog.views.maps.graphic.IlvMapGraphicPath;
import ilog.views.maps.graphic.IlvMapMarker;
import ilog.views.maps.graphic.IlvMapPolyline;
import ilog.views.maps.measures.IlvMapOrthodromyPath;

import java.awt.Color;
import java.io.IOException;

/**
 * A filter that encodes the value of attributes as color using a color
 * model. The attribute is specified using a name.
 */
public class IlvColorAttributeFilter
    implements IlvMapAttributeFilter
{

    // Key used to write this filter to ilv files.
    private static final String modelKey = "model";
    // Key used to write this filter to ilv files.
    private static final String attributeKey = "attribute";

    private final String attributeName;
    private final IlvColorEncoder encoder;


    public IlvColorAttributeFilter(String attributeName,
                                   IlvColorEncoder encoder) {
        this.attributeName = attributeName;
        this.encoder = encoder;
    }
    
    public IlvColorAttributeFilter(IlvInputStream istr) throws IlvReadFileException {
        // These keys must match the ones used by write.
        encoder = (IlvColorEncoder) istr.readPersistentObject(modelKey);
        attributeName = istr.readString(attributeKey);
    }

    public void write(IlvOutputStream ostr) throws IOException {
        ostr.write(modelKey, encoder);
        ostr.write(attributeKey, attributeName);
    }

    /**
     * @return The name of the attribute whose value this filter extracts.
     */
    public String getAttributeName() {
        return attributeName;
    }

    /**
     * @return The color model.
     */
    public IlvColorEncoder getEncoder() {
        return encoder;
    }

    static boolean supportsProperty(String propertyName,
                                    IlvGraphic object) {
        if (null == object) {
            // Cannot compute the class of the object
            return false;
        }
        Class clazz = object.getClass();
        if (IlvMapOrthodromyPath.class.isAssignableFrom(clazz)) {
            // The checks use ==, so propertyName must be the same String instance as these
            // literals; an equal string built at run time does not match. The first matching class
            // wins, so reordering changes the result for an object that extends several of these
            // classes.
            return propertyName == "strokePaint";
        }
        if (IlvMapGraphicPath.class.isAssignableFrom(clazz)) {
            return
                propertyName == "background" ||
                propertyName == "paint";
        }
        if (IlvMapMarker.class.isAssignableFrom(clazz)) {
            return propertyName == "foreground";
        }
        if (IlvMapCompositeLink.class.isAssignableFrom(clazz)) {
            return propertyName == "foreground";
        }
        if (IlvMapPolyline.class.isAssignableFrom(clazz)) {
            return propertyName == "foreground";
        }
        if (IlvMapGeneralPath.class.isAssignableFrom(clazz)) {
            return propertyName == "foreground";
        }
        return false;
    }

    /**
     * Provides the attribute property for a graphic object. If a bag
     * holds the property for several graphic objects, then it will
     * first look for the property in the object itself and if not
     * found, in the bag. May return null.
     */
    public static IlvAttributeProperty getAttributeProperty(IlvGraphic object) {
        return findAttributeProperty(object, true);
    }

    static IlvAttributeProperty findAttributeProperty(IlvGraphic object, boolean descend) {
        // The search order is the object itself, then its members depth-first, then its enclosing
        // sets upward. The first property found wins.
        if (null == object) {
            // Cannot query the object
            return null;
        }
        // First check whether the object itself is attributed
        IlvAttributeProperty property = (IlvAttributeProperty) object.getNamedProperty("__IlvAttributeProperty");
        if (null != property)
            return property;

        // Then see if any object in the bag is attributed
        if (descend && object instanceof IlvGraphicSet) {
            IlvGraphicSet bag = (IlvGraphicSet) object;
            IlvGraphicEnumeration enumeration = bag.getObjects();
            while (enumeration.hasMoreElements()) {
                IlvGraphic member = enumeration.nextElement();
                property = findAttributeProperty(member, true);
                if (property != null)
                    return property;
            }
        }

        // Then see if the parent bag is attributed
        if (object.getGraphicBag() instanceof IlvGraphicSet) {
            // descend is false so the parent's other members are not scanned. Scanning them would
            // reach this object again and recurse back to the parent without end. The parent's own
            // enclosing sets are still walked upward.
            property = findAttributeProperty((IlvGraphic) object.getGraphicBag(), false);
            if (property != null)
                return property;
        }
        return null;
    }

    // Get a property value
    public Object get(IlvGraphic object, String propertyName) {
        if (!supportsProperty(propertyName, object)) {
            return DEFAULT_VALUE;
        }
        IlvAttributeProperty property = findAttributeProperty(object, true);
        if (null == property) {
            return DEFAULT_VALUE;
        }
        // The encoder receives the raw attribute value and decides how to map it to a color.
        Object value = property.getValue(attributeName);
        // Color(int) ignores the alpha byte of the encoded value, so the returned color is always
        // opaque.
        return new Color(encoder.getValueRGB(value));
    }
}
