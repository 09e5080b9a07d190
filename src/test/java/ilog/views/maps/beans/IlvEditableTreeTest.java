/*
 * Exercises the editable layer tree, both inside a layer tree panel and on its own. Check boxes
 * hide layers in the view, F2 with the cell editor renames, Delete removes a layer, and drags fire
 * edition events. JUnit builds a new test instance per method, so each test gets a fresh manager,
 * view and pair of layers from the fields. All Swing work runs in one task on the event thread
 * through invokeAndWait, and a failed assertion there ends the test with an error. Tests that show
 * a window are skipped when no display is available.
 */
package ilog.views.maps.beans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.maps.IlvMapLayerTreeProperty;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.propertysheet.IlvMapStylePropertySheet;
import ilog.views.maps.propertysheet.IlvMapStylePropertySheetTest;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Assume;
import org.junit.Test;

public class IlvEditableTreeTest {
    IlvManager manager = new IlvManager(0);
    IlvManagerView view = new IlvManagerView(manager);
    /**
     * The layer tree model belongs to the manager, so layers added to it and layers in the manager
     * stay tied; later steps read a map layer's manager layer and the manager's layer count.
     */
    IlvMapLayerTreeModel model = IlvMapLayerTreeProperty.GetMapLayerTreeModel(manager);
    /**
     * The layers come from a helper of the model test and join the model only when addLayers runs.
     */
    IlvMapLayer roads = IlvMapLayerTreeModelTest.layer("roads");
    IlvMapLayer towns = IlvMapLayerTreeModelTest.layer("towns");

    /**
     * Adds roads and then towns at the root, so roads is the first row and towns the second; only
     * roads gets a style here.
     */
    void addLayers() {
        roads.setStyle(new IlvMapStyle());
        model.addChild(null, roads);
        model.addChild(null, towns);
    }

