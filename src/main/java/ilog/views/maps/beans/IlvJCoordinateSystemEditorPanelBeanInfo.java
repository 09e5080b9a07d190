/*
 * Describes the coordinate-system editor panel bean to builder tools. It supplies a descriptor
 * with a short description and grouping, seven property descriptors and four icons. The properties
 * are the coordinate system, enabled, and five visibility flags for parts of the panel. They are
 * merged into the superclass descriptors. Missing or unknown icons defer to the superclass.
 */
package ilog.views.maps.beans;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * <code>IlvJCoordinateSystemEditorPanelBeanInfo</code> provides a BeanInfo to
 * the
 * <code>IlvJCoordinateSystemEditorPanel</code> Bean.
 */
public class IlvJCoordinateSystemEditorPanelBeanInfo extends IlvBeanInfo {

    /**
     * The bean class that every descriptor built here refers to.
     */
    private static final Class beanClass =
        IlvJCoordinateSystemEditorPanel.class;

    /**
     * Gets the Bean descriptor
     */
    @Override
    public BeanDescriptor getBeanDescriptor() {
        // Pairs of attribute name and value; the resource bundle has this BeanInfo's own class
        // name.
        return createBeanDescriptor(
            beanClass,
            new Object[] {
                "shortDescription",
                "a Swing panel to view and edit coordinate systems",
                "TOOLBAR", "JViews Maps",
                "FOLDER", "JViews Maps",
                "resourceBundle", "ilog.views.maps.beans.IlvJCoordinateSystemEditorPanelBeanInfo"
            }
        );
    }

    /**
     * Gets the Bean additional BeanInfo.
     */
    @Override
    public BeanInfo[] getAdditionalBeanInfo() {
        // Null means there is no additional BeanInfo for introspection to merge.
        return null;
    }

    /**
     * Gets the Bean property descriptors.
     */
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        // The superclass BeanInfo is looked up from the bean class, and its first entry supplies
        // the inherited descriptors.
        BeanInfo[] superBI = getSuperClassBeanInfo(beanClass);
        PropertyDescriptor[] superDescriptors =
            superBI[0].getPropertyDescriptors();
        int nb = superDescriptors != null ? superDescriptors.length : 0;
        // Seven slots, indices 0 to 6, filled one per assignment below; adding a property requires
        // enlarging this array.
        PropertyDescriptor[] descriptors = new PropertyDescriptor[7];
            // Each property name must match an accessor pair on the bean for introspection to bind
            // it.
            descriptors[0] = createPropertyDescriptor(
                beanClass,
                "coordinateSystem",
                new Object[] {
                    "resourceBundle",
                    "ilog.views.maps.beans.IlvJCoordinateSystemEditorPanelBeanInfo"
                }
            );
        // "enabled" is redeclared here with this class's bundle, so it is listed among the local
        // properties rather than taken only from the superclass.
        descriptors[1] = createPropertyDescriptor(
            beanClass,
            "enabled",
            new Object[] {
                "resourceBundle",
                "ilog.views.maps.beans.IlvJCoordinateSystemEditorPanelBeanInfo"
            }
        );
        // Indices 2 to 6 are the visibility flags of individual parts of the panel, each localized
        // through the same bundle.
        descriptors[2] = createPropertyDescriptor(
            beanClass,
            "datumPanelVisible",
            new Object[] {
                "resourceBundle",
                "ilog.views.maps.beans.IlvJCoordinateSystemEditorPanelBeanInfo"
            }
        );
        descriptors[3] = createPropertyDescriptor(
            beanClass,
            "ellipsoidPanelVisible",
            new Object[] {
                "resourceBundle",
                "ilog.views.maps.beans.IlvJCoordinateSystemEditorPanelBeanInfo"
            }
        );
        descriptors[4] = createPropertyDescriptor(
            beanClass,
            "advancedCheckBoxVisible",
            new Object[] {
                "resourceBundle",
                "ilog.views.maps.beans.IlvJCoordinateSystemEditorPanelBeanInfo"
            }
        );
        descriptors[5] = createPropertyDescriptor(
            beanClass,
            "projectionPropertySheetVisible",
            new Object[] {
                "resourceBundle",
                "ilog.views.maps.beans.IlvJCoordinateSystemEditorPanelBeanInfo"
            }
        );
        // The last slot; any descriptor added after it needs the array size raised to match.
        descriptors[6] = createPropertyDescriptor(
            beanClass,
            "advancedPanelsVisible",
            new Object[] {
                "resourceBundle",
                "ilog.views.maps.beans.IlvJCoordinateSystemEditorPanelBeanInfo"
            }
        );
        
        // Merges the seven local descriptors into the inherited ones to form the final list.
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

        // Each of the four standard icon kinds loads its own GIF resource; any other kind leaves
        // image null.
        switch (iconKind) {
            case ICON_COLOR_16x16:
                image = loadImage(
                "data/IlvJCoordinateSystemEditorPanelColor16.gif"
                );
                break;
            case ICON_COLOR_32x32:
                image = loadImage(
                "data/IlvJCoordinateSystemEditorPanelColor32.gif"
                );
                break;
            case ICON_MONO_16x16:
                image = loadImage(
                "data/IlvJCoordinateSystemEditorPanelMono16.gif"
                );
                break;
            case ICON_MONO_32x32:
                image = loadImage(
                "data/IlvJCoordinateSystemEditorPanelMono32.gif"
                );
        }

        // A null image, from an unknown kind or a load that yields nothing, falls back to the
        // superclass.
        return image == null ? super.getIcon(iconKind) : image;
    }
}
