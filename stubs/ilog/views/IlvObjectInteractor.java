/*
 * Stand-in for the framework class ilog.views.IlvObjectInteractor, which can't be had here.
 * Written from its callers in this project: the behaviour of one graphic under the mouse, used
 * by a view interactor (the select interactor) while the pointer works on that graphic. The
 * class named by a selection's default interactor is made through its no-arg constructor.
 */
package ilog.views;

import java.awt.AWTEvent;

public abstract class IlvObjectInteractor {
    /**
     * Handles a mouse event on <code>obj</code>, drawn in the view of <code>context</code>.
     * @return true if the event was used; false lets the caller handle it.
     */
    public abstract boolean processEvent(IlvGraphic obj, AWTEvent event,
                                         IlvObjectInteractorContext context);
}
