/*
 * Stand-in for the framework class ilog.views.diagrammer.project.IlvDiagrammerProject, which can't
 * be had here. Written from its callers in this project: a project known by its URL.
 */
package ilog.views.diagrammer.project;

import java.net.URL;

public class IlvDiagrammerProject {
    private final URL projectURL;

    /** A project stored at <code>projectURL</code>. */
    public IlvDiagrammerProject(URL projectURL) {
        this.projectURL = projectURL;
    }

    public URL getProjectURL() {
        return projectURL;
    }
}
