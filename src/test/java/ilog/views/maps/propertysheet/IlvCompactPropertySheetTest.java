package ilog.views.maps.propertysheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ilog.views.maps.graphic.style.IlvPointStyle;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.junit.Test;

/**
 * Job: the compact property sheet, whose name column is locked to its content and whose value
 * column takes 150 pixels and can be widened; the sheet asks for just the room of its rows.
 */
public class IlvCompactPropertySheetTest {

    @Test
    public void columnsFitTheirContent() {
        IlvCompactPropertySheet sheet = new IlvCompactPropertySheet(new IlvPointStyle());
        JTable table = sheet.getTable();
        assertSame(sheet, table.getParent());
        TableColumn name = table.getColumnModel().getColumn(0);
        TableColumn value = table.getColumnModel().getColumn(1);
        assertEquals(name.getMinWidth(), name.getMaxWidth());
        assertEquals(name.getMinWidth(), name.getWidth());
        assertEquals(150, value.getMinWidth());
        assertTrue(value.getResizable());
        int rows = table.getRowCount();
        assertTrue(rows > 3);
        assertEquals(new Dimension(name.getWidth() + 150 + 4, rows * table.getRowHeight() + 4),
                     sheet.getPreferredSize());

        // no target: an empty sheet
        sheet.setTarget(null);
        assertEquals(0, sheet.getComponentCount());
    }
}
