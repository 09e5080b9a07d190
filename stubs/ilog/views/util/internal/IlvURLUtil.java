/*
 * Stand-in for the framework class ilog.views.util.internal.IlvURLUtil, which can't be had
 * here. Written from its callers in this project: URL helpers.
 */
package ilog.views.util.internal;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;

public class IlvURLUtil {
    private IlvURLUtil() {
    }

    /** The file path of a "file:" URL, with escapes such as %20 decoded. */
    public static String convertFileURLToFilename(URL url) {
        try {
            return new File(url.toURI()).getPath();
        } catch (URISyntaxException e) {
            // unescaped characters: decode the path by hand
        } catch (IllegalArgumentException e) {
            // a URI with an authority or a query
        }
        try {
            return new File(URLDecoder.decode(url.getPath(), "UTF-8")).getPath();
        } catch (UnsupportedEncodingException e) {
            return url.getPath();
        }
    }
}
