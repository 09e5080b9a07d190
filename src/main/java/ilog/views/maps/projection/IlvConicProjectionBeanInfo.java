package ilog.views.maps.projection;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * The BeanInfo class associated with the {@link IlvConicProjection} class.
 */
public class IlvConicProjectionBeanInfo extends SimpleBeanInfo {

    private static final Class conicClass = IlvConicProjection.class;

    /**
     * Returns introspection data for the
     * {@code secantLatitude1} and
     * {@code secantLatitude2} properties.
     *
     * @return The property descriptors for
     *         {@code secantLatitude1} and
     *         {@code secantLatitude2}.
     */    
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // Requires public getSecantLatitude1 and setSecantLatitude1 on IlvConicProjection;
            // renaming either breaks introspection.
            final PropertyDescriptor secantLatitude1 =
                new PropertyDescriptor("secantLatitude1", conicClass);
            secantLatitude1.setPropertyEditorClass(IlvLatitudeEditor.class);
            final PropertyDescriptor secantLatitude2 =
                new PropertyDescriptor("secantLatitude2", conicClass);
            secantLatitude2.setPropertyEditorClass(IlvLatitudeEditor.class);

            return new PropertyDescriptor[] { secantLatitude1,
                    secantLatitude2 };
        } catch (final IntrospectionException e) {
            // The method cannot throw a checked exception, so introspection failure becomes an
            // Error.
            throw new Error(e.toString());
        }
    }

    
    /**
     * Returns an array of bean information objects containing the
     * {@link IlvProjectionBeanInfo}.
     * 
     * @return An array containing a {@code BeanInfo} for the super
     *         class of the {@code IlvConicProjection} class.
     */    
    @Override
    public BeanInfo[] getAdditionalBeanInfo() {
        // Chains the base projection properties so they appear alongside the secant latitudes.
        final BeanInfo result[] = new BeanInfo[1];
        result[0] = new IlvProjectionBeanInfo();
        return result;
    }
}
