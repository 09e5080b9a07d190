/*
 * Exercises the coordinate system editor panel. A Mercator system with a false easting is loaded
 * into the projection combo and the parameter table. Its parameter, ellipsoid, datum name and X
 * shift are then edited, and getCoordinateSystem is checked to build a new projected system that
 * carries every edit. Switching the type combo to its first entry yields a geographic system, and
 * WGS84 is set and read back. A second test checks the bean properties, the advanced check box and
 * that disabling the panel reaches its fields.
 */
package ilog.views.maps.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ilog.views.maps.projection.IlvEllipsoidCollection;
import ilog.views.maps.projection.IlvHorizontalShiftDatum;
import ilog.views.maps.projection.IlvMercatorProjection;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class IlvJCoordinateSystemEditorPanelTest {

    /**
     * Scans column 0 of the parameter table for the property name and returns that row. If the
     * name is absent it throws an AssertionError naming it, so a renamed parameter fails with a
     * clear message rather than a wrong row.
     */
    static int row(IlvJCoordinateSystemEditorPanel panel, String property) {
        for (int i = 0; i < panel.parameters.getRowCount(); i++)
            if (property.equals(panel.parameters.getValueAt(i, 0)))
                return i;
        throw new AssertionError("no row " + property);
    }

    /** A projected system is shown, its parameters and datum edited, and the edited system built. */
    @Test
    public void editAProjectedCoordinateSystem() {
        IlvMercatorProjection mercator = new IlvMercatorProjection();
        mercator.setFalseEasting(500000);
        IlvJCoordinateSystemEditorPanel panel = new IlvJCoordinateSystemEditorPanel();
        panel.setCoordinateSystem(new IlvProjectedCoordinateSystem("Mercator", mercator));
        assertEquals("Mercator", panel.projectionCombo.getSelectedItem());
        int easting = row(panel, "falseEasting");
        // The value column holds text, so 500000 is compared as its double form "500000.0".
        assertEquals("500000.0", panel.parameters.getValueAt(easting, 1));

        panel.parameters.setValueAt("1000", easting, 1);
        // A non-numeric entry follows a valid one. The false easting later reads 1000, so the bad
        // text is expected to be refused and the previous value kept.
        panel.parameters.setValueAt("not a number", easting, 1);
        // clrk66 has a semi-major axis of 6378206.4, and both the datum's ellipsoid and the
        // projection's ellipsoid are checked for it below, so the choice must reach both.
        panel.ellipsoidCombo.setSelectedItem(
            IlvEllipsoidCollection.GetKernelCollection().getEllipsoid("clrk66"));
        panel.datumName.setText("NAD27");
        // The first shift field is read back through the datum's getDX, giving -8.
        panel.shifts[0].setText("-8");
        IlvProjectedCoordinateSystem pcs = (IlvProjectedCoordinateSystem) panel.getCoordinateSystem();
        assertEquals(1000, pcs.getProjection().getFalseEasting(), 0);
        IlvHorizontalShiftDatum datum =
            (IlvHorizontalShiftDatum) pcs.getGeographicCoordinateSystem().getDatum();
        assertEquals("NAD27", datum.getName());
        assertEquals(-8, datum.getDX(), 0);
        assertEquals(6378206.4, datum.getEllipsoid().getA(), 0);
        assertEquals(6378206.4, pcs.getProjection().getEllipsoid().getA(), 0);

        // Index 0 of the type combo selects the geographic type.
        panel.typeCombo.setSelectedIndex(0);
        IlvCoordinateSystem cs = panel.getCoordinateSystem();
        assertTrue(cs instanceof IlvGeographicCoordinateSystem);
        panel.setCoordinateSystem(IlvGeographicCoordinateSystem.WGS84);
        assertEquals(IlvGeographicCoordinateSystem.WGS84, panel.getCoordinateSystem());
    }

    /** The properties of the bean info exist, and the advanced panels follow the check box. */
    @Test
    public void beanPropertiesAndAdvancedPanels() throws Exception {
        // Collects every property name reported by bean introspection, so the checks below do not
        // depend on descriptor order.
        Set names = new HashSet();
        PropertyDescriptor[] pds = Introspector.getBeanInfo(IlvJCoordinateSystemEditorPanel.class)
            .getPropertyDescriptors();
        for (int i = 0; i < pds.length; i++)
            names.add(pds[i].getName());
        assertTrue(names.contains("coordinateSystem"));
        assertTrue(names.contains("advancedPanelsVisible"));

        IlvJCoordinateSystemEditorPanel panel = new IlvJCoordinateSystemEditorPanel();
        // The advanced panels start hidden, and one click on the check box shows them.
        assertFalse(panel.isAdvancedPanelsVisible());
        panel.advancedCheckBox.doClick();
        assertTrue(panel.isAdvancedPanelsVisible());
        // Disabling the whole panel is expected to disable inner fields such as the datum name.
        panel.setEnabled(false);
        assertFalse(panel.datumName.isEnabled());
    }
}
