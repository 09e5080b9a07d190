/*
 * Supplies builder tools with the description, icons and properties of the automatic scale bar
 * bean. Only "view" is declared here, and getPropertyDescriptors merges it into the superclass
 * descriptors. getIcon falls back to the inherited icon when no GIF matches the requested kind.
 */
package ilog.views.maps.beans;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * <code>IlvJAutomaticScaleBarBeanInfo</code> provides a BeanInfo to the
 * <code>IlvJAutomaticScaleBar</code> Bean.
 */
public class IlvJAutomaticScaleBarBeanInfo extends IlvBeanInfo {

    /**
     * The bean class passed to every descriptor helper and to the superclass lookup.
     */
    private static final Class beanClass = IlvJAutomaticScaleBar.class;

    /**
     * Gets the Bean descriptor
     */
    @Override
    public BeanDescriptor getBeanDescriptor() {
        // Name/value pairs: the short description, the toolbar and folder the bean is grouped
        // under, and the bundle for localized text.
        return createBeanDescriptor(
            beanClass,
            new Object[] {
                "shortDescription",
                "a Swing component that displays the scale of the view,"
                + "in the preferred unit",
                "TOOLBAR", "JViews Maps",
                "FOLDER", "JViews Maps",
                "resourceBundle", "ilog.views.maps.beans.IlvJAutomaticScaleBarBeanInfo"
            }
        );
    }

    /**
     * Gets the Bean additional BeanInfo.
     */
    @Override
    public BeanInfo[] getAdditionalBeanInfo() {
        // Null means introspection has no further BeanInfo to merge.
        return null;
    }

    /**
     * Gets the Bean property descriptors.
     */
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        BeanInfo[] superBI = getSuperClassBeanInfo(beanClass);
        PropertyDescriptor[] superDescriptors =
            superBI[0].getPropertyDescriptors();
        int nb = superDescriptors != null ? superDescriptors.length : 0;
        // One slot for the single local property; a second property needs a larger array.
        PropertyDescriptor[] descriptors = new PropertyDescriptor[1];

        // Exposing "view" routes a tool's assignment through IlvJAutomaticScaleBar.setView. That
        // moves the display-preferences listener to the new view's manager and applies its
        // distance unit to both the near and far units.
        descriptors[0] =
            createPropertyDescriptor(
                beanClass,
                "view",
                new Object[] {
                    "resourceBundle", "ilog.views.maps.beans.IlvJAutomaticScaleBarBeanInfo"
                }
            );

        // The superclass descriptors come first, and the local "view" descriptor is merged in.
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

        // Four recognised icon kinds each load their own GIF; other kinds keep image null.
        switch (iconKind) {
            case ICON_COLOR_16x16:
                image = loadImage("data/IlvJAutomaticScaleBarColor16.gif");
                break;
            case ICON_COLOR_32x32:
                image = loadImage("data/IlvJAutomaticScaleBarColor32.gif");
                break;
            case ICON_MONO_16x16:
                image = loadImage("data/IlvJAutomaticScaleBarMono16.gif");
                break;
            case ICON_MONO_32x32:
                image = loadImage("data/IlvJAutomaticScaleBarMono32.gif");
        }

        // A null image, from an unknown kind or a failed load, defers to the superclass.
        return image == null ? super.getIcon(iconKind) : image;
    }
}
