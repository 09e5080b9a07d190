/*
 * Renders a layer visibility tool as a div whose id is the component's JS reference plus
 * "_layers", followed by a script section that creates an IlvFacesLayerVisibilityTool proxy on
 * that div. decode reads the view and message box ids, message, title and enabled state back from
 * the request; resolveDependencies links the tool to its view and message box. encodeEnd writes
 * script loads, creation, properties, the load handler and resolved dependencies in that order,
 * then closes the div opened in encodeBegin.
 */
package ilog.views.maps.faces.dhtml.renderkit;

import ilog.views.faces.component.IlvViewHelper;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLDecoder;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLRenderer;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLResponseWriter;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLUtil;
import ilog.views.faces.dhtml.renderkit.IlvDependencyManager;
import ilog.views.faces.dhtml.renderkit.IlvScriptDescriptor;
import ilog.views.maps.faces.dhtml.renderkit.internal.IlvFacesMapsScriptDescriptor;

import java.beans.Beans;
import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class IlvFacesLayerVisibilityToolRenderer
    extends IlvDHTMLRenderer
{
    public IlvScriptDescriptor getScriptDescriptor(){
        return IlvFacesMapsScriptDescriptor.instance;
    }
    
    public static String getRendererType(){
        return  IlvFacesLayerVisibilityToolRenderer.class.getName();
    }
    
    /**
     * The two ids are decoded as dependency properties, the rest as plain strings, including
     * enabled.
     */
    public void decode(FacesContext context, UIComponent component){
        super.decode(context, component);
        IlvDHTMLDecoder decoder = new IlvDHTMLDecoder(getParameterMap(context,
                                                                       component),
                                                       component);
        decoder.decodeDependencyProperty("viewId");        
        decoder.decodeDependencyProperty("messageBoxId");
        decoder.decodeStringProperty("message");
        decoder.decodeStringProperty("title");
        decoder.decodeStringProperty("enabled");
    }
    
    protected void resolveDependencies(UIComponent component,
                                       IlvDependencyManager manager){
        // Each dependency is resolved both from its literal id and from a value binding on the id
        // attribute.
        resolveDependency(component, "view",
                          ((IlvViewHelper)component).getViewId(),manager);
        resolveDependency(component, "messageBox",
                          (String)component.getAttributes().get("messageBoxId"), 
                          manager);
        resolveVBDependency(component, "view", "viewId", manager);
        resolveVBDependency(component, "messageBox", "messageBoxId", manager);
    }

    /**
     * View and message box are written as dependency properties, matching the names used in
     * resolveDependencies.
     */
    protected void emitJSSetProperties(FacesContext context,
                                       UIComponent component) throws IOException {
        super.emitJSSetProperties(context, component);
        IlvDHTMLResponseWriter w = new IlvDHTMLResponseWriter(context,
                                                              component);
        w.writeJSStringProperty("title");
        w.writeJSStringProperty("message");

        // Enabled is written with writeJSProperty rather than as a string property.
        w.writeJSDependencyProperty("view");
        w.writeJSDependencyProperty("messageBox");
        w.writeJSStringProperty("style");
        w.writeJSStringProperty("styleClass");
        w.writeJSProperty("enabled");    
    }

    /**
     * The proxy receives the same id that encodeBegin gives the div, so it can attach to that
     * element.
     */
    protected void emitJSCreation(FacesContext context,
                                  UIComponent component) throws IOException {
        IlvDHTMLResponseWriter w = new IlvDHTMLResponseWriter(context,
                                                              component);
        String layersId = getLayersId(component);
        w.writeJSProxyCreation("IlvFacesLayerVisibilityTool",
                               new Object[]{
            layersId,
            });
    }
    
    /**
     * Example: JS reference "tool1" gives "tool1_layers".
     */
    private String getLayersId(UIComponent component){
        String jsRef = IlvDHTMLUtil.getJSRef(component);
        return jsRef + "_layers";
    }
    
    public void encodeBegin(FacesContext context, UIComponent component)
        throws IOException
    {
        super.encodeBegin(context, component);

        // At design time no div is opened, and encodeEnd skips closing it under the same check.
        if (!Beans.isDesignTime()) {
            
            ResponseWriter out = context.getResponseWriter();
            out.startElement("div", component);

            String divId = getLayersId(component);
            if (divId != null)
                out.writeAttribute("id", divId, null);
        }
    }

    public void encodeEnd(FacesContext context, UIComponent component)
        throws IOException
    {
        // The writer is created before super.encodeEnd runs and used only when not at design time.
        IlvDHTMLResponseWriter w = new IlvDHTMLResponseWriter(context,
                                                              component);
        super.encodeEnd(context, component);
        if (!Beans.isDesignTime()) {
            
            ResponseWriter jsw = context.getResponseWriter();
            this.emitScriptsLoad(w.getSupport());
            w.startScriptSection();
            emitJSCreation(context, component);
            emitJSSetProperties(context, component);
            // The load handler and resolved dependencies follow creation and properties, so they
            // act on a proxy that already exists.
            this.emitOnLoadHandler(context, component);
            this.emitResolvedDependencies(w.getSupport(), component);
            w.endScriptSection();
            jsw.endElement("div");
        }
    }    
}
