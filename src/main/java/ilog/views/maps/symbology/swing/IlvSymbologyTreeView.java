package ilog.views.maps.symbology.swing;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGraphic;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.event.SDMModelEvent;
import ilog.views.sdm.event.SDMModelListener;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.IlvResourceUtil;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A view of the symbols of an SDM engine as a tree: the top-level symbols and groups of the
 * model under a root, and the symbols of each group under it. Groups are shown by their name;
 * hidden symbols are greyed. A tool bar runs the actions of an
 * {@link IlvSymbologyTreeViewActions} object on the selection (new symbol, new group, edit,
 * duplicate, edit symbology); a double click edits the clicked symbol; symbols and
 * groups can be dragged onto a group (to go into it) or onto a symbol (to go after it).
 * <p>
 * The model is kept in the engine's grapher by an {@link IlvPersistentSDMModelProperty} whose
 * node factory is the actions object, so that the symbols are saved with the map.
 */
public class IlvSymbologyTreeView
    extends JPanel
{
    private final IlvSDMModel model;
    private final IlvSymbologyTreeViewActions actions;
    private final IlvSymbolTreeModel treeModel;
    private final IlvAutoScrollingJTree tree = new IlvAutoScrollingJTree();
    private final JButton createSymbolButton = button("createSymbol");
    private final JButton createGroupButton = button("createGroup");
    private final JButton editButton = button("edit");
    private final JButton duplicateButton = button("duplicate");
    private final JButton editSymbologyButton = button("editSymbology");
    // Expanded and selected nodes saved before a model change, restored after it.
    private final List<Object> expandedNodes = new ArrayList<Object>();
    private final List<Object> selectedNodes = new ArrayList<Object>();
    private Object draggedNode;
    private Object lastAdded;

    /** Selects the node passed as second argument of the actions' callbacks. */
    private final IlvApplyObject selectResult = new IlvApplyObject() {
            public void apply(IlvGraphic unused, Object node) {
                setSelectedObject(node);
            }
        };

    /**
     * Creates a view of the symbols of <code>engine</code>.
     * @param engine The engine whose model holds the symbols; the model is made persistent in
     * its grapher.
     * @param actions The actions performed by the tool bar; also the node factory of the model.
     */
    public IlvSymbologyTreeView(IlvSDMEngine engine, IlvSymbologyTreeViewActions actions) {
        super(new BorderLayout());
        this.actions = actions;
        IlvPersistentSDMModelProperty.GetPersistentSDMModel(engine, actions, true);
        model = engine.getModel();
        model.addSDMModelListener(new SDMModelListener() {
                public void objectAdded(SDMModelEvent e) {
                    lastAdded = e.getObject();
                }
                public void objectRemoved(SDMModelEvent e) { }
                public void dataChanged(SDMModelEvent e) { }
                public void linkSourceChanged(SDMModelEvent e) { }
                public void linkDestinationChanged(SDMModelEvent e) { }
                public void adjustmentFinished(SDMModelEvent e) { }
            });
        treeModel = new IlvSymbolTreeModel(model, getString("root"));
        // The first listener runs before the tree forgets its state, the second after.
        treeModel.addTreeModelListener(new StateKeeper(false));
        tree.setModel(treeModel);
        treeModel.addTreeModelListener(new StateKeeper(true));
        tree.setCellRenderer(new IlvSymbolTreeCellRenderer(treeModel));
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        ToolTipManager.sharedInstance().registerComponent(tree);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
                public void valueChanged(TreeSelectionEvent e) {
                    updateButtons();
                }
            });
        tree.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // A double click on a group expands or collapses it; on a symbol, edits it.
                    TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                    if (e.getClickCount() == 2 && path != null && path.getPathCount() > 1 &&
                        !GroupManagement.isGroup(model, path.getLastPathComponent()) &&
                        editButton.isEnabled())
                        editSelectedObject();
                }
            });
        if (!GraphicsEnvironment.isHeadless())
            installDragAndDrop();
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(createSymbolButton);
        toolBar.add(createGroupButton);
        toolBar.add(editButton);
        toolBar.add(duplicateButton);
        toolBar.add(editSymbologyButton);
        add(toolBar, BorderLayout.NORTH);
        add(new JScrollPane(tree), BorderLayout.CENTER);
        actions.setView(this);
        updateButtons();
    }

    /** Returns the model whose symbols this view shows. */
    public IlvSDMModel getModel() {
        return model;
    }

    /** Returns the tree showing the symbols. */
    public JTree getTree() {
        return tree;
    }

    /** Returns the selected symbol or group, or null (no selection, or the root). */
    public Object getSelectedObject() {
        TreePath path = tree.getSelectionPath();
        return path == null || path.getPathCount() < 2 ? null : path.getLastPathComponent();
    }

    /** Selects a symbol or group of the model (null clears the selection) and shows it. */
    public void setSelectedObject(Object node) {
        if (node == null || !isShown(node)) {
            tree.clearSelection();
            return;
        }
        TreePath path = treeModel.getPathTo(node);
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
    }

    /** Creates a symbol from the selected one (the template), and selects it. */
    public void createSymbol() {
        lastAdded = null;
        actions.createSymbol(model, getSelectedObject(), selectResult);
        selectAdded();
    }

    /**
     * Creates a group in the selected group, or next to the selected symbol, and selects it.
     */
    public void createGroup() {
        Object selection = getSelectedObject();
        if (selection != null && !GroupManagement.isGroup(model, selection))
            selection = model.getParent(selection);
        lastAdded = null;
        actions.createGroup(model, selection, selectResult);
        selectAdded();
    }

    /** Selects the object added by an action that does not report it. */
    private void selectAdded() {
        if (lastAdded != null)
            setSelectedObject(lastAdded);
    }

    /** Edits the selected group or symbol. */
    public void editSelectedObject() {
        Object selection = getSelectedObject();
        if (selection == null)
            return;
        if (GroupManagement.isGroup(model, selection))
            actions.editGroup(model, selection, selectResult);
        else
            actions.editSymbol(model, selection, selectResult);
    }

    /** Duplicates the selected symbol, and selects the copy. */
    public void duplicateSelectedSymbol() {
        Object selection = getSelectedObject();
        if (selection != null)
            setSelectedObject(actions.duplicateSymbol(model, selection));
    }

    /** Edits the symbology used for new symbols. */
    public void editSymbology() {
        actions.editSymbology(model, new IlvApplyObject() {
                public void apply(IlvGraphic unused, Object arg) {
                    tree.repaint();
                }
            });
    }

    /**
     * Moves a symbol or a group just below the row of <code>target</code>: into it, as its
     * first child, when it is a group or the root; otherwise just after it, in its group.
     * @return false, and nothing is moved, when <code>target</code> is <code>node</code> or
     * lies inside it.
     */
    public boolean moveObject(Object node, Object target) {
        if (!canMove(node, target))
            return false;
        Object parent, before;
        if (target == treeModel.getRoot() || GroupManagement.isGroup(model, target)) {
            parent = target == treeModel.getRoot() ? null : target;
            before = treeModel.getChild(target, 0);
        } else {
            parent = model.getParent(target);
            Object container = parent == null ? treeModel.getRoot() : parent;
            before = treeModel.getChild(container, treeModel.getIndexOfChild(container, target) + 1);
        }
        if (before == node)
            return true; // already there
        model.removeObject(node);
        model.addObject(node, parent, before);
        setSelectedObject(node);
        return true;
    }

    private boolean canMove(Object node, Object target) {
        if (node == null || target == null || node == treeModel.getRoot())
            return false;
        for (Object o = target; o != null; o = model.getParent(o))
            if (o == node)
                return false;
        return true;
    }

    /** Whether <code>node</code> is in the tree (the root, or reached from it). */
    private boolean isShown(Object node) {
        Object[] path = treeModel.getPathTo(node).getPath();
        for (int i = 1; i < path.length; i++)
            if (treeModel.getIndexOfChild(path[i - 1], path[i]) < 0)
                return false;
        return true;
    }

    private void updateButtons() {
        Object selection = getSelectedObject();
        boolean group = GroupManagement.isGroup(model, selection);
        createSymbolButton.setEnabled(actions.isCreateSymbolEnabled(model));
        createGroupButton.setEnabled(actions.isCreateGroupEnabled(model));
        editButton.setEnabled(selection != null &&
                              (group ? actions.isEditGroupEnabled(model)
                               : actions.isEditSymbolEnabled(model)));
        duplicateButton.setEnabled(selection != null && !group &&
                                   actions.isDuplicateSymbolEnabled(model));
        editSymbologyButton.setEnabled(actions.isEditSymbologyEnabled(model));
    }

    private JButton button(final String name) {
        JButton b = new JButton(getString(name));
        b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (name.equals("createSymbol"))
                        createSymbol();
                    else if (name.equals("createGroup"))
                        createGroup();
                    else if (name.equals("edit"))
                        editSelectedObject();
                    else if (name.equals("duplicate"))
                        duplicateSelectedSymbol();
                    else
                        editSymbology();
                }
            });
        return b;
    }

    private static String getString(String key) {
        return IlvResourceUtil.getString("IlvSymbologyTreeView." + key,
                                         IlvSymbologyTreeView.class,
                                         IlvLocaleUtil.getCurrentLocale());
    }

    /**
     * Keeps the expanded and selected nodes across a change of the model, which the tree model
     * reports as a structure change (after which a JTree collapses and deselects the changed
     * part).
     */
    private class StateKeeper implements TreeModelListener {
        private final boolean restore;

        StateKeeper(boolean restore) {
            this.restore = restore;
        }

        public void treeStructureChanged(TreeModelEvent e) {
            if (!restore) {
                expandedNodes.clear();
                Enumeration expanded =
                    tree.getExpandedDescendants(new TreePath(treeModel.getRoot()));
                while (expanded != null && expanded.hasMoreElements())
                    expandedNodes.add(((TreePath) expanded.nextElement()).getLastPathComponent());
                selectedNodes.clear();
                if (getSelectedObject() != null)
                    selectedNodes.add(getSelectedObject());
                return;
            }
            for (Object node : expandedNodes)
                if (node != treeModel.getRoot() && isShown(node))
                    tree.expandPath(treeModel.getPathTo(node));
            for (Object node : selectedNodes)
                if (isShown(node))
                    tree.setSelectionPath(treeModel.getPathTo(node));
            updateButtons();
        }

        public void treeNodesChanged(TreeModelEvent e) { }
        public void treeNodesInserted(TreeModelEvent e) { }
        public void treeNodesRemoved(TreeModelEvent e) { }
    }

    /** Drags a symbol or group in the tree and drops it on the drop candidate's row. */
    private void installDragAndDrop() {
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
            tree, DnDConstants.ACTION_MOVE, new DragGestureListener() {
                public void dragGestureRecognized(DragGestureEvent e) {
                    Point p = e.getDragOrigin();
                    TreePath path = tree.getPathForLocation(p.x, p.y);
                    if (path == null || path.getPathCount() < 2)
                        return;
                    draggedNode = path.getLastPathComponent();
                    e.startDrag(DragSource.DefaultMoveDrop,
                                new StringSelection(draggedNode.toString()),
                                new DragSourceAdapter() {
                                    @Override
                                    public void dragDropEnd(DragSourceDropEvent e) {
                                        draggedNode = null;
                                        tree.setDropCandidate(null);
                                    }
                                });
                }
            });
        new DropTarget(tree, DnDConstants.ACTION_MOVE, new DropTargetAdapter() {
                private Object targetAt(Point p) {
                    TreePath path = tree.getClosestPathForLocation(p.x, p.y);
                    Object target = path == null ? null : path.getLastPathComponent();
                    return canMove(draggedNode, target) ? target : null;
                }

                @Override
                public void dragOver(DropTargetDragEvent e) {
                    Object target = targetAt(e.getLocation());
                    tree.setDropCandidate(target);
                    if (target == null)
                        e.rejectDrag();
                    else
                        e.acceptDrag(DnDConstants.ACTION_MOVE);
                }

                @Override
                public void dragExit(DropTargetEvent e) {
                    tree.setDropCandidate(null);
                }

                public void drop(DropTargetDropEvent e) {
                    Object target = targetAt(e.getLocation());
                    tree.setDropCandidate(null);
                    if (target == null) {
                        e.rejectDrop();
                        return;
                    }
                    e.acceptDrop(DnDConstants.ACTION_MOVE);
                    e.dropComplete(moveObject(draggedNode, target));
                }
            }, true);
    }
}
