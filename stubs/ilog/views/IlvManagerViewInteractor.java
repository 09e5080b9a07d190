/*
 * Stand-in for the framework class ilog.views.IlvManagerViewInteractor, which can't be had here.
 * Written from its callers in this project: the behaviour of a view under the mouse and
 * keyboard. The view gives its events to its current interactor.
 */
package ilog.views;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class IlvManagerViewInteractor {
    private IlvManagerView view;
    private boolean permanent;

    public IlvManagerViewInteractor() {
    }

    /** Called when the interactor becomes the current one of <code>view</code>. */
    protected void attach(IlvManagerView view) {
        this.view = view;
    }

    /** Called when the interactor stops being the current one of its view. */
    protected void detach() {
        view = null;
    }

    /** The view this interactor is attached to, or null. */
    public IlvManagerView getManagerView() {
        return view;
    }

    /** The manager of the view, or null. */
    public IlvManager getManager() {
        return view == null ? null : view.getManager();
    }

    /** A copy of the view's transformer, or null when not attached. */
    public IlvTransformer getTransformer() {
        return view == null ? null : view.getTransformer();
    }

    /** Receives the view's mouse button events. */
    protected void processMouseEvent(MouseEvent event) {
    }

    /** Receives the view's mouse move and drag events. */
    protected void processMouseMotionEvent(MouseEvent event) {
    }

    /** Receives the view's key events. */
    protected void processKeyEvent(KeyEvent event) {
    }

    /**
     * Sets whether the interactor stays on its view after completing an action (a zoom, a
     * move); a non-permanent one removes itself from the view.
     */
    public void setPermanent(boolean permanent) {
        this.permanent = permanent;
    }

    /** Whether the interactor stays on its view after an action. */
    public boolean isPermanent() {
        return permanent;
    }

    /** Draws the interactor's feedback over the view; nothing by default. */
    protected void drawGhost(Graphics g) {
    }
}
