/*
 * Stand-in for the framework class ilog.views.sdm.IlvSDMView, which can't be had here.
 * Written from its callers in this project: the manager view of an SDM engine's grapher.
 */
package ilog.views.sdm;

import ilog.views.IlvManagerView;

public class IlvSDMView extends IlvManagerView {
    /** Creates a view showing no grapher yet. */
    public IlvSDMView() {
    }
}
