/*
 * Stand-in for the framework class ilog.views.faces.dhtml.renderkit.IlvDependencyManager, which
 * can't be had here. Written from its callers in this project: records, for a component, the
 * JavaScript names of the components it depends on (e.g. the view of a tool).
 */
package ilog.views.faces.dhtml.renderkit;

import javax.faces.component.UIComponent;

public class IlvDependencyManager {
    static final String PREFIX = "ilvDependency.";
    private final UIComponent component;

    /** Creates the manager of the dependencies of <code>component</code>. */
    public IlvDependencyManager(UIComponent component) {
        this.component = component;
    }

    /** Records that the dependency <code>name</code> is the JavaScript object <code>jsRef</code>. */
    public void setDependency(String name, String jsRef) {
        component.getAttributes().put(PREFIX + name, jsRef);
    }

    /** The JavaScript name of the dependency <code>name</code> of a component, or null. */
    public static String getDependency(UIComponent component, String name) {
        return (String) component.getAttributes().get(PREFIX + name);
    }
}
