package ilog.views.maps.symbology.swing;

import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.model.IlvSDMNode;

class GroupManagement
{
    /** Tag for group nodes. */
    public static String GROUPTAG = "group";
    private static final String VISIBLE_PROPERTY = "visible";
    /** Property name for the group name. */
    public static String NAMEPROPERTY = "name";

    private GroupManagement() { }

    /** Returns true if <code>obj</code> is a tree node representing a group. */
    public static boolean isGroup(IlvSDMModel model, Object obj) {
        if (obj instanceof IlvSDMNode) {
            IlvSDMNode node = (IlvSDMNode)obj;
            // Group membership depends on the node tag alone. The model argument is not consulted,
            // and a non-node object is never a group.
            return GROUPTAG.equals(node.getTag());
        }
        return false;
    }

    /** Creates a group node, and returns it. */
    public static Object createGroup(IlvSDMModel model) {
        return model.createNode(GROUPTAG);
    }

    static boolean isVisible(IlvSDMModel model, Object obj) {
        Object value = model.getObjectProperty(obj, VISIBLE_PROPERTY);
        // Only an explicit Boolean.FALSE hides an object. A missing property (null) or any other
        // value counts as visible.
        return !Boolean.FALSE.equals(value);
    }

    static void setVisible(IlvSDMModel model, Object obj, boolean isVisible) {
        model.setObjectProperty(obj, VISIBLE_PROPERTY,
                               isVisible ? Boolean.TRUE : Boolean.FALSE);
    }

    /** Defines the group name. */
    public static void setName(IlvSDMModel model, Object obj, String name) {
        model.setObjectProperty(obj, NAMEPROPERTY, name);
    }

    /** Gets the group name. */
    public static String getName(IlvSDMModel model, Object obj) {
        // Returns null when no name has been set. A non-String value stored under the property
        // throws ClassCastException.
        return (String) model.getObjectProperty(obj, NAMEPROPERTY);
    }
}
