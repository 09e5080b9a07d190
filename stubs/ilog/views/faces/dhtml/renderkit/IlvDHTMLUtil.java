/*
 * Stand-in for the framework class ilog.views.faces.dhtml.renderkit.IlvDHTMLUtil, which can't be
 * had here. Written from its callers in this project: the JavaScript name of a component and the
 * URL of the servlet answering the views' image requests.
 */
package ilog.views.faces.dhtml.renderkit;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class IlvDHTMLUtil {
    /** The path, in the web application, of the servlet answering the views' requests. */
    public static final String CONTROLLER_PATH = "/ilog-maps-controller";

    /**
     * The JavaScript variable of the component: its "jsRef" attribute, else its client id with
     * every character that is not a letter or digit replaced by '_'.
     */
    public static String getJSRef(UIComponent component) {
        Object ref = component.getAttributes().get("jsRef");
        if (ref != null)
            return ref.toString();
        FacesContext ctx = FacesContext.getCurrentInstance();
        String id = ctx != null ? component.getClientId(ctx) : component.getId();
        if (id == null)
            return null;
        StringBuilder b = new StringBuilder(id.length());
        for (char c : id.toCharArray())
            b.append(Character.isLetterOrDigit(c) ? c : '_');
        return b.toString();
    }

    /** The URL of the servlet answering the views' image requests. */
    public static String getControllerURL() {
        FacesContext ctx = FacesContext.getCurrentInstance();
        String root = ctx == null ? "" : ctx.getExternalContext().getRequestContextPath();
        return root + CONTROLLER_PATH;
    }
}
