/*
 * Stand-in for the framework class
 * ilog.views.diagrammer.faces.dhtml.component.IlvFacesDHTMLDiagrammerView, which can't be had
 * here. Written from its callers in this project: the JSF component of a DHTML diagrammer view,
 * showing its data (a map or diagram file) with the style, style class and size attributes.
 */
package ilog.views.diagrammer.faces.dhtml.component;

import ilog.views.faces.component.IlvBasicView;

public class IlvFacesDHTMLDiagrammerView extends IlvBasicView {
    /** The family of the diagrammer views. */
    public String getFamily() {
        return IlvFacesDHTMLDiagrammerView.class.getName();
    }
}
