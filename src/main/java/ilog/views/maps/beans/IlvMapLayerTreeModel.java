package ilog.views.maps.beans;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.datasource.IlvMapDataSourceProperty;
import ilog.views.maps.graphic.style.IlvMapCompositeStyle;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.raster.datasource.IlvTiledRasterDataSource;
import ilog.views.util.swing.IlvSwingUtil;

import java.io.IOException;
import java.util.Enumeration;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * The <code>IlvMapLayerTreeModel</code> is the data model for a tree of
 * {@link ilog.views.maps.beans.IlvMapLayer}. It contains a tree of
 * {@link ilog.views.maps.beans.IlvMapLayerTreeNode}(one per
 * {@link ilog.views.maps.beans.IlvMapLayer}).
 * <p> Each time a node is added to the tree structure, the corresponding
 * {@link IlvManagerLayer} is added to the manager of the model if it is not
 * already in a manager. Each time a node is removed, its layers are disposed.
 * <p> Tree model events fired outside of the event dispatch thread are
 * forwarded to the event dispatch thread.
 */
public class IlvMapLayerTreeModel
    extends DefaultTreeModel
    implements IlvPersistentObject {
    private static final boolean DEBUG = false;
    private static final String NODE_TAG = "node";
    private IlvManager manager;
    private boolean rearrangeDisabled;

    /**
     * Keeps the manager in step with the tree. Inserted nodes get their layers added to the
     * manager and their styles linked to the parent, and removed nodes get their layers disposed.
     * Changed and structure-changed events are ignored, so setRoot and reload attach or dispose
     * nothing.
     */
    TreeModelListener treeListener = new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) {
            }

            void attachLayerToManager(DefaultMutableTreeNode node) {
                if (manager == null) {
                    return;
                }

                Object userObject = node.getUserObject();
                if (userObject instanceof IlvMapLayer) {
                    IlvMapLayer layer = (IlvMapLayer) userObject;
                    IlvManagerLayer managerLayer = layer.getManagerLayer();
                    if (managerLayer != null) {
                        // added to the manager
                        addLayerToManager(managerLayer, manager.getLayersCount());
                    }
                    // attach the map layer to this manager
                    layer.setManager(manager);
                }
            }

            public void treeNodesInserted(final TreeModelEvent e) {
                Object[] elements = e.getChildren();

                if (elements == null) {
                    return;
                }

                // Only the inserted nodes themselves are handled, not their descendants. Every
                // entry must be an IlvMapLayerTreeNode because of the cast below.
                for (int i = 0; i < elements.length; i++) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) elements[i];
                    if (node != null) {
                        attachLayerToManager(node);
                        inheritParentStyle((IlvMapLayerTreeNode) node);
                    }
                }
            }

            void disposeLayers(DefaultMutableTreeNode parent) {
                Object userObject = parent.getUserObject();

                if (userObject instanceof IlvMapLayer) {
                    IlvMapLayer layer = (IlvMapLayer) userObject;
                    // Unregisters the layer's data source from the manager's data source model
                    // before the layer itself is disposed.
                    IlvMapDataSourceProperty.GetMapDataSourceModel(manager)
                        .remove(layer.getDataSource());
                    if (layer.getDataSource() instanceof IlvTiledRasterDataSource) {
                        ((IlvTiledRasterDataSource) layer.getDataSource()).getReader().dispose();
                    }
                    layer.removeAllLayers();
                    layer.dispose();
                }

                // clear objects of all children
                if (parent instanceof IlvMapLayerTreeNode) {
                    IlvMapLayerTreeNode parentNode = (IlvMapLayerTreeNode) parent;
                    for (int i = 0; i < parentNode.getRealChildCount(); i++) {
                        disposeLayers((DefaultMutableTreeNode) parentNode.getRealChildAt(i));
                    }
                } else {
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        disposeLayers((DefaultMutableTreeNode) parent.getChildAt(i));
                    }
                }
            }

            public void treeNodesRemoved(final TreeModelEvent e) {
                Object[] elements = e.getChildren();

                if (elements == null) {
                    return;
                }

                for (int i = 0; i < elements.length; i++) {
                    DefaultMutableTreeNode child = (DefaultMutableTreeNode) elements[i];
                    // Each removed node is disposed together with its whole subtree.
                    disposeLayers(child);
                }
            }

            public void treeStructureChanged(final TreeModelEvent e) { }
        };

    /**
     * Construct a new tree model from a stream.
     * @param stream A stream.
     * @exception IlvReadFileException if problems occur.
     */
    public IlvMapLayerTreeModel(IlvInputStream stream)
        throws IlvReadFileException
    {
        super(null);
        installTreeListener();
        try {
            // Nodes come back in the preorder that write used, so a node's persistent parent is
            // already in the tree when the node is read. A node without a persistent parent
            // becomes the root. Reading stops at the IlvFieldNotFoundException raised when no node
            // tag is left.
            for (;;) {
                IlvMapLayerTreeNode o;
                o = (IlvMapLayerTreeNode) stream.readPersistentObject(NODE_TAG);
                DefaultMutableTreeNode parent =
                    (DefaultMutableTreeNode) o.getPersistentParent();
                if (parent == null) {
                    setRoot(o);
                } else {
                    // Inserting fires the insert listener. On the event dispatch thread it runs
                    // before setManager below, so it skips the manager and only links styles, and
                    // setManager adds the layers.
                    insertNodeInto(o, parent, parent.getChildCount());
                }
                // mark the node as hidden if its style is not visible in tree

                if (o != null && (((DefaultMutableTreeNode) o).getUserObject() instanceof IlvMapLayer)) {
                    IlvMapLayer layer =
                        (IlvMapLayer) ((DefaultMutableTreeNode) o).getUserObject();
                    if (layer.getStyle() != null) {
                        boolean isVisible = layer.getStyle().isVisibleInTree();
                        // Only a hidden style changes the node; a visible one leaves the node's
                        // flag as it is.
                        if (!isVisible) {
                            o.setVisibleInTree(isVisible);
                        }
                    }
                }
            }
        } catch (IlvFieldNotFoundException e) {
            // No more nodes to read.
        }
        // The manager comes from the stream's graphic bag. Setting it last adds every layer read
        // above that is not yet in a manager.
        setManager((IlvManager) stream.getGraphicBag());
    }

    /**
     * Construct a new tree model with no root node.
     */
    public IlvMapLayerTreeModel() {
        super(null);
        installTreeListener();
    }

    private void installTreeListener() {
        addTreeModelListener(treeListener);
    }

    @Override
    protected void fireTreeNodesInserted(final Object source, final Object[] path,
                                         final int[] childIndices,
                                         final Object[] children) {
        // Off the event dispatch thread the event is posted with invokeLater. Listeners, including
        // the one that attaches and disposes layers, then run later, and the caller returns before
        // the manager is updated.
        if (IlvSwingUtil.isDispatchThread()) {
            super.fireTreeNodesInserted(source, path, childIndices, children);
        } else {
            SwingUtilities.invokeLater(
                 new Runnable() {
                     public void run() {
                         doFireTreeNodesInserted(source, path,
                                                 childIndices, children);
                     }
                 });
        }
    }

    /**
     * The Runnable calls this helper to reach the superclass implementation without going through
     * the thread check again.
     */
    private void doFireTreeNodesInserted(final Object source, final Object[] path,
                                         final int[] childIndices,
                                         final Object[] children) {
        super.fireTreeNodesInserted(source, path, childIndices, children);
    }

    @Override
    protected void fireTreeNodesChanged(final Object source, final Object[] path,
                                        final int[] childIndices,
                                        final Object[] children) {
        if (IlvSwingUtil.isDispatchThread()) {
            super.fireTreeNodesChanged(source, path, childIndices, children);
        } else {
            SwingUtilities.invokeLater(
                 new Runnable() {
                     public void run() {
                         doFireTreeNodesChanged(source, path,
                                                childIndices, children);
                     }
                 });
        }
    }

    private void doFireTreeNodesChanged(final Object source, final Object[] path,
                                        final int[] childIndices,
                                        final Object[] children) {
        super.fireTreeNodesChanged(source, path, childIndices, children);
    }

    @Override
    protected void fireTreeNodesRemoved(final Object source, final Object[] path,
                                        final int[] childIndices,
                                        final Object[] children) {
        if (IlvSwingUtil.isDispatchThread()) {
            super.fireTreeNodesRemoved(source, path, childIndices, children);
        } else {
            SwingUtilities.invokeLater(
                 new Runnable() {
                     public void run() {
                         doFireTreeNodesRemoved(source, path,
                                                childIndices, children);
                     }
                 });
        }
    }

    private void doFireTreeNodesRemoved(final Object source, final Object[] path,
                                        final int[] childIndices,
                                        final Object[] children) {
        super.fireTreeNodesRemoved(source, path, childIndices, children);
    }

    @Override
    protected void fireTreeStructureChanged(final Object source, final Object[] path,
                                            final int[] childIndices,
                                            final Object[] children) {
        if (IlvSwingUtil.isDispatchThread()) {
            super.fireTreeStructureChanged(source, path, childIndices, children);
        } else {
            SwingUtilities.invokeLater(
                 new Runnable() {
                     public void run() {
                         doFireTreeStructureChanged(source, path,
                                                    childIndices, children);
                     }
                 });
        }
    }

    private void doFireTreeStructureChanged(final Object source, final Object[] path,
                                            final int[] childIndices,
                                            final Object[] children) {
        super.fireTreeStructureChanged(source, path, childIndices, children);
    }

    /**
     * Adds to the manager every {@link IlvManagerLayer} of the tree that
     * is not yet in a manager.
     */
    void addUnmanagedLayers() {
        // enumerate nodes
        Enumeration nodes = getEnumeration();
        // Requires a manager whenever some manager layer is not in one yet. Such layers are
        // appended on top in preorder.
        while (nodes.hasMoreElements()) {
            IlvMapLayerTreeNode node =
                (IlvMapLayerTreeNode) nodes.nextElement();
            Object userObject = node.getUserObject();
            if (userObject instanceof IlvMapLayer) {
                IlvMapLayer layer = (IlvMapLayer) userObject;
                IlvManagerLayer managerLayer = layer.getManagerLayer();
                if (managerLayer != null &&
                    managerLayer.getManager() == null) {
                    // add the manager layer to the manager
                    addLayerToManager(managerLayer, manager.getLayersCount());
                }
            }
        }
    }

    /**
     * Sets the manager of this model. A root node is created if there is
     * none, and the layers that are not yet in a manager are added to it.
     * @param manager A valid manager.
     */
    public void setManager(IlvManager manager) {
        this.manager = manager;
        // if no root node, create it from manager
        if (getRoot() == null) {
            // The created root carries the manager as user object, not a map layer, so every
            // instanceof IlvMapLayer check in this class skips it.
            setRoot(new IlvMapLayerTreeNode(manager));
        }
        // add the layers that are not already added
        addUnmanagedLayers();
    }

    /**
     * Returns the manager of this model.
     */
    public IlvManager getManager() {
        return manager;
    }

    /**
     * Creates an enumeration of all nodes of this tree model (root included).
     */
    public Enumeration getEnumeration() {
        // A model built with the no-argument constructor has no root until setManager is called.
        // Without a root, no node is enumerated.
        IlvMapLayerTreeNode root = (IlvMapLayerTreeNode) getRoot();
        if (root == null) {
            return DefaultMutableTreeNode.EMPTY_ENUMERATION;
        }
        return root.preorderEnumeration();
    }

    /**
     * Creates an enumeration of all checked nodes in this tree model.
     */
    public Enumeration getCheckedNodes() {
        // hasMoreElements looks ahead and caches the next checked node in nextChecked, and
        // nextElement returns it and clears the cache. When no checked node remains, nextElement
        // returns null rather than throwing.
        return new Enumeration() {
                Enumeration allNodes = getEnumeration();
                IlvMapLayerTreeNode nextChecked = null;

                public boolean hasMoreElements() {
                    if (nextChecked != null) {
                        return true;
                    }
                    if (!allNodes.hasMoreElements()) {
                        nextChecked = null;
                        return false;
                    }
                    while (allNodes.hasMoreElements()) {
                        IlvMapLayerTreeNode temp = (IlvMapLayerTreeNode) allNodes.nextElement();
                        if (temp.isChecked()) {
                            nextChecked = temp;
                            return true;
                        }
                    }
                    nextChecked = null;
                    return false;
                }

                public Object nextElement() {
                    if (nextChecked != null) {
                        IlvMapLayerTreeNode temp = nextChecked;
                        nextChecked = null;
                        return temp;
                    }
                    while (allNodes.hasMoreElements()) {
                        IlvMapLayerTreeNode temp = (IlvMapLayerTreeNode) allNodes.nextElement();
                        if (temp.isChecked()) {
                            nextChecked = temp;
                            break;
                        }
                    }
                    IlvMapLayerTreeNode temp = nextChecked;
                    nextChecked = null;
                    return temp;
                }
            };
    }

    /**
     * Returns the {@link ilog.views.maps.beans.IlvMapLayerTreeNode}
     * associated to an
     * {@link IlvMapLayer}.
     * @param userObject A user object.
     * @param create If the node is not represented by an
     * {@link ilog.views.maps.beans.IlvMapLayerTreeNode}, instantiate
     * one for the corresponding object.
     * @return A valid node (can be null).
     */
    IlvMapLayerTreeNode getNodeFor(Object userObject, boolean create) {
        IlvMapLayerTreeNode node = null;
        if (userObject instanceof IlvMapLayer) {
            IlvMapLayer item = (IlvMapLayer) userObject;
            node = item.getNode();
            // A new node is made only on request and only for map layers; any other object gives
            // null.
            if (node == null && create) {
                node = new IlvMapLayerTreeNode(item);
            }
        }
        return node;
    }

    /**
     * Informs the model that a layer
     * changed.
     * @param item An {@link ilog.views.maps.beans.IlvMapLayer} instance.
     */
    public void nodeChanged(IlvMapLayer item) {
        super.nodeChanged(getNodeFor(item, false));
    }

    /**
     * Reloads the model from the node of a layer.
     * @param item An {@link ilog.views.maps.beans.IlvMapLayer} instance.
     */
    public void reload(IlvMapLayer item) {
        super.reload(getNodeFor(item, false));
    }

    /**
     * Informs the model that a group
     * {@link ilog.views.maps.beans.IlvMapLayer} node
     * has a tree structure changed.
     * @param item An {@link ilog.views.maps.beans.IlvMapLayer} instance.
     */
    public void nodeStructureChanged(IlvMapLayer item) {
        super.nodeStructureChanged(getNodeFor(item, false));
    }

    /**
     * Insert a node in the tree. Set the parent and insert the
     * node into the parent.
     * This methods adds this tree node to the parent tree group layer if any and
     * add it to the manager if it is attached to one.
     * @param parent A tree layer.
     * @param layer The layer to insert in the tree.
     * A new {@link ilog.views.maps.beans.IlvMapLayerTreeNode} is created
     * using this user object.
     */
    public void addChild(IlvMapLayer parent, IlvMapLayer layer) {
        addChild(parent, layer, -1);
    }

    /**
     * Inserts a node in the tree. Sets the parent and insert the
     * node into the parent.
     * This method adds this tree node to the parent tree group layer if any and
     * adds it to the manager if it is attached to one.
     * @param parent A tree layer (can be null).
     * @param layer The layer to insert in the tree.
     * A new {@link ilog.views.maps.beans.IlvMapLayerTreeNode} is created
     * using this user object.
     * @param index The position of the node in the list of children of the
     * parent. The value -1 appends the node at the end.
     */
    public void addChild(IlvMapLayer parent, IlvMapLayer layer, int index) {
        // Tested before the null check, so two null arguments throw rather than return.
        if (parent == layer) {
            throw new IllegalArgumentException("parent and layer are the same");
        }
        if (layer == null) {
            return;
        }
        // A layer that already has a node is left where it is; use orderLayer to move it, or
        // remove it first.
        if (layer.getNode() != null) {
            return;
        }

        IlvMapLayerTreeNode node =
            getNodeFor(layer, true);

        IlvMapLayerTreeNode p = null;
        if (parent == null) {
            p = (IlvMapLayerTreeNode) getRoot();
        } else {
            p = getNodeFor(parent, false);
        }
        // An unknown parent layer falls back to the root.
        if (p == null) {
            p = (IlvMapLayerTreeNode) getRoot();
        }
        // append at the end if -1 is specified or the index is too large
        if (index == -1 || index > p.getChildCount()) {
            index = p.getChildCount();
        }
        insertNodeInto(node, p, index);
    }

    /**
     * Removes the corresponding
     * {@link ilog.views.maps.beans.IlvMapLayerTreeNode} associated with this
     * item.
     * @param item The layer to remove. This method calls
     * its method dispose to remove all the attached data model.
     */
    public boolean removeChild(IlvMapLayer item) {
        DefaultMutableTreeNode node =
            getNodeFor(item, false);

        // The root has no parent and cannot be removed this way, and a layer without a node also
        // gives false.
        if (node != null && node.getParent() != null) {
            // detach the node before disposing the layer
            item.setNode(null);
            // clear the layer before removing it
            item.dispose();
            // and remove it from the parent
            removeNodeFromParent(node);
            return true;
        }
        return false;
    }

    /**
     * Returns the {@link ilog.views.maps.beans.IlvMapLayer} associated
     * with this tree node.
     */
    public IlvMapLayer getMapLayer(Object obj) {
        if (obj instanceof IlvMapLayerTreeNode) {
            Object userObject = ((IlvMapLayerTreeNode) obj).getUserObject();
            if (userObject instanceof IlvMapLayer) {
                return (IlvMapLayer) userObject;
            }
        }
        return null;
    }

    /**
     * Returns an array of
     * {@link ilog.views.maps.beans.IlvMapLayer} containing the children of a
     * tree layer.
     * @param parent An {@link ilog.views.maps.beans.IlvMapLayer} instance.
     */
    public IlvMapLayer[] getChildren(IlvMapLayer parent) {
        IlvMapLayerTreeNode node = getNodeFor(parent, false);
        if (node == null) {
            return new IlvMapLayer[] {};
        }
        int children = node.getRealChildCount();
        IlvMapLayer[] layers = new IlvMapLayer[children];
        for (int i = 0; i < children; i++) {
            layers[i] = (IlvMapLayer) ((IlvMapLayerTreeNode) node.getRealChildAt(i)).getUserObject();
        }
        return layers;
    }

    /**
     * Returns the group/tree layer associated with the parent node of
     * a {@link ilog.views.maps.beans.IlvMapLayer}. If no parent is
     * present, null is returned.
     * @param layer An map Layer.
     */
    public IlvMapLayer getParent(IlvMapLayer layer) {
        DefaultMutableTreeNode node = getNodeFor(layer, false);
        // The layer must have a tree node here.
        TreeNode parent = node.getParent();
        if (parent == null) {
            return null;
        }
        // Top-level layers hang under the root, whose user object is the manager, so they give
        // null.
        Object obj = ((IlvMapLayerTreeNode) parent).getUserObject();
        if (obj instanceof IlvMapLayer) {
            return (IlvMapLayer) obj;
        }
        return null;
    }

    /**
     * Adds or removes the listener that attaches inserted layers to the
     * manager and disposes removed layers.
     */
    public void activateListener(boolean b) {
        if (b) {
            // Adding while already active registers the listener a second time, since
            // DefaultTreeModel keeps duplicates, and each event is then handled twice.
            addTreeModelListener(treeListener);
        } else {
            removeTreeModelListener(treeListener);
        }
    }

    /**
     * Order an item
     * in the list of children of the parent of the target item.
     * @param item An {@link ilog.views.maps.beans.IlvMapLayer} instance.
     * @param target An {@link ilog.views.maps.beans.IlvMapLayer} instance.
     * @param atTheEnd Insert the item after the target if it is
     * <code>true</code>; otherwise, insert the item before the target.
     */
    public void orderLayer(IlvMapLayer item,
                           IlvMapLayer target,
                           boolean atTheEnd) {
        DefaultMutableTreeNode node = getNodeFor(item, false);
        DefaultMutableTreeNode refNode = getNodeFor(target, false);
        IlvMapLayerTreeNode parent = (IlvMapLayerTreeNode) node.getParent();
        IlvMapLayerTreeNode parent2 =
            (IlvMapLayerTreeNode) refNode.getParent();
        if (parent != parent2) {
            throw new IllegalArgumentException("Layers should have the same parent");
        } else {
            // remove the moved node first
            parent.remove(node);
            // then insert at position
            if (atTheEnd) {
                // The target index is read after the removal, so it already accounts for the
                // shift. Example: children A, B, C, moving A after C: after removal C is at 1, A
                // goes to 2, giving B, C, A.
                parent.insert(node, parent.getIndex(refNode)+1);
            } else {
                parent.insert(node, parent.getIndex(refNode));
            }
            // parent.remove and parent.insert change the nodes directly without firing model
            // events. The listener therefore neither disposes nor re-adds the layers, and only
            // arrangeLayers below brings the manager in line.
            arrangeLayers();
            nodeStructureChanged(parent);
        }
    }

    /**
     * Prints to standard error every map layer whose manager layer is not at its preorder position
     * in the manager, counting from 0. Always-on-top layers are expected in plain preorder too,
     * unlike the order arrangeLayers produces. Any exception is caught and printed.
     */
    void checkLayerOrder() {
        try {
            int i = 0;
            int failures = 0;
            IlvManager m = getManager();
            Enumeration nodes = getEnumeration();
            while (nodes.hasMoreElements()) {
                IlvMapLayerTreeNode node =
                    (IlvMapLayerTreeNode) nodes.nextElement();
                IlvMapLayer layer = getMapLayer(node);
                if (layer == null) {
                    continue;
                }
                IlvManagerLayer ml = layer.getManagerLayer();
                if (ml != null) {
                    if (m.getManagerLayer(i++) != ml) {
                        failures++;
                        System.err.println("Pb at index "+(i-1)+" of map layer '"+layer.getName()+"' ("+ml.hashCode()+")");
                        System.err.println("Manager : "+m.getManagerLayer(i-1).hashCode()+" != Layer : "+ml.hashCode());
                        if (ml.getManager() == null) {
                            System.err.println(ml.hashCode()+" not in manager");
                        } else {
                            System.err.println("layer "+ml.hashCode()+" at index "+ml.getIndex());
                        }
                    }
                }
            }
            System.err.println(failures+" failures");
        } catch (Exception e) {
            System.err.println("Exception while checking layers "+e.toString());
        }
    }

    /**
     * Returns the manager index just above the nearest map layer that comes before layer in
     * preorder and has a manager layer. Example: a previous layer at index 4 gives 5. With none
     * before it, the layer count is returned, which puts the layer on top. If layer is not in the
     * tree, the last managed layer counts as previous.
     */
    int getInsertionIndex(IlvMapLayer layer) {
        Enumeration nodes = getEnumeration();
        IlvMapLayer previous = null;
        while (nodes.hasMoreElements()) {
            IlvMapLayerTreeNode node =
                (IlvMapLayerTreeNode) nodes.nextElement();
            IlvMapLayer temp = getMapLayer(node);
            if (temp == null || temp.getManagerLayer() == null) {
                continue;
            }
            if (temp == layer) {
                break;
            } else {
                previous = temp;
            }
        }
        if (previous == null) {
            return getManager().getLayersCount();
        }
        IlvManagerLayer mng = previous.getManagerLayer();
        return mng.getIndex()+1;
    }

    /**
     * Adds the layer to the manager at the given index position if it is
     * not yet in a manager.
     */
    void addLayerToManager(IlvManagerLayer layer, int index) {
        // A manager layer already in a manager, this one or another, is left where it is.
        if (layer.getManager() == null) {
            manager.addLayer(layer, index);
        }
    }

    /**
     * The provided subtree is removed from its parent, children first.
     */
    void removeSubtree(IlvMapLayerTreeNode subtree) {
        // Children go last to first so the indices of those not yet removed do not shift. Going
        // bottom-up removes each node as a leaf, so its removal event disposes only its own
        // layers.
        for (int i = subtree.getRealChildCount()-1; i >= 0; i--) {
            removeSubtree((IlvMapLayerTreeNode) subtree.getRealChildAt(i));
        }
        // The root has no parent and is kept. Errors from single removals are ignored so the rest
        // of the subtree is still removed.
        if (subtree.getParent() != null) {
            try {
                removeNodeFromParent(subtree);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Removes all nodes below the root node from the tree.
     */
    public void clear() {
        if (getRoot() != null) {
            removeSubtree((IlvMapLayerTreeNode) getRoot());
        }
    }

    /**
     * Clears all objects contained in any map layer without removing any layer.
     */
    public void clearAllObjects() {
        Enumeration nodes = getEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node =
                (DefaultMutableTreeNode) nodes.nextElement();
            Object userObject = node.getUserObject();
            if (userObject instanceof IlvMapLayer) {
                IlvMapLayer layer = (IlvMapLayer) userObject;
                // The root is skipped since its user object is the manager.
                layer.dispose();
                layer.removeAllObjects();
            }
        }
    }

    /**
     * Order manager layer in the same order as the map layers to
     * respect the same drawing order.
     */
    public void arrangeLayers() {
        // When disabled, orderLayer still reorders the tree but manager layers stay where they
        // are.
        if (rearrangeDisabled) {
            return;
        }
        // Both preorder passes share one running index, so every always-on-top layer ends above
        // all other map layers, and each group keeps tree order. Manager layers that belong to no
        // map layer end up above the ones placed here.
        int index = 0;
        IlvManager m = getManager();
        // Requires a manager. Both passes run under its tree lock, so they form one step for other
        // code that takes the same lock.
        synchronized (m.getTreeLock()) {
            Enumeration nodes = getEnumeration();
            while (nodes.hasMoreElements()) {
                IlvMapLayerTreeNode node =
                    (IlvMapLayerTreeNode) nodes.nextElement();
                IlvMapLayer layer = getMapLayer(node);
                if (layer == null) {
                    continue;
                }

                // ignore layers that are always on top
                IlvMapStyle style = layer.getStyle();
                if (style != null && style.isAlwaysOnTop()) {
                    continue;
                }

                IlvManagerLayer ml = layer.getManagerLayer();
                if (ml == null) {
                    continue;
                }
                int i = ml.getIndex();

                int dest = index;

                if (dest != i) {
                    // Swapping moves whatever sat at dest over to index i, and later iterations
                    // pick it up again if it belongs to a map layer. After k layers, manager
                    // indices 0 to k-1 hold them in tree preorder. Example: tree order A, B with A
                    // at 1 and B at 0: swap(0,1) puts A at 0 and B at 1, and B then already sits
                    // at its dest of 1.
                    m.swapLayers(dest, i, false);
                }
                index++;
            }

            // now order the ones that are always on top
            nodes = getEnumeration();
            while (nodes.hasMoreElements()) {
                IlvMapLayerTreeNode node =
                    (IlvMapLayerTreeNode) nodes.nextElement();
                IlvMapLayer layer = getMapLayer(node);
                if (layer == null) {
                    continue;
                }

                // ignore layers that are not always on top
                IlvMapStyle style = layer.getStyle();
                if (style == null || !style.isAlwaysOnTop()) {
                    continue;
                }

                IlvManagerLayer ml = layer.getManagerLayer();
                if (ml == null) {
                    continue;
                }
                int i = ml.getIndex();

                int dest = index;

                if (dest != i) {
                    m.swapLayers(dest, i, false);
                }
                index++;
            }
        }
    }

    /**
     * Write the layer tree to a file.
     * @param output The object to write on.
     * @exception IOException if an I/O error occurs.
     */
    public void write(IlvOutputStream output) throws IOException {
        // Preorder writing puts every parent before its children, which the stream constructor
        // relies on to find each persistent parent in the tree.
        for (Enumeration e=getEnumeration(); e.hasMoreElements();) {
            output.write(NODE_TAG, (IlvMapLayerTreeNode) e.nextElement());
        }
    }

    /**
     * Returns the tree node associated with <code>layer</code>.
     * @param layer A Map Layer.
     */
    public IlvMapLayerTreeNode getTreeNode(IlvMapLayer layer) {
        return getNodeFor(layer, false);
    }

    /**
     * Search for child layer in the tree.
     * @param layer The layer whose children should be searched for a match.
     * <code>null</code> indicates search on the root layer.
     * @param name The name of the child to look for.
     * @return The child layer if found; else <b>null</b>.
     */
    public IlvMapLayer findChildLayer(IlvMapLayer layer, String name) {
        if (name == null) {
            return null;
        }
        IlvMapLayerTreeNode p = null;
        if (layer == null) {
            p = (IlvMapLayerTreeNode) getRoot();
        } else {
            p = getNodeFor(layer, false);
        }
        if (p == null) {
            return null;
        }
        int children = p.getRealChildCount();
        for (int i = 0; i < children; i++) {
            IlvMapLayer child =
                getMapLayer(p.getRealChildAt(i));
            if (child != null && name.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Child access goes through getChildAt and getChildCount of the node, while traversals inside
     * this class use getRealChildAt and getRealChildCount.
     */
    @Override
    public Object getChild(Object parent, int index) {
        return ((IlvMapLayerTreeNode) parent).getChildAt(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return ((IlvMapLayerTreeNode) parent).getChildCount();
    }

    /**
     * True when no descendant of parent, at any depth, is hidden in the tree; the parent itself is
     * not tested. A leaf gives true.
     */
    static boolean hasNoFlaggedNodes(IlvMapLayerTreeNode parent) {
        int children = parent.getRealChildCount();
        for (int i = 0; i < children; i++) {
            IlvMapLayerTreeNode child = (IlvMapLayerTreeNode) parent.getRealChildAt(i);
            if (IlvMapLayerTreeNode.isHiddenInTree((DefaultMutableTreeNode) child)) {
                return false;
            }
            if (!hasNoFlaggedNodes(child)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only a layer with a style is linked, and its parent layer first gets an empty
     * IlvMapCompositeStyle if it has none. Layers directly under the root are not linked, since
     * the root holds no map layer.
     */
    static void inheritParentStyle(IlvMapLayerTreeNode node) {
        Object userObject = ((DefaultMutableTreeNode) node).getUserObject();
        if (!(userObject instanceof IlvMapLayer)) {
            return;
        }

        IlvMapLayer layer = (IlvMapLayer) userObject;
        if (((DefaultMutableTreeNode) node).getParent() == null) {
            return;
        }

        userObject = ((IlvMapLayerTreeNode) ((DefaultMutableTreeNode) node).getParent()).getUserObject();
        if (userObject instanceof IlvMapLayer) {
            IlvMapLayer parent = (IlvMapLayer) userObject;
            if (layer.getStyle() != null) {
                if (parent.getStyle() == null) {
                    parent.setStyle(new IlvMapCompositeStyle());
                }
                layer.getStyle().setParent(parent.getStyle());
            }
        }
    }

    /**
     * Tells whether the manager layers are rearranged automatically.
     * @return <code>true</code> if automatic rearrange is enabled.
     */
    public boolean isAutoRearrange() {
        return !rearrangeDisabled;
    }

    /**
     * Enables or disables the automatic rearrangement of manager layers.
     * @param arrange Automatic layer rearrangement is enabled when set to
     * <code>true</code>. This is the default value.
     */
    public void setAutoRearrange(boolean arrange) {
        // The field is false by default, so rearrangement starts enabled.
        rearrangeDisabled = !arrange;
    }

    void printTree(DefaultMutableTreeNode node, String indent) {
        System.err.println(indent+"node "+node.hashCode());
        for (int i = 0; i < node.getChildCount(); i++) {
            printTree((DefaultMutableTreeNode) node.getChildAt(i), indent+" ");
        }
    }
}