    /**
     * Builds a button-1 event with one click, no modifiers and time 0 at tree coordinates x, y;
     * the id chooses press, release or drag.
     */
    static MouseEvent mouse(IlvEditableTree tree, int id, int x, int y) {
        return new MouseEvent(tree, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
    }

    // presses and releases the mouse on the check box of the layer's row
    static void clickCheckBox(IlvEditableTree tree, IlvMapLayer layer) {
        // The point 6 pixels inside the left edge of the row's bounds, at mid-height, is where the
        // check box is taken to be.
        Rectangle b = tree.getPathBounds(new TreePath(layer.getNode().getPath()));
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
            tree.dispatchEvent(mouse(tree, id, b.x + 6, b.y + b.height / 2));
    }

    /**
     * Calls each key listener of the component directly with a Delete key press, so the key
     * reaches the listeners without going through the component's event dispatching.
     */
    static void typeDelete(Component c) {
        for (KeyListener l : c.getKeyListeners())
            l.keyPressed(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0,
                                      KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
    }

    /** Check box, rename, delete and drag in the layer tree of a layer tree panel. */
    @Test
    public void editLayersInTheTree() throws Exception {
        // invokeAndWait blocks until the task ends on the event thread, so the test finishes only
        // after every assertion has run.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                addLayers();
                IlvLayerTreePanel panel = new IlvLayerTreePanel();
                panel.setView(view);
                // The cast is needed for doClick, the cell editor and fireEdition below.
                IlvEditableTree tree = (IlvEditableTree) panel.getLayerTree();

                // the check box hides the layer in the view
                tree.doClick(roads.getNode());
                // Each doClick toggles the node's checked state: the first click clears it and
                // hides the layer, and the second sets it back and shows the layer again.
                assertFalse(roads.getNode().isChecked());
                // Visibility is held per view and per manager layer index, so it is read through
                // the layer's index.
                assertFalse(manager.isVisible(view, roads.getManagerLayer().getIndex()));
                tree.doClick(roads.getNode());
                assertTrue(manager.isVisible(view, roads.getManagerLayer().getIndex()));

                // F2 renames; an empty name keeps the old one
                IlvEditableTree.MyCellEditor editor = (IlvEditableTree.MyCellEditor) tree.getCellEditor();
                // Order matters: the empty text runs while the name is still "towns", which it
                // must keep, and only then does "motorways" replace it.
                for (String text : new String[] {"", "motorways"}) {
                    // isCellEditable with an F2 key event puts the editor into rename mode before
                    // the component is requested.
                    editor.isCellEditable(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, 0,
                                                       KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED));
                    // The arguments ask for the editor of the towns node as selected, not
                    // expanded, a leaf, at row 1.
                    IlvEditableTree.Cell cell = (IlvEditableTree.Cell) editor.getTreeCellEditorComponent(
                        tree, towns.getNode(), true, false, true, 1);
                    cell.textField.setText(text);
                    // postActionEvent fires the text field's action as Enter would, which commits
                    // the text to the layer.
                    cell.textField.postActionEvent();
                    assertEquals(text.isEmpty() ? "towns" : text, towns.getName());
                }
                // The rename reaches the manager layer as well as the map layer.
                assertEquals("motorways", towns.getManagerLayer().getName());

                // dropping the second layer on the first puts it before
                tree.fireEdition(new TreeEditionEvent(TreeEditionEvent.END,
                    new TreePath(towns.getNode().getPath()), new TreePath(roads.getNode().getPath())));
                // An END event from towns onto roads moves towns to manager index 0 and to the
                // model's first child.
                assertEquals(0, towns.getManagerLayer().getIndex());
                assertEquals(towns.getNode(), model.getChild(model.getRoot(), 0));

                // Delete removes the selected layer
                tree.setSelectionPath(new TreePath(roads.getNode().getPath()));
                // With roads selected, Delete sent to the tree's key listeners removes it, so its
                // node becomes null and one layer remains.
                typeDelete(tree);
                assertNull(roads.getNode());
                assertEquals(1, manager.getLayersCount());
            }
        });
    }

    /**
     * In a window, a click on a check box of the tree hides the layer and repaints the view beside
     * it, and F2 starts a rename; an edit of a value or of an inheritance in the style sheet
     * repaints the view too.
     */
    @Test
    public void clickAndF2InTheTreeEdit() throws Exception {
        // Real mouse dispatch and repaint tracking need a shown frame, so the test is skipped
        // without a display.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                addLayers();
                IlvLayerTreePanel panel = new IlvLayerTreePanel();
                panel.setView(view);
                JFrame frame = new JFrame();
                frame.add(panel, BorderLayout.WEST);
                view.setPreferredSize(new Dimension(100, 100));
                frame.add(view, BorderLayout.CENTER);
                frame.pack();
                frame.setVisible(true);
                // The view is marked clean first, so any dirty region seen afterwards comes from
                // the click.
                RepaintManager repaints = RepaintManager.currentManager(view);
                repaints.markCompletelyClean(view);
                IlvEditableTree tree = (IlvEditableTree) panel.getLayerTree();
                clickCheckBox(tree, roads);
                assertFalse(manager.isVisible(view, roads.getManagerLayer().getIndex()));
                // A dirty region the size of the view shows that the whole view was scheduled for
                // repaint.
                assertEquals(view.getBounds().getSize(), repaints.getDirtyRegion(view).getSize());
                tree.setSelectionPath(new TreePath(towns.getNode().getPath()));
                tree.processEvent(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, 0,
                                               KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED));
                assertTrue(((IlvEditableTree.Cell) tree.getCellEditor()).textField.isEditable());

                IlvMapLayer bridges = IlvMapLayerTreeModelTest.layer("bridges");
                bridges.setStyle(new IlvMapStyle());
                // Bridges is a child of roads, and it is the layer the style sheet steps edit.
                model.addChild(roads, bridges);
                // The style sheet is the bottom of the split pane that is the panel's first child;
                // selecting bridges loads its style there.
                IlvMapStylePropertySheet sheet = (IlvMapStylePropertySheet)
                    ((JSplitPane) panel.getComponent(0)).getBottomComponent();
                tree.setSelectionPath(new TreePath(bridges.getNode().getPath()));
                repaints.markCompletelyClean(view);
                // Typing 10% in the alpha row sets the layer's alpha to 0.1 and marks the whole
                // view dirty.
                IlvMapStylePropertySheetTest.type(sheet, "alpha", "10%");
                assertEquals(0.1f, bridges.getManagerLayer().getAlpha(), 1e-6);
                assertEquals(view.getBounds().getSize(), repaints.getDirtyRegion(view).getSize());
                repaints.markCompletelyClean(view);
                // Editing column 0 of the alpha row is the inheritance edit; afterwards alpha
                // reads 1 again and the view is dirty again.
                sheet.getTable().editCellAt(IlvMapStylePropertySheetTest.row(sheet, "alpha"), 0);
                assertEquals(1f, bridges.getManagerLayer().getAlpha(), 1e-6);
                assertEquals(view.getBounds().getSize(), repaints.getDirtyRegion(view).getSize());
                frame.dispose();
            }
        });
    }

    /** In a window, a click on a check box hides the layer even when renaming is not allowed. */
    @Test
    public void aCheckBoxStillHidesItsLayerWithoutRenaming() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                addLayers();
                IlvLayerTreePanel panel = new IlvLayerTreePanel();
                panel.setView(view);
                IlvEditableTree tree = (IlvEditableTree) panel.getLayerTree();
                // With renaming turned off, the click must still reach the check box.
                tree.setAllowRename(false);
                JFrame frame = new JFrame();
                frame.add(panel);
                frame.pack();
                frame.setVisible(true);
                clickCheckBox(tree, roads);
                // The frame is disposed before the assertions, so a failure leaves no window open.
                frame.dispose();
                assertFalse(roads.getNode().isChecked());
                assertFalse(manager.isVisible(view, roads.getManagerLayer().getIndex()));
            }
        });
    }

    /**
     * While a label is being renamed, Delete typed in it stays the text field's own; typed on the
     * check box of the editor it removes the selected layer.
     */
    @Test
    public void deleteDuringARenameRemovesTheLayerFromTheCheckBoxOnly() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                addLayers();
                // A bare tree is tied to the manager here, with no panel and no window.
                IlvEditableTree tree = new IlvEditableTree();
                tree.setManager(manager);
                tree.setSelectionPath(new TreePath(towns.getNode().getPath()));
                IlvEditableTree.MyCellEditor editor = (IlvEditableTree.MyCellEditor) tree.getCellEditor();
                editor.isCellEditable(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, 0,
                                                   KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED));
                IlvEditableTree.Cell cell = (IlvEditableTree.Cell) editor.getTreeCellEditorComponent(
                    tree, towns.getNode(), true, false, true, 1);
                assertTrue(cell.textField.isEditable());
                // Delete typed in the text field stays with the field, so both layers remain.
                typeDelete(cell.textField);
                assertEquals(2, manager.getLayersCount());
                // The same key sent to the editor's check box removes the selected towns layer.
                typeDelete(cell.checkBox);
                assertEquals(1, manager.getLayersCount());
                assertNull(towns.getNode());
            }
        });
    }

    /** Dragging a label fires start, drag and end events; below the rows the target is the root. */
    @Test
    public void dragFiresEditionEvents() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                addLayers();
                IlvEditableTree tree = new IlvEditableTree();
                tree.setManager(manager);
                tree.setSize(200, 200);
                final List events = new ArrayList();
                tree.addTreeEditionListener(new TreeEditionListener() {
                    public boolean editionPerformed(TreeEditionEvent e) {
                        // Each event is recorded as its type number and the last component of its
                        // end path, or null when there is no end path.
                        events.add(e.getType() + " " + (e.getEndPath() == null ? null
                                   : e.getEndPath().getLastPathComponent()));
                        return e.getType() != TreeEditionEvent.DRAG;   // no outline to paint
                    }
                });
                Rectangle from = tree.getPathBounds(new TreePath(towns.getNode().getPath()));
                Rectangle to = tree.getPathBounds(new TreePath(roads.getNode().getPath()));
                // Pressing 2 pixels inside the right edge of the row keeps the press on the label
                // rather than on the check box at the left.
                int x = from.x + from.width - 2;
                tree.getMouseListener().mousePressed(mouse(tree, MouseEvent.MOUSE_PRESSED, x, from.y + 2));
                // The first drag over roads gives roads as the end path; the second, at y 190
                // below both rows, gives no end path; the release there ends on the root.
                tree.getMouseMotionListener().mouseDragged(mouse(tree, MouseEvent.MOUSE_DRAGGED, x, to.y + 2));
                tree.getMouseMotionListener().mouseDragged(mouse(tree, MouseEvent.MOUSE_DRAGGED, x, 190));
                tree.getMouseListener().mouseReleased(mouse(tree, MouseEvent.MOUSE_RELEASED, x, 190));
                Object root = model.getRoot();
                // Expected: a start with no target, a drag over roads, a drag below the rows with
                // no target, and an end on the root.
                assertArrayEquals(new Object[] {"0 null", "1 " + roads.getNode(), "1 null",
                                                "2 " + root}, events.toArray());
            }
        });
    }

    /**
     * A tree may give no bounds for its hidden root (JTree's contract allows null for a hidden
     * path); with no other expanded row there are no drop bounds, and dragging below the rows
     * still works.
     */
    @Test
    public void dragBelowRowsWithoutDropBounds() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                addLayers();
                IlvEditableTree tree = new IlvEditableTree() {
                    public Rectangle getPathBounds(TreePath path) {
                        // A path with a single element is the root, so this override gives the
                        // root no bounds.
                        return path.getPathCount() == 1 ? null : super.getPathBounds(path);
                    }
                };
                tree.setManager(manager);
                // Hiding the root, together with the null bounds, leaves no drop bounds below the
                // rows.
                tree.setRootVisible(false);
                tree.setSize(200, 200);
                final List types = new ArrayList();
                tree.addTreeEditionListener(new TreeEditionListener() {
                    public boolean editionPerformed(TreeEditionEvent e) {
                        types.add(e.getType() + " " + e.getEndPath());
                        return true;
                    }
                });
                Rectangle from = tree.getPathBounds(new TreePath(towns.getNode().getPath()));
                int x = from.x + from.width - 2;
                tree.getMouseListener().mousePressed(mouse(tree, MouseEvent.MOUSE_PRESSED, x, from.y + 2));
                tree.getMouseMotionListener().mouseDragged(mouse(tree, MouseEvent.MOUSE_DRAGGED, x, 190));
                tree.getMouseListener().mouseReleased(mouse(tree, MouseEvent.MOUSE_RELEASED, x, 190));
                // Without drop bounds, every event has a null end path, including the end event,
                // and the drag completes without an exception.
                assertArrayEquals(new Object[] {"0 null", "1 null", "2 null"}, types.toArray());
            }
        });
    }
}
