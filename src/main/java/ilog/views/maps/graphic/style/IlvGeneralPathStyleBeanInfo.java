/*
 * Supplies the JavaBeans property descriptors that property editors show for IlvGeneralPathStyle.
 * The superclass descriptors come first, followed by a list that depends on
 * IlvMapStyleBeanInfo.isAdvancedMode. Paint properties use IlvPaintPropertyEditor and the line
 * join uses IlvLineJoinPropertyEditor.
 */
package ilog.views.maps.graphic.style;

import ilog.views.util.beans.editor.IlvLineJoinPropertyEditor;
import ilog.views.util.beans.editor.IlvPaintPropertyEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**

  * Internal use only.

  */

public class IlvGeneralPathStyleBeanInfo
    extends IlvMapStyleBeanInfo
{
    /**
     * Every descriptor is resolved against this class. Each property name must have a matching
     * getter or is-method and setter there.
     */
    private static final Class beanClass = IlvGeneralPathStyle.class;

    public PropertyDescriptor[] getPropertyDescriptors() {
	PropertyDescriptor[] pds = null;
	try {
            
            // The PropertyDescriptor(name, class) constructor looks up the capitalised accessors,
            // such as getFillPaint and setFillPaint. It throws IntrospectionException if either is
            // missing.
            PropertyDescriptor fillPaint = new PropertyDescriptor(IlvGeneralPathStyle.FILL_PAINT, beanClass);
            fillPaint.setPropertyEditorClass(IlvPaintPropertyEditor.class);
            
            PropertyDescriptor strokePaint = new PropertyDescriptor(IlvGeneralPathStyle.STROKE_PAINT, beanClass);
            strokePaint.setPropertyEditorClass(IlvPaintPropertyEditor.class);
            
            PropertyDescriptor fillOn = new PropertyDescriptor(IlvGeneralPathStyle.FILL_ON, beanClass);
            
            PropertyDescriptor strokeOn = new PropertyDescriptor(IlvGeneralPathStyle.STROKE_ON, beanClass);
            
            PropertyDescriptor paintAbsolute = new PropertyDescriptor(IlvGeneralPathStyle.PAINT_ABSOLUTE, beanClass);
            
            PropertyDescriptor strokeWidth = new PropertyDescriptor(IlvGeneralPathStyle.STROKE_WIDTH, beanClass);
            
            PropertyDescriptor paintZoomed = new PropertyDescriptor(IlvGeneralPathStyle.PAINT_ZOOMED, beanClass);
            
            PropertyDescriptor lineJoin = new PropertyDescriptor(IlvGeneralPathStyle.LINE_JOIN, beanClass);
            lineJoin.setPropertyEditorClass(IlvLineJoinPropertyEditor.class);

            // Advanced mode adds paintAbsolute, paintZoomed and lineJoin to the five basic
            // properties, giving 8 in total.
            if(IlvMapStyleBeanInfo.isAdvancedMode()){
                pds = new PropertyDescriptor[]
                    {fillPaint,         
                     strokePaint,       
                     fillOn,            
                     strokeOn,          
                     paintAbsolute,     
                     strokeWidth,   
                     paintZoomed,       
                     lineJoin
                    };
            }else{
                pds = new PropertyDescriptor[]
                    {fillPaint,         
                     strokePaint,       
                     fillOn,            
                     strokeOn,          
                     strokeWidth,   
                    };
            }
	    
            PropertyDescriptor[] pdsr =
                            super.getPropertyDescriptors();
            // The superclass entries are placed first. For example, 3 inherited plus 8 advanced
            // gives 11. When the superclass returns null or nothing, only this class's list is
            // returned.
            if(pdsr != null && pdsr.length > 0) {
                PropertyDescriptor[] tmp =
                    new PropertyDescriptor[pds.length+pdsr.length];
                int length = pdsr.length;
                System.arraycopy(pdsr, 0, tmp, 0, length);
                System.arraycopy(pds, 0, tmp, length, pds.length);
                pds = tmp;
            }
	    return pds;
	} catch (IntrospectionException ex){
	    // Introspection failure can only come from a property name without matching accessors, so
	    // it is rethrown as an unchecked Error.
	    throw new Error(ex.toString());
	}
    }

}
