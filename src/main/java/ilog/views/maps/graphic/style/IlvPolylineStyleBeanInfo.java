/*
 * Builds the JavaBeans property list for polyline styles, attaching dedicated editors to the
 * color, end-cap, line-join, line-style, decoration and paint properties. In advanced mode eight
 * style properties are listed; otherwise end cap and line join are left out and decorationPaint
 * precedes decorationOnly. Descriptors inherited from the parent bean info are placed before
 * these.
 */
package ilog.views.maps.graphic.style;

import ilog.views.maps.beans.editor.IlvDecorationPropertyEditor;
import ilog.views.maps.beans.editor.IlvLineJoinPropertyEditor2;
import ilog.views.util.beans.editor.IlvColorPropertyEditor;
import ilog.views.util.beans.editor.IlvEndCapPropertyEditor;
import ilog.views.util.beans.editor.IlvLineStylePropertyEditor;
import ilog.views.util.beans.editor.IlvPaintPropertyEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class IlvPolylineStyleBeanInfo extends IlvMapStyleBeanInfo {

	/**
	 * Introspection target for every descriptor below; each property name needs matching accessors
	 * on this class, or construction throws IntrospectionException.
	 */
	private static final Class beanClass = IlvPolylineStyle.class;
	
	public PropertyDescriptor[] getPropertyDescriptors() {
		
		try {
			PropertyDescriptor foreground = new PropertyDescriptor("foreground", beanClass);
			foreground.setPropertyEditorClass(IlvColorPropertyEditor.class);
			
			 
			PropertyDescriptor lineWidth = new PropertyDescriptor("lineWidth", beanClass);
			PropertyDescriptor lineCap = new PropertyDescriptor("endCap", beanClass);
			lineCap.setPropertyEditorClass(IlvEndCapPropertyEditor.class);
			PropertyDescriptor lineJoin = new PropertyDescriptor("lineJoin", beanClass);

			lineJoin.setPropertyEditorClass(IlvLineJoinPropertyEditor2.class);
			
			PropertyDescriptor linestyle = new PropertyDescriptor("lineStyle", beanClass);

			linestyle.setPropertyEditorClass(IlvLineStylePropertyEditor.class);
			
			PropertyDescriptor decoration = new PropertyDescriptor("decoration", beanClass);

			decoration.setPropertyEditorClass(IlvDecorationPropertyEditor.class);
			
			PropertyDescriptor decorationOnly = new PropertyDescriptor("decorationOnly", beanClass);
			PropertyDescriptor decorationPaint = new PropertyDescriptor("decorationPaint", beanClass);
			decorationPaint.setPropertyEditorClass(IlvPaintPropertyEditor.class);
			
			PropertyDescriptor[] descriptors;
			// The mode check is made on each call, so the same bean info can return either list
			// depending on the mode at that moment.
			if (isAdvancedMode()) {
				descriptors= new PropertyDescriptor[] {
						foreground,
						lineWidth,
						lineCap,
						lineJoin,
						linestyle,
						decoration,
						decorationOnly,
						decorationPaint,
						
				};
			} else {
				descriptors= new PropertyDescriptor[] {
						foreground,
						lineWidth,
						linestyle,
						decoration,
						decorationPaint,
						decorationOnly,
						
				};
			}
			
			// Parent descriptors come first; a null or empty parent result leaves the local array
			// as the return value. Example: 3 parent plus 8 advanced descriptors give an 11-slot
			// array with the local ones at indices 3 to 10.
			PropertyDescriptor[] super_descriptors= super.getPropertyDescriptors();
			if (super_descriptors!=null && super_descriptors.length>0) {
				PropertyDescriptor[] all_descriptors= new PropertyDescriptor[descriptors.length+super_descriptors.length];
				System.arraycopy(super_descriptors, 0, all_descriptors, 0, super_descriptors.length);
				System.arraycopy(descriptors, 0, all_descriptors, super_descriptors.length, descriptors.length);
				descriptors= all_descriptors;
			}
			return descriptors;
		}
		catch (IntrospectionException ie) {
			// A missing accessor surfaces as an unchecked Error that keeps only the exception's
			// text, not its stack.
			throw new Error(ie.toString());
		}
	}
	
	
}
