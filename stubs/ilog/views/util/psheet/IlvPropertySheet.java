/*
 * Stand-in for the framework class ilog.views.util.psheet.IlvPropertySheet, which can't be had
 * here. Written from its callers in this project: a panel with a two-column table (name, value)
 * of the properties of a target bean. Each row has a property editor holding the current value;
 * the value cell is edited through it (a combo box for tagged values, the custom editor for
 * editors that have one, a text field otherwise) and every change of an editor is written to the
 * bean and reported to the target property change listeners.
 */
package ilog.views.util.psheet;

import ilog.views.util.beans.editor.IlvInternationalizedPropertyEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.ArrayList;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class IlvPropertySheet extends JPanel {

    private static final ResourceBundle BUNDLE = new ListResourceBundle() {
        protected Object[][] getContents() {
            return new Object[][] { { "name", "Property" }, { "value", "Value" } };
        }
    };

    private final Model model = new Model();
    private final JTable table;
    private final List<PropertyChangeListener> targetListeners =
        new ArrayList<PropertyChangeListener>();
    private Object target;
    private IlvPropertyDescriptor[] rows;
    private PropertyEditor[] editors;
    private boolean autoSort = true;
    /** True while the sheet itself sets editor values, which are then not written back. */
    private boolean refreshing;

    /**
     * Creates a sheet showing the properties of <code>target</code> (may be null).
     */
    public IlvPropertySheet(Object target) {
        super(new BorderLayout());
        table = createTable(model);
        table.setAutoCreateColumnsFromModel(false);
        TableColumn value = table.getColumnModel().getColumn(1);
        value.setCellRenderer(new ValueRenderer());
        value.setCellEditor(new ValueEditor());
        add(new JScrollPane(table), BorderLayout.CENTER);
        setTarget(target);
    }

    /** Creates the table of the sheet over <code>model</code>. */
    protected JTable createTable(TableModel model) {
        return new JTable(model);
    }

    /** The table of the sheet. */
    public JTable getTable() {
        return table;
    }

    /** The texts of the sheet: "name" and "value" are the column headers. */
    public ResourceBundle getResourceBundle() {
        return BUNDLE;
    }

    /** Sets whether the rows are sorted by displayed name (true by default). */
    public void setAutoSort(boolean autoSort) {
        this.autoSort = autoSort;
    }

    /** Adds a listener told of each change made to the target through the sheet. */
    public void addTargetPropertyChangeListener(PropertyChangeListener l) {
        targetListeners.add(l);
    }

    /** The bean shown, or null. */
    public Object getTarget() {
        return target;
    }

    /**
     * Shows the properties of <code>target</code>: those of
     * {@link #getPropertyDescriptors(Object)} that are neither filtered out nor ignored for its
     * class, each with the editor {@link #getPropertyEditor} gives. A null target empties the
     * sheet.
     */
    public void setTarget(Object target) {
        if (table.getCellEditor() != null)
            table.getCellEditor().cancelCellEditing();
        this.target = target;
        rows = null;
        editors = null;
        if (target != null) {
            List<IlvPropertyDescriptor> list = new ArrayList<IlvPropertyDescriptor>();
            for (IlvPropertyDescriptor d : getPropertyDescriptors(target))
                if (!isFilteredOut(d.getName()) && !isIgnoredProperty(target.getClass(), d.getName()))
                    list.add(d);
            if (autoSort)
                list.sort((a, b) -> a.getDisplayName().compareToIgnoreCase(b.getDisplayName()));
            rows = list.toArray(new IlvPropertyDescriptor[list.size()]);
            editors = new PropertyEditor[rows.length];
            for (int i = 0; i < rows.length; i++) {
                editors[i] = getPropertyEditor(target, rows[i], read(rows[i]));
                if (editors[i] != null)
                    editors[i].addPropertyChangeListener(new EditorListener(target, rows[i]));
            }
        }
        model.fireTableDataChanged();
    }

    /** The descriptors of the rows, in row order; null without target. */
    public IlvPropertyDescriptor[] getPropertyDescriptors() {
        return rows;
    }

    /** The editors of the rows (null for a property without editor); null without target. */
    public PropertyEditor[] getEditors() {
        return editors;
    }

    /**
     * The properties of <code>target</code> with a read method: those its bean info gives,
     * except hidden ones and "class".
     */
    protected IlvPropertyDescriptor[] getPropertyDescriptors(Object target) {
        List<IlvPropertyDescriptor> list = new ArrayList<IlvPropertyDescriptor>();
        if (target != null) {
            try {
                for (PropertyDescriptor p :
                         Introspector.getBeanInfo(target.getClass()).getPropertyDescriptors())
                    if (p.getReadMethod() != null && !p.isHidden() && !"class".equals(p.getName()))
                        list.add(new BeanPropertyDescriptor(p));
            } catch (IntrospectionException e) {
                // no properties
            }
        }
        return list.toArray(new IlvPropertyDescriptor[list.size()]);
    }

    /** Whether the property of this name is left out of the sheet; none is by default. */
    protected boolean isFilteredOut(String propertyName) {
        return false;
    }

    /** Whether the property is left out for beans of <code>c</code>; none is by default. */
    protected boolean isIgnoredProperty(Class c, String propertyName) {
        return false;
    }

    /**
     * The editor of a row: an instance of the descriptor's editor class, else the editor
     * registered for the property type; set to <code>value</code>. Null when there is none.
     */
    protected PropertyEditor getPropertyEditor(Object bean, IlvPropertyDescriptor descriptor,
                                               Object value) {
        PropertyEditor editor = null;
        try {
            if (descriptor.getPropertyEditorClass() != null)
                editor = (PropertyEditor) descriptor.getPropertyEditorClass().newInstance();
        } catch (Exception e) {
            editor = null;
        }
        if (editor == null && descriptor.getPropertyType() != null)
            editor = PropertyEditorManager.findEditor(descriptor.getPropertyType());
        if (editor != null) {
            try {
                editor.setValue(value);
            } catch (RuntimeException e) {
                // the editor keeps its own initial value
            }
        }
        return editor;
    }

    /** The view column of the values. */
    protected int getEditorColumn() {
        return 1;
    }

    /** Reads the property again into its editor and repaints its value cell. */
    public void refreshCell(String propertyName) {
        if (rows == null)
            return;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].getName().equals(propertyName) && editors[i] != null) {
                refreshing = true;
                try {
                    editors[i].setValue(read(rows[i]));
                } catch (RuntimeException e) {
                    // keeps the previous value
                } finally {
                    refreshing = false;
                }
                table.repaint(table.getCellRect(i, getEditorColumn(), true));
            }
        }
    }

    private Object read(IlvPropertyDescriptor d) {
        try {
            return d.get(target);
        } catch (Exception e) {
            return null;
        }
    }

    static String textOf(PropertyEditor editor) {
        try {
            return editor instanceof IlvInternationalizedPropertyEditor
                ? ((IlvInternationalizedPropertyEditor) editor).getAsLocalizedText()
                : editor.getAsText();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Writes the value of an editor to the bean and tells the target listeners. */
    private class EditorListener implements PropertyChangeListener {
        private final Object bean;
        private final IlvPropertyDescriptor descriptor;

        EditorListener(Object bean, IlvPropertyDescriptor descriptor) {
            this.bean = bean;
            this.descriptor = descriptor;
        }

        public void propertyChange(PropertyChangeEvent e) {
            if (refreshing || bean != target)
                return;
            PropertyEditor editor = (PropertyEditor) e.getSource();
            Object old = read(descriptor);
            try {
                descriptor.set(bean, editor.getValue());
            } catch (Exception ex) {
                refreshCell(descriptor.getName()); // refused: show the bean's value again
                return;
            }
            table.repaint();
            PropertyChangeEvent event = new IlvPropertyChangeEvent(
                editor, descriptor.getDisplayName(), old, editor.getValue(), descriptor.getName());
            for (PropertyChangeListener l :
                     targetListeners.toArray(new PropertyChangeListener[0]))
                l.propertyChange(event);
        }
    }

    private class Model extends AbstractTableModel {
        public int getRowCount() {
            return rows == null ? 0 : rows.length;
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int column) {
            return getResourceBundle().getString(column == 0 ? "name" : "value");
        }

        public Object getValueAt(int row, int column) {
            if (column == 0)
                return rows[row].getDisplayName();
            return editors[row] != null ? editors[row].getValue() : read(rows[row]);
        }

        public boolean isCellEditable(int row, int column) {
            return column == 1 && editors[row] != null;
        }

        public void setValueAt(Object value, int row, int column) {
            // the editors write their values when they change
        }
    }

    private class ValueRenderer extends JLabel implements TableCellRenderer {
        private PropertyEditor editor;

        ValueRenderer() {
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean selected, boolean focus,
                                                       int row, int column) {
            editor = editors[row];
            setBackground(selected ? table.getSelectionBackground() : table.getBackground());
            setForeground(selected ? table.getSelectionForeground() : table.getForeground());
            setFont(table.getFont());
            setText(editor == null || editor.isPaintable() ? null : textOf(editor));
            return this;
        }

        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (editor != null && editor.isPaintable())
                editor.paintValue(g, new Rectangle(0, 0, getWidth(), getHeight()));
        }
    }

    private class ValueEditor extends AbstractCellEditor implements TableCellEditor {
        private PropertyEditor editor;
        private JComponent component;
        private boolean stopping;

        public Component getTableCellEditorComponent(JTable table, Object value,
                                                     boolean selected, int row, int column) {
            editor = editors[row];
            String text = textOf(editor);
            if (editor.getTags() != null) {
                JComboBox box = new JComboBox(editor.getTags());
                box.setSelectedItem(text);
                box.addActionListener(e -> stopCellEditing());
                component = box;
            } else if (editor.supportsCustomEditor()) {
                component = new CustomPropertyEditor(editor);
            } else {
                JTextField field = new JTextField(text);
                field.addActionListener(e -> stopCellEditing());
                component = field;
            }
            return component;
        }

        public Object getCellEditorValue() {
            return editor.getValue();
        }

        /** Gives the chosen or typed text to the editor; a text it refuses cancels the edit. */
        public boolean stopCellEditing() {
            if (stopping)
                return true;
            stopping = true;
            try {
                String text = null;
                if (component instanceof JComboBox)
                    text = (String) ((JComboBox) component).getSelectedItem();
                else if (component instanceof JTextField)
                    text = ((JTextField) component).getText();
                if (text != null && !text.equals(textOf(editor)))
                    editor.setAsText(text);
            } catch (IllegalArgumentException e) {
                cancelCellEditing();
                return true;
            } finally {
                stopping = false;
            }
            fireEditingStopped();
            return true;
        }
    }
}
