/*
 * Stand-in for the framework class ilog.views.sdm.model.IlvMutableSDMNode, which can't be had
 * here. Written from its callers in this project: the node an IlvSDMModel creates for a tag.
 * Its properties are kept by the model (IlvSDMModel.get/setObjectProperty).
 */
package ilog.views.sdm.model;

public class IlvMutableSDMNode implements IlvSDMNode {
    private final String tag;

    /** Creates a node with the given tag. */
    public IlvMutableSDMNode(String tag) {
        this.tag = tag;
    }

    @Override
    public String getTag() {
        return tag;
    }

    /** The tag. */
    @Override
    public String toString() {
        return tag;
    }
}
