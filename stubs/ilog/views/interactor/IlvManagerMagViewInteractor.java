/*
 * Stand-in for the framework class ilog.views.interactor.IlvManagerMagViewInteractor, which
 * can't be had here. Written from its callers in this project, which only test for it: the
 * interactor of an overview view (showing and steering the visible area of another view).
 */
package ilog.views.interactor;

import ilog.views.IlvManagerViewInteractor;

public class IlvManagerMagViewInteractor extends IlvManagerViewInteractor {
}
