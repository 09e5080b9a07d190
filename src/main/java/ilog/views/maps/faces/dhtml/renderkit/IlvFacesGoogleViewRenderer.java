/*
 * Renders the Google map view component as an HTML div plus a script section that creates and
 * configures a JavaScript IlvGoogleMapView proxy bound to that div. encodeBegin opens the div and
 * builds its style and id, and encodeEnd writes script loads, the Google Maps script when a key is
 * given, the proxy creation and its properties, then closes the div. While properties are written,
 * updateData compares the component's data with the value kept in the session and loads, keeps or
 * clears the diagrammer contents. Session attributes keyed by "ILOGFramework_" plus the
 * component's JS reference hold the diagrammer view, which the component's own session lookup
 * reads, and the last loaded data.
 */
package ilog.views.maps.faces.dhtml.renderkit;

import ilog.views.IlvGrapher;
import ilog.views.IlvRect;
import ilog.views.diagrammer.IlvDiagrammer;
import ilog.views.diagrammer.faces.dhtml.renderkit.internal.IlvFacesDiagrammerRendererUtil;
import ilog.views.faces.IlvFacesUtil;
import ilog.views.faces.component.IlvBasicView;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLRenderer;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLResponseWriter;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLUtil;
import ilog.views.faces.dhtml.renderkit.IlvDependencyManager;
import ilog.views.faces.dhtml.renderkit.IlvScriptDescriptor;
import ilog.views.faces.internalutil.IlvResourceUtil;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.faces.dhtml.component.IlvFacesGoogleViewComponent;
import ilog.views.maps.faces.dhtml.renderkit.internal.IlvFacesMapsScriptDescriptor;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.IlvSDMView;
import ilog.views.sdm.renderer.IlvSDMRenderer;

import java.beans.Beans;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * The renderer of the Google view component.
 * Render the HTML corresponding to {@link IlvFacesGoogleViewComponent}.
 * Render an HTML <code>&lt;div&gt;</code> which content is managed by a
 * JavaScript map view proxy: <code>IlvGoogleMapView</code>.
 */
