/*
 * Describes the map control bar to JavaBeans tools through three parts: a bean descriptor with a
 * short description, TOOLBAR and FOLDER entries and the resource bundle name; a property list that
 * merges the inherited descriptors with twelve declared here; and four palette icons that fall
 * back to the superclass icon. The twelve properties form three groups of four, one group for each
 * of the rotator, continuous zoom and magnify buttons. Each group covers visibility, tooltip text,
 * icon URL and interactor, and each property matches a getter and setter pair on the control bar.
 */
package ilog.views.maps.beans;

import ilog.views.util.beans.IlvBeanInfo;
import ilog.views.util.beans.editor.IlvImageURLPropertyEditor;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * The <code>IlvJMapsManagerViewControlBarBeanInfo</code> class provides
 * more information about the <code>IlvJMapsManagerViewControlBar</code> bean.
 */
public class IlvJMapsManagerViewControlBarBeanInfo extends IlvBeanInfo {
    /**
     * All descriptors below are built against this class, so each property name must resolve to
     * accessors on it; for example, rotatorButtonAvailable resolves to isRotatorButtonAvailable
     * and setRotatorButtonAvailable.
     */
    private static final Class beanClass = IlvJMapsManagerViewControlBar.class;

    @Override
    public BeanDescriptor getBeanDescriptor() {
	return createBeanDescriptor(
	    beanClass,
	    new Object[] {	
		"shortDescription",
		"A control bar for views in map applications.",

		"TOOLBAR", "JViews",
		"FOLDER", "JViews",
		"resourceBundle", "ilog.views.maps.beans.IlvJMapsManagerViewControlBarBeanInfo"
	    });
    }

    @Override
    public BeanInfo[] getAdditionalBeanInfo() {
	// Null means no additional BeanInfo objects are supplied.
	return null;
    }

    /**
     * Inherited descriptors come only from the first BeanInfo returned for the superclass and are
     * then merged with the twelve declared below.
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
		"rotatorButtonAvailable", new Object[] {
		    "resourceBundle", "ilog.views.maps.beans.IlvJMapsManagerViewControlBarBeanInfo"}),
	    createPropertyDescriptor(
		beanClass,
		"rotatorToolTipText", new Object[] {
		    "resourceBundle", "ilog.views.maps.beans.IlvJMapsManagerViewControlBarBeanInfo"}),
	    createPropertyDescriptor(
		beanClass,
		"rotatorIconURL", new Object[] {
		    "shortDescription", "Sets the rotate button icon.",
		    "propertyEditorClass", IlvImageURLPropertyEditor.class,
		    "resourceBundle", "ilog.views.maps.beans.IlvJMapsManagerViewControlBarBeanInfo"}),
	    createPropertyDescriptor(
		beanClass,
		"rotatorInteractor", new Object[] {
		    "resourceBundle", "ilog.views.maps.beans.IlvJMapsManagerViewControlBarBeanInfo"}),
	    createPropertyDescriptor(
		beanClass,
		"continuousZoomButtonAvailable", new Object[] {
		    "resourceBundle", "ilog.views.maps.beans.IlvJMapsManagerViewControlBarBeanInfo"}),
	    createPropertyDescriptor(
		beanClass,
		"continuousZoomToolTipText", new Object[] {
		    "resourceBundle", "ilog.views.maps.beans.IlvJMapsManagerViewControlBarBeanInfo"}),
	    createPropertyDescriptor(
		beanClass,
		"continuousZoomIconURL", new Object[] {
		    "shortDescription", "Sets the continuous zoom button icon.",
		    "propertyEditorClass", IlvImageURLPropertyEditor.class,
		    "resourceBundle", "ilog.views.maps.beans.IlvJMapsManagerViewControlBarBeanInfo"}),
	    createPropertyDescriptor(
		beanClass,
		"continuousZoomInteractor", new Object[] {
		    "resourceBundle", "ilog.views.maps.beans.IlvJMapsManagerViewControlBarBeanInfo"}),
	    createPropertyDescriptor(
		beanClass,
		"magnifyButtonAvailable", new Object[] {
		    "resourceBundle", "ilog.views.maps.beans.IlvJMapsManagerViewControlBarBeanInfo"}),
	    createPropertyDescriptor(
		beanClass,
		"magnifyToolTipText", new Object[] {
		    "resourceBundle", "ilog.views.maps.beans.IlvJMapsManagerViewControlBarBeanInfo"}),
	    createPropertyDescriptor(
		beanClass,
		"magnifyIconURL", new Object[] {
		    "shortDescription", "Indicates the icon of the magnify button.",
		    "propertyEditorClass", IlvImageURLPropertyEditor.class,
		    "resourceBundle", "ilog.views.maps.beans.IlvJMapsManagerViewControlBarBeanInfo"}),
	    createPropertyDescriptor(
		beanClass,
		"magnifyInteractor", new Object[] {
		    "resourceBundle", "ilog.views.maps.beans.IlvJMapsManagerViewControlBarBeanInfo"})
	};
	
	// In the merged list, only the three icon URL entries carry their own short description and
	// the image URL property editor; the other nine pass only the resource bundle name.
	return mergePropertyDescriptors(beanClass,
					superDesc, propertyDescriptors, false);
    }

    @Override
    public Image getIcon(int iconKind) {
	Image image = null;
	// Each of the four standard BeanInfo icon kinds maps to its own GIF under data/; a 16x16 color
	// request, for example, loads the Color16 image.
	switch (iconKind) {
	case BeanInfo.ICON_COLOR_16x16:
	    image = loadImage("data/IlvJMapsManagerViewControlBarColor16.gif");
	    break;
	case BeanInfo.ICON_COLOR_32x32:
	    image = loadImage("data/IlvJMapsManagerViewControlBarColor32.gif");
	    break;
	case BeanInfo.ICON_MONO_16x16:
	    image = loadImage("data/IlvJMapsManagerViewControlBarMono16.gif");
	    break;
	case BeanInfo.ICON_MONO_32x32:
	    image = loadImage("data/IlvJMapsManagerViewControlBarMono32.gif");
	    break;
	}
	// An unknown icon kind leaves image null, as does a null result from loadImage, and both cases
	// return the superclass icon.
	return (image == null) ? super.getIcon(iconKind) : image;
    }
}
