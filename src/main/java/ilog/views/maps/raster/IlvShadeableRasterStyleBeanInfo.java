/*
 * Describes the style's orientation property for bean tools, attaching
 * IlvOrientationPropertyEditor to it. The orientation descriptor is appended after the descriptors
 * returned by the superclass. Advanced mode and normal mode both produce the same single-entry
 * array.
 */
package ilog.views.maps.raster;

import ilog.views.maps.graphic.style.IlvMapStyleBeanInfo;
import ilog.views.maps.raster.datasource.IlvRasterStyleBeanInfo;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class IlvShadeableRasterStyleBeanInfo extends IlvRasterStyleBeanInfo {
    private final static Class styleClass =
            ilog.views.maps.raster.IlvShadeableRasterStyle.class;

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor orientation = new PropertyDescriptor(
                    IlvShadeableRasterStyle.ORIENTATION, styleClass);
            orientation.setPropertyEditorClass(
                    IlvOrientationPropertyEditor.class);

            PropertyDescriptor[] descriptors;
            if (IlvMapStyleBeanInfo.isAdvancedMode()) {
                descriptors = new PropertyDescriptor[]{
                    orientation
                };
            } else {
                descriptors = new PropertyDescriptor[]{
                    orientation
                };
            }

            // Superclass descriptors come first and orientation comes last. If the superclass
            // returns null or an empty array, only orientation is returned.
            PropertyDescriptor[] toReturn = super.getPropertyDescriptors();
            if (toReturn != null && toReturn.length > 0) {
                PropertyDescriptor[] newArray =
                        new PropertyDescriptor
                                [descriptors.length + toReturn.length];
                System.arraycopy(
                        toReturn, 0, newArray, 0, toReturn.length);
                System.arraycopy(
                        descriptors, 0, newArray, toReturn.length,
                        descriptors.length);
                descriptors = newArray;
            }
            return descriptors;
        } catch (IntrospectionException exc) {
            // An IntrospectionException, for example when the style class lacks a matching
            // accessor, becomes an unchecked Error.
            throw new Error(exc.toString());
        }
    }
}
