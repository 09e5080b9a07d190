package ilog.views.maps.beans;

import ilog.views.IlvManager;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvMapLayerTreeProperty;

import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A node of an {@link IlvMapLayerTreeModel}: the root holds the manager, the
 * other nodes each hold an {@link IlvMapLayer}. A node has a check box state
 * (the layer is shown in the views) and can be hidden in the tree.
 * <p>The child access of <code>TreeNode</code> (<code>getChildAt</code>,
 * <code>getChildCount</code>, <code>getIndex</code>, <code>insert</code>,
 * <code>remove(int)</code>) counts only the children shown in the tree;
 * {@link #getRealChildAt} and {@link #getRealChildCount} see all of them.
 */
public class IlvMapLayerTreeNode extends DefaultMutableTreeNode implements IlvPersistentObject {
    private static final String LAYER_KEY = "layer";
    private static final String CHECKED_KEY = "checked";
    private static final String PARENT_KEY = "parent";

    private boolean checked = true;
    private boolean visibleInTree = true;
    private Object persistentParent;

    /**
     * Creates a checked node. A map layer given as user object is bound to
     * this node.
     * @param userObject The manager (root) or an {@link IlvMapLayer}.
     */
    public IlvMapLayerTreeNode(Object userObject) {
        super(userObject);
        if (userObject instanceof IlvMapLayer)
            ((IlvMapLayer) userObject).setNode(this);
    }

    /**
     * Reads a node written by {@link #write}. A node without a layer is a
     * root and holds the manager being read.
     * @param stream The input stream.
     * @exception IlvReadFileException If the node can't be read.
     */
    public IlvMapLayerTreeNode(IlvInputStream stream) throws IlvReadFileException {
        this(readLayer(stream));
        checked = stream.readBoolean(CHECKED_KEY);
        try {
            persistentParent = stream.readPersistentObject(PARENT_KEY);
        } catch (IlvFieldNotFoundException e) {
            // a root
        }
    }

    private static Object readLayer(IlvInputStream stream) throws IlvReadFileException {
        try {
            return stream.readPersistentObject(LAYER_KEY);
        } catch (IlvFieldNotFoundException e) {
            return stream.getGraphicBag();
        }
    }

    /**
     * Writes the layer, the check box state and the parent node. Whether the
     * node is shown in the tree comes back from the style of its layer.
     */
    public void write(IlvOutputStream stream) throws IOException {
        if (userObject instanceof IlvMapLayer)
            stream.write(LAYER_KEY, (IlvMapLayer) userObject);
        stream.write(CHECKED_KEY, checked);
        if (parent instanceof IlvMapLayerTreeNode)
            stream.write(PARENT_KEY, (IlvMapLayerTreeNode) parent);
    }

    /** Returns the parent node read from a stream, or null for a root. */
    public Object getPersistentParent() {
        return persistentParent;
    }

    /** Returns the name of the layer of the node; for a root, the text of its user object. */
    public String toString() {
        return userObject instanceof IlvMapLayer ? ((IlvMapLayer) userObject).getName() : super.toString();
    }

    /** Returns whether the check box of the node is checked. */
    public boolean isChecked() {
        return checked;
    }

    /** Sets whether the check box of the node is checked. */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Shows or hides the node in the tree, and tells the layer tree model of
     * the layer's manager, if any.
     */
    public void setVisibleInTree(boolean visible) {
        if (visible == visibleInTree)
            return;
        visibleInTree = visible;
        if (parent != null && userObject instanceof IlvMapLayer) {
            IlvManager manager = ((IlvMapLayer) userObject).getManager();
            IlvMapLayerTreeProperty p = manager == null ? null
                : (IlvMapLayerTreeProperty) manager.getNamedProperty(IlvMapLayerTreeProperty.NAME);
            if (p != null)
                p.getMapLayerTreeModel().nodeStructureChanged(parent);
        }
    }

    /** Returns whether a node is hidden in the tree. */
    public static boolean isHiddenInTree(DefaultMutableTreeNode node) {
        return node instanceof IlvMapLayerTreeNode && !((IlvMapLayerTreeNode) node).visibleInTree;
    }

    /** Returns the number of children, including those hidden in the tree. */
    public int getRealChildCount() {
        return super.getChildCount();
    }

    /** Returns a child, counting those hidden in the tree. */
    public TreeNode getRealChildAt(int index) {
        return super.getChildAt(index);
    }

    /** Returns whether the node has no children at all, hidden or not. */
    public boolean isReallyLeaf() {
        return super.getChildCount() == 0;
    }

    /** Returns the number of children shown in the tree. */
    public int getChildCount() {
        int count = 0;
        for (int i = 0; i < super.getChildCount(); i++)
            if (!isHiddenInTree((DefaultMutableTreeNode) super.getChildAt(i)))
                count++;
        return count;
    }

    /** Returns a child shown in the tree. */
    public TreeNode getChildAt(int index) {
        return super.getChildAt(realIndex(index));
    }

    /** Returns the index of a child among those shown in the tree, -1 if hidden or absent. */
    public int getIndex(TreeNode child) {
        int real = super.getIndex(child);
        if (real < 0 || isHiddenInTree((DefaultMutableTreeNode) child))
            return -1;
        int index = 0;
        for (int i = 0; i < real; i++)
            if (!isHiddenInTree((DefaultMutableTreeNode) super.getChildAt(i)))
                index++;
        return index;
    }

    /** Inserts a child before the shown child at <code>index</code>, or last. */
    public void insert(MutableTreeNode child, int index) {
        if (child.getParent() == this)
            remove(child);
        super.insert(child, index < getChildCount() ? realIndex(index) : super.getChildCount());
    }

    /** Removes the shown child at <code>index</code>. */
    public void remove(int index) {
        remove((MutableTreeNode) getChildAt(index));
    }

    /** Removes a child, shown or hidden. */
    public void remove(MutableTreeNode child) {
        if (child.getParent() != this)
            throw new IllegalArgumentException("argument is not a child");
        children.removeElement(child);
        child.setParent(null);
    }

    // The real index of the shown child at index.
    private int realIndex(int index) {
        for (int i = 0, shown = 0; i < super.getChildCount(); i++) {
            if (!isHiddenInTree((DefaultMutableTreeNode) super.getChildAt(i)) && shown++ == index)
                return i;
        }
        throw new ArrayIndexOutOfBoundsException("node has no shown child at " + index);
    }
}
