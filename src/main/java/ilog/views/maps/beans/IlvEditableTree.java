/*
 * Shows a map manager's layer tree in a Swing tree where layers can be shown or hidden with a
 * check box, renamed in place, dragged and deleted. One panel type with a check box and a text
 * field serves as both the cell renderer and the cell editor. A mouse listener runs label drags
 * with image feedback and reports press, drag, drop and check events to registered edition
 * listeners, any of which can veto. State shared across these parts: a flag that marks an active
 * cell edit and blocks dragging, and the last processed AWT event, which the editor uses when
 * Swing passes it no event. Calling setManager binds the tree to that manager's layer tree model
 * and follows later changes to it.
 */
package ilog.views.maps.beans;

import ilog.views.IlvManager;
import ilog.views.event.NamedPropertyEvent;
import ilog.views.event.NamedPropertyListener;
import ilog.views.maps.IlvMapLayerTreeProperty;
import ilog.views.maps.IlvMapUtil;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class IlvEditableTree
    extends JTree
    implements Autoscroll
{

    /**
     * The single mouse and motion handler that runs label drags; created by installListeners.
     */
    private Listener listener;

    /**
     * Lazily created, so null means no listener was ever added.
     */
    private Vector editionListeners;

    /**
     * Must exist before any Cell is built, because each Cell registers it on itself and on its
     * check box and text field.
     */
    private KeyListener keyHandler;

    private boolean allowDrag = true;

    private boolean allowDelete = true;

    private boolean allowRename = true;

    private DefaultTreeSelectionModel selectionModel;

    private IlvManager manager;

    /**
     * The event being processed now, recorded by processEvent; isCellEditable falls back to it
     * when Swing passes a null event.
     */
    private AWTEvent currentEvent;
    
    /**
     * True while a check box or label edit is under way; mouseDragged does nothing while it is
     * set, and mouseReleased clears it.
     */
    private boolean cellEditActive;
    
    /**
     * Rebinds the tree when the manager's layer tree property changes: an event of type 1 installs
     * the property's model, and any other type clears the current model and leaves the tree with
     * no model.
     */
    NamedPropertyListener layerTreeListener = new NamedPropertyListener()
    {
        public void propertyChanged(NamedPropertyEvent e)
        {
            String pn = e.getPropertyName();
            if (pn.equals("__IlvMapLayerTreeProperty")) {
                IlvMapLayerTreeProperty prop = 
                    (IlvMapLayerTreeProperty) e.getNewValue();
                if (e.getType() == 1) {
                  setModel( prop.getMapLayerTreeModel() );
                }
                else {
                    IlvMapLayerTreeModel model = getLayerTreeModel();
                    if ( model != null ) {
                        model.clear();
                    }
                    try { 
                        setModel(null); 
                    } catch ( NullPointerException npe ) { }
                }
            }
        }
    };

    /**
     * The one listener on the editor's check box; the editor points it at the node being edited
     * before each use.
     */
    AListener checkListener = new AListener();


    void dumpTree(DefaultMutableTreeNode nd, String indent) {
        for (int i = 0; i < nd.getChildCount(); ++i) {
            dumpTree((DefaultMutableTreeNode)nd.getChildAt(i), indent+"  ");
        }
    }

    void dumpModel() {
        dumpTree((DefaultMutableTreeNode)getModel().getRoot(), "");
    }

    /**
     * Order matters: the key handler is assigned before the renderer and editor are built, since
     * the Cell constructor adds it to each component and would otherwise register nothing for
     * Delete.
     */
    public IlvEditableTree() {
        installListeners();

        setEditable(true);

        setSelectionModel(getOrCreateSelectionModel());
        keyHandler = new KeyListener() {
                public void keyPressed(KeyEvent ke) {
                    // Delete removes the selected layer's node from the model, detaches the layer
                    // from the manager and redraws. Editing is cancelled first. In a label being
                    // renamed, Delete stays the text field's own.
                    if (isAllowDelete() && ke.getKeyCode() == KeyEvent.VK_DELETE
                        && !(ke.getSource() instanceof JTextField
                             && ((JTextField)ke.getSource()).isEditable())) {
                        // Remove the selected layer from the tree.
                        TreePath path = getSelectionModel().getSelectionPath();
                        if (path == null) return;
                        DefaultMutableTreeNode n =
                            (DefaultMutableTreeNode)path.getLastPathComponent();
                        Object o = n.getUserObject();
                        if (o instanceof IlvMapLayer) {
                            IlvMapLayer layer = (IlvMapLayer)o;
                            cancelEditing();
                            getLayerTreeModel().removeChild(layer);
                            layer.setManager(null);
                            getManager().reDraw();
                        }
                    }
                }
                public void keyReleased(KeyEvent ke) {}
                public void keyTyped(KeyEvent ke) {}
            };
        addKeyListener(keyHandler);

        CellRenderer renderer = new CellRenderer();
        setCellRenderer(renderer);
        setCellEditor(new MyCellEditor(renderer));

    }

    /**
     * Built once and reused, so the tree and the renderer's selection lookups always consult the
     * same model.
     */
    DefaultTreeSelectionModel getOrCreateSelectionModel() {
        if (selectionModel == null) {
            selectionModel = new DefaultTreeSelectionModel() {

                    // A NullPointerException raised while notifying selection listeners is caught
                    // here and the notification ends.
                    protected void fireValueChanged(TreeSelectionEvent e) {
                        try {
                            super.fireValueChanged(e);
                        }
                        catch (NullPointerException ex) { }
                    }
                };
        }
        return selectionModel;
    }
    
    /**
     * Records the event before normal dispatch so the cell editor can read it during this same
     * dispatch.
     */
    protected void processEvent(AWTEvent e) {
        currentEvent = e;
        try {
            super.processEvent(e);
        }
        catch (NullPointerException ex) { }
    }
    
    /**
     * Duplicates are ignored, so a listener added twice is called once per event.
     */
    public void addTreeEditionListener(TreeEditionListener listener) {
        if (editionListeners == null) {
            editionListeners = new Vector();
        }
        if (!editionListeners.contains(listener))
            editionListeners.add(listener);
    }

    boolean hasEditionListeners() {
        return (editionListeners != null && editionListeners.size() > 0);
    }

    /**
     * Every listener is called even after one refuses, and the result is true only when none
     * refuses; with no listeners it is true.
     */
    boolean fireEdition(TreeEditionEvent ev) {
        if (editionListeners == null) {
            return true;
        }

        boolean allowEdit = true;

        for (int i = 0; i < editionListeners.size(); i++) {
            TreeEditionListener l =
                (TreeEditionListener)editionListeners.get(i);
            if (!l.editionPerformed(ev)) {
                allowEdit = false;
            }
        }
        
        return allowEdit;
    }

    void installListeners() {
        listener = new Listener();
        addMouseListener(listener);
        addMouseMotionListener(listener);
    }

    MouseListener getMouseListener() {
        return listener;
    }

    MouseMotionListener getMouseMotionListener() {
        return listener;
    }

    public void setAllowDrag(boolean value) {
        allowDrag = value;
    }

    public void setAllowDelete(boolean value) {
        allowDelete = value;
    }

    public boolean isAllowDelete() {
        return allowDelete;
    }

    public void setAllowRename(boolean value) {
        allowRename = value;
    }

    public boolean isAllowRename() {
        return allowRename;
    }

    public boolean isAllowDrag() {
        return allowDrag;
    }


     /**
      * Returns the layer held by a tree node, or null when the object is not a
      * DefaultMutableTreeNode or holds something else.
      */
     IlvMapLayer getLayer(Object o) {
        if (o instanceof DefaultMutableTreeNode) {
            Object lbl = ((DefaultMutableTreeNode)o).getUserObject();
            if (lbl instanceof IlvMapLayer) {
                return (IlvMapLayer)lbl;
            }
        }
        return null;
    }


    /**
     * Path from the model's root to itself; mouseDragged uses it as the drop target when the
     * pointer is below every row.
     */
    TreePath getRootPath() {
        DefaultMutableTreeNode root =
            (DefaultMutableTreeNode)getModel().getRoot();
        return new TreePath(root.getPath());
    }


    /**
     * Setting the same manager again does nothing. Setting null only detaches the property
     * listener from the old manager and keeps the current model.
     */
    public void setManager(IlvManager manager) {
        if (this.manager == manager) return;
        if ( this.manager != null ) {
            this.manager.removeNamedPropertyListener(layerTreeListener);
        }
        this.manager = manager;
        if ( this.manager != null ) {
            setModel(IlvMapLayerTreeProperty.GetMapLayerTreeModel(manager));
            manager.addNamedPropertyListener(layerTreeListener);
        }
    }
    
    private boolean isCellEditActive()
    {
        return cellEditActive;
    }
    
    private void setCellEditActive(boolean active)
    {
        cellEditActive = active;
    }

    public IlvManager getManager() {
        return manager;
    }


    /**
     * The manager node gets a localized label, a layer node its name, and any other value a
     * descriptive text naming its class, so rendering never fails on an unknown node.
     */
    String getNodeLabel(Object nd) {
        String result;
        if (nd instanceof DefaultMutableTreeNode) {
            Object lbl = ((DefaultMutableTreeNode)nd).getUserObject();
            if (lbl instanceof IlvManager) {
                result = IlvMapUtil.getString(IlvMapLayer.class,
                                              "IlvMapLayer.newProject");
            }
            else if (lbl instanceof IlvMapLayer) {
                result = ((IlvMapLayer)lbl).getName();
            }
            else {
                result = "Unexpected Node Type "+((lbl == null) ? " Null " : lbl.getClass().toString());
            }
        }
        else {
            result = "Unexpected Node Type "+nd.getClass();
        }
        return result;
    }

    IlvMapLayerTreeModel getLayerTreeModel() {
        return (IlvMapLayerTreeModel)getModel();
    }


    /**
     * Clicking the editor's check box fires checkListener, which the component lookup has just
     * pointed at this node, so the node's checked state flips and the edition listeners are told.
     */
    public void doClick(IlvMapLayerTreeNode node) {
        TreeCellEditor ce = getCellEditor();
        if (ce instanceof MyCellEditor) {
            Cell cell = (Cell)((MyCellEditor)ce).getTreeCellEditorComponent(
                                            this, node, node.isChecked(),
                                            false, false, 0);
            cell.checkBox.doClick();
        }
    }


    // Returns 1 when the event hits a layer's check box, 2 for its label, 0 otherwise.
    static int getHitRegion(EventObject e) {
        int where = 0;
        // Only mouse events on a JTree count; key events and a null event give 0.
        if (e != null && e.getSource() instanceof JTree &&
            e instanceof MouseEvent) {
            JTree tree = (JTree)e.getSource();
            MouseEvent me = (MouseEvent)e;
            int x = me.getX();
            int y = me.getY();
            TreePath path = tree.getPathForLocation(x, y);
            if (path != null ) {
                DefaultMutableTreeNode nd =
                    (DefaultMutableTreeNode)path.getLastPathComponent();
                Object lbl = nd.getUserObject();

                if (lbl instanceof IlvMapLayer) {
                    Rectangle bounds = tree.getPathBounds(path);
                    // The renderer is configured and laid out at the row's bounds so the check box
                    // and text field bounds can be tested in row coordinates.
                    Cell cell = (Cell)tree.getCellRenderer().getTreeCellRendererComponent(
                                                  tree, nd, true, true, true, 0, true);
                    cell.setBounds(bounds);
                    cell.doLayout();
                    int relX = x - bounds.x;
                    int relY = y - bounds.y;
                    // If a point lay in both components, the label wins because it is tested
                    // second.
                    if (cell.checkBox.getBounds().contains(relX, relY)) {
                        where = 1;
                    }
                    if (cell.textField.getBounds().contains(relX, relY)) {
                        where = 2;
                    }
                }
            }
        }
        return where;
    }

    // Autoscroll support -----------------------------------------------------

    private Insets scrollInsets = DEFAULT_INSETS;

    /**
     * Shared default of 8 pixels on every side; setScrollInsets replaces the reference and does
     * not copy it.
     */
    private static final Insets DEFAULT_INSETS = new Insets(8, 8, 8, 8);

    public void setScrollInsets(Insets insets) {
        scrollInsets = insets;
    }

    public Insets getScrollInsets() {
        return scrollInsets;
    }

    /**
     * The insets are measured from the whole tree's edges to the visible rectangle plus the
     * margins. Example: visible y=100, height=200, tree height 500 and margins of 8 give top 108
     * and bottom 500-100-200+8 = 208.
     */
    public Insets getAutoscrollInsets() {
        Rectangle r = getVisibleRect();
        Dimension size = getSize();
        return new Insets(r.y + scrollInsets.top,
                          r.x + scrollInsets.left,
                          size.height - r.y - r.height + scrollInsets.bottom,
                          size.width - r.x - r.width + scrollInsets.right);
    }

    /**
     * A point within the margin of a visible edge scrolls one unit that way; a corner scrolls both
     * bars. Nothing happens if the tree is not inside a JScrollPane.
     */
    public void autoscroll(Point loc) {
        JScrollPane scroller = (JScrollPane)
            SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
        if (scroller != null) {
            JScrollBar hsb = scroller.getHorizontalScrollBar();
            JScrollBar vsb = scroller.getVerticalScrollBar();
            Rectangle r = getVisibleRect();
            if (loc.x <= r.x + scrollInsets.left) {
                hsb.setValue(hsb.getValue() -
                             hsb.getUnitIncrement(-1));
            }
            if (loc.y <= r.y + scrollInsets.top) {
                vsb.setValue(vsb.getValue() -
                             vsb.getUnitIncrement(-1));
            }
            if (loc.x >= r.x + r.width - scrollInsets.right) {
                hsb.setValue(hsb.getValue() +
                             hsb.getUnitIncrement(1));
            }
            if (loc.y >= r.y + r.height - scrollInsets.bottom) {
                vsb.setValue(vsb.getValue() +
                             vsb.getUnitIncrement(1));
            }
        }
    }

    /**
     * After Swing starts the edit, the editor component is fetched again for this node so its text
     * field takes focus and typing goes straight into the label.
     */
    public void startEditingAtPath(TreePath path)
    {
        super.startEditingAtPath(path);

        Object node = path.getLastPathComponent();
        if (node instanceof IlvMapLayerTreeNode) {
            IlvMapLayerTreeNode n = (IlvMapLayerTreeNode)node;
            TreeCellEditor ce = getCellEditor();
            if (ce instanceof MyCellEditor) {
                MyCellEditor editor = (MyCellEditor)ce;
                Cell cell = (Cell)editor.getTreeCellEditorComponent(
                                                this, n, n.isChecked(),
                                                false, false, 0);
                cell.textField.requestFocusInWindow();
            }
        }
    }

    // Cell -------------------------------------------------------------------
    class Cell
        extends JPanel
    {
        JCheckBox checkBox;

        JTextField textField;

        /**
         * A copy of the tree's background taken when the cell is built; later background changes
         * on the tree do not reach it.
         */
        Color normalColor;

        Color selectedColor;

        boolean selected;

        String label;

        Object layer;

        /**
         * Text before a rename began; an empty entry falls back to it.
         */
        String savedText;


        Cell(String label) {
            this.label = label;
            setLayout(new FlowLayout(FlowLayout.LEADING, 1, 0));

            normalColor = new Color(IlvEditableTree.this.getBackground().getRGB());
            selectedColor = new Color(0xa6, 0xca, 0xf0);

            // Cell text uses the panel font's family at one point smaller.
            Font font = new Font(getFont().getFamily(), Font.PLAIN,
                                 getFont().getSize()-1);
            setFont(font);

            checkBox = new JCheckBox();
            checkBox.setMargin(null);
            checkBox.setFont(font);
            checkBox.setBorder(new EmptyBorder(0, 0, 0, 0));
            checkBox.setBackground(null);

            textField = new JTextField();
            textField.setFont(font);
            textField.setBorder(new EmptyBorder(0, 3, 0, 3));
            textField.setMargin(null);
            textField.setBackground(null);
            textField.addFocusListener(new FocusAdapter() {
                    // Leaving the field commits the text to the layer, an empty entry restores the
                    // saved text, and editing ends both in the cell and in the tree.
                    public void focusLost(FocusEvent e) {
                        String text = textField.getText();
                        if (text == null || "".equals(text)) {
                            text = savedText;
                        }

                        if (layer != null) {
                            ((IlvMapLayer)layer).setName(text);
                        }

                        textField.setText(text);
                        setEditing(0);
                        cancelEditing();
                    }
                } );
            textField.addActionListener(
                new ActionListener() {
                    // Enter commits like focus loss but keeps the tree editing and asks the layer
                    // tree model to reload this layer's node.
                    public void actionPerformed(ActionEvent e) {
                        String text = textField.getText();
                        if (text == null || "".equals(text)) {
                            text = savedText;
                        }
                        if (layer != null) {
                            ((IlvMapLayer)layer).setName(text);
                        }
                        textField.setText(text);
                        setEditing(0);
                        getLayerTreeModel().reload(
                            (IlvMapLayer)layer);
                    }
                } );

            add(checkBox);
            add(textField);
            setBackground(normalColor);

            // Delete is handled even when a cell component has focus; the key handler ignores it
            // while the text field is editable.
            addKeyListener(keyHandler);
            checkBox.addKeyListener(keyHandler);
            textField.addKeyListener(keyHandler);
        }

        /**
         * The check box shows only for nodes that hold a layer, and text is set only for
         * IlvMapLayerTreeNode values, so other values keep the previous text.
         */
        void configure(Object value, boolean sel) {
            layer = null;
            checkBox.setVisible(false);
            if (value instanceof IlvMapLayerTreeNode) {
                DefaultMutableTreeNode nd =
                    (DefaultMutableTreeNode)value;
                Object lbl = nd.getUserObject();
                if (lbl instanceof IlvMapLayer) {
                    layer = (IlvMapLayer)lbl;
                    checkBox.setVisible(true);
                    boolean checked = ((IlvMapLayerTreeNode)value).isChecked();
                    checkBox.setSelected(checked);
                }
                String text = getNodeLabel(value);
                textField.setText(text);
            }
            selected = sel;
        }

        /**
         * The background follows the selected flag at every paint, since one instance draws every
         * row.
         */
        public void paint(Graphics g) {
            if (selected) {
                setBackground(selectedColor);
            }
            else {
                setBackground(normalColor);
            }
            super.paint(g);
        }

        public String toString() {
            return label;
        }

        /**
         * Mode 2 opens the label for typing; 0 and 1 leave it read only. Modes 1 and 2 both mark a
         * cell edit as active, which keeps mouseDragged from starting a drag.
         */
        void setEditing(int mode) {
            setCellEditActive(mode != 0);
            if (mode == 2) {
                savedText = textField.getText();
                textField.setEditable(true);
                textField.getCaret().setVisible(true);
                textField.setBackground(getBackground().brighter());
                textField.selectAll();
                textField.requestFocusInWindow();
            }
            else {
                savedText = null;
                textField.setEditable(false);
                textField.getCaret().setVisible(false);
                textField.setCaretPosition(0);
                textField.moveCaretPosition(0);
                textField.setBackground(null);
            }
            // Resized to its preferred size because the text width may have changed.
            setSize(getPreferredSize());
        }
    }

    // CellRenderer -----------------------------------------------------------
    class CellRenderer extends Cell implements TreeCellRenderer {

        CellRenderer(String label) {
            super(label);
        }

        CellRenderer() {
            super("renderer");
        }


        /**
         * Selection comes from the tree's selection model for the node's path rather than from the
         * sel argument, which is used only for values that are not DefaultMutableTreeNodes.
         */
        public Component getTreeCellRendererComponent(JTree tree,
                                                      Object value, boolean sel,
                                                      boolean expanded,
                                                      boolean leaf, int row,
                                                      boolean hasFocus)
        {
            boolean selected = sel;
            if (value instanceof DefaultMutableTreeNode) {
                TreeNode[] path = ((DefaultMutableTreeNode)value).getPath();
                TreePath treePath = new TreePath(path);
                DefaultTreeSelectionModel m = getOrCreateSelectionModel();
                selected = m.isPathSelected(treePath);
            }

            configure(value, selected);
            return this;
        }
    }
    
    // MyCellEditor -----------------------------------------------------------
    class MyCellEditor
        extends Cell
        implements TreeCellEditor
    {

        CellRenderer renderer;

        /**
         * Region found by the last isCellEditable call: 1 check box, 2 label, 0 neither;
         * getTreeCellEditorComponent passes it to setEditing.
         */
        int hitRegion = 0;

        MyCellEditor(String label) {
            super(label);
            super.checkBox.addActionListener(checkListener);
        }

        /**
         * validate lays out the new panel at once so its parts have bounds before the first edit.
         */
        MyCellEditor(CellRenderer renderer) {
            this("editor");
            this.renderer = renderer;
            validate();
        }

        public Component getTreeCellEditorComponent(JTree tree,
                                                    Object value, boolean sel,
                                                    boolean expanded,
                                                    boolean leaf, int row)
        {
            // The check box listener must point at this node before any click on the editor's
            // check box can change its checked state.
            checkListener.setNode(value);
            configure(value, sel);
            setEditing(hitRegion);
            return this;
        }

        public boolean isCellEditable(EventObject e) {
            if (e == null) e = currentEvent;
            // With renaming off, only a hit on the check box starts an edit; key events then give
            // 0 and are refused too, F2 included.
            if (!isAllowRename() && getHitRegion(e) != 1) return false;
            if (e instanceof KeyEvent) {
                KeyEvent ke = (KeyEvent)e;
                // F2 opens the label for renaming without a mouse hit.
                if (ke.getKeyCode() == KeyEvent.VK_F2) {
                    hitRegion = 2;
                    return true;
                }
            }

            hitRegion = getHitRegion(e);
            // A single click on the check box starts an edit at once, while the label needs two or
            // more clicks.
            if (hitRegion == 1) {
                setCellEditActive(true);
                return true;
            }
            if (hitRegion == 2 && e instanceof MouseEvent) {
                MouseEvent me = (MouseEvent)e;

                if (me.getClickCount() >= 2) {
                    setCellEditActive(true);
                    return true;
                }
            }
            setCellEditActive(false);
            return false;
        }

        /**
         * Editing needs no rollback or value hand-off here: names go to the layer from the text
         * field's listeners and check states from checkListener, so the editor returns no value.
         */
        public void cancelCellEditing() {
        }

        public boolean stopCellEditing() {
            return true;
        }

        public Object getCellEditorValue() {
            return null;
        }

        /**
         * Only a hit on the label selects the row; clicks on the check box leave the selection
         * alone.
         */
        public boolean shouldSelectCell(EventObject e) {
            int hitRgn = getHitRegion(e);
            return (hitRgn == 2);
        }

        public void addCellEditorListener(CellEditorListener l) {}

        public void removeCellEditorListener(CellEditorListener l) {}

    }

    // Mouse/MouseMotion Listener ---------------------------------------------
    class Listener implements MouseListener, MouseMotionListener {

        /**
         * Row rectangle of the dragged image, moved with the pointer.
         */
        private Rectangle dragBounds;

        /**
         * Pointer position at the last drag step, used to find the movement since then.
         */
        private Point dragOrigin;

        private TreePath pressedPath;

        /**
         * Row under the pointer that is currently outlined as the drop target, or null.
         */
        private TreePath targetPath;

        private Image dragImage;

        private boolean dragging;

        public void mouseClicked(MouseEvent e) {
        }

        /**
         * An edition event of type 0 goes out for any row hit, and a veto stops here. A drag
         * begins only from the label, not from the check box.
         */
        public void mousePressed(MouseEvent e) {

            int x = e.getX();
            int y = e.getY();
            pressedPath = getPathForLocation(x, y);
            if (pressedPath == null) return;
            TreeEditionEvent ev = new TreeEditionEvent(0,
                                                       pressedPath,
                                                       null);
            boolean allowEdit = fireEdition(ev);
            if (!allowEdit) return;

            int where = getHitRegion(e);
            if (where != 2) return;

            dragging = true;
            dragBounds = getPathBounds(pressedPath);
            dragOrigin = new Point(x, y);
            // The snapshot is one pixel larger than the row on each axis; translating by minus the
            // row origin paints the whole tree so that row lands at the image origin.
            dragImage = new BufferedImage(dragBounds.width+1,
                                          dragBounds.height+1,
                                          BufferedImage.TYPE_INT_RGB);
            Graphics g = dragImage.getGraphics();
            g.translate(-dragBounds.x, -dragBounds.y);
            paint(g);
            g.translate(dragBounds.x, dragBounds.y);
            g.dispose();

        }

        /**
         * The edit flag is cleared on every release so a later drag is not blocked. A type 2 event
         * then reports the source and the final target, which may be null or the root path.
         */
        public void mouseReleased(MouseEvent e) {
            setCellEditActive(false);
            if (!dragging) return;

            dragging = false;
            repaint(dragBounds.x, dragBounds.y,
                    dragBounds.width+1, dragBounds.height+1);
            repaintDropTarget();
            TreeEditionEvent ev = new TreeEditionEvent(2,
                                                       pressedPath,
                                                       targetPath);
            fireEdition(ev);
            targetPath = null;
            pressedPath = null;
        }

        public void mouseEntered(MouseEvent e) {

        }

        public void mouseExited(MouseEvent e) {
        }

        /**
         * Draws a red outline straight onto the tree's graphics, outside paint, so it stays until
         * repaintDropTarget repaints that row. Both corners of the row are passed to autoscroll so
         * a target near an edge brings more rows into view.
         */
        void drawDropTarget() {
           if (targetPath == null) return;
           Rectangle bnds = getPathBounds(targetPath);
           Graphics g = getGraphics();
           Color c = g.getColor();
           g.setColor(Color.red);
           g.draw3DRect(bnds.x, bnds.y, bnds.width, bnds.height, true);
           g.setColor(c);
           g.dispose();
           autoscroll(new Point(bnds.x, bnds.y));
           autoscroll(new Point(bnds.x+bnds.width, bnds.y+bnds.height));
        }

        void repaintDropTarget() {
            if (targetPath == null) return;
            Rectangle bnds = getPathBounds(targetPath);
            paintImmediately(bnds.x, bnds.y, bnds.width+1, bnds.height+1);
        }

        /**
         * Union of the bounds of the expanded paths under the root, or null when none have bounds;
         * skipping null bounds avoids failing on paths that have no row.
         */
        Rectangle getDropBounds() {
            TreePath root = getRootPath();
            Enumeration enm = getExpandedDescendants(root);
            Rectangle b = null;
            while (enm.hasMoreElements()) {
                TreePath p = (TreePath)enm.nextElement();
                Rectangle bnds = getPathBounds(p);
                if (bnds == null) continue;
                if (b == null) b = bnds;
                else b.add(bnds);
            }
            return b;
        }

        public void mouseDragged(MouseEvent e) {
            if (!dragging) return;
            // No drag while a check box or label edit is active, and none when dragging is turned
            // off.
            if (isCellEditActive()) return;
            if (!isAllowDrag()) return;

            cancelEditing();

            if (dragBounds == null) return;
            // Erases the image drawn at the old position before it moves.
            repaint(dragBounds.x, dragBounds.y,
                    dragBounds.width+1, dragBounds.height+1);

            int x = e.getX();
            int y = e.getY();
            TreePath p = getPathForLocation(x, y);

            // Listeners see each move as a type 1 event and decide whether dropping here is
            // allowed; that answer decides whether an outline and a translucent image are drawn.
            TreeEditionEvent ev = new TreeEditionEvent(1,
                                                       pressedPath,
                                                       p);
            boolean allowed = fireEdition(ev);
            // Hovering over the dragged row itself or over no row clears the target; moving onto a
            // new row erases the old outline first.
            if (!pressedPath.equals(p)) {
                if (p != null) {
                    if (!p.equals(targetPath)) {
                        repaintDropTarget();
                        targetPath = p;
                    }
                    if (allowed) drawDropTarget();
                }
                else {
                    repaintDropTarget();
                    targetPath = null;
                }
            }
            else {
                repaintDropTarget();
                targetPath = null;
            }

            // --- specific case: we're trying to drop a node behind all
            // nodes.
            if (targetPath == null) {
                // Example: if the expanded rows span y 0 to 120 and the pointer is at y 150, the
                // root path becomes the target.
                Rectangle bnds = getDropBounds();
                if (bnds != null && y > bnds.y+bnds.height) {
                    targetPath = getRootPath();
                }
            }

            // The image follows the pointer by its movement since the last step. Example: from
            // (10,20) to (15,28) moves the image by (5,8).
            int dx = x - dragOrigin.x;
            int dy = y - dragOrigin.y;
            dragOrigin.x = x;
            dragOrigin.y = y;
            dragBounds.x += dx;
            dragBounds.y += dy;
            final boolean fAllowed = allowed;
            // Drawing is left to the event queue and is skipped if the drag has ended before it
            // runs.
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (!dragging) return;
                        Graphics2D g = (Graphics2D)getGraphics();
                        if (dragImage != null) {
                            // Over an allowed target the image is drawn half transparent so the
                            // outlined row under it shows through.
                            if (fAllowed && targetPath != null) {
                                Composite comp = AlphaComposite.getInstance(
                                                     AlphaComposite.SRC_OVER,
                                                     0.5f);
                                g.setComposite(comp);
                            }
                            g.drawImage(dragImage, dragBounds.x, dragBounds.y,
                                        IlvEditableTree.this);
                        }
                        else if (fAllowed) {
                            g.drawRect(dragBounds.x, dragBounds.y,
                                       dragBounds.width, dragBounds.height);
                        }
                        g.dispose();

                    }
                } );
        }

        public void mouseMoved(MouseEvent e) {}

    }

    // AListener --------------------------------------------------------------
    class AListener implements ActionListener {

        Object node;

        void setNode(Object nd) {
            this.node = nd;
        }

        /**
         * The path is a one element path holding only the node, and stays null for other node
         * types. The check state goes to the node first, a type 3 event is fired only when
         * listeners exist, and editing ends so the renderer draws the row again.
         */
        public void actionPerformed(ActionEvent e) {
            AbstractButton b = (AbstractButton)e.getSource();
            boolean checked = b.isSelected();
            TreePath path = null;
            if (node instanceof IlvMapLayerTreeNode) {
                path = new TreePath(node);
                ((IlvMapLayerTreeNode)node).setChecked(checked);
            }
            if (hasEditionListeners()) {
                TreeEditionEvent ev = new TreeEditionEvent(3,
                                                           path,
                                                           node,
                                                           checked);
                fireEdition(ev);
            }
            cancelEditing();
        }
    }

}
