/*
 * Renders each row of the symbol tree. A group node is shown by its name property, and the text
 * colour and font follow the node's visible property, with the root always drawn as visible.
 * Colours come from UIManager keys, else fixed defaults; fonts come from UIManager keys, then the
 * resource bundle, then fixed defaults. When the tree is an IlvAutoScrollingJTree,
 * getTreeCellRendererComponent flags the row equal to its drop candidate, and paint then draws a
 * line along that row's bottom edge.
 */
package ilog.views.maps.symbology.swing;

import ilog.views.sdm.IlvSDMModel;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.IlvResourceUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

class IlvSymbolTreeCellRenderer
    extends DefaultTreeCellRenderer
{
    private IlvSymbolTreeModel treeModel;
    private Color visibleColor, invisibleColor;
    private Font visibleFont, invisibleFont;
    /**
     * Set on every getTreeCellRendererComponent call and read by the following paint, because this
     * one component is reused to paint every row.
     */
    private boolean drawDropLine;

    /**
     * Each colour and font is resolved in the order UIManager key, then (fonts only) a resource
     * bundle spec passed to Font.decode, then a hard-coded default.
     */
    public IlvSymbolTreeCellRenderer(IlvSymbolTreeModel treeModel) {
        super();
        this.treeModel = treeModel;
        this.visibleColor = UIManager.getColor("IlvSymbolTree.visibleTextForeground");
        this.invisibleColor = UIManager.getColor("IlvSymbolTree.invisibleTextForeground");
        this.visibleFont = UIManager.getFont("IlvSymbolTree.visibleTextFont");
        this.invisibleFont = UIManager.getFont("IlvSymbolTree.invisibleTextFont");
        if (visibleColor == null)
            visibleColor = Color.black;
        if (invisibleColor == null)
            invisibleColor = Color.lightGray;
        if (visibleFont == null) {
            String spec = IlvResourceUtil.
                getString("IlvSymbolTreeCellRenderer.visibleFont",
                          IlvSymbolTreeCellRenderer.class,
                          IlvLocaleUtil.getCurrentLocale());
            visibleFont = Font.decode(spec);
            if (visibleFont == null)
                visibleFont = new Font ("Dialog", Font.PLAIN, 12);
        }
        if (invisibleFont == null) {
            String spec = IlvResourceUtil.
                getString("IlvSymbolTreeCellRenderer.invisibleFont",
                          IlvSymbolTreeCellRenderer.class,
                          IlvLocaleUtil.getCurrentLocale());
            invisibleFont = Font.decode(spec);
            if (invisibleFont == null)
                invisibleFont = new Font ("Dialog", Font.ITALIC, 12);
        }
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean sel,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus) {
        // The superclass sets the label from the value's toString, so passing the group's name
        // string makes the row show the name instead of the node itself.
        Object actualValue = value;
        if (GroupManagement.isGroup(treeModel.getModel(), value))
            actualValue = GroupManagement.getName(treeModel.getModel(), value);
        Component obj = super.getTreeCellRendererComponent(tree, actualValue, sel,
                                                           expanded, leaf, row, hasFocus);
        // With both the non-selection colour and the background null, DefaultTreeCellRenderer
        // fills nothing behind unselected rows.
        this.setBackgroundNonSelectionColor(null);
        this.setBackground(null);
        IlvSDMModel model = treeModel.getModel();
        // The root is the tree model's name string, which has no visible property in the SDM
        // model, so it is always styled as visible.
        if (value != null && value.equals(treeModel.getRoot())) {
            this.setForeground(visibleColor);
            this.setFont(visibleFont);
        }
        else {
            // Any value other than Boolean.FALSE, including an unset property, counts as visible.
            if (GroupManagement.isVisible(model, value)) {
                this.setForeground(visibleColor);
                this.setFont(visibleFont);
            }
            else {
                this.setForeground(invisibleColor);
                this.setFont(invisibleFont);
            }
        }
        // An empty group or empty root is a leaf and would get the leaf icon; the closed-folder
        // icon is used instead, as the disabled icon when the tree is disabled.
        if ((GroupManagement.isGroup(model, value) || value == treeModel.getRoot()) &&
            leaf) {
            if (!tree.isEnabled())
                this.setDisabledIcon(this.getClosedIcon());
            else
                this.setIcon(this.getClosedIcon());
        }
        // Reset for every row, so the line is drawn only on the row whose value equals the drop
        // candidate.
        drawDropLine = false;
        if (tree instanceof IlvAutoScrollingJTree) {
            Object dropCandidate = ((IlvAutoScrollingJTree) tree).getDropCandidate();
            if (dropCandidate != null && dropCandidate.equals(value))
                drawDropLine = true;
        }
        return obj;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        if (!drawDropLine)
            return;
        // The line spans the full width at the last pixel row, in the border selection colour.
        g.setColor(getBorderSelectionColor());
        if (getComponentOrientation().isLeftToRight()) {
            g.drawLine(0, getHeight () - 1, getWidth() - 1, getHeight () - 1);
        }
        else {
            g.drawLine(0, getHeight () - 1, getWidth() - 1, getHeight () - 1);
        }
    }
}
