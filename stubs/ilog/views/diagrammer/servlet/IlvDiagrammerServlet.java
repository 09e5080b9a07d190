/*
 * Stand-in for the framework class ilog.views.diagrammer.servlet.IlvDiagrammerServlet, which
 * can't be had here. Written from its callers in this project: an HTTP servlet passing each GET
 * request to the servlet support it makes at init (see IlvManagerServletSupport for the request
 * words). The init parameter "verbose" (true/false) sets isVerbose.
 */
package ilog.views.diagrammer.servlet;

import ilog.views.sdm.servlet.IlvSDMServletSupport;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IlvDiagrammerServlet extends HttpServlet {
    private IlvSDMServletSupport support;

    public void init() throws ServletException {
        support = createServletSupport(getServletContext());
    }

    /** Creates the support answering the requests of this servlet. */
    protected IlvSDMServletSupport createServletSupport(ServletContext context) {
        return new IlvDiagrammerServletSupport(context);
    }

    /** Whether minor errors are printed. */
    public boolean isVerbose() {
        return "true".equals(getInitParameter("verbose"));
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        support.handleRequest(request, response);
    }
}
