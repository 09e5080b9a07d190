/*
 * Stand-in for the framework class ilog.views.IlvLinkConnector, which can't be had here.
 * Written from its callers in this project: attached to a node graphic (as a named
 * property), it gives the point where links meet the node: the centre of the node's box.
 */
package ilog.views;

public class IlvLinkConnector extends IlvNamedProperty {
    static final String NAME = "__IlvLinkConnector";

    private IlvGraphic node;

    public IlvLinkConnector() {
        super(NAME);
    }

    /** The connector attached to <code>node</code>, or null. */
    public static IlvLinkConnector GetAttached(IlvGraphic node) {
        return node == null ? null : (IlvLinkConnector) node.getNamedProperty(NAME);
    }

    /** Attaches this connector to <code>node</code>, detaching it from its former node. */
    public void attach(IlvGraphic node, boolean redraw) {
        if (this.node != null)
            this.node.removeNamedProperty(NAME);
        this.node = node;
        node.setNamedProperty(this);
        if (redraw)
            node.reDraw();
    }

    /** The node this connector is attached to, or null. */
    public IlvGraphic getNode() {
        return node;
    }

    /** Where <code>link</code> meets the node, drawn through <code>t</code>. */
    public IlvPoint getConnectionPoint(IlvLinkImage link, boolean origin, IlvTransformer t) {
        IlvRect r = node.boundingBox(t);
        return new IlvPoint(r.x + r.width / 2, r.y + r.height / 2);
    }

    /** A connector for no node yet; attach it to a node to use it. */
    public IlvNamedProperty copy() {
        return new IlvLinkConnector();
    }

    /** Connectors are not saved. */
    public boolean isPersistent() {
        return false;
    }
}
