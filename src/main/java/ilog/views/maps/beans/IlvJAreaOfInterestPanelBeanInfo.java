/*
 * Describes the area-of-interest panel bean to JavaBeans builder tools: its descriptor, its icons
 * and two properties of its own. Each descriptor is built by IlvBeanInfo helpers from name/value
 * attribute pairs. getPropertyDescriptors merges the two local properties into those reported for
 * the superclass.
 */
package ilog.views.maps.beans;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * <code>IlvJAreaOfInterestPanelBeanInfo</code> provides a BeanInfo to the
 * <code>IlvJAreaOfInterestPanel</code> Bean.
 */
public class IlvJAreaOfInterestPanelBeanInfo extends IlvBeanInfo {

    /**
     * The bean class that the descriptor helpers and the superclass lookup all describe.
     */
    private static final Class beanClass = IlvJAreaOfInterestPanel.class;

    /**
     * Gets the Bean descriptor
     */
    @Override
    public BeanDescriptor getBeanDescriptor() {
        // The Object array alternates attribute names and values, so "TOOLBAR" pairs with "JViews
        // Maps"; the bundle named is this BeanInfo's own class name.
        return createBeanDescriptor(
            beanClass,
            new Object[] {
                "shortDescription",
                "A Swing panel to manage areas of interest",
                "TOOLBAR", "JViews Maps",
                "FOLDER", "JViews Maps",
                "resourceBundle", "ilog.views.maps.beans.IlvJAreaOfInterestPanelBeanInfo"
            }
        );
    }

    /**
     * Gets the Bean additional BeanInfo.
     */
    @Override
    public BeanInfo[] getAdditionalBeanInfo() {
        // A null result tells introspection there is no additional BeanInfo to consult.
        return null;
    }

    /**
     * Gets the Bean property descriptors.
     */
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Only the first element of the returned array is read; its descriptors are the inherited
        // properties.
        BeanInfo[] superBI = getSuperClassBeanInfo(beanClass);
        PropertyDescriptor[] superDescriptors =
            superBI[0].getPropertyDescriptors();
        int nb = superDescriptors != null ? superDescriptors.length : 0;
        // Sized for the two assignments below; adding a property means growing this array, or the
        // new index throws ArrayIndexOutOfBoundsException.
        PropertyDescriptor[] descriptors = new PropertyDescriptor[2];
            descriptors[0] =
            createPropertyDescriptor(
                beanClass,
                "view",
                 new Object[] {
                    "resourceBundle", "ilog.views.maps.beans.IlvJAreaOfInterestPanelBeanInfo"
                 }
            );
        descriptors[1] =
            createPropertyDescriptor(
                beanClass,
                "showLabels",
                new Object[] {
                    "resourceBundle", "ilog.views.maps.beans.IlvJAreaOfInterestPanelBeanInfo"
                }
            );
        // Combines the inherited descriptors with "view" and "showLabels" into the array reported
        // to tools.
        return mergePropertyDescriptors(
            beanClass,
            superDescriptors,
            descriptors,
            false
        );
    }

    /**
     * Retrieves an icon of the appropriate type for this Bean.
     */
    @Override
    public Image getIcon(int iconKind) {
        Image image = null;

        // Each of the four standard icon kinds maps to its own GIF; any other kind leaves image
        // null.
        switch (iconKind) {
            case ICON_COLOR_16x16:
                image = loadImage("data/IlvJAreaOfInterestPanelColor16.gif");
                break;
            case ICON_COLOR_32x32:
                image = loadImage("data/IlvJAreaOfInterestPanelColor32.gif");
                break;
            case ICON_MONO_16x16:
                image = loadImage("data/IlvJAreaOfInterestPanelMono16.gif");
                break;
            case ICON_MONO_32x32:
                image = loadImage("data/IlvJAreaOfInterestPanelMono32.gif");
        }

        // An unknown kind or a load that yields null falls back to the superclass icon.
        return image == null ? super.getIcon(iconKind) : image;
    }
}
