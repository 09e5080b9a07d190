package ilog.views.maps.geometry;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * A collection of curves.
 */
public class IlvMapMultiCurve extends IlvMapCurve
{
    /**
     * The vector that holds all the curves in the multi-curve.
     */
    private Vector curves = new Vector(0, 0);
    
    /**
     * Returns the number of curves in this collection.
     * @return The number of curves in this collection.
     */
    public int getCardinal() {
        return curves.size();
    }
    /**
     * Returns a component of this collection.
     * @param i The index of the wanted curve.
     * @return The selected curve.
     */
    public IlvMapCurve getCurve(int i) {
        return (IlvMapCurve)curves.elementAt(i);
    }
    /**
     * Adds a curve to this multi-curve.
     * @param c The <code>IlvMapCurve</code> to be added.
     */
    public void addCurve(IlvMapCurve c) {
        curves.addElement(c);
    }
    /**
     * Removes a curve from this multi-curve.
     * @param c The <code>IlvMapCurve</code> to be removed.
     * @return The removed element, or <code>null</code> if it was 
     * not in the collection.
     */
    public IlvMapCurve removeCurve(IlvMapCurve c) {
        // Matching uses equals, and only the first occurrence is removed.
        if (curves.removeElement(c))
            return c;
        return null;
    }
    /**
     * Removes all curve from this multi-curve.
     */
    public void removeAll() {
        curves.setSize(0);
    }

    public Rectangle2D getBounds(Rectangle2D bounds) {
        if (bounds == null) {
            bounds = new Rectangle2D.Double();
        }
        int n = curves.size();
        // The first curve's bounds seed the result directly. The rest are computed into this
        // scratch rectangle and merged with add.
        Rectangle2D box = new Rectangle2D.Double();
        if (n > 0) {
            ((IlvMapCurve)curves.firstElement()).getBounds(bounds);
            for (int i = 1; i < n; i++) {
                IlvMapCurve p = (IlvMapCurve)curves.elementAt(i);
                bounds.add(p.getBounds(box));
            }
        } else {
            // No curves gives a zero-size frame at the origin. Merging that frame with add into
            // other bounds pulls in the origin.
            bounds.setFrame(0, 0, 0, 0);
        }
        return bounds;
    }
}
