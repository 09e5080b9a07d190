/*
 * Lets the user view and edit a geographic or projected coordinate system, then rebuilds that
 * system from the widgets on demand. setCoordinateSystem fills the widgets while the updating flag
 * is set, so the combo listeners do not replace the projection being loaded. getCoordinateSystem
 * assembles a datum from the ellipsoid combo, the datum name and the three shift fields. It keeps
 * the base geographic system when that datum matches and wraps the current projection when the
 * type is projected. setProjection fills the shared rows list, which ParameterModel reads and
 * writes by reflection on the projection. updateVisibility derives every panel's visibility from
 * the type combo and the visibility flags.
 */
package ilog.views.maps.beans;

import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.projection.IlvEllipsoid;
import ilog.views.maps.projection.IlvEllipsoidCollection;
import ilog.views.maps.projection.IlvHorizontalDatum;
import ilog.views.maps.projection.IlvHorizontalShiftDatum;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvProjectionDictionary;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 * A Swing panel to view and edit a coordinate system: geographic or
 * projected, the projection and its parameters (in a property sheet), and,
 * in the advanced panels, the ellipsoid and the datum (its shift to WGS 84).
 * {@link #getCoordinateSystem} builds the system the panel shows.
 */
public class IlvJCoordinateSystemEditorPanel extends JPanel {
    // The projections of IlvProjectionDictionary offered in the projection list.
    private static final String[] PROJECTIONS = {
        "Albers Conical Equal Area", "Azimuthal Equidistant", "Cassini",
        "Cylindrical Equal Area", "Eckert IV", "Eckert VI", "Equirectangular", "French Lambert",
        "Gnomonic", "Lambert Azimuthal Equal Area", "Lambert Conformal Conic",
        "Lambert Equal Area Conic", "Mercator", "Miller Cylindrical", "Mollweide",
        "Oblique Mercator", "Orthographic", "Polyconic", "Robinson", "Sinusoidal",
        "Stereographic", "Transverse Mercator", "Universal Polar Stereographic",
        "Universal Transverse Mercator", "Wagner IV"};
    // The ellipsoids of the kernel collection offered in the ellipsoid list.
    private static final String[] ELLIPSOIDS = {
        "WGS84", "GRS80", "WGS72", "intl", "bessel", "krass", "clrk80", "clrk80ign", "aust_SA",
        "evrst30", "clrk66", "airy", "sphere"};
    // Projection properties edited in their own panels rather than in the sheet.
    private static final String[] OWN_PANELS = {"ellipsoid", "datum", "unit"};

    /**
     * Supplies a new projection for a name picked in projectionCombo; setCoordinateSystem also
     * uses it to find which listed name matches a projection's class.
     */
    private final IlvProjectionDictionary dictionary = new IlvProjectionDictionary();
    /**
     * Base geographic system; getCoordinateSystem returns it as is when the datum built from the
     * fields equals its datum, otherwise builds one with its prime meridian.
     */
    private IlvGeographicCoordinateSystem geographic = IlvGeographicCoordinateSystem.WGS84;
    /**
     * Null while a geographic system is loaded; the parameter sheet reads and writes this object,
     * which after setCoordinateSystem is the result of copy().
     */
    private IlvProjection projection;
    /**
     * Each entry is an Object[] of a PropertyDescriptor and its PropertyEditor; setProjection
     * rebuilds it and ParameterModel indexes it by table row.
     */
    private final List rows = new ArrayList();
    /**
     * True while setCoordinateSystem sets the combos; their listeners check it so the loaded
     * projection is not replaced by a new one from the dictionary.
     */
    private boolean updating;

    /**
     * Index 0 is geographic and 1 is projected; updateVisibility, getCoordinateSystem and the
     * listeners depend on this order.
     */
    final JComboBox typeCombo = new JComboBox(new String[] {
        getString("Geographic"), getString("Projected")});
    final JComboBox projectionCombo = new JComboBox(PROJECTIONS);
    final ParameterModel parameters = new ParameterModel();
    final JCheckBox advancedCheckBox = new JCheckBox(getString("Advanced"));
    final JComboBox ellipsoidCombo = new JComboBox();
    final JTextField datumName = new JTextField(12);
    /**
     * X, Y and Z shifts in that order, matching getDX, getDY, getDZ and the constructor arguments
     * of IlvHorizontalShiftDatum.
     */
    final JTextField[] shifts = {new JTextField(8), new JTextField(8), new JTextField(8)};
    private final JPanel projectionPanel = new JPanel(new GridLayout(1, 2, 4, 4));
    private final JScrollPane sheet = new JScrollPane(new JTable(parameters));
    private final JPanel ellipsoidPanel = new JPanel(new GridLayout(1, 1));
    private final JPanel datumPanel = new JPanel(new GridLayout(4, 2, 4, 4));

    private boolean datumPanelVisible = true;
    private boolean ellipsoidPanelVisible = true;
    private boolean advancedCheckBoxVisible = true;
    private boolean projectionPropertySheetVisible = true;
    /**
     * Starts false, so the ellipsoid and datum panels stay hidden until the check box or
     * setAdvancedPanelsVisible turns them on.
     */
    private boolean advancedPanelsVisible;

    /**
     * Creates a panel showing the WGS 84 geographic coordinate system.
     */
    public IlvJCoordinateSystemEditorPanel() {
        super(new BorderLayout());
        JPanel content = new JPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        add(content, BorderLayout.NORTH);
        // The combo holds IlvEllipsoid objects, so the renderer displays each one's name instead
        // of its toString.
        ellipsoidCombo.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index,
                                                          boolean selected, boolean focus) {
                return super.getListCellRendererComponent(list,
                    value == null ? null : ((IlvEllipsoid) value).getName(), index, selected, focus);
            }
        });
        // Names missing from the kernel collection are skipped, so the combo may hold fewer
        // entries than ELLIPSOIDS.
        for (int i = 0; i < ELLIPSOIDS.length; i++) {
            IlvEllipsoid e = IlvEllipsoidCollection.GetKernelCollection().getEllipsoid(ELLIPSOIDS[i]);
            if (e != null)
                ellipsoidCombo.addItem(e);
        }
        JPanel typePanel = new JPanel(new GridLayout(1, 2, 4, 4));
        typePanel.add(new JLabel(getString("Type")));
        typePanel.add(typeCombo);
        projectionPanel.add(new JLabel(getString("Projection")));
        projectionPanel.add(projectionCombo);
        sheet.setPreferredSize(new Dimension(250, 120));
        ellipsoidPanel.setBorder(BorderFactory.createTitledBorder(getString("Ellipsoid")));
        ellipsoidPanel.add(ellipsoidCombo);
        datumPanel.setBorder(BorderFactory.createTitledBorder(getString("Datum")));
        datumPanel.add(new JLabel(getString("DatumName")));
        datumPanel.add(datumName);
        for (int i = 0; i < shifts.length; i++) {
            // Label keys are ShiftX, ShiftY and ShiftZ.
            datumPanel.add(new JLabel(getString("Shift" + "XYZ".charAt(i))));
            datumPanel.add(shifts[i]);
        }
        content.add(typePanel);
        content.add(projectionPanel);
        content.add(sheet);
        content.add(advancedCheckBox);
        content.add(ellipsoidPanel);
        content.add(datumPanel);
        typeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A projection is created only if none exists yet, so switching back to projected
                // keeps parameters edited earlier; choosing geographic leaves the projection set,
                // and getCoordinateSystem then ignores it.
                if (!updating && typeCombo.getSelectedIndex() == 1 && projection == null)
                    setProjection(dictionary.getProjection((String) projectionCombo.getSelectedItem()));
                updateVisibility();
            }
        });
        projectionCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A user's pick replaces the projection with a new one from the dictionary, so
                // parameters edited on the previous projection are lost.
                if (!updating)
                    setProjection(dictionary.getProjection((String) projectionCombo.getSelectedItem()));
            }
        });
        advancedCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setAdvancedPanelsVisible(advancedCheckBox.isSelected());
            }
        });
        // Loading WGS 84 fills the datum fields, selects an ellipsoid and sets the initial
        // visibility.
        setCoordinateSystem(IlvGeographicCoordinateSystem.WGS84);
    }

    /**
     * Shows a geographic or projected coordinate system; null shows WGS 84.
     * Fires the property change "coordinateSystem".
     * @exception IllegalArgumentException For another kind of system.
     */
    public void setCoordinateSystem(IlvCoordinateSystem cs) {
        if (cs == null)
            cs = IlvGeographicCoordinateSystem.WGS84;
        // Taken from the widgets before they change, to serve as the old value of the property
        // change.
        IlvCoordinateSystem old = getCoordinateSystem();
        updating = true;
        try {
            if (cs instanceof IlvProjectedCoordinateSystem) {
                IlvProjection p = ((IlvProjectedCoordinateSystem) cs).getProjection().copy();
                geographic = ((IlvProjectedCoordinateSystem) cs).getGeographicCoordinateSystem();
                typeCombo.setSelectedIndex(1);
                // Cleared first so that, when no listed projection has the same class, no stale
                // name remains and getCoordinateSystem uses the class's simple name instead.
                projectionCombo.setSelectedIndex(-1);
                // The loop does not stop at a match, so when several names share a class the last
                // one is selected.
                for (int i = 0; i < PROJECTIONS.length; i++)
                    if (dictionary.getProjection(PROJECTIONS[i]).getClass() == p.getClass())
                        projectionCombo.setSelectedIndex(i);
                setProjection(p);
            } else if (cs instanceof IlvGeographicCoordinateSystem) {
                geographic = (IlvGeographicCoordinateSystem) cs;
                typeCombo.setSelectedIndex(0);
                setProjection(null);
            } else {
                throw new IllegalArgumentException("not a geographic or projected system: " + cs);
            }
            // Runs for both kinds; for a projected system it shows the datum of that system's
            // geographic system.
            showDatum(geographic.getDatum());
        } finally {
            // Reset in finally, so the listeners work again even after the
            // IllegalArgumentException for an unsupported kind.
            updating = false;
        }
        updateVisibility();
        // As with java.beans property changes, nothing is fired when old and cs are non-null and
        // equal.
        firePropertyChange("coordinateSystem", old, cs);
    }

    /**
     * Returns the coordinate system the panel shows. A datum shift that is
     * not a number counts as 0.
     */
    public IlvCoordinateSystem getCoordinateSystem() {
        // Null only when the ellipsoid combo has no item, since no datum can be built then.
        if (ellipsoidCombo.getSelectedItem() == null)
            return null;
        // The datum is always rebuilt as a shift datum from the fields, even when the loaded one
        // was another kind.
        IlvHorizontalDatum datum = new IlvHorizontalShiftDatum(datumName.getText(), "",
            (IlvEllipsoid) ellipsoidCombo.getSelectedItem(),
            number(shifts[0]), number(shifts[1]), number(shifts[2]));
        IlvGeographicCoordinateSystem gcs = geographic;
        if (!datum.equals(gcs.getDatum()))
            gcs = new IlvGeographicCoordinateSystem(datum, gcs.getPrimeMeridian());
        // A projected type with no projection still yields the geographic system.
        if (typeCombo.getSelectedIndex() == 0 || projection == null)
            return gcs;
        // The combo item is null when setCoordinateSystem found no listed projection of the same
        // class.
        String name = projectionCombo.getSelectedItem() != null
            ? (String) projectionCombo.getSelectedItem() : projection.getClass().getSimpleName();
        return new IlvProjectedCoordinateSystem(name, gcs, projection, projection.getUnit(), "X", "Y");
    }

    /** Enables or disables the panel and all its fields. */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setEnabled(this, enabled);
    }

    /**
     * Recurses into every nested container, so fields in scroll panes and bordered sub-panels are
     * covered too.
     */
    private static void setEnabled(Container c, boolean enabled) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            child.setEnabled(enabled);
            if (child instanceof Container)
                setEnabled((Container) child, enabled);
        }
    }

    /** Returns whether the datum panel is shown with the advanced panels. */
    public boolean isDatumPanelVisible() {
        return datumPanelVisible;
    }

    /** Sets whether the datum panel is shown with the advanced panels. */
    public void setDatumPanelVisible(boolean visible) {
        datumPanelVisible = visible;
        updateVisibility();
    }

    /** Returns whether the ellipsoid panel is shown with the advanced panels. */
    public boolean isEllipsoidPanelVisible() {
        return ellipsoidPanelVisible;
    }

    /** Sets whether the ellipsoid panel is shown with the advanced panels. */
    public void setEllipsoidPanelVisible(boolean visible) {
        ellipsoidPanelVisible = visible;
        updateVisibility();
    }

    /** Returns whether the check box showing the advanced panels is shown. */
    public boolean isAdvancedCheckBoxVisible() {
        return advancedCheckBoxVisible;
    }

    /** Sets whether the check box showing the advanced panels is shown. */
    public void setAdvancedCheckBoxVisible(boolean visible) {
        advancedCheckBoxVisible = visible;
        updateVisibility();
    }

    /** Returns whether the projection parameters are shown for a projected system. */
    public boolean isProjectionPropertySheetVisible() {
        return projectionPropertySheetVisible;
    }

    /** Sets whether the projection parameters are shown for a projected system. */
    public void setProjectionPropertySheetVisible(boolean visible) {
        projectionPropertySheetVisible = visible;
        updateVisibility();
    }

    /** Returns whether the advanced (ellipsoid and datum) panels are shown. */
    public boolean isAdvancedPanelsVisible() {
        return advancedPanelsVisible;
    }

    /** Sets whether the advanced (ellipsoid and datum) panels are shown. */
    public void setAdvancedPanelsVisible(boolean visible) {
        advancedPanelsVisible = visible;
        advancedCheckBox.setSelected(visible);
        updateVisibility();
    }

    /**
     * Each setter only changes a flag, so all panels are recomputed here. For example, with
     * advancedPanelsVisible false both advanced panels hide whatever their own flags say, and the
     * sheet shows only when the type is projected and its flag is set.
     */
    private void updateVisibility() {
        boolean projected = typeCombo.getSelectedIndex() == 1;
        projectionPanel.setVisible(projected);
        sheet.setVisible(projected && projectionPropertySheetVisible);
        advancedCheckBox.setVisible(advancedCheckBoxVisible);
        ellipsoidPanel.setVisible(advancedPanelsVisible && ellipsoidPanelVisible);
        datumPanel.setVisible(advancedPanelsVisible && datumPanelVisible);
        // Needed because showing or hiding children changes the layout of the box.
        revalidate();
        repaint();
    }

    private void showDatum(IlvHorizontalDatum datum) {
        datumName.setText(datum.getName());
        IlvHorizontalShiftDatum shift =
            datum instanceof IlvHorizontalShiftDatum ? (IlvHorizontalShiftDatum) datum : null;
        // A datum that is not a shift datum shows shifts 0, 0 and 0.
        double[] d = shift == null ? new double[3]
            : new double[] {shift.getDX(), shift.getDY(), shift.getDZ()};
        for (int i = 0; i < 3; i++)
            shifts[i].setText(String.valueOf(d[i]));
        IlvEllipsoid e = datum.getEllipsoid();
        for (int i = 0; i < ellipsoidCombo.getItemCount(); i++) {
            // The first equivalent ellipsoid in the combo is selected.
            if (((IlvEllipsoid) ellipsoidCombo.getItemAt(i)).equivalent(e)) {
                ellipsoidCombo.setSelectedIndex(i);
                return;
            }
        }
        // An ellipsoid with no equivalent is appended, so it stays available in later choices.
        ellipsoidCombo.addItem(e);
        ellipsoidCombo.setSelectedItem(e);
    }

    // Sets the projection and lists its parameters: the properties with a
    // text editor, other than those of the ellipsoid and datum panels.
    private void setProjection(IlvProjection p) {
        projection = p;
        // Cleared even for null, so a geographic system leaves the table empty.
        rows.clear();
        if (p != null) {
            try {
                PropertyDescriptor[] pds =
                    Introspector.getBeanInfo(p.getClass()).getPropertyDescriptors();
                for (int i = 0; i < pds.length; i++) {
                    // Only read-write properties are listed, and the ellipsoid, datum and unit are
                    // left out because they have their own panels or come from the projection
                    // itself.
                    if (pds[i].getReadMethod() == null || pds[i].getWriteMethod() == null
                        || Arrays.asList(OWN_PANELS).contains(pds[i].getName()))
                        continue;
                    // The descriptor's own editor class wins; otherwise an editor is looked up by
                    // type, and a property with neither is not listed.
                    PropertyEditor editor = pds[i].getPropertyEditorClass() != null
                        ? (PropertyEditor) pds[i].getPropertyEditorClass().newInstance()
                        : PropertyEditorManager.findEditor(pds[i].getPropertyType());
                    if (editor != null)
                        rows.add(new Object[] {pds[i], editor});
                }
            } catch (Exception e) {
                // Introspection or editor creation failures become an unchecked exception, leaving
                // the projection set but the rows partly filled.
                throw new IllegalStateException("cannot describe " + p.getClass().getName(), e);
            }
        }
        // The table model reads rows directly, so it must be told that the list changed.
        parameters.fireTableDataChanged();
    }

    private static double number(JTextField field) {
        try {
            // For example, " 12.5 " gives 12.5, while "abc" or an empty field gives 0.
            return Double.parseDouble(field.getText().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String getString(String key) {
        return IlvMapUtil.getString(IlvJCoordinateSystemEditorPanel.class,
                                    "IlvJCoordinateSystemEditorPanel." + key);
    }

    /** The projection parameters: name and value as text, the value editable. */
    class ParameterModel extends AbstractTableModel {
        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int column) {
            return getString(column == 0 ? "Parameter" : "Value");
        }

        public boolean isCellEditable(int row, int column) {
            // Only the value column is editable, and only while the enclosing panel is enabled.
            return column == 1 && isEnabled();
        }

        public Object getValueAt(int row, int column) {
            Object[] r = (Object[]) rows.get(row);
            PropertyDescriptor pd = (PropertyDescriptor) r[0];
            if (column == 0)
                return pd.getDisplayName();
            try {
                PropertyEditor editor = (PropertyEditor) r[1];
                // The value is read from the projection each time, so the cell shows the current
                // value; a failing getter shows an empty cell.
                editor.setValue(pd.getReadMethod().invoke(projection));
                return editor.getAsText();
            } catch (Exception e) {
                return "";
            }
        }

        /** Sets a parameter from its text; a text or value the projection refuses is ignored. */
        public void setValueAt(Object value, int row, int column) {
            Object[] r = (Object[]) rows.get(row);
            try {
                PropertyEditor editor = (PropertyEditor) r[1];
                // setAsText or the setter may throw on bad input; either way the refresh below
                // shows the projection's actual value again.
                editor.setAsText((String) value);
                ((PropertyDescriptor) r[0]).getWriteMethod().invoke(projection, editor.getValue());
            } catch (Exception e) {
                // the parameter keeps its value
            }
            fireTableDataChanged();
        }
    }
}