public class IlvFacesGoogleViewRenderer
    extends IlvDHTMLRenderer
{
    /**
     * The javascript property 'lat'.
     */
    public static final String LAT = "lat";
    /**
     * The javascript property 'controls'.
     */
    public static final String CONTROLS = "controls";
    /**
     * The javascript property 'nodeMovable'.
     */
    public static final String NODE_MOVABLE = "nodeMovable";
    /**
     * The javascript property 'key'.
     */
    public static final String KEY = "key";
    /**
     * The javascript property 'lon'.
     */
    public static final String LON = "lon";
    /**
     * The javascript property 'level'.
     */
    public static final String LEVEL = "level";
    /**
     * The javascript property 'diagrammer'.
     */
    public static final String DIAGRAMMER = "diagrammer";


    /**
     * Script files for the proxy come from the maps script descriptor, which the layer visibility
     * tool renderer also uses.
     */
    public IlvScriptDescriptor getScriptDescriptor() {
        return IlvFacesMapsScriptDescriptor.instance;
    }

    /**
     * Example: a JS reference of "map1" gives "map1_div"; emitJSCreation passes the same id to the
     * proxy so it can find the element.
     */
    private String getDivId(UIComponent component){
        String jsRef = IlvDHTMLUtil.getJSRef(component);
        return jsRef + "_div";
    }

    public void encodeBegin(FacesContext context, UIComponent component)
        throws IOException
    {
        super.encodeBegin(context, component);

        // At design time nothing is written here, and encodeEnd makes the same check before
        // closing the div, so both checks must stay in step.
        if (!Beans.isDesignTime()) {
            
            ResponseWriter out = context.getResponseWriter();
            IlvBasicView gmap = ((IlvFacesGoogleViewComponent) component);
            out.startElement("div", component);

            // handle the style attribute
            String style = gmap.getStyle();
            // Width and height are read as Integer attributes; a missing one becomes -1, meaning
            // not set.
            Integer widthC = (Integer) component.getAttributes().get("width");
            Integer heightC = (Integer) component.getAttributes().get("height");
            int width = (widthC != null ? widthC : -1);
            int height = (heightC != null ? heightC : -1);

            // Sizes are appended after the given style with a leading semicolon: style "border:0"
            // with width 400 gives "border:0;width:400px", and no style with only height 300 gives
            // ";height:300px".
            if (width != -1) {
                if (style == null) style = "";
                style += ";width:" + width + "px";
            }
            if (height != -1) {
                if (style == null) style = "";
                style += ";height:" + height + "px";
            }
            if (style != null) 
                out.writeAttribute("style", style, "style");

            String styleClass = gmap.getStyleClass();
            if (styleClass != null)
                out.writeAttribute("class", styleClass, "styleClass");

            String divId = getDivId(component);
            if (divId != null)
                out.writeAttribute("id", divId, null);
        }
    }

    /**
     * The single space gives the script element a body, so it is written with a separate closing
     * tag; the deferred attribute is added only when loaded is true, and the one call here passes
     * false.
     */
    private void writeScriptElement(ResponseWriter out, boolean loaded,
                                    String sourceURI)
            throws IOException
    {
        out.startElement("script", null);
        out.writeAttribute("type", "text/javascript", null);
        out.writeURIAttribute("src", sourceURI, null);
        if (loaded) {         
            out.writeAttribute("deferred", "true", null);
        }
        out.writeText(" ", null);
        out.endElement("script");
    }
    
    public void encodeEnd(FacesContext context, UIComponent component)
        throws IOException
    {
        super.encodeEnd(context, component);

        if (!Beans.isDesignTime()) {
            
            IlvDHTMLResponseWriter w = new IlvDHTMLResponseWriter(context, component);
            ResponseWriter rw = context.getResponseWriter();
            // The key attribute decides whether the Google Maps script is requested at all.
            String key = (String)component.getAttributes().get(KEY);

            // Script loads are written before the Google script and before the script section that
            // uses the proxy class.
            this.emitScriptsLoad(w.getSupport());            

            // request the Google Maps script if needed
            if (key != null) {
                // With no key, no Google Maps script element is written.
                String script =  "http://maps.google.com/maps?file=api&v=2&amp;sensor=false&key=" + key;
                writeScriptElement(rw, false, script);
            }

            // Creation must come before the property settings, which address the proxy through its
            // JS reference; the body load handler then calls IlvGoogleMapView.onload.
            w.startScriptSection();
            emitJSCreation(context, component);
            emitJSSetProperties(context, component);
            w.writeJSBodyEventHandler("load", "IlvGoogleMapView.onload");
            w.endScriptSection();
            // Closes the div opened in encodeBegin.
            rw.endElement("div");
        }
    }
    
    /**
     * This component declares no dependencies on other components.
     */
    protected void resolveDependencies(UIComponent component,
                                       IlvDependencyManager manager){
    }
    
    protected void emitJSSetProperties(FacesContext context,
                                       UIComponent component)
        throws IOException
    {
        // Data is loaded from here through updateData, so the diagrammer contents are refreshed
        // each time properties are emitted.
        super.emitJSSetProperties(context, component);
        IlvDHTMLResponseWriter w = new IlvDHTMLResponseWriter(context, component);
        IlvFacesGoogleViewComponent gmap = ((IlvFacesGoogleViewComponent) component);
        IlvDiagrammer diagrammer = gmap.getDiagrammer();

        boolean loaded = updateData(context, component);
        String lat = (String) component.getAttributes().get("lat");
        String lon = (String) component.getAttributes().get("lon");

        // A center is derived only when data is loaded and lat or lon is missing; an attribute
        // given explicitly is kept. The grapher's coordinate system is converted to WGS84, where x
        // is longitude and y is latitude.
        if (loaded && (lat == null || lon == null)) { 
            IlvCoordinateTransformation ct = 
               IlvCoordinateTransformation.CreateTransformation(IlvCoordinateSystemProperty.GetCoordinateSystem(diagrammer.getEngine().getGrapher()), 
                                                                IlvGeographicCoordinateSystem.WGS84);
            // Example: a bounding box centred at manager point (10, -20) gives map coordinate (10,
            // 20) before the transformation.
            IlvRect gridBox = diagrammer.getEngine().getGrapher().boundingBox();
            // the map coordinate is the manager point with y negated
            IlvCoordinate c = new IlvCoordinate(gridBox.getCenterX(), -gridBox.getCenterY());
            try {
                // The transformation writes into the same coordinate; on failure the trace is
                // printed and the missing values stay null.
                ct.transform(c, c);
                if (lon == null)
                    lon = Double.toString(c.x);
                if (lat == null)
                    lat = Double.toString(c.y);
            } catch(IlvCoordinateTransformationException ictex) {
                ictex.printStackTrace();
            }
        }  
         
        String jsRef = IlvDHTMLUtil.getJSRef(component);
        String level = (String) component.getAttributes().get("level");
        // setCenter is written only when all four values are known; lat "48.8", lon "2.3" and
        // level "5" give "ref.setCenter(48.8,2.3, 5);".
        if (jsRef != null && lat != null && lon != null && level != null) {
            w.write(jsRef + ".setCenter("+ lat + "," + lon + ", " + level
                                        + ");\n");
        }
        
        // Without a servlet attribute, the controller URL encoded as a resource URL is sent
        // instead.
        String servletURL = (String) component.getAttributes().get("servlet");
        if (servletURL != null)
            w.writeJSStringProperty("servletURL", servletURL);
        else 
            w.writeJSStringProperty("servletURL", context.getExternalContext().encodeResourceURL(IlvDHTMLUtil.getControllerURL()));
        
        // Without a servletClass attribute, the maps Google view servlet class name is sent.
        String servletClass = (String) component.getAttributes().get("servletClass");
        if (servletClass != null)
            w.writeJSStringProperty("servletClass", servletClass);
        else 
            w.writeJSStringProperty("servletClass", "ilog.views.maps.servlet.IlvFacesGoogleViewServlet");
        w.writeJSStringProperty(CONTROLS);
        w.writeJSStringProperty(NODE_MOVABLE);
    }

    /**
     * Stores the diagrammer view under the same session key the component's getSessionView reads,
     * then creates the proxy on the div built in encodeBegin.
     */
    protected void emitJSCreation(FacesContext context, UIComponent component)
        throws IOException
    { 
        IlvFacesGoogleViewComponent gmap = ((IlvFacesGoogleViewComponent) component);
        IlvDiagrammer diagrammer = gmap.getDiagrammer();
        if (diagrammer != null) {
            IlvSDMView view = diagrammer.getView();
            IlvFacesUtil.setSessionAttribute("ILOGFramework_" + IlvDHTMLUtil.getJSRef(component), view);
        }
        IlvDHTMLResponseWriter w = new IlvDHTMLResponseWriter(context,
                                                              component);
        String divId = getDivId(component);
        w.writeJSProxyCreation("IlvGoogleMapView",
                               new Object[]{  divId });
    }

    /**
     * Returns true when the diagrammer holds the component's current data after this call; any
     * exception is printed and false is returned.
     */
    boolean updateData(FacesContext context, UIComponent component) {
        boolean loaded = false;
        IlvFacesGoogleViewComponent gmap = ((IlvFacesGoogleViewComponent) component);
        Object componentData = ((IlvBasicView) gmap).getData();
        Object sessionData = IlvFacesDiagrammerRendererUtil.
                                  getDataInSession(gmap);

        try {
            // Cases: no component data but session data clears the diagrammer; neither gives
            // false; component data with no session data loads; equal values count as loaded
            // without reloading; different values reload.
            if (componentData == null) {
                if (sessionData != null) {
                    clearData(component);
                }
            } else if (sessionData == null) {
                loaded = loadData(gmap);
            } else if (componentData.equals(sessionData)) {
                loaded = true;
            } else {
                loaded = loadData(gmap);
            }
        } catch (Exception ex) { 
            ex.printStackTrace();
        }
        return loaded;
    }

    /**
     * Example: JS reference "map1" stores the data under "ILOGFramework_map1_data"; clearData
     * stores null there.
     */
    private static void storeSessionData(UIComponent component, Object data) {
        String sessionKey = "ILOGFramework_" + IlvDHTMLUtil.getJSRef(component);
        String dataKey = sessionKey + "_data";
        IlvFacesUtil.setSessionAttribute(dataKey, data);
    }

    /**
     * Resets the diagrammer first, so each load starts from an empty grapher; returns true only
     * when the data is a string naming a supported file that could be resolved.
     */
    private boolean loadData(IlvFacesGoogleViewComponent gmap)
        throws Exception
    {
        resetDiagrammer(gmap);

        Object data = ((IlvBasicView) gmap).getData();
        IlvDiagrammer diagrammer = gmap.getDiagrammer();
        if (diagrammer == null) return false;

        // add the thin-client pseudo class
        String pseudos[] = IlvFacesDiagrammerRendererUtil.addPseudo(diagrammer.getEngine().getPseudoClasses(),
        															"thin-client");
        // A null result leaves the engine's pseudo classes as they are.
        if (pseudos != null) diagrammer.getEngine().setPseudoClasses(pseudos);
        if (data instanceof String) {
            String strData = (String) data;
            // Map files ending in ".ivl" are handed to the map renderer, looked up by reflection
            // so no compile-time reference to that class is needed.
            if (strData.endsWith(".ivl")) {
                String absoluteUrl = IlvResourceUtil.getAbsoluteURL(strData);
                if (absoluteUrl != null) {
                    try {
                        Class rendererClass = Class.forName("ilog.views.sdm.renderer.maps.IlvMapRenderer");
                        Method getInstance = rendererClass.getMethod("getInstance",
                                new Class[] {IlvSDMEngine.class});
                        IlvSDMRenderer renderer = (IlvSDMRenderer)getInstance.invoke(null,
                                new Object[] {diagrammer.getEngine()});
                        // When the engine has no map renderer yet, a style sheet setting Map:true
                        // is installed and the lookup is repeated; if it is still null, false is
                        // returned.
                        if (renderer == null) {
                            diagrammer.getEngine().setStyleSheets(new String[]{"SDM{Map:true;}"},
                                                                  false, true);
                            renderer = (IlvSDMRenderer)getInstance.invoke(null,
                                    new Object[] {diagrammer.getEngine()});
                        }
	                    if (renderer == null) {
	                    	return false;
	                    }
	                    String rendererData = renderer.getParameter();
                        // The engine reloads only when the renderer's parameter differs from the
                        // resolved URL; otherwise the data counts as loaded without storing it
                        // again.
                        if (rendererData == null || !rendererData.equals(absoluteUrl)) {
                            renderer.setParameter(new URL(absoluteUrl).toExternalForm());

                            diagrammer.getEngine().loadData();
                            // store the data in the session
                            storeSessionData(gmap, data);
                        }
                        return true;
                    }
                    catch (Exception e) {
                    	// Any reflection, URL or load failure here ends the load with false.
                    	e.printStackTrace();
                        return false;
                    }
                }
            } else if (strData.endsWith(".idpr") || strData.endsWith(".xml")) {
                // ".idpr" and ".xml" files are set as the diagrammer's data file, and only when
                // the URL differs from the current one.
                URL absoluteUrl = new URL(IlvResourceUtil.getAbsoluteURL(strData));
                if (absoluteUrl != null) {
                    URL docURL = diagrammer.getDataFile();
                    if (docURL == null ||
                        (docURL != null && !docURL.equals(absoluteUrl))) {
                        diagrammer.setDataFile(absoluteUrl);

                        // store the data in the session
                        storeSessionData(gmap, data);
                    }
                    return true;
                }
            }
        }
        // Reached for non-string data, other file endings, or an ".ivl" path whose absolute URL
        // could not be resolved.
        return false;
    }

    /**
     * Empties the diagrammer and clears the stored session data, so the next render with data
     * performs a fresh load.
     */
    private void clearData(UIComponent component) throws Exception {
        resetDiagrammer(component);
        storeSessionData(component, null);
    }

    /**
     * Does nothing when the component has no diagrammer.
     */
    private void resetDiagrammer(UIComponent component) throws Exception {
        IlvFacesGoogleViewComponent gmap = ((IlvFacesGoogleViewComponent) component);
        IlvDiagrammer diagrammer = gmap.getDiagrammer();
        if (diagrammer != null) {
            diagrammer.setDataFile(null);
            diagrammer.setStyleSheet(null);
            IlvGrapher g = diagrammer.getEngine().getGrapher();
            // The count is taken once and layer 0 is removed on each pass, so remaining layers
            // shift down; the inner check stops removal if the count drops sooner.
            for (int i = 0, layersCount = g.getLayersCount(); i < layersCount; i++) {
                if (g.getLayersCount() > 0)
                    g.removeLayer(0, false);
            }
            // These named map properties are removed with the layers so nothing of the previous
            // map carries over.
            g.removeNamedProperty("__IlvMapLayerTreeProperty");
            g.removeNamedProperty("__IlvMapDataSourceProperty");
            g.removeNamedProperty("__IlvAreasOfInterest");
            g.removeNamedProperty("__IlvMapStyleControllerProperty");
            g.removeNamedProperty("__IlvMapLabelerProperty");
            g.removeNamedProperty("__IlvMapAnnotationProperty");
        }
    }
}
