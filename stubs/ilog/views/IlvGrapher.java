/*
 * Stand-in for the framework class ilog.views.IlvGrapher, which can't be had here.
 * Written from its callers in this project: a manager of nodes and of links between them.
 */
package ilog.views;

public class IlvGrapher extends IlvManager {
    public IlvGrapher() {
    }

    /** The bounding box of all the graphics, in manager coordinates. */
    public IlvRect boundingBox() {
        return computeBBox(null);
    }
}
