/*
 * Stand-in for the framework class
 * ilog.views.diagrammer.faces.dhtml.servlet.IlvFacesDiagrammerServletSupport, which can't be had
 * here. Written from its callers in this project: the diagrammer servlet support used by the JSF
 * views; it answers the same requests (see IlvManagerServletSupport).
 */
package ilog.views.diagrammer.faces.dhtml.servlet;

import ilog.views.diagrammer.servlet.IlvDiagrammerServletSupport;

import javax.servlet.ServletContext;

public class IlvFacesDiagrammerServletSupport extends IlvDiagrammerServletSupport {
    /** Creates a support for <code>context</code> (null allowed). */
    public IlvFacesDiagrammerServletSupport(ServletContext context) {
        super(context);
    }
}
