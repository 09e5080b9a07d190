/*
 * Exposes the text rendering style to JavaBean builder tools: a bean descriptor, fourteen editable
 * properties and four icon variants. getPropertyDescriptors first asks the superclass's bean info
 * for its descriptors, then builds the local ones and hands both arrays to the IlvBeanInfo merge
 * helper, whose result is what introspection sees. All descriptors point at the resource bundle
 * named after this BeanInfo class, so localized names and descriptions for the bean and its
 * properties live in one place. The four paint properties share one paint editor, while alignment,
 * attachment and font each get a dedicated editor.
 */
package ilog.views.maps.rendering;

import ilog.views.maps.beans.editor.AlignmentPropertyEditor;
import ilog.views.maps.beans.editor.AttachmentPropertyEditor;
import ilog.views.util.beans.IlvBeanInfo;
import ilog.views.util.beans.editor.IlvFontPropertyEditor;
import ilog.views.util.beans.editor.IlvPaintPropertyEditor;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * An {@link ilog.views.maps.rendering.IlvMapTextRenderingStyle} BeanInfo class.
 * @see ilog.views.maps.rendering.IlvMapTextRenderingStyle
 */
public class IlvMapTextRenderingStyleBeanInfo extends IlvBeanInfo {

    /**
     * The style class described; both the bean descriptor and each property descriptor are created
     * against it, and its superclass is the one whose bean info is merged in.
     */
    private static final Class beanClass =
        IlvMapTextRenderingStyle.class;

    /**
     * Returns a BeanDescriptor providing overall information about the
     * IlvMapTextRenderingStyle class.
     * @return A BeanDescriptor object describing the overall information
     * about the IlvMapTextRenderingStyle bean class.
     */
    public BeanDescriptor getBeanDescriptor() {
        // The Object array is read as alternating attribute name and value; the bundle name is the
        // only attribute set for the bean itself.
        return createBeanDescriptor(beanClass, new Object[] {
            "resourceBundle", "ilog.views.maps.rendering.IlvMapTextRenderingStyleBeanInfo"
        });
    }

    /**
     * A null result means there are no additional BeanInfo objects for the introspector to combine
     * with this one.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        // Uses element zero of the superclass bean-info array, so that array must hold at least
        // one entry; the descriptor list it returns may be null, which the next line allows for.
        PropertyDescriptor[] superDescriptors =
            getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
        int superCount = superDescriptors != null ? superDescriptors.length : 0;
        // Interline, the two height limits, scale, antialiasing, innerMargin and angle set no
        // propertyEditorClass here; the trailing comma after the last entry is legal in a Java
        // array initializer.
        PropertyDescriptor[] propertyDescriptors = new PropertyDescriptor[] {
            createPropertyDescriptor(beanClass, "backgroundPaint", new Object[] {
                "propertyEditorClass", IlvPaintPropertyEditor.class,
                "resourceBundle", "ilog.views.maps.rendering.IlvMapTextRenderingStyleBeanInfo"
            }),
            createPropertyDescriptor(beanClass, "fillPaint", new Object[] {
                "propertyEditorClass", IlvPaintPropertyEditor.class,
                "resourceBundle", "ilog.views.maps.rendering.IlvMapTextRenderingStyleBeanInfo"
            }),
            createPropertyDescriptor(beanClass, "strokePaint", new Object[] {
                "propertyEditorClass", IlvPaintPropertyEditor.class,
                "resourceBundle", "ilog.views.maps.rendering.IlvMapTextRenderingStyleBeanInfo"
            }),
            createPropertyDescriptor(beanClass, "framePaint", new Object[] {
                "propertyEditorClass", IlvPaintPropertyEditor.class,
                "resourceBundle", "ilog.views.maps.rendering.IlvMapTextRenderingStyleBeanInfo"
            }),
            createPropertyDescriptor(beanClass, "alignment", new Object[] {
                "propertyEditorClass", AlignmentPropertyEditor.class,
                "resourceBundle", "ilog.views.maps.rendering.IlvMapTextRenderingStyleBeanInfo"
            }),
            createPropertyDescriptor(beanClass, "font", new Object[] {
                "propertyEditorClass", IlvFontPropertyEditor.class,
                "resourceBundle", "ilog.views.maps.rendering.IlvMapTextRenderingStyleBeanInfo"
            }),
            createPropertyDescriptor(beanClass, "interline", new Object[] {
                "resourceBundle", "ilog.views.maps.rendering.IlvMapTextRenderingStyleBeanInfo"
            }),
            createPropertyDescriptor(beanClass, "attachment", new Object[] {
                "propertyEditorClass", AttachmentPropertyEditor.class,
                "resourceBundle", "ilog.views.maps.rendering.IlvMapTextRenderingStyleBeanInfo"
            }),
            createPropertyDescriptor(beanClass, "maximumHeight", new Object[] {
                "resourceBundle", "ilog.views.maps.rendering.IlvMapTextRenderingStyleBeanInfo"
            }),
            createPropertyDescriptor(beanClass, "minimumHeight", new Object[] {
                "resourceBundle", "ilog.views.maps.rendering.IlvMapTextRenderingStyleBeanInfo"
            }),
            createPropertyDescriptor(beanClass, "scale", new Object[] {
                "resourceBundle", "ilog.views.maps.rendering.IlvMapTextRenderingStyleBeanInfo"
            }),
            createPropertyDescriptor(beanClass, "antialiasing", new Object[] {
                "resourceBundle", "ilog.views.maps.rendering.IlvMapTextRenderingStyleBeanInfo"
            }),
            createPropertyDescriptor(beanClass, "innerMargin", new Object[] {
                "resourceBundle", "ilog.views.maps.rendering.IlvMapTextRenderingStyleBeanInfo"
            }),
            createPropertyDescriptor(beanClass, "angle", new Object[] {
                "resourceBundle", "ilog.views.maps.rendering.IlvMapTextRenderingStyleBeanInfo"
            }),
        };
        // Inherited descriptors come first in the call and the fourteen local ones second; the
        // merged array is what this method returns.
        return mergePropertyDescriptors(beanClass,
                                        superDescriptors,
                                        propertyDescriptors,
                                        false);
    }

    /**
     * Advanced method for specifying an icon for the IlvMapTextRenderingStyle
     * bean. The iconKind can be one of BeanInfo.ICON_XXX
     *
     * @param iconKind One of BeanInfo.ICON_XXX
     * @return A java.awt.Image object for the Bean IlvMapTextRenderingStyle
     */
    public Image getIcon(int iconKind) {
	Image img = null;
	// Maps ICON_COLOR_16x16, ICON_COLOR_32x32, ICON_MONO_16x16 and ICON_MONO_32x32 to their GIFs;
	// any other iconKind matches no case and leaves img null.
	switch (iconKind) {
	case BeanInfo.ICON_COLOR_16x16:
	    img = loadImage("IlvMapTextRenderingStyleColor16.gif"); 
	    break;
	case BeanInfo.ICON_COLOR_32x32:
	    img = loadImage("IlvMapTextRenderingStyleColor32.gif"); 
	    break;
	case BeanInfo.ICON_MONO_16x16:
	    img = loadImage("IlvMapTextRenderingStyleMono16.gif"); 
	    break;
	case BeanInfo.ICON_MONO_32x32:
	    img = loadImage("IlvMapTextRenderingStyleMono32.gif"); 
	    break;
	}
	// A null image, whether from an unmatched kind or from loadImage, defers to the inherited
	// getIcon.
	return img == null ? super.getIcon(iconKind): img;
    }    
}
