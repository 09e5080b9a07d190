/*
 * Runs the JSF map renderers outside a servlet container. Writer is a ResponseWriter that turns
 * element, attribute and text calls into markup in a StringWriter. Context is a FacesContext that
 * makes itself the current instance and hands out that writer. External supplies the context path
 * "/app" and in-memory session and request maps. Each test builds a component, runs it through
 * render and checks substrings of the markup written.
 */
package ilog.views.maps.faces.dhtml.renderkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ilog.views.diagrammer.IlvDiagrammer;
import ilog.views.IlvManager;
import ilog.views.IlvRect;
import ilog.views.faces.component.IlvViewHelper;
import ilog.views.graphic.IlvEllipse;
import ilog.views.io.IlvOutputStream;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.faces.dhtml.component.IlvFacesGoogleViewComponent;
import ilog.views.maps.projection.IlvMercatorProjection;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.security.Principal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.application.Application;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIPanel;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseStream;
import javax.faces.context.ResponseWriter;
import javax.faces.render.RenderKit;
import javax.faces.render.Renderer;

import org.junit.After;
import org.junit.Test;

/** Renders the JSF map components with a minimal FacesContext and reads the markup written. */
public class IlvFacesRenderersTest {
    /**
     * There is one buffer per test object, so render returns everything written so far, not only
     * the last component's markup.
     */
    private final StringWriter out = new StringWriter();
    /**
     * Building the context also makes it the thread's current FacesContext.
     */
    private final Context context = new Context(new Writer(out));

    @After
    public void release() {
        // Clears the current FacesContext that the Context constructor set, so it does not remain
        // in effect after this test.
        context.release();
    }

    /**
     * encodeChildren is never called, so only what the renderer writes in encodeBegin and
     * encodeEnd appears in the result.
     */
    private String render(Renderer r, UIComponent c) throws IOException {
        r.encodeBegin(context, c);
        r.encodeEnd(context, c);
        return out.toString();
    }

    /** The Google view writes its sized div, loads its script, creates its proxy and centres it. */
    @Test
    public void googleViewWritesDivCentreAndServlet() throws IOException {
        IlvFacesGoogleViewComponent map = new IlvFacesGoogleViewComponent();
        map.setId("map1");
        map.setWidth(400);
        map.setHeight(300);
        // lat, lon and level are plain string attributes, and they are expected to reach setCenter
        // unchanged as "48.8,2.3, 5".
        map.getAttributes().put("lat", "48.8");
        map.getAttributes().put("lon", "2.3");
        map.getAttributes().put("level", "5");
        String html = render(new IlvFacesGoogleViewRenderer(), map);
        // The div id is the component id plus "_div", and the width and height become pixel sizes
        // in its style.
        assertTrue(html, html.startsWith("<div style=\";width:400px;height:300px\" id=\"map1_div\">"));
        assertTrue(html, html.contains(
            "src=\"/app/ilog/views/maps/faces/scripts/IlvGoogleMapView.js\""));
        assertTrue(html, html.contains("var map1 = new IlvGoogleMapView(\"map1_div\");"));
        assertTrue(html, html.contains("map1.setCenter(48.8,2.3, 5);"));
        // Both the script URL and the servlet URL are expected to start with the context path
        // "/app" that External returns.
        assertTrue(html, html.contains("map1.servletURL = \"/app/ilog-maps-controller\";"));
        assertTrue(html, html.contains(
            "map1.servletClass = \"ilog.views.maps.servlet.IlvFacesGoogleViewServlet\";"));
        // no key: Google's script is not requested
        assertFalse(html, html.contains("maps.google.com"));
        assertTrue(html, html.endsWith("</script></div>"));
    }

