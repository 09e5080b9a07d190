package ilog.views.maps.projection;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * This class provides explicit property descriptions for the
 * <code>IlvProjection</code> class: the centre (edited as DMS text), the false
 * easting and northing, the ellipsoid, the unit and the datum.
 */
public class IlvProjectionBeanInfo extends SimpleBeanInfo {

    private static final Class beanClass = IlvProjection.class;

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor meridian = new PropertyDescriptor("centralMeridian", beanClass);
            meridian.setPropertyEditorClass(IlvLongitudeEditor.class);
            PropertyDescriptor parallel = new PropertyDescriptor("centralParallel", beanClass);
            parallel.setPropertyEditorClass(IlvLatitudeEditor.class);
            return new PropertyDescriptor[] {
                meridian, parallel,
                new PropertyDescriptor("falseEasting", beanClass),
                new PropertyDescriptor("falseNorthing", beanClass),
                new PropertyDescriptor("ellipsoid", beanClass),
                new PropertyDescriptor("unit", beanClass),
                new PropertyDescriptor("datum", beanClass)};
        } catch (IntrospectionException e) {
            throw new Error(e.toString());
        }
    }
}
