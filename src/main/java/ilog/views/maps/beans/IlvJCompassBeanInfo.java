/*
 * Describes the compass bean to builder tools. getPropertyDescriptors declares nine properties
 * matching get/set pairs on IlvJCompass and merges them into the superclass descriptors. These are
 * the view, six decoration and needle colors, and the two needle styles. The two style properties
 * carry CompassNeedleStyleEditor, since their values are the int NEEDLE_STYLE_ constants. getIcon
 * picks a GIF by icon kind and otherwise defers to the superclass.
 */
package ilog.views.maps.beans;

import ilog.views.maps.beans.editor.CompassNeedleStyleEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * <code>IlvJCompassBeanInfo</code> provides a BeanInfo to the
 * <code>IlvJCompass</code> Bean.
 */
public class IlvJCompassBeanInfo extends IlvBeanInfo {

    /**
     * The bean class every helper call below describes.
     */
    private static final Class beanClass = IlvJCompass.class;

    /**
     * Gets the Bean descriptor
     */
    @Override
    public BeanDescriptor getBeanDescriptor() {
        // Attribute names alternate with their values; the resource bundle is named after this
        // BeanInfo class.
        return createBeanDescriptor(
            beanClass,
            new Object[] {
                "shortDescription",
                "A Swing component to display the north of the map.",
                "TOOLBAR", "JViews Maps",
                "FOLDER", "JViews Maps",
                "resourceBundle", "ilog.views.maps.beans.IlvJCompassBeanInfo"
            }
        );
    }

    /**
     * Gets the Bean additional BeanInfo.
     */
    @Override
    public BeanInfo[] getAdditionalBeanInfo() {
        // Null tells introspection there is no additional BeanInfo.
        return null;
    }

    /**
     * Gets the Bean property descriptors.
     */
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Only index 0 is used; its property descriptors are the inherited ones merged with the
        // local ones at the end.
        BeanInfo[] superBI = getSuperClassBeanInfo(beanClass);
        PropertyDescriptor[] superDescriptors =
            superBI[0].getPropertyDescriptors();
        int nb = superDescriptors != null ? superDescriptors.length : 0;
        // Nine slots, indices 0 to 8, one per assignment below; a new property needs both a larger
        // array and a new index.
        PropertyDescriptor[] descriptors = new PropertyDescriptor[9];
            // "view" maps to IlvJCompass.setView, which moves the transformer listener from the
            // old view to the new one, recomputes both norths and repaints.
            descriptors[0] = createPropertyDescriptor(
                beanClass,
                "view",
                new Object[] {
                    "resourceBundle", "ilog.views.maps.beans.IlvJCompassBeanInfo"}
            );
        // The six color properties map to IlvJCompass setters, each of which forwards the color to
        // the compass implementation and then repaints.
        descriptors[1] = createPropertyDescriptor(
            beanClass,
            "decorationForeground",
            new Object[] {
                "resourceBundle", "ilog.views.maps.beans.IlvJCompassBeanInfo"
            }
        );
        descriptors[2] = createPropertyDescriptor(
            beanClass,
            "decorationBackground",
            new Object[] {
                "resourceBundle", "ilog.views.maps.beans.IlvJCompassBeanInfo"
            }
        );
        descriptors[3] = createPropertyDescriptor(
            beanClass,
            "cartographicForeground",
            new Object[] {
                "resourceBundle", "ilog.views.maps.beans.IlvJCompassBeanInfo"
            }
        );
        descriptors[4] = createPropertyDescriptor(
            beanClass,
            "cartographicBackground",
            new Object[] {
                "resourceBundle", "ilog.views.maps.beans.IlvJCompassBeanInfo"
            }
        );
        descriptors[5] = createPropertyDescriptor(
            beanClass,
            "geographicForeground",
            new Object[] {
                "resourceBundle", "ilog.views.maps.beans.IlvJCompassBeanInfo"
            }
        );
        descriptors[6] = createPropertyDescriptor(
            beanClass,
            "geographicBackground",
            new Object[] {
                "resourceBundle", "ilog.views.maps.beans.IlvJCompassBeanInfo"
            }
        );
        // The value is one of the NEEDLE_STYLE_ constants, 0 to 3, so the editor class is named
        // here for tools to use on this int property.
        descriptors[7] = createPropertyDescriptor(
            beanClass,
            "cartographicNeedleStyle",
            new Object[] {
                "propertyEditorClass", CompassNeedleStyleEditor.class,
                "resourceBundle", "ilog.views.maps.beans.IlvJCompassBeanInfo"
            }
        );
        // Same editor as the cartographic style, because both needles take the same style
        // constants.
        descriptors[8] = createPropertyDescriptor(
            beanClass,
            "geographicNeedleStyle",
            new Object[] {
                "propertyEditorClass", CompassNeedleStyleEditor.class,
                "resourceBundle", "ilog.views.maps.beans.IlvJCompassBeanInfo"
            }
        );
        // Merges the nine local descriptors into the inherited ones to form what tools see.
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

        // Each of the four standard icon kinds loads a matching GIF; other kinds leave image null.
        switch (iconKind) {
            case ICON_COLOR_16x16:
                image = loadImage("data/IlvJCompassColor16.gif");
                break;
            case ICON_COLOR_32x32:
                image = loadImage("data/IlvJCompassColor32.gif");
                break;
            case ICON_MONO_16x16:
                image = loadImage("data/IlvJCompassMono16.gif");
                break;
            case ICON_MONO_32x32:
                image = loadImage("data/IlvJCompassMono32.gif");
        }

        // Null, from an unrecognised kind or an image that did not load, falls back to the
        // superclass icon.
        return image == null ? super.getIcon(iconKind) : image;
    }
}
