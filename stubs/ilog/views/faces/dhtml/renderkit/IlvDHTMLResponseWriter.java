/*
 * Stand-in for the framework class ilog.views.faces.dhtml.renderkit.IlvDHTMLResponseWriter, which
 * can't be had here. Written from its callers in this project: writes, through the JSF response
 * writer, the script that creates the JavaScript proxy of a component and sets its properties.
 */
package ilog.views.faces.dhtml.renderkit;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class IlvDHTMLResponseWriter {
    private final UIComponent component;
    private final ResponseWriter out;

    /** Creates a writer of the script of <code>component</code>. */
    public IlvDHTMLResponseWriter(FacesContext context, UIComponent component) {
        this.component = component;
        this.out = context.getResponseWriter();
    }

    /** This writer, given to the renderer's script emitting methods. */
    public IlvDHTMLResponseWriter getSupport() {
        return this;
    }

    /** The JSF response writer this writer writes to. */
    public ResponseWriter getResponseWriter() {
        return out;
    }

    /** Opens a script element. */
    public void startScriptSection() throws IOException {
        out.startElement("script", null);
        out.writeAttribute("type", "text/javascript", null);
        out.write("\n");
    }

    /** Closes the script element opened by startScriptSection. */
    public void endScriptSection() throws IOException {
        out.endElement("script");
    }

    /** Writes raw script text. */
    public void write(String script) throws IOException {
        out.write(script);
    }

    /** Writes <code>var jsRef = new className(args...);</code>, the strings quoted. */
    public void writeJSProxyCreation(String className, Object[] args) throws IOException {
        StringBuilder b = new StringBuilder("var ").append(jsRef()).append(" = new ")
            .append(className).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0)
                b.append(", ");
            b.append(args[i] instanceof String ? quote((String) args[i]) : String.valueOf(args[i]));
        }
        out.write(b.append(");\n").toString());
    }

    /** Sets the property <code>name</code> of the proxy to the component attribute, if set. */
    public void writeJSStringProperty(String name) throws IOException {
        Object value = component.getAttributes().get(name);
        if (value != null)
            writeJSStringProperty(name, value.toString());
    }

    /** Sets the property <code>name</code> of the proxy to the string <code>value</code>. */
    public void writeJSStringProperty(String name, String value) throws IOException {
        out.write(jsRef() + "." + name + " = " + quote(value) + ";\n");
    }

    /** Sets the property <code>name</code> of the proxy to the attribute value, unquoted. */
    public void writeJSProperty(String name) throws IOException {
        Object value = component.getAttributes().get(name);
        if (value != null)
            out.write(jsRef() + "." + name + " = " + value + ";\n");
    }

    /** Sets the property <code>name</code> of the proxy to the proxy of the dependency, if resolved. */
    public void writeJSDependencyProperty(String name) throws IOException {
        String ref = IlvDependencyManager.getDependency(component, name);
        if (ref != null)
            out.write("if (typeof " + ref + " != 'undefined') " + jsRef() + "." + name + " = "
                      + ref + ";\n");
    }

    /** Adds <code>handler</code> as a listener of the window event <code>event</code>. */
    public void writeJSBodyEventHandler(String event, String handler) throws IOException {
        out.write("if (window.addEventListener) window.addEventListener(" + quote(event) + ", "
                  + handler + ", false); else window.attachEvent(" + quote("on" + event) + ", "
                  + handler + ");\n");
    }

    private String jsRef() {
        return IlvDHTMLUtil.getJSRef(component);
    }

    /** A JavaScript string literal of <code>s</code>. */
    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\')
                b.append('\\').append(c);
            else if (c == '\n')
                b.append("\\n");
            else if (c == '<')
                b.append("\\x3c");
            else
                b.append(c);
        }
        return b.append('"').toString();
    }
}
