/*
 * Stand-in for the framework class ilog.views.faces.component.IlvViewHelper, which can't be had
 * here. Written from its callers in this project: a component helping a view (e.g. a layer
 * visibility tool), naming the view it works on by its id.
 */
package ilog.views.faces.component;

import javax.faces.component.UIComponentBase;

public class IlvViewHelper extends UIComponentBase {
    /** The family of the view helpers. */
    public String getFamily() {
        return IlvViewHelper.class.getName();
    }

    /** The id of the view this helper works on, or null. */
    public String getViewId() {
        return (String) getStateHelper().eval("viewId");
    }

    public void setViewId(String viewId) {
        getStateHelper().put("viewId", viewId);
    }
}
