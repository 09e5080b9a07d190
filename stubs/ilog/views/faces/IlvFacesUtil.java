/*
 * Stand-in for the framework class ilog.views.faces.IlvFacesUtil, which can't be had here.
 * Written from its callers in this project: session attributes of the current JSF request,
 * property values read through value bindings, and logging.
 */
package ilog.views.faces;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

public class IlvFacesUtil {
    /** The session attribute <code>key</code> of the current request, or null. */
    public static Object getSessionAttribute(String key) {
        FacesContext ctx = FacesContext.getCurrentInstance();
        return ctx == null ? null : ctx.getExternalContext().getSessionMap().get(key);
    }

    /** Sets (or, with null, removes) the session attribute <code>key</code>. */
    public static void setSessionAttribute(String key, Object value) {
        FacesContext ctx = FacesContext.getCurrentInstance();
        if (ctx == null)
            return;
        if (value == null)
            ctx.getExternalContext().getSessionMap().remove(key);
        else
            ctx.getExternalContext().getSessionMap().put(key, value);
    }

    /** The value bound to the property <code>name</code> of the component, or <code>value</code>. */
    @SuppressWarnings("deprecation")
    public static Object getPropertyValue(UIComponent component, String name, Object value) {
        ValueBinding vb = component.getValueBinding(name);
        if (vb != null) {
            Object result = vb.getValue(FacesContext.getCurrentInstance());
            if (result != null)
                return result;
        }
        return value;
    }

    /** Logs an error. */
    public static void log(Throwable t) {
        t.printStackTrace();
    }
}
