package ilog.views.maps.internalutil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Resolves the file names stored in a map against the location of the map.
 */
public final class LODResolver {

    private LODResolver() {
    }

    /**
     * Resolves a path against a document base.
     * @param documentBase The location of the map, or null.
     * @param path A file name, absolute or relative, or a URL; may be null.
     * @return A file name when the path denotes a local file, else the URL text;
     * the path unchanged when there is no document base or it is absolute;
     * null when the path is null.
     */
    public static String ResolvePath(URL documentBase, String path) {
        if (path == null || documentBase == null || new File(path).isAbsolute())
            return path;
        try {
            URL url = new URL(documentBase, path.replace(File.separatorChar, '/'));
            if (url.getProtocol().equals("file"))
                return new File(URLDecoder.decode(url.getPath().replace("+", "%2B"), "UTF-8")).getPath();
            return url.toString();
        } catch (MalformedURLException e) {
            return path;
        } catch (java.io.UnsupportedEncodingException e) {
            return path;
        }
    }
}
