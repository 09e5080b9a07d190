/*
 * Describes the scale control to JavaBeans tools through three parts: a bean descriptor with a
 * short description, TOOLBAR and FOLDER entries and the resource bundle name; a property list that
 * merges the inherited descriptors with five declared here; and four palette icons that fall back
 * to the superclass icon.
 */
package ilog.views.maps.beans;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * The <code>IlvJMapScaleControlBeanInfo</code> class provides 
 * more information about the <code>IlvJMapScaleControl</code> bean.
 */
public class IlvJMapScaleControlBeanInfo extends IlvBeanInfo {
    /**
     * Every descriptor below is built against this class, so each declared property name must
     * match an accessor pair on it, such as getView and setView or isEditable and setEditable.
     */
    private static final Class beanClass = IlvJMapScaleControl.class;

    @Override
    public BeanDescriptor getBeanDescriptor() {
	return createBeanDescriptor(
	    beanClass,
	    new Object[] {	
		"shortDescription",
		"A Swing panel to display and/or edit the map scale.",

		"TOOLBAR", "JViews Maps",
		"FOLDER", "JViews Maps",
		"resourceBundle", "ilog.views.maps.beans.IlvJMapScaleControlBeanInfo"
	    });
    }

    @Override
    public BeanInfo[] getAdditionalBeanInfo() {
	// Null tells introspection that no additional BeanInfo objects are supplied.
	return null;
    }

    /**
     * Inherited descriptors are read only from the first BeanInfo returned for the superclass and
     * are then merged with the five below, so renaming an accessor in the control means renaming
     * its property here too.
     */
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
	// Inherits properties from parent class
	PropertyDescriptor[] superDesc = 
	    getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
	final int superDescLength = (superDesc != null) ? superDesc.length : 0;
	
	// Properties added by this bean
	PropertyDescriptor[] propertyDescriptors = {
	    createPropertyDescriptor(
		beanClass,
		"view", new Object[] {
		    "resourceBundle", "ilog.views.maps.beans.IlvJMapScaleControlBeanInfo"}),
	    createPropertyDescriptor(
		beanClass,
		"editable", new Object[] {
		    "resourceBundle", "ilog.views.maps.beans.IlvJMapScaleControlBeanInfo"}),
	    createPropertyDescriptor(
		beanClass,
		"prefix", new Object[] {
		    "resourceBundle", "ilog.views.maps.beans.IlvJMapScaleControlBeanInfo"}),
	    createPropertyDescriptor(
		beanClass,
		"scaleFormat", new Object[] {
		    "resourceBundle", "ilog.views.maps.beans.IlvJMapScaleControlBeanInfo"}),
	    createPropertyDescriptor(
		beanClass,
		"suffix", new Object[] {
		    "resourceBundle", "ilog.views.maps.beans.IlvJMapScaleControlBeanInfo"})
	};
	
	return mergePropertyDescriptors(beanClass,
					superDesc, propertyDescriptors, false);
    }

    @Override
    public Image getIcon(int iconKind) {
	Image image = null;
	switch (iconKind) {
	case BeanInfo.ICON_COLOR_16x16:
	    image = loadImage("data/IlvJMapScaleControlColor16.gif");
	    break;
	case BeanInfo.ICON_COLOR_32x32:
	    image = loadImage("data/IlvJMapScaleControlColor32.gif");
	    break;
	case BeanInfo.ICON_MONO_16x16:
	    image = loadImage("data/IlvJMapScaleControlMono16.gif");
	    break;
	case BeanInfo.ICON_MONO_32x32:
	    image = loadImage("data/IlvJMapScaleControlMono32.gif");
	    break;
	}
	// Any icon kind other than the four handled, or a null result from loadImage, returns the
	// superclass icon instead.
	return (image == null) ? super.getIcon(iconKind) : image;
    }
}
