package ilog.views.maps.symbology.swing;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * This subclass of JTree defines a default tooltip with a tooltip
 * text that is a string, it also defines an auto-scrolling behaviour
 * that enables a scrolling of a pane containing the tree when the
 * drag-and-drop occurs out of the viewport.
 * We also use this class to store the drop candidate node.
*/

class IlvAutoScrollingJTree
    extends JTree
    implements Autoscroll
{

    public IlvAutoScrollingJTree()
    {
        super();
    }

    // Returns the string of the node under the mouse as tooltip text.
    @Override
    public String getToolTipText(MouseEvent evt) {
        TreePath path = getPathForLocation(evt.getX(), evt.getY());
        if (path == null)
            return null;
        return path.getLastPathComponent().toString();
    }

    private Object dropCandidate;
    private int scrollMargin = 12;

    public void autoscroll (Point p) {
        // getRowForLocation returns -1 when no row is under the point. The clamps below keep the
        // scroll target at row 0 or above.
        int row = getRowForLocation(p.x, p.y);
        Rectangle rect = getBounds ();
        // Within scrollMargin pixels of the top edge, scroll one row up (clamped at row 0).
        // Elsewhere, scroll one row down (clamped at the last row).
        if ((p.y + rect.y) <= scrollMargin)
            scrollRowToVisible (row<1 ? 0 : row-1);
        else
            scrollRowToVisible (row<getRowCount()-1 ? row+1 : row);
    }

    public Insets getAutoscrollInsets() {
        Rectangle visibleRect = getBounds ();
        Rectangle treeRect = getParent().getBounds();
        // Each inset is the offset between the tree and its parent plus the margin. This keeps a
        // 12-pixel autoscroll band at the visible edges. Example: tree at y = -100 inside a parent
        // at y = 0 gives a top inset of 0 + 100 + 12 = 112.
        return new Insets (treeRect.y - visibleRect.y + scrollMargin,
                           treeRect.x - visibleRect.x + scrollMargin,
                           visibleRect.height - treeRect.height - treeRect.y
                           + visibleRect.y + scrollMargin,
                           visibleRect.width - treeRect.width - treeRect.x
                           + visibleRect.x + scrollMargin);
    }

    /**
     * Returns the node corresponding to the candidate drop.
     * @see #setDropCandidate
     */
    public Object getDropCandidate() {
        return dropCandidate;
    }

    /**
     * Stores the node corresponding to the candidate drop.
     * @see #getDropCandidate
     */
    public void setDropCandidate(Object dropCandidate) {
        this.dropCandidate = dropCandidate;
        // Repaints so the renderer moves the drop line to the new candidate row.
        repaint();
    }

}
