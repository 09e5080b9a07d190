/*
 * Holds one map layer's description as a Swing tree node. It keeps named string parameters, style
 * maps, reference system codes, a lat/lon box and boxes per reference system. The package-private
 * setParameter and setRSBoundingBox, and the public adders, fill the node. The lat/lon box, scale
 * denominators and reference-system boxes fall back to the parent when the node lacks them, and
 * getAvailableRS merges in the ancestors' codes. Each upward walk stops at the first parent that
 * is not an IlvWMSLayerNode, so a layer placed directly under some other node inherits nothing.
 */
package ilog.views.maps.format.wms;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class IlvWMSLayerNode extends DefaultMutableTreeNode {

    private Hashtable parameters = new Hashtable();

    /**
     * Holds minX, minY, maxX, maxY in that order; it stays null until set, and the getter then
     * asks the parent.
     */
    private float[] latLonBoundingBox;

    private ArrayList styles;

    private ArrayList refSystems;

    /**
     * Keys are reference system codes with any leading "epsg:" removed, and values are
     * Rectangle2D.Float boxes; the map is created by the first setRSBoundingBox call.
     */
    HashMap boundingBoxesByRS;

    IlvWMSLayerNode() {}

    public void setLatLonBoundingBox(float minX,
                                     float minY,
                                     float maxX,
                                     float maxY) {
        this.latLonBoundingBox = new float[] { minX, minY, maxX, maxY };
    }

    /**
     * Returns this node's own array, not a copy; when it is unset the call recurses up the chain
     * of layer-node parents, and it yields null if none of them set a box.
     */
    public float[] getLatLonBoundingBox() {
        float[] result = latLonBoundingBox;
        if (latLonBoundingBox == null) {
            if (getParent() instanceof IlvWMSLayerNode) {
                result = ((IlvWMSLayerNode) getParent()).getLatLonBoundingBox();
            }
        }
        return result;
    }

    void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    String getParameter(String name) {
        return (String) parameters.get(name);
    }

    /**
     * Builds "Layer" followed by one indented line per parameter in Hashtable order, then a
     * "Styles" block per style and an "Available Ref Systems" block per code.
     */
    public String toString() {
        String result = "Layer";
        Enumeration enumeration = parameters.keys();
        while (enumeration.hasMoreElements()) {
            Object key = enumeration.nextElement();
            Object value = parameters.get(key);
            result += "\n  " + key + " " + value;
        }
        if (styles != null) {
            Iterator iterator = styles.iterator();
            while (iterator.hasNext()) {
                // Each style is a HashMap read by the keys "name", "title" and "abstract"; a
                // missing key prints as null.
                HashMap style = (HashMap) iterator.next();
                result += "\n  Styles";
                result = result + "\n    name " + style.get("name");
                result = result + "\n    title " + style.get("title");
                result = result + "\n    abstract " + style.get("abstract");
            }
        }
        if (refSystems != null) {
            Iterator iterator = refSystems.iterator();
            while (iterator.hasNext()) {
                String ref = (String) iterator.next();
                result += "\n  Available Ref Systems ";
                result = result + "\n    rs " + ref;
            }
        }

        if ("".equals(result)) {
            result = super.toString();
        }
        return result;
    }

    public void addStyle(HashMap style) {
        if (styles == null)
            styles = new ArrayList();
        styles.add(style);
    }

    /**
     * Returns the "name" entry of each of this node's styles in insertion order, without
     * inheriting any; with no styles added it returns an empty array.
     */
    public String[] getAvailableStyles() {
        if (styles == null)
            return new String[0];
        String[] result = new String[styles.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = (String) ((HashMap) styles.get(i)).get("name");
        return result;
    }

    public void addRS(String rs) {
        if (refSystems == null)
            refSystems = new ArrayList();
        refSystems.add(rs);
    }

    /**
     * Each ancestor's codes go to the front, so parent [A] with this node [B] gives [A, B], and a
     * grandparent [C] then gives [C, A, B]; duplicates are kept.
     */
    public String[] getAvailableRS() {

        List list = new ArrayList();
        if (refSystems != null)
            list.addAll(refSystems);
        TreeNode node = this;
        // Ancestor layers' reference systems are prepended
        while ((node = node.getParent()) != null && node instanceof IlvWMSLayerNode) {
            IlvWMSLayerNode wmsNode = (IlvWMSLayerNode) node;
            if (wmsNode.refSystems != null)
                list.addAll(0, wmsNode.refSystems);
        }
        String[] result = new String[list.size()];
        result = (String[]) list.toArray(result);
        return result;
    }

    public String getName() {
        return getParameter("name");
    }

    public String getTitle() {
        return getParameter("title");
    }

    /**
     * This node's own "minscaledenominator" parameter wins; otherwise the nearest layer ancestor
     * that has one supplies it, and null means no node in the chain set it.
     */
    String getMinScaleDenominator() {
        String result = getParameter("minscaledenominator");
        if (result != null) {
            return result;
        }
        if (getParent() instanceof IlvWMSLayerNode) {
            result = ((IlvWMSLayerNode) getParent()).getMinScaleDenominator();
        }
        return result;
    }

    /**
     * Turns the denominator into a scale: "50000" gives 1/50000 = 2.0E-5, and no denominator gives
     * 0; a non-numeric string throws NumberFormatException.
     */
    public double getMinScale() {
        String minScaleDen = getMinScaleDenominator();
        return minScaleDen == null ? 0 : 1 / Double.parseDouble(minScaleDen);
    }

    /**
     * Uses the same lookup as getMinScaleDenominator, here for the "maxscaledenominator"
     * parameter.
     */
    String getMaxScaleDenominator() {
        String result = getParameter("maxscaledenominator");
        if (result != null) {
            return result;
        }
        if (getParent() instanceof IlvWMSLayerNode) {
            result = ((IlvWMSLayerNode) getParent()).getMaxScaleDenominator();
        }
        return result;
    }

    public double getMaxScale() {
        String maxScaleDen = getMaxScaleDenominator();
        return maxScaleDen == null ? 0 : 1 / Double.parseDouble(maxScaleDen);
    }

    /**
     * Checks only this node's own list, unlike getAvailableRS; a node with no codes answers false.
     */
    public boolean isRSSupported(String rs) {
        return refSystems == null ? false : refSystems.contains(rs);
    }

    void setRSBoundingBox(String rs,
                          float minX,
                          float minY,
                          float maxX,
                          float maxY) {
        // Strips "epsg:" without regard to case, so "EPSG:4326" and "4326" share one key;
        // Locale.US keeps the lower-casing independent of the default locale.
        if (rs.toLowerCase(Locale.US).startsWith("epsg:"))
            rs = rs.substring("epsg:".length());
        if (boundingBoxesByRS == null) {
            boundingBoxesByRS = new HashMap();
        }
        // Converts the min/max corners to x, y, width, height, for example (0,10)-(5,30) becomes x
        // 0, y 10, w 5, h 20.
        Rectangle2D r = new Rectangle2D.Float(minX,
                                              minY,
                                              maxX - minX,
                                              maxY - minY);
        boundingBoxesByRS.put(rs, r);

    }

    Rectangle2D getRSBoundingBox(String rs) {
        // Normalizes the key the same way setRSBoundingBox stored it.
        if (rs.toLowerCase(Locale.US).startsWith("epsg:"))
            rs = rs.substring("epsg:".length());
        Rectangle2D boundingBox = null;
        if (boundingBoxesByRS != null) {
            boundingBox = (Rectangle2D) boundingBoxesByRS.get(rs);
            if (boundingBox != null) {
                return boundingBox;
            }
        }
        // Asks the parent only when this node has no box map at all; a node that has boxes but
        // none for this code returns null without consulting ancestors.
        if (boundingBoxesByRS == null && getParent() instanceof IlvWMSLayerNode) {
            boundingBox = ((IlvWMSLayerNode) getParent()).getRSBoundingBox(rs);
            if (boundingBox != null) {
                return boundingBox;
            }
        }
        return null;
    }
}