    /**
     * Without lat and lon, the Google view loads its map file through the map renderer and is
     * centred on the centre of the map's bounds, in WGS84: here a Mercator map with a false
     * northing, whose manager y is the negated map y.
     */
    @Test
    public void googleViewCentredOnMapBounds() throws Exception {
        // The false northing of 5,000,000 moves every projected y. The centre found must undo both
        // that offset and the negation of y in the manager to come back to 4E 45N.
        IlvMercatorProjection mercator = new IlvMercatorProjection();
        mercator.setFalseNorthing(5000000);
        IlvCoordinateSystem cs = new IlvProjectedCoordinateSystem("Mercator", mercator);
        // The coordinate (4, 45) has longitude 4 as x and latitude 45 as y, and it is projected
        // from WGS84 into the Mercator system.
        IlvCoordinate centre = IlvCoordinateTransformation.CreateTransformation(
            IlvGeographicCoordinateSystem.WGS84, cs).transform(new IlvCoordinate(4, 45), null);
        IlvManager manager = new IlvManager();
        manager.setNamedProperty(new IlvCoordinateSystemProperty(cs));
        // The ellipse is a 2000 by 2000 square's ellipse centred on the projected point, with y
        // negated for manager space, so the centre of the map's bounds is exactly that point.
        manager.addObject(new IlvEllipse(new IlvRect((float) centre.x - 1000,
                                                     (float) -centre.y - 1000, 2000, 2000)), false);
        File file = File.createTempFile("map", ".ivl");
        file.deleteOnExit();
        try (OutputStream os = new FileOutputStream(file)) {
            new IlvOutputStream(os, false).write(manager, true);
        }
        IlvFacesGoogleViewComponent map = new IlvFacesGoogleViewComponent();
        map.setId("map1");
        // The component has a data file and no lat or lon, so the renderer must load the file and
        // take the centre from the bounds.
        map.setData(file.toURI().toString());
        map.getAttributes().put("level", "5");
        map.setDiagrammer(new IlvDiagrammer());
        String html = render(new IlvFacesGoogleViewRenderer(), map);
        // Each value may carry a sign, decimals or an exponent. The first group captures the
        // latitude and the second the longitude, both before the level 5.
        Matcher m = Pattern.compile("map1\\.setCenter\\(([-.\\dE]+),([-.\\dE]+), 5\\);").matcher(html);
        assertTrue(html, m.find());
        // The tolerance of 1e-4 degree allows for the round trip through the projection and the
        // float manager coordinates.
        assertEquals(45, Double.parseDouble(m.group(1)), 1e-4);
        assertEquals(4, Double.parseDouble(m.group(2)), 1e-4);
    }

    /** The layer visibility tool is bound to the view and the message box found by their ids. */
    @Test
    public void layerToolBoundToViewAndMessageBox() throws IOException {
        // The view, the message box and the tool are siblings under one panel, so their ids can be
        // resolved from the tool.
        UIPanel page = new UIPanel();
        IlvViewHelper tool = new IlvViewHelper();
        tool.setId("tool");
        UIPanel view = new UIPanel();
        view.setId("view1");
        UIPanel box = new UIPanel();
        box.setId("box1");
        page.getChildren().add(view);
        page.getChildren().add(box);
        page.getChildren().add(tool);
        // viewId and messageBoxId name the sibling ids, which are expected to appear as variable
        // names in the script assignments checked below.
        tool.getAttributes().put("viewId", "view1");
        tool.getAttributes().put("messageBoxId", "box1");
        tool.getAttributes().put("title", "Layers");
        tool.getAttributes().put("enabled", Boolean.TRUE);
        String html = render(new IlvFacesLayerVisibilityToolRenderer(), tool);
        // The div id is the tool id plus "_layers", and the script variable takes the tool id as
        // its name.
        assertTrue(html, html.startsWith("<div id=\"tool_layers\">"));
        assertTrue(html, html.contains("var tool = new IlvFacesLayerVisibilityTool(\"tool_layers\");"));
        assertTrue(html, html.contains("tool.title = \"Layers\";"));
        assertTrue(html, html.contains("tool.view = view1;"));
        assertTrue(html, html.contains("tool.messageBox = box1;"));
        assertTrue(html, html.contains("tool.enabled = true;"));
        assertTrue(html, html.endsWith("</script></div>"));
    }

    /** A response writer writing plain markup. */
    private static class Writer extends ResponseWriter {
        private final java.io.Writer w;
        /**
         * open is true while the last start tag still lacks its '>', so attributes can still be
         * added to it. Every write other than an attribute first closes the tag through endTag.
         */
        private boolean open;

        Writer(java.io.Writer w) {
            this.w = w;
        }

        /**
         * Writes '>' only when a start tag is pending. A second call, or a call with no open tag,
         * writes nothing.
         */
        private void endTag() throws IOException {
            if (open)
                w.write(">");
            open = false;
        }

        public String getContentType() { return "text/html"; }
        public String getCharacterEncoding() { return "UTF-8"; }
        /**
         * Only closes a pending tag; the underlying writer is not flushed.
         */
        public void flush() throws IOException { endTag(); }
        public void startDocument() { }
        public void endDocument() { }
        /**
         * Closes any pending tag, then writes '<name' and leaves it open for writeAttribute; the
         * component argument is ignored.
         */
        public void startElement(String name, UIComponent c) throws IOException {
            endTag();
            w.write("<" + name);
            open = true;
        }
        /**
         * Tags are never self-closed, so an element with no content becomes "<name></name>".
         */
        public void endElement(String name) throws IOException {
            endTag();
            w.write("</" + name + ">");
        }
        public void writeAttribute(String name, Object value, String property) throws IOException {
            // '&' is escaped before the quote, so the '&' of "&quot;" is not escaped again. A null
            // value throws NullPointerException.
            w.write(" " + name + "=\"" + value.toString().replace("&", "&amp;")
                    .replace("\"", "&quot;") + "\"");
        }
        public void writeURIAttribute(String name, Object value, String p) throws IOException {
            writeAttribute(name, value, p);
        }
        public void writeComment(Object comment) { }
        public void writeText(Object text, String property) throws IOException {
            endTag();
            // Text escapes '&' and then '<'; quotes and '>' are written as they are.
            w.write(text.toString().replace("&", "&amp;").replace("<", "&lt;"));
        }
        public void writeText(char[] text, int off, int len) throws IOException {
            // The slice is copied into a String so that char-array text goes through the same
            // escaping.
            writeText(new String(text, off, len), null);
        }
        /**
         * The clone writes to the given writer and starts with no open tag.
         */
        public ResponseWriter cloneWithWriter(java.io.Writer writer) { return new Writer(writer); }
        /**
         * Raw writes, such as script bodies, are not escaped; they only close a pending tag first.
         */
        public void write(char[] cbuf, int off, int len) throws IOException {
            endTag();
            w.write(cbuf, off, len);
        }
        public void close() { }
    }

