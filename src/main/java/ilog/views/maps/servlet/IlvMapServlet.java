/*
 * A diagrammer servlet that serves maps through an IlvMapServletSupport and handles IOExceptions
 * from service itself instead of rethrowing them.
 */
package ilog.views.maps.servlet;

import ilog.views.diagrammer.servlet.IlvDiagrammerServlet;
import ilog.views.sdm.servlet.IlvSDMServletSupport;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A Servlet displaying maps of 2D geographical data.
 *
 */
public class IlvMapServlet extends IlvDiagrammerServlet {
    /**
     * Creates the servlet support of this servlet.
     */
    protected IlvSDMServletSupport createServletSupport(ServletContext context) {
        IlvMapServletSupport support;
        support = new IlvMapServletSupport(context);
        return support;
    }

    @Override
    public void service(ServletRequest req,
                        ServletResponse res)
        throws javax.servlet.ServletException {
	try {
	    super.service(req, res);
	} catch (java.io.IOException e) {
	    // Messages that signal a broken JPEG stream or a client that dropped the connection are
	    // printed only in verbose mode; any other IOException prints its stack trace.
	    String errorMsg = e.toString();
	    if (errorMsg.indexOf("reading encoded JPEG Stream") != -1
		|| errorMsg.indexOf("Connection reset by peer") != -1
                || errorMsg.indexOf("abort: socket write error") != -1) {
                if (isVerbose()) {
                    System.err.println(errorMsg);
                }
	    }  else {
		e.printStackTrace();	       
	    }
	}
    }
  
}
