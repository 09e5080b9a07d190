/*
 * Stand-in for the framework class ilog.views.IlvGrapher, which can't be had here.
 * Written from its callers in this project: a manager of nodes and of links between them.
 */
package ilog.views;

public class IlvGrapher extends IlvManager {
    public IlvGrapher() {
    }

    /** Adds a node graphic to the insertion layer. */
    public void addNode(IlvGraphic node, boolean redraw) {
        addObject(node, redraw);
    }

    /** Adds a link to the insertion layer. */
    public void addLink(IlvLinkImage link, boolean redraw) {
        addObject(link, redraw);
    }
}
