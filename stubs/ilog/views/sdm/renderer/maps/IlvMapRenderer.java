/*
 * Stand-in for the framework class ilog.views.sdm.renderer.maps.IlvMapRenderer, which can't be
 * had here. Written from its callers in this project (which load it by name): the renderer of an
 * SDM engine whose style sheets enable "Map", its parameter being the URL of the map file.
 */
package ilog.views.sdm.renderer.maps;

import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.renderer.IlvSDMRenderer;

import java.util.Map;
import java.util.WeakHashMap;

public class IlvMapRenderer extends IlvSDMRenderer {
    private static final Map<IlvSDMEngine, IlvMapRenderer> renderers =
        new WeakHashMap<IlvSDMEngine, IlvMapRenderer>();

    /** The map renderer of <code>engine</code>, or null when no style sheet enables "Map". */
    public static synchronized IlvMapRenderer getInstance(IlvSDMEngine engine) {
        IlvMapRenderer r = renderers.get(engine);
        if (r == null) {
            for (String sheet : engine.getStyleSheets()) {
                if (sheet != null && sheet.replace(" ", "").contains("Map:true")) {
                    r = new IlvMapRenderer();
                    renderers.put(engine, r);
                    break;
                }
            }
        }
        return r;
    }
}
