/*
 * Builds the JavaBeans property descriptors for the map style class and decides which of them a
 * property sheet shows. The choice rests on two things: a static advanced-mode flag and whether
 * one 3D terrain class can be loaded. setAdvancedMode flushes the Introspector caches so the next
 * introspection sees the new list. CorrectBoolEditor converts Boolean values to and from text and
 * Java source.
 */
package ilog.views.maps.graphic.style;

import ilog.views.maps.beans.editor.IlvAlphaPropertyEditor;
import ilog.views.maps.beans.editor.IlvLabelAttributePropertyEditor;
import ilog.views.maps.beans.editor.IlvNonNullStringEditor;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditorSupport;
import java.beans.SimpleBeanInfo;
import java.util.Locale;

/**
 * The bean class info for IlvMapStyle objects. This BeanInfo class uses the advanced mode flag
 * to determine whether advanced properties are to be displayed in property sheets.
 */
public class IlvMapStyleBeanInfo
    extends SimpleBeanInfo {

    private static final Class
            STYLE_CLASS = IlvMapStyle.class;

    /**
     * Static, so one setting applies to every instance. False by default, which gives the basic
     * three-property list.
     */
    private static boolean advancedMode = false;

    /**
     * Constructor.
     */
    public IlvMapStyleBeanInfo() {
        super();
    }


    /**
     * Returns the property descriptors.
     * @return the property descriptors
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
	try {
	    // Each descriptor is found through bean naming on the style class. "alpha" needs getAlpha
	    // and setAlpha, and a boolean property such as "visibleInOverview" is read through
	    // isVisibleInOverview.
	    final PropertyDescriptor alpha = new PropertyDescriptor(IlvMapStyle.ALPHA,
															STYLE_CLASS);
	    alpha.setPropertyEditorClass(IlvAlphaPropertyEditor.class);
	    final PropertyDescriptor visibleInOverview = new PropertyDescriptor(IlvMapStyle.VISIBLE_IN_OVERVIEW,
																	    STYLE_CLASS);
	    final PropertyDescriptor visibleIn3DView = new PropertyDescriptor(IlvMapStyle.VISIBLE_IN_3DVIEW,
																	  STYLE_CLASS);
	    final PropertyDescriptor labelAttribute = new PropertyDescriptor(IlvMapStyle.LABEL_ATTRIBUTE,
																	 STYLE_CLASS);
	    labelAttribute.setPropertyEditorClass(IlvLabelAttributePropertyEditor.class);
	    final PropertyDescriptor alwaysOnTop = new PropertyDescriptor(IlvMapStyle.ALWAYS_ON_TOP,
																	 STYLE_CLASS);
	    final PropertyDescriptor category = new PropertyDescriptor(IlvMapStyle.CATEGORY,
																	STYLE_CLASS);
	    category.setPropertyEditorClass(IlvNonNullStringEditor.class);
	     
	    final PropertyDescriptor legendGroup = new PropertyDescriptor(IlvMapStyle.LEGEND_GROUP,
		    STYLE_CLASS);
	    legendGroup.setPropertyEditorClass(IlvNonNullStringEditor.class);

	    // Stays false unless Class.forName succeeds. The visibleIn3DView descriptor is still
	    // built, but in that case it is left out of the result.
	    boolean hasMVT = false;
	    try {
	    	// the 3D view property is only shown when the 3D terrain classes are available
	    	Class.forName("ilog.views.maps.defense.terrain3d.view.IlvMake3DViewInteractor");
	    	hasMVT = true;
	    } catch (ClassNotFoundException e) {
	    }
		
	    final PropertyDescriptor thinClientBackground = new PropertyDescriptor(IlvMapStyle.THIN_CLIENT_BACKGROUND,
																   STYLE_CLASS);
	    
	    final PropertyDescriptor[] result;
	    
	    // Advanced mode with the 3D class loaded gives eight descriptors, and without that class
	    // it gives seven. Basic mode gives three: alpha, visibleInOverview and labelAttribute.
	    if (isAdvancedMode()) {
	    	if (hasMVT) {
	    		result = new PropertyDescriptor[]{alpha, 
	    				thinClientBackground,
	    				visibleIn3DView,
	    				visibleInOverview, 
	    				labelAttribute, 
	    				alwaysOnTop, 
	    				category,
	    				legendGroup
	    		};
	    	} else {
	    		result = new PropertyDescriptor[]{alpha, 
	    				thinClientBackground,
	    				visibleInOverview, 
	    				labelAttribute, 
	    				alwaysOnTop, 
	    				category,
	    				legendGroup
	    		};	    		
	    	}
	    } else {
	    	result = new PropertyDescriptor[]{alpha,
	    			visibleInOverview,
	    			labelAttribute
	    	};
	    }
	    return result;
	    
	} catch (IntrospectionException e) {
	    // An IntrospectionException, for example when a named property has no matching accessors,
	    // is rethrown as an Error that keeps only the exception's text.
	    throw new Error(e.toString());
	}
    }

    public static boolean isAdvancedMode() {
	return advancedMode;
    }

    public static void setAdvancedMode(boolean b) {
	advancedMode = b;
	// Introspector keeps BeanInfo results per class. Without this flush, a changed flag would not
	// reach getPropertyDescriptors for classes already introspected.
	Introspector.flushCaches();
    }

    public static class CorrectBoolEditor extends PropertyEditorSupport {
        public String getJavaInitializationString() {
            // A null value gives the literal "null"; otherwise the result is the Java source text
            // of the boolean.
            if (getValue() == null)
                return "null";
            else if (((java.lang.Boolean)getValue()).booleanValue())
                return "true";
            else return "false";
        }

        public String getAsText() {
            if (getValue() == null)
                return "";
            else if (((java.lang.Boolean)getValue()).booleanValue())
                return "True";
            else return "False";
        }

        public void setAsText(String text)
                throws IllegalArgumentException {
            // The text is lowercased with Locale.US, so "TRUE" and "False" match whatever the
            // default locale is. Any other string, including an empty one, throws.
            if (text == null)
                throw new IllegalArgumentException("null argument");
            else if(text.toLowerCase(Locale.US).equals("true"))
                setValue(Boolean.TRUE);
            else if(text.toLowerCase(Locale.US).equals("false"))
                setValue(Boolean.FALSE);
            else
                throw new IllegalArgumentException(text);
        }

        public String[] getTags() {
            // These tags are the same capitalized strings that getAsText returns, so a tag picked
            // from the list goes back through setAsText without error.
            String result[]={"True","False"};
            return result;
        }
    }
}
