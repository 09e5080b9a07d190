/*
 * Sizes a property sheet's table so that each column except the last is fixed to its widest cell,
 * while the last column starts at 150 pixels and stays resizable. The constructor and every
 * setTarget call run refresh, which measures the cells and derives the sheet's minimum and
 * preferred size from them. setTarget also removes all children and adds the table at
 * BorderLayout.CENTER again, so a null target leaves the sheet empty.
 */
package ilog.views.maps.propertysheet;

import ilog.views.util.psheet.IlvPropertySheet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * More compact version of IlvPropertySheet, sizing its columns to fit
 * their content.
 */
public class IlvCompactPropertySheet extends IlvPropertySheet {

  private static final long serialVersionUID = 2468990320759576238L;

  public IlvCompactPropertySheet(Object target) {
    super(target);
    refresh();
  }

  @Override
  public void setTarget(Object target) {
    super.setTarget(target);
    refresh();
    invalidate();
    // Children are cleared before the table is added again, so a null target shows nothing instead
    // of the previous table.
    removeAll();
    if (target != null) {
      add(getTable(), BorderLayout.CENTER);
    }
    validate();
    repaint();
  }

  void refresh() {
    updateLayoutSize();
  }

  void updateLayoutSize() {
    // With no property descriptors there is nothing to measure, and the previous sizes are kept.
    if (getPropertyDescriptors() == null) {
      return;
    }
    int width = 0;
    JTable table = getTable();
    TableModel model = table.getModel();
    TableColumnModel columnModel = table.getColumnModel();
    // The view's column model may hold more columns than the table model; with 3 view and 2 model
    // columns the offset is 1, so model column 0 is measured in view column 1.
    int offset = columnModel.getColumnCount() - model.getColumnCount();
    // The last model column is left out here and gets the resizable 150-pixel width below.
    for (int i = 0; i < model.getColumnCount() - 1; i++) {
      int w = 0;
      for (int j = 0; j < model.getRowCount(); j++) {
        Component comp =
          table.getCellRenderer(j, i + offset).
          getTableCellRendererComponent(table,
                                        model.getValueAt(j, i),
                                        false,
                                        false,
                                        j,
                                        i + offset);
        Dimension size = ((JComponent) comp).getPreferredSize();
        // Two pixels are added to each preferred width, so a 40-pixel renderer becomes a 42-pixel
        // candidate.
        size.width += 2;
        if (size.width > w) {
          w = size.width;
        }

        // The editor component is measured too, so the column fits whichever of renderer or editor
        // is wider across all rows.
        comp = table.getCellEditor(j, i + offset).
          getTableCellEditorComponent(table,
                                      model.getValueAt(j, i),
                                      false,
                                      j,
                                      i + offset);
        size = ((JComponent) comp).getPreferredSize();
        size.width += 2;
        if (size.width > w) {
          w = size.width;
        }
      }

      TableColumn col = columnModel.getColumn(i + offset);
      // Width, maximum, minimum and preferred width all get the same value, which pins the column
      // to that width.
      col.setWidth(w);
      col.setMaxWidth(w);
      col.setMinWidth(w);
      col.setPreferredWidth(w);
      width += w;
    }
    // Last column: resizable
    TableColumn col = columnModel.getColumn(model.getColumnCount() - 1 + offset);
    col.setPreferredWidth(150);
    col.setWidth(150);
    col.setMinWidth(150);
    col.setResizable(true);
    width += 150;
    int height = 0;
    // Height is the sum of each row's own height, so rows of different heights are counted
    // correctly.
    for (int i = 0; i < table.getRowCount(); i++) {
      height += table.getRowHeight(i);
    }

    // Example: column widths 42 and 150 with two 16-pixel rows give 192 by 32, padded twice to 196
    // by 36.
    Dimension size = new Dimension(width + 2, height + 2);
    Dimension d = new Dimension(size.width + 2, size.height + 2);
    setMinimumSize(d);
    setPreferredSize(d);
    // The parent is validated again only when the sheet is already inside one, so the new size
    // takes effect.
    if (getParent() != null) {
      invalidate();
      getParent().validate();
    }
  }



}