    /** A FacesContext of one request of the application "/app", with a session. */
    private static class Context extends FacesContext {
        /**
         * The writer is not final because setResponseWriter may replace it.
         */
        private ResponseWriter writer;
        private final External external = new External();

        Context(ResponseWriter writer) {
            this.writer = writer;
            // Any lookup through FacesContext.getCurrentInstance() finds this context until
            // release clears it.
            setCurrentInstance(this);
        }

        /**
         * Queries this context does not support return null, or do nothing if they return void.
         * getRenderResponse returns true and getResponseComplete returns false.
         */
        public Application getApplication() { return null; }
        public Iterator<String> getClientIdsWithMessages() { return null; }
        public ExternalContext getExternalContext() { return external; }
        public FacesMessage.Severity getMaximumSeverity() { return null; }
        public Iterator<FacesMessage> getMessages() { return null; }
        public Iterator<FacesMessage> getMessages(String id) { return null; }
        public RenderKit getRenderKit() { return null; }
        public boolean getRenderResponse() { return true; }
        public boolean getResponseComplete() { return false; }
        public ResponseStream getResponseStream() { return null; }
        public void setResponseStream(ResponseStream s) { }
        public ResponseWriter getResponseWriter() { return writer; }
        public void setResponseWriter(ResponseWriter w) { writer = w; }
        public UIViewRoot getViewRoot() { return null; }
        public void setViewRoot(UIViewRoot root) { }
        public void addMessage(String id, FacesMessage m) { }
        public void release() { setCurrentInstance(null); }
        public void renderResponse() { }
        public void responseComplete() { }
    }

    private static class External extends ExternalContext {
        /**
         * The session and request maps are plain HashMaps kept for the life of the context, so
         * anything stored in them stays visible for the rest of the test.
         */
        private final Map<String, Object> session = new HashMap<String, Object>();
        private final Map<String, Object> request = new HashMap<String, Object>();

        public void dispatch(String path) { }
        /**
         * Each URL encoder returns its input unchanged, so URLs appear exactly as they were built.
         */
        public String encodeActionURL(String url) { return url; }
        public String encodeNamespace(String name) { return name; }
        public String encodeResourceURL(String url) { return url; }
        public String encodeWebsocketURL(String url) { return url; }
        public Map<String, Object> getApplicationMap() { return null; }
        public String getAuthType() { return null; }
        public Object getContext() { return null; }
        public String getInitParameter(String name) { return null; }
        public Map getInitParameterMap() { return null; }
        public String getRemoteUser() { return null; }
        public Object getRequest() { return null; }
        /**
         * This context path is the prefix of the script and servlet URLs checked in the first
         * test.
         */
        public String getRequestContextPath() { return "/app"; }
        public Map<String, Object> getRequestCookieMap() { return null; }
        public Map<String, String> getRequestHeaderMap() { return null; }
        public Map<String, String[]> getRequestHeaderValuesMap() { return null; }
        public Locale getRequestLocale() { return null; }
        public Iterator<Locale> getRequestLocales() { return null; }
        public Map<String, Object> getRequestMap() { return request; }
        /**
         * Each call returns a new empty map, so request parameters are always absent and anything
         * put into the map is lost.
         */
        public Map<String, String> getRequestParameterMap() { return new HashMap<String, String>(); }
        public Iterator<String> getRequestParameterNames() { return null; }
        public Map<String, String[]> getRequestParameterValuesMap() { return null; }
        public String getRequestPathInfo() { return null; }
        public String getRequestServletPath() { return null; }
        public URL getResource(String path) { return null; }
        public InputStream getResourceAsStream(String path) { return null; }
        public Set<String> getResourcePaths(String path) { return null; }
        public Object getResponse() { return null; }
        /**
         * Whatever create is, the session is the session map itself.
         */
        public Object getSession(boolean create) { return session; }
        public Map<String, Object> getSessionMap() { return session; }
        public Principal getUserPrincipal() { return null; }
        public boolean isUserInRole(String role) { return false; }
        public void log(String message) { }
        public void log(String message, Throwable t) { }
        public void redirect(String url) { }
    }
}
