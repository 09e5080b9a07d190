/*
 * Stand-in for the framework interface ilog.views.IlvObjectInteractorContext, which can't be had
 * here. Written from its callers in this project: what an object interactor needs from the view
 * interactor that runs it.
 */
package ilog.views;

public interface IlvObjectInteractorContext {
    /** The view in which the graphic is edited. */
    IlvManagerView getManagerView();

    /** The transformer of that view. */
    IlvTransformer getTransformer();

    /** Whether changes are shown while dragging (true) or applied on release (false). */
    boolean isOpaqueMode();
}
