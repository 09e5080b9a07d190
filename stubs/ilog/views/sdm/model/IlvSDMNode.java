/*
 * Stand-in for the framework interface ilog.views.sdm.model.IlvSDMNode, which can't be had here.
 * Written from its callers in this project: an object of an SDM model, known by its tag.
 */
package ilog.views.sdm.model;

public interface IlvSDMNode {
    /** The tag (kind) of this node, e.g. "group". */
    String getTag();
}
