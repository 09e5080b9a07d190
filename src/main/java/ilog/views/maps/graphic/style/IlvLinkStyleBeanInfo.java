/*
 * Builds the JavaBeans property descriptors for IlvLinkStyle. It covers foreground, lineWidth,
 * endCap, lineJoin, lineStyle and oriented, with custom editors for color, end cap, line join and
 * line style. When IlvMapStyleBeanInfo.isAdvancedMode() is true, all six are exposed. Otherwise
 * endCap and lineJoin are hidden, leaving four. The descriptors from IlvMapStyleBeanInfo are
 * always placed ahead of these.
 */
package ilog.views.maps.graphic.style;

import ilog.views.maps.beans.editor.IlvLineJoinPropertyEditor2;
import ilog.views.util.beans.editor.IlvColorPropertyEditor;
import ilog.views.util.beans.editor.IlvEndCapPropertyEditor;
import ilog.views.util.beans.editor.IlvLineStylePropertyEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * Beaninfo for {@link IlvLinkStyle}.
 */
public class IlvLinkStyleBeanInfo extends IlvMapStyleBeanInfo {

    private static final Class beanClass = IlvLinkStyle.class;

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor p1 = new PropertyDescriptor("foreground", 
                                                           beanClass);
            p1.setPropertyEditorClass(IlvColorPropertyEditor.class);

            PropertyDescriptor p2 = new PropertyDescriptor("lineWidth",
                                                           beanClass);

            // The endCap and lineJoin descriptors are created even in basic mode, where they are
            // dropped. An IlvLinkStyle without getEndCap/setEndCap or getLineJoin/setLineJoin
            // would therefore fail introspection in both modes.
            PropertyDescriptor p3 = new PropertyDescriptor("endCap",
                                                           beanClass);
            p3.setPropertyEditorClass(IlvEndCapPropertyEditor.class);

            PropertyDescriptor p4 = new PropertyDescriptor("lineJoin",
                                                           beanClass);
            // We use our custom line join property editor.
            p4.setPropertyEditorClass(IlvLineJoinPropertyEditor2.class);

            PropertyDescriptor p5 = new PropertyDescriptor("lineStyle",
                                                           beanClass);
            p5.setPropertyEditorClass(IlvLineStylePropertyEditor.class);

            PropertyDescriptor p6 = new PropertyDescriptor("oriented",
                                                           beanClass);

            PropertyDescriptor[] myArray;
            // The order here sets the order in which bean tools list the properties: foreground,
            // lineWidth, endCap, lineJoin, lineStyle, oriented. Basic mode keeps the same relative
            // order, minus p3 and p4.
            if (IlvMapStyleBeanInfo.isAdvancedMode()) {
                myArray = new PropertyDescriptor[]{
                    p1, p2, p3, p4, p5, p6};
            } else {
                myArray = new PropertyDescriptor[]{
                    p1, p2, p5, p6};
            }

            PropertyDescriptor[] parentArray = super.getPropertyDescriptors();
            // The parent array is copied first and this class's descriptors are appended after it.
            // For example, with two parent entries in basic mode the result has six: parent
            // entries at indexes 0 to 1, then p1, p2, p5 and p6 at indexes 2 to 5. A null or empty
            // parent array returns myArray unchanged.
            if ((parentArray != null) && (parentArray.length > 0)) {
                PropertyDescriptor[] newArray =
                    new PropertyDescriptor[myArray.length + 
                                          parentArray.length];
                System.arraycopy(parentArray, 0, newArray, 0,
                                 parentArray.length);
                System.arraycopy(myArray, 0, newArray, parentArray.length,
                                 myArray.length);
                myArray = newArray;
            }

            return myArray;
        } catch (IntrospectionException exception) {
            // This fires when a named property lacks matching accessors on IlvLinkStyle.
            // Converting it to an Error means callers never handle a checked
            // IntrospectionException.
            throw new Error(exception.toString());
        }
    }
}
