/*
 * Checks the bean info of four map beans through the JavaBeans introspector: the palette folder,
 * the description, the 16x16 color and 32x32 mono icons, and the property descriptors with their
 * editors. describe makes the checks common to every bean and returns the properties by name, so
 * each step can then look at one bean's own properties and editors. A second test drives three
 * style editors directly, converting between text tags and constant values.
 */
package ilog.views.maps.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import ilog.views.graphic.IlvMarker;
import ilog.views.maps.beans.editor.AlignmentPropertyEditor;
import ilog.views.maps.beans.editor.AttachmentPropertyEditor;
import ilog.views.maps.beans.editor.CompassNeedleStyleEditor;
import ilog.views.maps.beans.editor.MarkerTypeEditor;
import ilog.views.maps.graphic.IlvMapGraphicText;
import ilog.views.util.beans.editor.IlvImageURLPropertyEditor;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Job: the bean infos describe each bean (palette, icons, properties and their editors).
 */
public class IlvBeanInfoTest {

    /**
     * Fails unless the bean descriptor has the given FOLDER value, a short description longer than
     * ten characters and both icons; returns the property descriptors keyed by property name.
     */
    private static Map<String, PropertyDescriptor> describe(Class<?> bean, String folder)
        throws Exception {
        BeanInfo info = Introspector.getBeanInfo(bean);
        assertEquals(folder, info.getBeanDescriptor().getValue("FOLDER"));
        assertTrue(info.getBeanDescriptor().getShortDescription().length() > 10);
        assertNotNull(info.getIcon(BeanInfo.ICON_COLOR_16x16));
        assertNotNull(info.getIcon(BeanInfo.ICON_MONO_32x32));
        Map<String, PropertyDescriptor> map = new HashMap<String, PropertyDescriptor>();
        // A later descriptor with the same name would replace an earlier one in the map; the
        // checks only test that names are present.
        for (PropertyDescriptor p : info.getPropertyDescriptors())
            map.put(p.getName(), p);
        // inherited properties are kept
        assertTrue(map.containsKey("background"));
        return map;
    }

    @Test
    public void describesEachBean() throws Exception {
        Map<String, PropertyDescriptor> compass = describe(IlvJCompass.class, "JViews Maps");
        // The descriptor names the compass needle style editor as its editor class, so
        // createPropertyEditor builds one, and the next line checks its type.
        PropertyEditor needle = compass.get("geographicNeedleStyle").createPropertyEditor(null);
        assertTrue(needle instanceof CompassNeedleStyleEditor);
        needle.setValue(IlvJCompass.NEEDLE_STYLE_CROSS);
        assertEquals("Cross", needle.getAsText());
        // The Java initialization string is the fully qualified constant, the form a bean builder
        // writes into generated code.
        assertEquals("ilog.views.maps.beans.IlvJCompass.NEEDLE_STYLE_CROSS",
                     needle.getJavaInitializationString());
        // Text to value works the other way: the tag "Compass rose" maps back to the compass rose
        // constant.
        needle.setAsText("Compass rose");
        assertEquals(IlvJCompass.NEEDLE_STYLE_COMPASS_ROSE, needle.getValue());
        assertTrue(compass.containsKey("decorationBackground"));

        Map<String, PropertyDescriptor> control = describe(IlvJMapScaleControl.class, "JViews Maps");
        assertTrue(control.keySet().containsAll(java.util.Arrays.asList(
            "view", "editable", "prefix", "suffix", "scaleFormat")));

        Map<String, PropertyDescriptor> bar = describe(IlvJAutomaticScaleBar.class, "JViews Maps");
        assertTrue(bar.containsKey("view") && bar.containsKey("nearUnit"));

        Map<String, PropertyDescriptor> toolbar =
            describe(IlvJMapsManagerViewControlBar.class, "JViews");
        // The icon URL property is edited with the image URL editor named on its descriptor.
        assertEquals(IlvImageURLPropertyEditor.class,
                     toolbar.get("magnifyIconURL").getPropertyEditorClass());
        assertTrue(toolbar.containsKey("rotatorInteractor"));
    }

    @Test
    public void rendersStyleConstantsAsTags() {
        PropertyEditor e = new AlignmentPropertyEditor();
        e.setAsText("Right");
        assertEquals(IlvMapGraphicText.RIGHT_ALIGNMENT, e.getValue());
        e = new AttachmentPropertyEditor();
        // Attachment is a bit mask: TOP and LEFT combine with | into one value, whose tag is "Top
        // left".
        e.setValue(IlvMapGraphicText.TOP | IlvMapGraphicText.LEFT);
        assertEquals("Top left", e.getAsText());
        e = new MarkerTypeEditor();
        // The marker editor's tags are the constant names, while the alignment and attachment
        // editors use words.
        e.setAsText("FILLED_CIRCLE");
        assertEquals(IlvMarker.FILLED_CIRCLE, e.getValue());
    }
}
