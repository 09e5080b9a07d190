/*
 * Describes the point rendering style class as a JavaBean for builder tools: it supplies the bean
 * descriptor, the nine properties it exposes with their custom editors and localized text, and its
 * icons. getPropertyDescriptors takes the descriptors inherited from the superclass's bean info
 * and merges them with the locally declared ones through the IlvBeanInfo helper. Every descriptor
 * names the same resource bundle, which carries this BeanInfo class's own qualified name, so
 * display strings for the bean and all its properties come from one bundle.
 */
package ilog.views.maps.rendering;

import ilog.views.maps.beans.editor.MarkerTypeEditor;
import ilog.views.util.beans.IlvBeanInfo;
import ilog.views.util.beans.editor.IlvCharPropertyEditor;
import ilog.views.util.beans.editor.IlvColorPropertyEditor;
import ilog.views.util.beans.editor.IlvFontPropertyEditor;
import ilog.views.util.beans.editor.IlvPaintPropertyEditor;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * An {@link IlvMapPointRenderingStyle} BeanInfo class.
 * @see ilog.views.maps.rendering.IlvMapPointRenderingStyle
 */
public class IlvMapPointRenderingStyleBeanInfo extends IlvBeanInfo {

    /**
     * Class that the bean descriptor, every property descriptor and the superclass bean-info
     * lookup below are built from.
     */
    private static final Class beanClass =
        IlvMapPointRenderingStyle.class;

    /**
     * Returns a BeanDescriptor providing overall information about the
     * IlvMapPointRenderingStyle class.
     * @return A BeanDescriptor object describing the overall information
     * about the IlvMapPointRenderingStyle bean class.
     */
    public BeanDescriptor getBeanDescriptor() {
        // The Object array alternates attribute name and value; here the resource bundle is the
        // only attribute set on the bean itself.
        return createBeanDescriptor(beanClass, new Object[] {
            "resourceBundle", "ilog.views.maps.rendering.IlvMapPointRenderingStyleBeanInfo"
        });
    }

    /**
     * Returning null tells the java.beans introspector there are no extra BeanInfo objects to
     * combine with this one.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        // Takes element zero of the superclass bean-info array, so that array must hold at least
        // one entry; the descriptor list it yields may be null, which the next line allows for.
        PropertyDescriptor[] superDescriptors =
            getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
        int superCount = superDescriptors != null ? superDescriptors.length : 0;
        // Only the entries that name a propertyEditorClass attach a custom editor; markerSize,
        // antialiasing and rotation carry just the bundle.
        PropertyDescriptor[] propertyDescriptors = new PropertyDescriptor[] {
            createPropertyDescriptor(beanClass, "markerType", new Object[] {
                "propertyEditorClass", MarkerTypeEditor.class,
                "resourceBundle", "ilog.views.maps.rendering.IlvMapPointRenderingStyleBeanInfo"
            }),
            createPropertyDescriptor(beanClass, "markerSize", new Object[] {
                "resourceBundle", "ilog.views.maps.rendering.IlvMapPointRenderingStyleBeanInfo"
            }),
            createPropertyDescriptor(beanClass, "markerColor", new Object[] {
                "propertyEditorClass", IlvColorPropertyEditor.class,
                "resourceBundle", "ilog.views.maps.rendering.IlvMapPointRenderingStyleBeanInfo"
            }),
            createPropertyDescriptor(beanClass, "char", new Object[] {
                "propertyEditorClass", IlvCharPropertyEditor.class,
                "resourceBundle", "ilog.views.maps.rendering.IlvMapPointRenderingStyleBeanInfo"
            }),
            createPropertyDescriptor(beanClass, "font", new Object[] {
                "propertyEditorClass", IlvFontPropertyEditor.class,
                "resourceBundle", "ilog.views.maps.rendering.IlvMapPointRenderingStyleBeanInfo"
            }),
            createPropertyDescriptor(beanClass, "antialiasing", new Object[] {
                "resourceBundle", "ilog.views.maps.rendering.IlvMapPointRenderingStyleBeanInfo"
            }),
            createPropertyDescriptor(beanClass, "fillPaint", new Object[] {
                "propertyEditorClass", IlvPaintPropertyEditor.class,
                "resourceBundle", "ilog.views.maps.rendering.IlvMapPointRenderingStyleBeanInfo"
            }),
            createPropertyDescriptor(beanClass, "strokePaint", new Object[] {
                "propertyEditorClass", IlvPaintPropertyEditor.class,
                "resourceBundle", "ilog.views.maps.rendering.IlvMapPointRenderingStyleBeanInfo"
            }),
            createPropertyDescriptor(beanClass, "rotation", new Object[] {
                "resourceBundle", "ilog.views.maps.rendering.IlvMapPointRenderingStyleBeanInfo"
            })
        };
        // Inherited descriptors are passed first and the nine local ones second; the merged array
        // is what introspection receives.
        return mergePropertyDescriptors(beanClass,
                                        superDescriptors,
                                        propertyDescriptors,
                                        false);
    }

    /**
     * Advanced method for specifying an icon for the IlvMapPointRenderingStyle
     * bean. The iconKind can be one of BeanInfo.ICON_XXX
     *
     * @param iconKind One of BeanInfo.ICON_XXX
     * @return A java.awt.Image object for the Bean IlvMapPointRenderingStyle
     */
    public Image getIcon(int iconKind) {
	Image img = null;
	// Each of the four standard BeanInfo icon kinds maps to its own GIF; any other kind matches no
	// case and leaves img null.
	switch (iconKind) {
	case BeanInfo.ICON_COLOR_16x16:
	    img = loadImage("IlvMapPointRenderingStyleColor16.gif"); 
	    break;
	case BeanInfo.ICON_COLOR_32x32:
	    img = loadImage("IlvMapPointRenderingStyleColor32.gif"); 
	    break;
	case BeanInfo.ICON_MONO_16x16:
	    img = loadImage("IlvMapPointRenderingStyleMono16.gif"); 
	    break;
	case BeanInfo.ICON_MONO_32x32:
	    img = loadImage("IlvMapPointRenderingStyleMono32.gif"); 
	    break;
	}
	// Falls back to the superclass icon both for unmatched kinds and whenever loadImage yields
	// null.
	return img == null ? super.getIcon(iconKind): img;
    }    
}
