/*
 * Checks how IlvMapStyleBeanInfo and the map style property sheet expose style properties. The
 * properties helper introspects a style class into a map keyed by property name.
 * basicAndAdvancedModes compares that map before, during and after the static advanced-mode
 * switch, and resets the switch in a finally block so that later tests run in basic mode.
 * markerPropertiesFollowTheMarkerType drives the marker type through the sheet's table editor with
 * choose, and reads which rows the sheet lists with shows.
 */
package ilog.views.maps.graphic.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ilog.views.maps.beans.editor.IlvLineJoinPropertyEditor2;
import ilog.views.maps.beans.editor.IlvMarkerEditor;
import ilog.views.maps.propertysheet.IlvMapStylePropertySheet;
import ilog.views.util.psheet.IlvPropertyDescriptor;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.Test;

/**
 * Job: the bean infos of the map styles describe fewer properties in basic mode than in
 * advanced mode, and show the image source, or the character and its font, of a point style
 * only for markers of that type.
 */
public class IlvMapStyleBeanInfoTest {

    private static Map<String, PropertyDescriptor> properties(Class c) throws Exception {
        Map<String, PropertyDescriptor> map = new HashMap<String, PropertyDescriptor>();
        // If two descriptors had the same name, the later one would replace the earlier one in the
        // map.
        for (PropertyDescriptor p : Introspector.getBeanInfo(c).getPropertyDescriptors())
            map.put(p.getName(), p);
        return map;
    }

    @Test
    public void basicAndAdvancedModes() throws Exception {
        Map<String, PropertyDescriptor> basic = properties(IlvPolylineStyle.class);
        assertTrue(basic.containsKey("lineWidth"));
        assertTrue(basic.containsKey("labelAttribute"));
        assertFalse(basic.containsKey("lineJoin"));
        assertFalse(basic.containsKey("category"));
        // The switch is static, so the descriptors are fetched again after it is set; resetting it
        // in finally keeps advanced mode out of other tests.
        IlvMapStyleBeanInfo.setAdvancedMode(true);
        try {
            Map<String, PropertyDescriptor> advanced = properties(IlvPolylineStyle.class);
            assertEquals(IlvLineJoinPropertyEditor2.class,
                         advanced.get("lineJoin").getPropertyEditorClass());
            assertTrue(advanced.containsKey("endCap"));
            assertTrue(advanced.containsKey("category"));
            assertTrue(properties(IlvPointStyle.class).containsKey("imageSource"));
        } finally {
            IlvMapStyleBeanInfo.setAdvancedMode(false);
        }
        // Back in basic mode, lineJoin is hidden again.
        assertFalse(properties(IlvPolylineStyle.class).containsKey("lineJoin"));
    }

    private static boolean shows(IlvMapStylePropertySheet sheet, String name) {
        // Scans the descriptors that the sheet lists now; that list changes as the marker type
        // changes.
        for (IlvPropertyDescriptor d : sheet.getPropertyDescriptors())
            if (d.getName().equals(name))
                return true;
        return false;
    }

    /** Chooses a marker type in the combo box of the type cell. */
    private static void choose(IlvMapStylePropertySheet sheet, String tag) {
        JTable table = sheet.getTable();
        IlvPropertyDescriptor[] rows = sheet.getPropertyDescriptors();
        int row = 0;
        // Assumes a type row exists; if it did not, the index would run past the end of the array.
        while (!rows[row].getName().equals("type"))
            row++;
        // editCellAt must succeed so that the editor component is the combo box, and selecting the
        // tag there is what sets the new type on the style.
        assertTrue(table.editCellAt(row, 2));
        ((JComboBox) table.getEditorComponent()).setSelectedItem(tag);
    }

    @Test
    public void markerPropertiesFollowTheMarkerType() {
        IlvPointStyle style = new IlvPointStyle();
        final IlvMapStylePropertySheet sheet = new IlvMapStylePropertySheet(style);
        // what the sheet does itself for each edit once its table is on screen
        sheet.setTargetPropertyChangeListener(e -> IlvPropertyDescriptorManager.notify(
            sheet, sheet.getPropertyName(e), sheet.getNewPropertyValue(e)));
        // With the default marker type, the sheet lists neither the image source row nor the
        // character row.
        assertFalse(shows(sheet, "imageSource"));
        assertFalse(shows(sheet, "char"));
        try {
            choose(sheet, "Image");
            assertEquals(IlvMarkerEditor.IMAGE, style.getType());
            assertTrue(shows(sheet, "imageSource"));
            assertFalse(shows(sheet, "char"));
            choose(sheet, "Character");
            assertEquals(IlvMarkerEditor.CHARACTER, style.getType());
            assertFalse(shows(sheet, "imageSource"));
            assertTrue(shows(sheet, "char"));
            assertTrue(shows(sheet, "font"));
        } finally {
            // Choosing Circle in finally returns the style to a type that lists neither char nor
            // font, which the asserts below check.
            choose(sheet, "Circle");
        }
        assertFalse(shows(sheet, "char"));
        assertFalse(shows(sheet, "font"));
    }
}
