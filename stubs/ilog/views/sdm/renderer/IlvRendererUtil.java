/*
 * Stand-in for the framework class ilog.views.sdm.renderer.IlvRendererUtil, which can't be had
 * here. Written from its callers in this project: the table of renderer aliases (the names style
 * sheets use for renderers) and the renderer classes they stand for.
 */
package ilog.views.sdm.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

public class IlvRendererUtil {
    private static final Map<String, String> aliases = new LinkedHashMap<String, String>();

    static {
        aliases.put("StyleSheet", IlvStyleSheetRenderer.class.getName());
    }

    private IlvRendererUtil() {
    }

    /** The alias standing for the renderer class <code>className</code>, or null. */
    public static synchronized String getRendererAlias(String className) {
        for (Map.Entry<String, String> e : aliases.entrySet())
            if (e.getValue().equals(className))
                return e.getKey();
        return null;
    }

    /** Makes <code>alias</code> stand for the renderer class <code>className</code>. */
    public static synchronized void addRendererAlias(String alias, String className) {
        aliases.put(alias, className);
    }
}
