/*
 * Builds the bean property list of raster styles by appending three descriptors to those inherited
 * from map styles, so the inherited properties keep their order and positions.
 */
package ilog.views.maps.raster.datasource;

import ilog.views.maps.graphic.style.IlvMapStyleBeanInfo;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * Adds the brightness, contrast and saturation of raster styles after the properties of map
 * styles.
 */
public class IlvRasterStyleBeanInfo extends IlvMapStyleBeanInfo {
    private static final Class styleClass = IlvRasterStyle.class;

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // Each descriptor finds getBrightness/setBrightness and the like on IlvRasterStyle
            // from the attribute name, so renaming a constant or accessor breaks introspection.
            PropertyDescriptor[] own = {
                new PropertyDescriptor(IlvRasterStyle.BRIGHTNESS, styleClass),
                new PropertyDescriptor(IlvRasterStyle.CONTRAST, styleClass),
                new PropertyDescriptor(IlvRasterStyle.SATURATION, styleClass)
            };
            PropertyDescriptor[] inherited = super.getPropertyDescriptors();
            // With 5 inherited descriptors the result has 8, the own ones at indices 5 to 7.
            PropertyDescriptor[] all = new PropertyDescriptor[inherited.length + own.length];
            System.arraycopy(inherited, 0, all, 0, inherited.length);
            System.arraycopy(own, 0, all, inherited.length, own.length);
            return all;
        } catch (IntrospectionException e) {
            // Missing accessors surface as an Error rather than a checked exception.
            throw new Error(e.toString());
        }
    }
}
