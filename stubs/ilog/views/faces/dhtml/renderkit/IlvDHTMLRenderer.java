/*
 * Stand-in for the framework class ilog.views.faces.dhtml.renderkit.IlvDHTMLRenderer, which can't
 * be had here. Written from its callers in this project: the base of the renderers writing a
 * component as markup plus a JavaScript proxy; loads the scripts of the renderer once per page
 * and resolves the components it depends on.
 */
package ilog.views.faces.dhtml.renderkit;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.el.ValueBinding;
import javax.faces.render.Renderer;

public class IlvDHTMLRenderer extends Renderer {
    private static final String LOADED = "ilvLoadedScripts.";

    /** The scripts this renderer needs, or null. */
    public IlvScriptDescriptor getScriptDescriptor() {
        return null;
    }

    /** Resolves the dependencies of the component before it is written. */
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        resolveDependencies(component, new IlvDependencyManager(component));
    }

    /** The request parameters posted with the component. */
    protected Map<String, String> getParameterMap(FacesContext context, UIComponent component) {
        return context.getExternalContext().getRequestParameterMap();
    }

    /** Writes a script element for each script of the descriptor not yet in the page. */
    protected void emitScriptsLoad(IlvDHTMLResponseWriter support) throws IOException {
        IlvScriptDescriptor d = getScriptDescriptor();
        if (d == null)
            return;
        FacesContext ctx = FacesContext.getCurrentInstance();
        Map<String, Object> request = ctx.getExternalContext().getRequestMap();
        ResponseWriter out = support.getResponseWriter();
        for (String script : d.getScripts()) {
            if (request.put(LOADED + script, Boolean.TRUE) != null)
                continue;
            out.startElement("script", null);
            out.writeAttribute("type", "text/javascript", null);
            out.writeURIAttribute("src", ctx.getExternalContext().getRequestContextPath() + script,
                                  null);
            out.endElement("script");
        }
    }

    /** Writes the creation of the JavaScript proxy; none here. */
    protected void emitJSCreation(FacesContext context, UIComponent component) throws IOException {
    }

    /** Writes the properties of the JavaScript proxy; none here. */
    protected void emitJSSetProperties(FacesContext context, UIComponent component)
        throws IOException {
    }

    /** Writes the window load handler of the proxy; none here. */
    protected void emitOnLoadHandler(FacesContext context, UIComponent component)
        throws IOException {
    }

    /** Writes the dependencies resolved after the proxy was created; they are set by then. */
    protected void emitResolvedDependencies(IlvDHTMLResponseWriter support, UIComponent component)
        throws IOException {
    }

    /** Records the components the component depends on; none here. */
    protected void resolveDependencies(UIComponent component, IlvDependencyManager manager) {
    }

    /** Records the component of id <code>id</code> as the dependency <code>name</code>. */
    protected void resolveDependency(UIComponent component, String name, String id,
                                     IlvDependencyManager manager) {
        if (id == null)
            return;
        UIComponent target = component.findComponent(id);
        if (target != null)
            manager.setDependency(name, IlvDHTMLUtil.getJSRef(target));
    }

    /** Same as resolveDependency, with the id given by the value binding <code>vbName</code>. */
    @SuppressWarnings("deprecation")
    protected void resolveVBDependency(UIComponent component, String name, String vbName,
                                       IlvDependencyManager manager) {
        ValueBinding vb = component.getValueBinding(vbName);
        if (vb != null) {
            Object id = vb.getValue(FacesContext.getCurrentInstance());
            if (id != null)
                resolveDependency(component, name, id.toString(), manager);
        }
    }
}
