/*
 * Builds a view over a model with a group "Cities" holding Paris and a hidden Lyon, plus a
 * top-level Tower, and checks the view's tree model, its cell rendering, group creation and
 * renaming, and moving symbols. Group names come from the actions' answer queue rather than a
 * dialog, so each create or rename takes the next queued answer. setUp rebuilds everything before
 * each test, so no test sees another's changes.
 */
package ilog.views.maps.symbology.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import ilog.views.IlvGrapher;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.IlvSDMModel;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Test;

public class IlvSymbologyTreeViewTest {
    private IlvSDMModel model;
    private SymbologyTestActions actions;
    private Object cities, paris, lyon, tower;
    private IlvSymbologyTreeView view;

    @Before
    public void setUp() {
        model = new IlvSDMModel();
        cities = SymbologyTestActions.add(model, GroupManagement.GROUPTAG, "Cities", null);
        paris = SymbologyTestActions.add(model, "city", "Paris", cities);
        lyon = SymbologyTestActions.add(model, "city", "Lyon", cities);
        // Lyon is hidden so the rendering check can see the grey italic style, and the move check
        // can see that the flag survives a move.
        GroupManagement.setVisible(model, lyon, false);
        tower = SymbologyTestActions.add(model, "monument", "Tower", null);
        actions = new SymbologyTestActions();
        view = new IlvSymbologyTreeView(new IlvSDMEngine(new IlvGrapher(), model), actions);
    }

    /**
     * Calls the renderer directly, unselected, collapsed, without focus and on row 0, with the
     * leaf flag taken from the tree model, and returns the label it fills in.
     */
    private JLabel render(Object node) {
        JTree tree = view.getTree();
        return (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(
            tree, node, false, false, tree.getModel().isLeaf(node), 0, false);
    }

    private List<Object> children(Object parent) {
        return Collections.list(model.getChildren(parent));
    }

    @Test
    public void showsGroupsAndSymbolsAsTree() {
        TreeModel tm = view.getTree().getModel();
        Object root = tm.getRoot();
        // The root is the plain string "Symbols", which is why the tree paths and getChild calls
        // below use that string.
        assertEquals("Symbols", root);
        assertEquals(2, tm.getChildCount(root));
        assertSame(cities, tm.getChild(root, 0));
        assertSame(tower, tm.getChild(root, 1));
        assertEquals(2, tm.getChildCount(cities));
        assertSame(lyon, tm.getChild(cities, 1));
        assertTrue(tm.isLeaf(paris));
        // Building the view must register it with its actions.
        assertEquals(actions.getView(), view);
        // groups by name; hidden symbols grey and italic
        assertEquals("Cities", render(cities).getText());
        assertFalse(render(paris).getFont().isItalic());
        assertEquals(Color.lightGray, render(lyon).getForeground());
        assertTrue(render(lyon).getFont().isItalic());
    }

    @Test
    public void createsAndRenamesGroups() {
        JTree tree = view.getTree();
        // Expanded here so the rename further down can be shown to leave it expanded.
        tree.expandPath(new TreePath(new Object[] {"Symbols", cities}));
        // next to a selected top-level symbol: a top-level group, selected
        view.setSelectedObject(tower);
        actions.answers.add("Rivers");
        view.createGroup();
        Object rivers = view.getSelectedObject();
        assertTrue(GroupManagement.isGroup(model, rivers));
        assertEquals("Rivers", GroupManagement.getName(model, rivers));
        assertNull(model.getParent(rivers));
        // Rivers is added after Cities and Tower, so it is the third root child, at index 2.
        assertSame(rivers, tree.getModel().getChild("Symbols", 2));
        // next to a symbol of a group: in that group
        view.setSelectedObject(paris);
        actions.answers.add("Suburbs");
        view.createGroup();
        Object suburbs = view.getSelectedObject();
        assertSame(cities, model.getParent(suburbs));
        // rename: shown under the new name, still selected, Cities still expanded
        actions.answers.add("Outskirts");
        view.editSelectedObject();
        assertEquals("Outskirts", GroupManagement.getName(model, suburbs));
        assertEquals("Outskirts", render(suburbs).getText());
        assertSame(suburbs, view.getSelectedObject());
        assertTrue(tree.isExpanded(new TreePath(new Object[] {"Symbols", cities})));
        // a cancelled dialog changes nothing
        actions.answers.add(null);
        view.editSelectedObject();
        assertEquals("Outskirts", GroupManagement.getName(model, suburbs));
    }

    @Test
    public void movesSymbolsBetweenGroups() {
        actions.answers.add("Rivers");
        view.createGroup();
        Object rivers = view.getSelectedObject();
        // onto a group: into it, first
        assertTrue(view.moveObject(lyon, rivers));
        assertEquals(Collections.singletonList(lyon), children(rivers));
        assertEquals(Collections.singletonList(paris), children(cities));
        assertEquals(Boolean.FALSE, model.getObjectProperty(lyon, "visible"));
        assertSame(lyon, view.getSelectedObject());
        // onto a symbol: just after it, in its group
        assertTrue(view.moveObject(tower, lyon));
        assertTrue(view.moveObject(paris, rivers));
        assertEquals(java.util.Arrays.asList(paris, lyon, tower), children(rivers));
        assertSame(rivers, view.getTree().getModel().getChild("Symbols", 1));
        // onto the root: first at top level
        assertTrue(view.moveObject(tower, "Symbols"));
        assertSame(tower, view.getTree().getModel().getChild("Symbols", 0));
        // never into itself
        assertFalse(view.moveObject(rivers, paris));
        assertFalse(view.moveObject(rivers, rivers));
        assertSame(rivers, model.getParent(paris));
    }
}
