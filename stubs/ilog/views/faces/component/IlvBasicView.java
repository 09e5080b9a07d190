/*
 * Stand-in for the framework class ilog.views.faces.component.IlvBasicView, which can't be had
 * here. Written from its callers in this project: a JSF graphic component with a style, a style
 * class and its data (e.g. the path of a map file), each a property or a value binding.
 */
package ilog.views.faces.component;

import javax.faces.component.UIGraphic;

public class IlvBasicView extends UIGraphic {
    /** Creates a view with no renderer type (not UIGraphic's image one): its tag names it. */
    public IlvBasicView() {
        setRendererType(null);
    }

    /** The CSS style of the view, or null. */
    public String getStyle() {
        return (String) getStateHelper().eval("style");
    }

    public void setStyle(String style) {
        getStateHelper().put("style", style);
    }

    /** The CSS class of the view, or null. */
    public String getStyleClass() {
        return (String) getStateHelper().eval("styleClass");
    }

    public void setStyleClass(String styleClass) {
        getStateHelper().put("styleClass", styleClass);
    }

    /** The data shown by the view (a resource path), or null. */
    public Object getData() {
        return getStateHelper().eval("data");
    }

    public void setData(Object data) {
        getStateHelper().put("data", data);
    }

    /** The width of the view in pixels, or null (a property, so tags give it as a number). */
    public Integer getWidth() {
        return (Integer) getStateHelper().eval("width");
    }

    public void setWidth(Integer width) {
        getStateHelper().put("width", width);
    }

    /** The height of the view in pixels, or null. */
    public Integer getHeight() {
        return (Integer) getStateHelper().eval("height");
    }

    public void setHeight(Integer height) {
        getStateHelper().put("height", height);
    }
}
