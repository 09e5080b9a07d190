/*
 * Checks how IlvMapLayerTreeModel keeps the manager's layers in step with its tree. Two cases run
 * on the Swing event thread: one adds, reorders and removes map layers and reads back the order of
 * manager layers, and one counts the structure-change events sent to a listener. A third builds a
 * tree directly from nodes, writes it to an IlvOutputStream and reads it back from the bytes,
 * checking parents, check boxes and nodes hidden from the tree.
 */
package ilog.views.maps.beans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.maps.IlvMapLayerTreeProperty;
import ilog.views.maps.graphic.style.IlvMapStyle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.junit.Test;

public class IlvMapLayerTreeModelTest {

    /**
     * Each map layer gets its own new manager layer so the tree model has one to place in the
     * manager.
     */
    static IlvMapLayer layer(String name) {
        IlvMapLayer layer = new IlvMapLayer();
        layer.setName(name);
        layer.insert(new IlvManagerLayer());
        return layer;
    }

    /**
     * Reads the manager layer names from index 0 upward; the asserts rely on each manager layer
     * carrying its map layer's name.
     */
    static String[] managerOrder(IlvManager manager) {
        String[] names = new String[manager.getLayersCount()];
        for (int i = 0; i < names.length; i++)
            names[i] = manager.getManagerLayer(i).getName();
        return names;
    }

    /** Map layers in a tree get their manager layers, in tree order, and lose them when removed. */
    @Test
    public void managerLayersFollowTheTree() throws Exception {
        // invokeAndWait runs the body on the event thread and rethrows its failures wrapped in
        // InvocationTargetException, so a failed assert still fails the test.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                IlvManager manager = new IlvManager(0);
                // Adding to this model attaches each layer to the manager, as the asserts after
                // the addChild calls show.
                IlvMapLayerTreeModel model = IlvMapLayerTreeProperty.GetMapLayerTreeModel(manager);
                IlvMapLayer roads = layer("roads"), towns = layer("towns"), rivers = layer("rivers");
                model.addChild(null, roads);
                model.addChild(null, towns);
                model.addChild(roads, rivers);
                assertSame(manager, rivers.getManager());
                assertSame(roads, rivers.getParent());
                assertArrayEquals(new IlvMapLayer[] {rivers}, roads.getChildren());
                // Preorder of the tree: roads, then its child rivers, then towns, from index 0 up.
                model.arrangeLayers();
                assertArrayEquals(new String[] {"roads", "rivers", "towns"}, managerOrder(manager));

                // Moves towns ahead of roads; rivers stays right after its parent, giving towns,
                // roads, rivers.
                model.orderLayer(towns, roads, false);
                assertArrayEquals(new String[] {"towns", "roads", "rivers"}, managerOrder(manager));

                IlvMapStyle onTop = new IlvMapStyle();
                onTop.setAlwaysOnTop(true);
                towns.setStyle(onTop);
                // The always-on-top style wins over tree order: towns goes back to the last index.
                model.arrangeLayers();
                assertArrayEquals(new String[] {"roads", "rivers", "towns"}, managerOrder(manager));

                // Removing roads also drops its child rivers from the manager, leaving only towns.
                assertTrue(model.removeChild(roads));
                assertArrayEquals(new String[] {"towns"}, managerOrder(manager));
                assertNull(model.findChildLayer(null, "roads"));
            }
        });
    }

    /** A tree view is told that the children of the moved layer's parent changed order. */
    @Test
    public void orderingALayerTellsTheTreeViews() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                IlvMapLayerTreeModel model =
                    IlvMapLayerTreeProperty.GetMapLayerTreeModel(new IlvManager(0));
                IlvMapLayer roads = layer("roads"), towns = layer("towns");
                model.addChild(null, roads);
                model.addChild(null, towns);
                // A one-element array, because the anonymous listener can only touch effectively
                // final locals.
                final int[] structureChanges = new int[1];
                model.addTreeModelListener(new TreeModelListener() {
                    public void treeStructureChanged(TreeModelEvent e) {
                        structureChanges[0]++;
                    }
                    public void treeNodesChanged(TreeModelEvent e) {
                    }
                    public void treeNodesInserted(TreeModelEvent e) {
                    }
                    public void treeNodesRemoved(TreeModelEvent e) {
                    }
                });
                model.orderLayer(towns, roads, false);
                // Exactly one event: the reorder is reported as a single structure change, not per
                // node.
                assertEquals(1, structureChanges[0]);
            }
        });
    }

    /** A tree is saved in preorder and read back with its parents, check boxes and hidden nodes. */
    @Test
    public void treeIsSavedAndReadBack() throws Exception {
        // Built without Swing and without addChild, by inserting nodes directly; the nodes become
        // reachable through each layer's getNode.
        IlvMapLayerTreeModel model = new IlvMapLayerTreeModel();
        model.setManager(new IlvManager(0));
        IlvMapLayer roads = new IlvMapLayer(), rivers = new IlvMapLayer(), towns = new IlvMapLayer();
        roads.setName("roads");
        rivers.setName("rivers");
        towns.setName("towns");
        model.insertNodeInto(new IlvMapLayerTreeNode(roads), (IlvMapLayerTreeNode) model.getRoot(), 0);
        model.insertNodeInto(new IlvMapLayerTreeNode(towns), (IlvMapLayerTreeNode) model.getRoot(), 1);
        model.insertNodeInto(new IlvMapLayerTreeNode(rivers), roads.getNode(), 0);
        rivers.getNode().setChecked(false);
        IlvMapStyle hidden = new IlvMapStyle();
        hidden.setVisibleInTree(false);
        towns.setStyle(hidden);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IlvOutputStream out = new IlvOutputStream(bytes, false);
        out.write("model", model);
        // The flush pushes buffered output into bytes before toByteArray copies them.
        out.flush();
        IlvMapLayerTreeModel read = (IlvMapLayerTreeModel) new IlvInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readPersistentObject("model");

        IlvMapLayerTreeNode root = (IlvMapLayerTreeNode) read.getRoot();
        // The real count includes the hidden towns node; getChildCount only counts the visible
        // roads.
        assertEquals(2, root.getRealChildCount());
        assertEquals(1, root.getChildCount());
        IlvMapLayer roads2 = read.getMapLayer(root.getChildAt(0));
        assertEquals("roads", roads2.getName());
        IlvMapLayer[] children = roads2.getChildren();
        assertEquals("rivers", children[0].getName());
        assertFalse(children[0].getNode().isChecked());
        assertTrue(roads2.getNode().isChecked());
        // Hidden nodes are still reached through getRealChildAt.
        assertEquals("towns", read.getMapLayer(root.getRealChildAt(1)).getName());
    }
}
