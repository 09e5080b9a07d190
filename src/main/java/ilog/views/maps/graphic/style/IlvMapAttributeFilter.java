package ilog.views.maps.graphic.style;

import ilog.views.IlvGraphic;
import ilog.views.io.IlvPersistentObject;

/**
 * The interface that must be implemented by an attribute filter for
 * a map style.
 */
public interface IlvMapAttributeFilter extends IlvPersistentObject {

    /**
     * Designates the default value for a style property.
     */
    public static final Object DEFAULT_VALUE = new Object();

    /**
     * Returns the value of the specified
     * attribute when it is applied to the specified object.
     * @param object the object on which the attribute is applied.
     * @param attributeName the name of the attribute whose value is queried.
     * @return the value of the attribute, when applied to the 
     * specified object.
     */
    public Object get(IlvGraphic object, String attributeName);

}
