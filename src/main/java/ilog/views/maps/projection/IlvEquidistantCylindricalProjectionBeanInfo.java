/*
 * Exposes the equidistant cylindrical projection's latitude of true scale to JavaBeans
 * introspection with a latitude editor. It chains to the generic projection bean info so that
 * inherited projection properties are listed too.
 */
package ilog.views.maps.projection;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * BeanInfo for the equidistant cylindrical projection.
 * See {@link ilog.views.maps.projection.IlvEquidistantCylindricalProjection}.
 */
public class IlvEquidistantCylindricalProjectionBeanInfo 
    extends SimpleBeanInfo {

    private static final Class beanClass = 
	ilog.views.maps.projection.IlvEquidistantCylindricalProjection.class;

    public PropertyDescriptor[] getPropertyDescriptors() {
	try {
	    // Introspection finds the getter and setter from this property name; if they don't match,
	    // an IntrospectionException is thrown and rethrown here as an Error.
	    PropertyDescriptor latitudeOfTrueScale = 
		new PropertyDescriptor("latitudeOfTrueScale", beanClass);
	    latitudeOfTrueScale.setPropertyEditorClass(ilog.views.maps.projection.IlvLatitudeEditor.class);
	    return new PropertyDescriptor [] {latitudeOfTrueScale };
	} catch (IntrospectionException e) {
	    throw new Error(e.toString());
	}
    }


    public BeanInfo[] getAdditionalBeanInfo() {
	return new BeanInfo[] {
	    new ilog.views.maps.projection.IlvProjectionBeanInfo()
		};
    }
}
