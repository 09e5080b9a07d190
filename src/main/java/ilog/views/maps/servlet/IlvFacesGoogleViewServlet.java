package ilog.views.maps.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet answering the image, tile and capabilities requests of the Google map view
 * (the default servlet class that <code>IlvFacesGoogleViewRenderer</code> names). The requests
 * are handled by an {@link IlvFacesMapsServletSupport}, which serves dynamic images at full
 * JPEG quality and static backgrounds at a lower one.
 */
public class IlvFacesGoogleViewServlet extends HttpServlet {
    private transient IlvFacesMapsServletSupport support;

    /** Creates the support that answers the requests. */
    @Override
    public void init() throws ServletException {
        support = new IlvFacesMapsServletSupport(getServletContext());
    }

    /** Answers a request of the view through the support. */
    @Override
    protected void service(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        support.handleRequest(req, res);
    }
}
