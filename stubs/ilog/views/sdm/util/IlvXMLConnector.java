/*
 * Stand-in for the framework class ilog.views.sdm.util.IlvXMLConnector, which can't be had here.
 * Written from its callers in this project: writes the objects of an SDM model as XML and reads
 * them back, through the JDK's javax.xml. The format is this stand-in's own:
 *   <SDM>
 *     <node tag="group">
 *       <property name="name" type="java.lang.String">Cities</property>
 *       <node tag="city"> ... </node>
 *     </node>
 *   </SDM>
 * The properties of a node come before its children; the type attribute is written when
 * property types are saved, and a typed value is read back through the type's
 * valueOf(String) method or (String) constructor (an untyped value reads back as a String).
 */
package ilog.views.sdm.util;

import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.model.IlvSDMNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IlvXMLConnector {
    private IlvSDMModel model;
    private boolean savingPropertyTypes;

    /** Whether the Java type of each property value is written, to read it back as such. */
    public void setSavingPropertyTypes(boolean saving) {
        savingPropertyTypes = saving;
    }

    /** The model being (or last) read or written. */
    public IlvSDMModel getModel() {
        return model;
    }

    /**
     * Writes the children of <code>parent</code> (null: the top-level objects, links excepted)
     * of <code>model</code>, with their descendants, in the given encoding (null: the
     * platform's default charset).
     */
    public void writeXML(IlvSDMModel model, OutputStream out, Object parent, String encoding)
        throws IOException {
        this.model = model;
        if (encoding == null)
            encoding = Charset.defaultCharset().name();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("SDM");
            doc.appendChild(root);
            writeChildren(doc, root, parent);
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, encoding);
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(doc), new StreamResult(out));
        } catch (Exception e) {
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    /**
     * Reads objects written by {@link #writeXML} into <code>model</code>, as children of
     * <code>parent</code> (null: at top level), after removing the objects there when
     * <code>clear</code> is true.
     */
    public void readXML(IlvSDMModel model, InputStream in, boolean clear, Object parent)
        throws IOException {
        this.model = model;
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        if (clear)
            for (Object o : children(parent))
                model.removeObject(o);
        readChildren(doc.getDocumentElement(), parent);
    }

    /** Creates the object for a node of the given tag. */
    protected Object createNode(String tag) {
        return model.createNode(tag);
    }

    /** Sets a property read from the XML on <code>o</code>. */
    protected void setProperty(Object o, String property, Object value) {
        model.setObjectProperty(o, property, value);
    }

    private List<Object> children(Object parent) {
        List<Object> list = new ArrayList<Object>();
        Enumeration e = parent == null ? model.getObjects() : model.getChildren(parent);
        while (e.hasMoreElements()) {
            Object o = e.nextElement();
            if (parent != null || (model.getParent(o) == null && !model.isLink(o)))
                list.add(o);
        }
        return list;
    }

    private void writeChildren(Document doc, Element elt, Object parent) {
        for (Object o : children(parent)) {
            Element node = doc.createElement("node");
            node.setAttribute("tag", o instanceof IlvSDMNode ? ((IlvSDMNode) o).getTag() : "node");
            for (String name : model.getObjectPropertyNames(o)) {
                Object value = model.getObjectProperty(o, name);
                Element p = doc.createElement("property");
                p.setAttribute("name", name);
                if (savingPropertyTypes)
                    p.setAttribute("type", value.getClass().getName());
                p.setTextContent(String.valueOf(value));
                node.appendChild(p);
            }
            writeChildren(doc, node, o);
            elt.appendChild(node);
        }
    }

    private void readChildren(Element elt, Object parent) {
        for (Node n = elt.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!"node".equals(n.getNodeName()))
                continue;
            Element e = (Element) n;
            Object o = createNode(e.getAttribute("tag"));
            for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
                if ("property".equals(c.getNodeName())) {
                    Element p = (Element) c;
                    setProperty(o, p.getAttribute("name"),
                                value(p.getAttribute("type"), p.getTextContent()));
                }
            model.addObject(o, parent, null);
            readChildren(e, o);
        }
    }

    private static Object value(String type, String text) {
        if (type.length() == 0 || type.equals(String.class.getName()))
            return text;
        try {
            Class<?> c = Class.forName(type);
            try {
                Method m = c.getMethod("valueOf", String.class);
                return m.invoke(null, text);
            } catch (NoSuchMethodException e) {
                return c.getConstructor(String.class).newInstance(text);
            }
        } catch (Exception e) {
            return text; // a type that cannot be rebuilt from its text
        }
    }
}
