/*
 * Stand-in for the framework class ilog.views.faces.internalutil.IlvResourceUtil, which can't
 * be had here. Written from its callers in this project: resolves a resource path of the web
 * application to an absolute URL.
 */
package ilog.views.faces.internalutil;

import java.net.MalformedURLException;
import java.net.URL;

import javax.faces.context.FacesContext;

public class IlvResourceUtil {
    /**
     * Returns <code>path</code> itself when it is already a URL, else the URL of the web
     * application resource <code>path</code>, or null when there is none.
     */
    public static String getAbsoluteURL(String path) throws MalformedURLException {
        if (path.indexOf(':') > 1)
            return new URL(path).toExternalForm();
        FacesContext ctx = FacesContext.getCurrentInstance();
        if (ctx == null)
            return null;
        URL url = ctx.getExternalContext().getResource(path.startsWith("/") ? path : "/" + path);
        return url == null ? null : url.toExternalForm();
    }
}
