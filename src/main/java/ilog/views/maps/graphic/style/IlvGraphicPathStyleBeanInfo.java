/*
 * Builds the JavaBeans property descriptors for IlvGraphicPathStyle. It attaches custom editors to
 * the line join, line style and paint properties, then places these descriptors after the ones
 * returned by the IlvPolylineStyleBeanInfo superclass. Which properties are exposed depends on
 * IlvMapStyleBeanInfo.isAdvancedMode(). Any introspection failure is rethrown as an Error.
 */
package ilog.views.maps.graphic.style;

import ilog.views.maps.beans.editor.IlvLineJoinPropertyEditor2;
import ilog.views.util.beans.editor.IlvLineStylePropertyEditor;
import ilog.views.util.beans.editor.IlvPaintPropertyEditor;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * Beaninfo for the <code>IlvGraphicPathStyle</code> class.
 */
public class IlvGraphicPathStyleBeanInfo extends IlvPolylineStyleBeanInfo {

    private static final Class beanClass = IlvGraphicPathStyle.class;

    /**
     * Returning null tells the java.beans introspector that there is no extra BeanInfo to merge.
     * The inherited properties therefore come only from the explicit concatenation in
     * getPropertyDescriptors.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor p1 = new PropertyDescriptor("drawingStroke",
                                                           beanClass);
            PropertyDescriptor p2 = new PropertyDescriptor("filling",
                                                           beanClass);
            PropertyDescriptor p3 = new PropertyDescriptor("lineWidth",
                                                           beanClass);
            PropertyDescriptor p4 = new PropertyDescriptor("lineJoin",
                                                           beanClass);
            // We use our custom line join property editor.
            p4.setPropertyEditorClass(IlvLineJoinPropertyEditor2.class);
            PropertyDescriptor p5 = new PropertyDescriptor("lineStyle",
                                                           beanClass);
            p5.setPropertyEditorClass(IlvLineStylePropertyEditor.class);
            PropertyDescriptor p6 = new PropertyDescriptor("paint",
                                                           beanClass);
            p6.setPropertyEditorClass(IlvPaintPropertyEditor.class);

            PropertyDescriptor[] array;
            // In advanced mode, lineJoin sits between lineStyle and paint, giving six entries. In
            // basic mode it is left out, giving five. The lineJoin descriptor is still built in
            // both modes, so a missing accessor fails either way.
            if (IlvMapStyleBeanInfo.isAdvancedMode()) {
                array = new PropertyDescriptor[]{p1, p2, p3, p5, p4, p6};
            } else {
                array = new PropertyDescriptor[]{p1, p2, p3, p5, p6};
            }

            PropertyDescriptor[] parentArray = super.getPropertyDescriptors();
            // If the parent array is null or empty, this class's array is returned on its own.
            // Otherwise the parent entries go first: with three parent entries in advanced mode,
            // the result has nine entries, with the parent at indexes 0 to 2 and p1 at index 3.
            if ((parentArray != null) && (parentArray.length > 0)) {
                PropertyDescriptor[] newArray =
                    new PropertyDescriptor[array.length + parentArray.length];
                System.arraycopy(parentArray, 0,
                                 newArray, 0, parentArray.length);
                System.arraycopy(array, 0,
                                 newArray, parentArray.length, array.length);
                array = newArray;
            }
            return array;
        } catch (IntrospectionException e) {
            // Each PropertyDescriptor(name, beanClass) throws IntrospectionException when
            // beanClass lacks the matching getter and setter. Wrapping it in an Error keeps the
            // checked exception out of this method's signature.
            throw new Error(e.toString());
        }
    }
}
