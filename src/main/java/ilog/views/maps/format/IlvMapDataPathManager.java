package ilog.views.maps.format;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Finds map data files from their names: as given, then in the data
 * directories listed, separated by the path separator, in the system property
 * {@link #DATA_PATH_PROPERTY}.
 */
public class IlvMapDataPathManager {
    /**
     * The system property listing the data directories.
     */
    public static final String DATA_PATH_PROPERTY = "ilog.views.maps.datapath";

    /**
     * Returns the path of the existing file <code>name</code>, as given or in a
     * data directory, or null if there is none.
     */
    public static String ResolvePath(String name) {
        if (name == null)
            return null;
        File file = new File(name);
        if (file.exists())
            return file.getPath();
        String dirs = System.getProperty(DATA_PATH_PROPERTY);
        if (dirs != null && !file.isAbsolute())
            for (String dir : dirs.split(File.pathSeparator)) {
                File f = new File(dir, name);
                if (dir.length() > 0 && f.exists())
                    return f.getPath();
            }
        return null;
    }

    /**
     * Returns the URL of <code>name</code>: that of the file
     * {@link #ResolvePath} finds, or <code>name</code> itself when it is a URL,
     * or that of a class path resource; null if none fits.
     */
    public static URL ResolveURL(String name) {
        if (name == null)
            return null;
        try {
            String path = ResolvePath(name);
            if (path != null)
                return new File(path).toURI().toURL();
            return new URL(name);
        } catch (MalformedURLException e) {
            return IlvMapDataPathManager.class.getClassLoader().getResource(name);
        }
    }
}
