/*
 * Stand-in for the framework class ilog.views.util.servlet.internal.IlvServletUtil, which can't be
 * had here. Written from its callers in this project: reading of request parameters.
 */
package ilog.views.util.servlet.internal;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class IlvServletUtil {
    private IlvServletUtil() {
    }

    /** Returns the integer parameter <code>name</code>; throws when it is missing or no integer. */
    public static int getIntParameter(HttpServletRequest request, String name)
            throws ServletException {
        String value = request.getParameter(name);
        if (value == null)
            throw new ServletException("missing parameter " + name);
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ServletException("parameter " + name + " is not an integer: " + value);
        }
    }
}
