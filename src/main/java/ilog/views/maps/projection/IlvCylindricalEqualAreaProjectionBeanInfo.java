/*
 * Describes IlvCylindricalEqualAreaProjection to JavaBeans introspection: it exposes
 * latitudeOfTrueScale, edited with IlvLatitudeEditor, and pulls in the properties common to all
 * projections through IlvProjectionBeanInfo.
 */
package ilog.views.maps.projection;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * BeanInfo for IlvCylindricalEqualAreaProjection.
 */
public class IlvCylindricalEqualAreaProjectionBeanInfo
    extends SimpleBeanInfo
{

    private static final Class beanClass =
    IlvCylindricalEqualAreaProjection.class;

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try {
            // Introspection finds getLatitudeOfTrueScale and setLatitudeOfTrueScale from this
            // name, so renaming either accessor breaks the descriptor.
            PropertyDescriptor lat_ts = new PropertyDescriptor("latitudeOfTrueScale", beanClass);
            lat_ts.setPropertyEditorClass(IlvLatitudeEditor.class);
            return new PropertyDescriptor[] { lat_ts };
        }
        catch (IntrospectionException e) {
            // Rethrown unchecked so that getPropertyDescriptors keeps the SimpleBeanInfo
            // signature.
            throw new Error(e.toString());
        }
    }

    public BeanInfo[] getAdditionalBeanInfo()
    {
        BeanInfo[] result = new BeanInfo[1];
        result[0] = new IlvProjectionBeanInfo();
        return result;

    }

}
