package ilog.views.maps.beans;

import ilog.views.IlvManagerView;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.propertysheet.IlvMapStylePropertySheet;
import ilog.views.maps.propertysheet.InheritEvent;
import ilog.views.maps.propertysheet.InheritListener;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * A panel showing the map layers of a view as an editable tree (check boxes
 * show and hide layers, a dragged layer moves among its siblings), a property
 * sheet editing the current style (the style of the selected layer, with
 * inheritance toggles when it has a parent), and the scale-dependent themes of
 * the selected layer. Every edit repaints the views. It fires the property change
 * "currentStyle" when the current style changes.
 */
public class IlvLayerTreePanel extends JPanel {
    private final IlvEditableTree tree = new IlvEditableTree();
    private final IlvMapStylePropertySheet styleSheet = new IlvMapStylePropertySheet(null);
    private final IlvMapDynamicStylePanel themePanel;
    private IlvManagerView view;
    private IlvMapStyle currentStyle;

    /**
     * Creates an empty panel; {@link #setView} gives it the layers to show.
     */
    public IlvLayerTreePanel() {
        super(new BorderLayout());
        tree.addTreeEditionListener(new TreeEditionListener() {
            public boolean editionPerformed(TreeEditionEvent e) {
                if (e.getType() == TreeEditionEvent.CHECK_BOX) {
                    showLayer((IlvMapLayerTreeNode) e.getValue(), e.isSelected());
                } else if (e.getType() == TreeEditionEvent.DRAG) {
                    return getDropTarget(e.getStartPath(), e.getEndPath()) != null;
                } else if (e.getType() == TreeEditionEvent.END) {
                    moveLayer(e.getStartPath(), e.getEndPath());
                }
                return true;
            }
        });
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                IlvMapLayer layer = tree.getLayer(e.getNewLeadSelectionPath() == null ? null
                                                  : e.getNewLeadSelectionPath().getLastPathComponent());
                setCurrentStyle(layer == null ? null : layer.getStyle());
            }
        });
        StyleSheetListener sheetListener = new StyleSheetListener();
        styleSheet.setTargetPropertyChangeListener(sheetListener);
        styleSheet.addInheritedListener(sheetListener);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(tree), styleSheet);
        split.setResizeWeight(0.5);
        add(split, BorderLayout.CENTER);
        themePanel = new IlvMapDynamicStylePanel(this);
        add(themePanel, BorderLayout.SOUTH);
    }

    /**
     * Shows the layers of the manager of a view and follows the view's scale.
     * @param view The view, or null.
     */
    public void setView(IlvManagerView view) {
        this.view = view;
        tree.setManager(view == null ? null : view.getManager());
        themePanel.setView(view);
    }

    /** Returns the view whose layers are shown. */
    public IlvManagerView getView() {
        return view;
    }

    /** Returns the tree of the layers. */
    public JTree getLayerTree() {
        return tree;
    }

    /** Returns the current style: that of the selected layer, or null. */
    public IlvMapStyle getCurrentStyle() {
        return currentStyle;
    }

    /** Sets the current style, shows it in the style sheet and fires the property change "currentStyle". */
    public void setCurrentStyle(IlvMapStyle style) {
        IlvMapStyle old = currentStyle;
        currentStyle = style;
        styleSheet.setInheritEnabled(style != null && style.getParent() != null);
        styleSheet.setTarget(style);
        firePropertyChange("currentStyle", old, style);
    }

    // Shows or hides the layer of a node (and those below it) in the main views.
    void showLayer(IlvMapLayerTreeNode node, boolean visible) {
        IlvMapLayer layer = (IlvMapLayer) node.getUserObject();
        if (layer.getStyle() != null) {
            // the style listener of the layer checks the node and sets the visibility in the views
            layer.getStyle().setVisibleInView(visible);
        } else {
            node.setChecked(visible);
            IlvManagerView[] views = layer.getMainViews();
            for (int i = 0; views != null && i < views.length; i++)
                IlvMapLayer.processVisibility(node, views[i]);
        }
        if (layer.getManager() != null)
            layer.getManager().reDraw();
    }

    // The layer before which the dragged layer goes, the dragged layer itself
    // when it goes last among its siblings (drop below all rows), or null when
    // the drop is not allowed.
    IlvMapLayer getDropTarget(TreePath dragged, TreePath target) {
        IlvMapLayer item = tree.getLayer(dragged.getLastPathComponent());
        if (item == null || target == null)
            return null;
        if (target.getPathCount() == 1)
            return item;
        IlvMapLayer ref = tree.getLayer(target.getLastPathComponent());
        if (ref == null || ref == item
            || item.getNode().getParent() != ref.getNode().getParent())
            return null;
        return ref;
    }

    // Moves the dragged layer before the target row, or last on a drop below all rows.
    void moveLayer(TreePath dragged, TreePath target) {
        IlvMapLayer ref = getDropTarget(dragged, target);
        if (ref == null)
            return;
        IlvMapLayer item = tree.getLayer(dragged.getLastPathComponent());
        IlvMapLayerTreeNode parent = (IlvMapLayerTreeNode) item.getNode().getParent();
        IlvMapLayerTreeModel model = (IlvMapLayerTreeModel) tree.getModel();
        if (ref != item) {
            model.orderLayer(item, ref, false);
        } else {
            IlvMapLayerTreeNode last =
                (IlvMapLayerTreeNode) parent.getRealChildAt(parent.getRealChildCount() - 1);
            if (last == item.getNode())
                return;
            model.orderLayer(item, (IlvMapLayer) last.getUserObject(), true);
        }
        if (item.getManager() != null)
            item.getManager().reDraw();
    }

    // Repaints the main views after an edit of a value or of an inheritance in the style sheet.
    private class StyleSheetListener implements PropertyChangeListener, InheritListener {
        public void propertyChange(PropertyChangeEvent e) {
            if (view != null)
                view.getManager().reDraw();
        }

        public void inherit(InheritEvent e) {
            propertyChange(null);
        }
    }
}
