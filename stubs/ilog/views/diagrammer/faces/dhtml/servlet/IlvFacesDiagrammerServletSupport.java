/*
 * Stand-in for the framework class
 * ilog.views.diagrammer.faces.dhtml.servlet.IlvFacesDiagrammerServletSupport, which can't be had
 * here. Written from its callers in this project: the diagrammer servlet support used by the JSF
 * views; it answers the same requests (see IlvManagerServletSupport), drawing the view that a JSF
 * component kept in the session when the request names it.
 */
package ilog.views.diagrammer.faces.dhtml.servlet;

import ilog.views.diagrammer.IlvDiagrammer;
import ilog.views.diagrammer.faces.IlvFacesDiagrammerUtil;
import ilog.views.diagrammer.servlet.IlvDiagrammerServletSupport;
import ilog.views.sdm.IlvSDMView;
import ilog.views.sdm.renderer.maps.IlvMapRenderer;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class IlvFacesDiagrammerServletSupport extends IlvDiagrammerServletSupport {
    /** Creates a support for <code>context</code> (null allowed). */
    public IlvFacesDiagrammerServletSupport(ServletContext context) {
        super(context);
    }

    /**
     * The view kept in the session under "ILOGFramework_" + the request parameter "view" (the
     * JavaScript name of the JSF component), else the view of the request's map file.
     */
    @Override
    public IlvSDMView getSDMView(HttpServletRequest request) {
        IlvSDMView view = getSessionView(request);
        return view != null ? view : super.getSDMView(request);
    }

    /** The data file of the session view named by the request, else the request's map file. */
    @Override
    protected File getMapFile(HttpServletRequest request) {
        IlvSDMView view = getSessionView(request);
        if (view == null)
            return super.getMapFile(request);
        IlvDiagrammer diagrammer = IlvFacesDiagrammerUtil.getDiagrammer(view);
        URL url = diagrammer.getDataFile();
        IlvMapRenderer maps = IlvMapRenderer.getInstance(diagrammer.getEngine());
        try {
            if (url == null && maps != null && maps.getParameter() != null)
                url = new URL(maps.getParameter());
            if (url == null || !"file".equals(url.getProtocol()))
                return null;
            return new File(url.toURI());
        } catch (IOException e) {
            return null;
        } catch (URISyntaxException e) {
            return null;
        }
    }

    private static IlvSDMView getSessionView(HttpServletRequest request) {
        String ref = request.getParameter("view");
        HttpSession session = request.getSession(false);
        if (ref == null || session == null)
            return null;
        Object view = session.getAttribute("ILOGFramework_" + ref);
        return view instanceof IlvSDMView ? (IlvSDMView) view : null;
    }
}
