package ilog.views.maps.geometry;

import ilog.views.maps.IlvMapGeometry;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * A geometry collection.
 */
public class IlvMapGeometryCollection extends IlvMapGeometry
{
    /**
     * The vector that holds the geometries in the collection.
     */
    private Vector geometries = new Vector(0, 0);

    /**
     * Returns the number of geometries in this collection.
     * @return The number of geometries in this collection.
     */
    public int getSubElementCount() {
        return geometries.size();
    }
    /**
     * Returns a component of this collection.
     * @param i The index of the wanted <code>IlvMapGeometry</code>.
     * @return A geometry.
     */
    public IlvMapGeometry getSubElement(int i) {
        // Throws ArrayIndexOutOfBoundsException when i is outside 0 to getSubElementCount() - 1.
        return (IlvMapGeometry)geometries.elementAt(i);
    }
    /**
     * Removes all geometries from the collection.
     */
    public void removeAll() {
        geometries.setSize(0);
    }
    /**
     * Adds a geometry to the collection.
     * @param gg The <code>IlvMapGeometry</code> to be added.
     */
    public void addGeometry(IlvMapGeometry gg) {
        geometries.addElement(gg);
    }

    public Rectangle2D getBounds(Rectangle2D bounds) {
        if (bounds == null) {
            bounds = new Rectangle2D.Double();
        }
        int n = geometries.size();
        // The first geometry's bounds seed the result directly. The rest are computed into a
        // scratch rectangle and merged. An empty collection gives a zero-size frame at the origin.
        if (n > 0) {
            Rectangle2D rect = new Rectangle2D.Double();
            ((IlvMapGeometry)geometries.firstElement()).getBounds(bounds);
            for (int i = 1; i < n; i++) {
                IlvMapGeometry p = (IlvMapGeometry)geometries.elementAt(i);
                bounds.add(p.getBounds(rect));
            }
        } else {
            bounds.setFrame(0, 0, 0, 0);
        }
        return bounds;
    }

}
