/*
 * Stand-in for the framework class ilog.views.sdm.servlet.IlvSDMServletSupport, which can't be
 * had here. Written from its callers in this project: the servlet support whose manager view is
 * the SDM view of the map of the request.
 */
package ilog.views.sdm.servlet;

import ilog.views.IlvManagerView;
import ilog.views.sdm.IlvSDMView;
import ilog.views.servlet.IlvManagerServletSupport;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public abstract class IlvSDMServletSupport extends IlvManagerServletSupport {
    public IlvSDMServletSupport(ServletContext context) {
        super(context);
    }

    /** Returns the SDM view of the map of the request, loading the map if needed. */
    public abstract IlvSDMView getSDMView(HttpServletRequest request);

    protected IlvManagerView getManagerView(HttpServletRequest request)
            throws ServletException {
        return getSDMView(request);
    }
}
