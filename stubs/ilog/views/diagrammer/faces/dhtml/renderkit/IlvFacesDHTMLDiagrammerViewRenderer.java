/*
 * Stand-in for the framework's renderer of the DHTML diagrammer view, which can't be had here.
 * A plain one: it writes the view as a div holding the image that the controller servlet draws
 * of the view's map file, at the view's size.
 */
package ilog.views.diagrammer.faces.dhtml.renderkit;

import ilog.views.faces.component.IlvBasicView;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLRenderer;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLUtil;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class IlvFacesDHTMLDiagrammerViewRenderer extends IlvDHTMLRenderer {
    /** Writes the div and its image. */
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        IlvBasicView view = (IlvBasicView) component;
        String data = String.valueOf(view.getData());
        int width = view.getWidth() == null ? 400 : view.getWidth();
        int height = view.getHeight() == null ? 300 : view.getHeight();
        ResponseWriter out = context.getResponseWriter();
        out.startElement("div", component);
        out.writeAttribute("id", component.getClientId(context), null);
        if (view.getStyle() != null)
            out.writeAttribute("style", view.getStyle(), null);
        out.startElement("img", null);
        out.writeURIAttribute("src", IlvDHTMLUtil.getControllerURL() + "?request=image&map="
            + data.substring(data.lastIndexOf('/') + 1) + "&width=" + width + "&height=" + height,
            null);
        out.writeAttribute("width", String.valueOf(width), null);
        out.writeAttribute("height", String.valueOf(height), null);
        out.endElement("img");
        out.endElement("div");
    }
}
