/*
 * Stand-in for the framework interface ilog.views.IlvApplyObject, which can't be had here.
 * Written from its callers in this project: a function applied to graphics by a bag.
 */
package ilog.views;

public interface IlvApplyObject {
    /** Applies this function to <code>graphic</code> with the given argument. */
    void apply(IlvGraphic graphic, Object arg);
}
