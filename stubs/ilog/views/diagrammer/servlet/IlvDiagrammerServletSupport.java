/*
 * Stand-in for the framework class ilog.views.diagrammer.servlet.IlvDiagrammerServletSupport,
 * which can't be had here. Written from its callers in this project: keeps one diagrammer per map
 * of the requests. The first request for a map makes its diagrammer and calls setProject with the
 * URL of the map file, which is both the project and its data file here.
 */
package ilog.views.diagrammer.servlet;

import ilog.views.diagrammer.IlvDiagrammer;
import ilog.views.diagrammer.IlvDiagrammerException;
import ilog.views.diagrammer.project.IlvDiagrammerProject;
import ilog.views.sdm.IlvSDMView;
import ilog.views.sdm.servlet.IlvSDMServletSupport;

import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class IlvDiagrammerServletSupport extends IlvSDMServletSupport {
    private static final String diagrammerKey = "IlvDiagrammer";

    public IlvDiagrammerServletSupport(ServletContext context) {
        super(context);
    }

    /** The diagrammer holding <code>view</code>, or null. */
    public IlvDiagrammer getDiagrammer(IlvSDMView view) {
        return view.getParent() instanceof IlvDiagrammer ? (IlvDiagrammer) view.getParent() : null;
    }

    public IlvSDMView getSDMView(HttpServletRequest request) {
        IlvDiagrammer diagrammer = (IlvDiagrammer) getValue(request, diagrammerKey);
        if (diagrammer == null) {
            diagrammer = new IlvDiagrammer();
            setValue(request, diagrammerKey, diagrammer);
            try {
                setProject(request, getMapFile(request).toURI().toURL().toString());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return diagrammer.getView();
    }

    /** Loads the project (here: the map file) into the diagrammer of the request. */
    public void setProject(HttpServletRequest request, String projectURLAsString) {
        IlvDiagrammer diagrammer = getDiagrammer(getSDMView(request));
        try {
            URL url = new URL(projectURLAsString);
            diagrammer.setProject(new IlvDiagrammerProject(url));
            diagrammer.setDataFile(url);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (IlvDiagrammerException e) {
            throw new IllegalStateException(e);
        }
    }
}
