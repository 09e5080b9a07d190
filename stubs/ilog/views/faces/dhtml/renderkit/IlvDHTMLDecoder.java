/*
 * Stand-in for the framework class ilog.views.faces.dhtml.renderkit.IlvDHTMLDecoder, which can't
 * be had here. Written from its callers in this project: copies the values the JavaScript proxy
 * of a component posted back (request parameters "<jsRef>_<property>") into its attributes.
 */
package ilog.views.faces.dhtml.renderkit;

import java.util.Map;

import javax.faces.component.UIComponent;

public class IlvDHTMLDecoder {
    private final Map<String, String> parameters;
    private final UIComponent component;

    /** Creates a decoder of the request <code>parameters</code> for <code>component</code>. */
    public IlvDHTMLDecoder(Map<String, String> parameters, UIComponent component) {
        this.parameters = parameters;
        this.component = component;
    }

    /** Sets the attribute <code>name</code> to its posted value, if any. */
    public void decodeStringProperty(String name) {
        String value = parameters.get(IlvDHTMLUtil.getJSRef(component) + "_" + name);
        if (value != null)
            component.getAttributes().put(name, value);
    }

    /** Sets the id of the dependency <code>name</code> (e.g. "viewId") to its posted value. */
    public void decodeDependencyProperty(String name) {
        decodeStringProperty(name);
    }
}
