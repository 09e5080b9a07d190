/*
 * Describes IlvMercatorProjection's latitudeOfTrueScale as a bean property edited with
 * IlvLatitudeEditor. Its inherited projection properties come from IlvProjectionBeanInfo, which
 * getAdditionalBeanInfo returns so that introspection merges both descriptor sets.
 */
package ilog.views.maps.projection;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * This class provides explicit property descriptions for the
 * <code>IlvMercatorProjection</code> class. In addition to the properties of
 * <code>IlvProjection</code>, it defines the
 * <code>latitudeOfTrueScale</code> property.
 */
public class IlvMercatorProjectionBeanInfo extends SimpleBeanInfo {

    private final static Class beanClass = IlvMercatorProjection.class;

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor propertyDescriptor = new PropertyDescriptor(
                                                                           "latitudeOfTrueScale",
                                                                           beanClass);
            propertyDescriptor.setPropertyEditorClass(IlvLatitudeEditor.class);
            return new PropertyDescriptor[] {propertyDescriptor};
        } catch (IntrospectionException e) {
            // The descriptor needs a public getter and setter for latitudeOfTrueScale on
            // IlvMercatorProjection. This method declares no checked exceptions, so an
            // introspection failure is rethrown as an Error.
            throw new Error(e.toString());
        }
    }

    public BeanInfo[] getAdditionalBeanInfo() {
        BeanInfo[] bi = new BeanInfo[1];
        bi[0] = new IlvProjectionBeanInfo();
        return bi;
    }

}
