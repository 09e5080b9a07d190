/*
 * Adapts an IlvSDMModel to Swing's TreeModel. The root is a plain string; its children are the
 * model objects that are neither links nor have a parent, a group's children are the model's
 * children of that node, and every other node is a leaf. Nothing is cached: each count, lookup and
 * index walks a fresh enumeration, costing time linear in the number of siblings. A listener added
 * to the SDM model in the constructor turns model events into tree structure events for the
 * TreeModelListeners kept in listenerList.
 */
package ilog.views.maps.symbology.swing;

import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.event.SDMModelEvent;
import ilog.views.sdm.event.SDMModelListener;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

class IlvSymbolTreeModel
    implements TreeModel
{
    /**
     * Root checks in getChildCount, getChild and getIndexOfChild use equals, so any string equal
     * to this name is taken as the root.
     */
    private String rootName = "Root";
    private IlvSDMModel model = null;
    private EventListenerList listenerList = new EventListenerList();

    /**
     * The delegated constructor registers the model listener first; the root name is replaced
     * afterwards.
     */
    public IlvSymbolTreeModel(IlvSDMModel model, String rootName) {
        this(model);
        this.rootName = rootName;
    }

    public IlvSymbolTreeModel(IlvSDMModel model) {
        this.model = model;
        this.model.addSDMModelListener(modelListener);
    }

    IlvSDMModel getModel() { return model; }

    public Object getRoot() {
        return rootName;
    }

    /**
     * The parent must not be null, since equals is called on it.
     */
    public int getChildCount(Object parent) {
        if (parent.equals(rootName))
            return countElements(getTopLevelObjects());
        if (GroupManagement.isGroup(model, parent)) {
            return countElements(model.getChildren(parent));
        }
        return 0;
    }

    // Enumerates the model objects that are neither links nor children of a group.
    private Enumeration getTopLevelObjects() {
        // Filters lazily: the initializer calls advance so the first match is ready, and a null
        // nextObject marks the end. For objects A (a link), B (child of group G), G and C, it
        // yields G then C.
        return new Enumeration() {
                Object nextObject;
                Enumeration objects = getModel().getObjects();
                { advance(); }

                public boolean hasMoreElements() {
                    return nextObject != null;
                }

                public Object nextElement() {
                    Object result = nextObject;
                    advance();
                    return result;
                }

                private void advance() {
                    while (objects.hasMoreElements()) {
                        nextObject = objects.nextElement();
                        if (!getModel().isLink(nextObject) &&
                            getModel().getParent(nextObject) == null) {
                            return;
                        }
                    }
                    nextObject = null;
                }
            };
    }

    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    /**
     * Counts along the same enumeration order that getChildCount uses; for an index past the last
     * child it returns null.
     */
    public Object getChild(Object parent, int index) {
        Object result = null;
        int i = 0;
        Enumeration children;
        if (parent.equals(rootName))
            children = getTopLevelObjects();
        else
            children = model.getChildren(parent);
        while (children.hasMoreElements()) {
            Object aChild = children.nextElement();
            if (i == index)
                return aChild;
            i++;
        }
        return null;
    }

    /**
     * Matches by identity, not equals; returns -1 when the child is not found under that parent.
     */
    public int getIndexOfChild(Object parent, Object child) {
        Object result = null;
        int i = 0;
        Enumeration children;
        if (parent.equals(rootName))
            children = getTopLevelObjects();
        else
            children = model.getChildren(parent);

        while (children.hasMoreElements()) {
            if (children.nextElement() == child)
                return i;
            i++;
        }
        return -1;
    }

    /**
     * Collects the node and its ancestors bottom-up, appends the root, then reverses. For symbol S
     * in group G, v is [S, G, root] and the path is [root, G, S]; for null the path is just
     * [root].
     */
    TreePath getPathTo(Object node) {
        Vector v = new Vector();
        Object parent = node;
        while (parent != null) {
            v.addElement(parent);
            parent = model.getParent(parent);
        }
        v.addElement(getRoot());
        int size = v.size();
        Object[] path = new Object[size];
        for (int i = 0; i < size; i++) {
            path[i] = v.elementAt(size - 1 - i);
        }
        return new TreePath(path);
    }

    /**
     * A top-level object has no SDM parent, so the string root is reported as its parent.
     */
    Object getParentOf(Object child) {
        if (child == getRoot())
            return null;
        Object parent = model.getParent(child);
        if (parent == null)
            parent = getRoot();
        return parent;
    }

    /**
     * A null enumeration counts as zero children.
     */
    private int countElements(Enumeration iterator) {
        int count = 0;
        while (iterator != null && iterator.hasMoreElements()) {
            count++;
            iterator.nextElement();
        }
        return count;
    }

    private TreeModelListener[] getTreeModelListeners() {
        // EventListenerList stores class and listener in pairs, so listeners sit at the odd
        // indexes.
        Object[] listeners = listenerList.getListenerList();
        TreeModelListener[] tabListener =
            new TreeModelListener[listeners.length / 2];
        for (int i = 0; i < tabListener.length; i++) {
            tabListener[i] = (TreeModelListener)listeners[2 * i + 1];
        }
        return tabListener;
    }

    public void addTreeModelListener(TreeModelListener listener) {
        listenerList.add(TreeModelListener.class, listener);
    }

    public void removeTreeModelListener(TreeModelListener listener) {
        listenerList.remove(TreeModelListener.class, listener);
    }

    /**
     * The SDM model is left unchanged; listeners are only told that this node, at its index under
     * its parent, has changed.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
        Object lastComponent = path.getLastPathComponent();
        Object parent = getParentOf(lastComponent);
        int index = getIndexOfChild(parent, lastComponent);
        TreeModelEvent evt = new TreeModelEvent(this, path.getParentPath(),
                                                new int[] { index },
                                                new Object[] { lastComponent });
        TreeModelListener[] listeners = getTreeModelListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].treeNodesChanged(evt);
        }
    }

    /**
     * A path holding only the root makes listeners reload the whole tree.
     */
    void fireRootChanged() {
        fireTreeStructureChanged(getPathTo(null));
    }

    void fireTreeStructureChanged(TreePath path) {
        TreeModelEvent evt = new TreeModelEvent(this, path);
        TreeModelListener[] listeners = getTreeModelListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].treeStructureChanged(evt);
        }
    }

    private SDMModelListener modelListener =
        new SDMModelListener()
        {
            // Only the new object's parent subtree is reloaded; for a top-level object that parent
            // path is the root.
            public void objectAdded(SDMModelEvent event) {
                Object newObject = event.getObject();
                IlvSymbolTreeModel.this.fireTreeStructureChanged(
                                IlvSymbolTreeModel.this.getPathTo(newObject).getParentPath());
            }

            // Removals and data changes reload the whole tree from the root.
            public void objectRemoved(SDMModelEvent event) {
                IlvSymbolTreeModel.this.fireRootChanged();
            }

            public void dataChanged(SDMModelEvent event) {
                IlvSymbolTreeModel.this.fireRootChanged();
            }

            // Link events cause no tree events; links are excluded from the root's children.
            public void linkSourceChanged(SDMModelEvent event) { }
            public void linkDestinationChanged(SDMModelEvent event) { }
            public void adjustmentFinished(SDMModelEvent event) { }
        };
};
