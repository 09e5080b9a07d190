/*
 * Describes the point style's attributes to bean tools: a static block builds one descriptor per
 * attribute, attaches its editor and registers it, then links the marker type to the image, char
 * and font properties so they show or hide with it. getPropertyDescriptors returns the descriptors
 * registered for the current mode, placed after those of the parent bean info.
 */
package ilog.views.maps.graphic.style;

import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.beans.editor.IlvMarkerEditor;
import ilog.views.maps.datasource.IlvFilePropertyEditor;
import ilog.views.util.beans.editor.IlvCharPropertyEditor;
import ilog.views.util.beans.editor.IlvFontPropertyEditor;
import ilog.views.util.beans.editor.IlvPaintPropertyEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * A bean info for {@link ilog.views.maps.graphic.style.IlvPointStyle}.
 */
public class IlvPointStyleBeanInfo extends IlvMapStyleBeanInfo {
    private static final Class beanClass = IlvPointStyle.class;

    static {
        try {
            // Every descriptor is created before any is registered, so if one constructor throws,
            // none of them gets registered.
            PropertyDescriptor p1 = new PropertyDescriptor(
                IlvPointStyle.FOREGROUND, beanClass);
            p1.setPropertyEditorClass(IlvPaintPropertyEditor.class);
            PropertyDescriptor p2 = new PropertyDescriptor(
                IlvPointStyle.MARKER_SIZE, beanClass);
            PropertyDescriptor p3 = new PropertyDescriptor(
                IlvPointStyle.MARKER_TYPE, beanClass);
            p3.setPropertyEditorClass(IlvMarkerEditor.class);

            PropertyDescriptor p4 = new PropertyDescriptor(
                IlvPointStyle.MARKER_FONT, beanClass);
            p4.setPropertyEditorClass(IlvFontPropertyEditor.class);
            PropertyDescriptor p5 = new PropertyDescriptor(
                IlvPointStyle.MARKER_CHAR, beanClass);
            p5.setPropertyEditorClass(IlvCharPropertyEditor.class);
            PropertyDescriptor p6 = new PropertyDescriptor(
                IlvPointStyle.MARKER_IMAGE_SOURCE, beanClass);
            p6.setPropertyEditorClass(IlvFilePropertyEditor.class);
            
            IlvPropertyDescriptorManager.registerPropertyDescriptor(
                beanClass, p1, false);
            IlvPropertyDescriptorManager.registerPropertyDescriptor(
                beanClass, p2, false);
            IlvPropertyDescriptorManager.registerPropertyDescriptor(
                beanClass, p3, false);
            // Font, char and image source are registered with the flag true, while foreground,
            // size and type are registered with false.
            IlvPropertyDescriptorManager.registerPropertyDescriptor(
                beanClass, p4, true);
            IlvPropertyDescriptorManager.registerPropertyDescriptor(
                beanClass, p5, true);
            IlvPropertyDescriptorManager.registerPropertyDescriptor(
                    beanClass, p6, true);
            // the image source is shown only in image mode,
            // the char and font only in character mode
            String value = IlvMapUtil.getString(IlvMarkerEditor.class, 
                    "IlvMarkerEditor.image");
            // The image source's visibility depends on the type descriptor; its trigger value is
            // looked up by key through IlvMapUtil rather than written as a literal.
            IlvPropertyDescriptorManager.addDependency(
                beanClass, 
                new IlvPropertyDescriptorManager.ShowHideDependency(p3, p6, value)
            );

            // The same character value serves both dependencies below, so char and font show or
            // hide together.
            value = IlvMapUtil.getString(IlvMarkerEditor.class, 
                    "IlvMarkerEditor.character");
            IlvPropertyDescriptorManager.addDependency(
                beanClass,
                new IlvPropertyDescriptorManager.ShowHideDependency(p3, p5, value)
            );
            IlvPropertyDescriptorManager.addDependency(
                beanClass,
                new IlvPropertyDescriptorManager.ShowHideDependency(p3, p4, value)
            );
        } catch (IntrospectionException e) {
            // After this, nothing from this block is registered, and the class still loads.
            e.printStackTrace();
        }
    }

// -----------------------------------------------------------------------
// getPropertyDescriptors
// -----------------------------------------------------------------------
    public PropertyDescriptor[] getPropertyDescriptors() {
        PropertyDescriptor[] props = null;
        // Advanced mode passes true to the manager and basic mode passes false.
        if (isAdvancedMode()) 
            props = IlvPropertyDescriptorManager.getPropertyDescriptors(
                beanClass, true);
        else
            props = IlvPropertyDescriptorManager.getPropertyDescriptors(
                beanClass, false);

        PropertyDescriptor [] pds = super.getPropertyDescriptors();
        
        // If the parent returns null or an empty array, only this class's descriptors are
        // returned.
        if(pds != null && pds.length > 0) {
            // Parent descriptors come first: with 3 inherited and 4 own, indices 0 to 2 are
            // inherited and 3 to 6 are own.
            PropertyDescriptor[] pds2 = 
                new PropertyDescriptor[props.length + pds.length];
            System.arraycopy(pds,0,pds2,0,pds.length);
            System.arraycopy(props, 0, pds2, pds.length, props.length);
            props = pds2;
        }
        
        return props;
    }
}
