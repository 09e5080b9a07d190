/*
 * Stand-in for the framework class ilog.views.diagrammer.faces.IlvFacesDiagrammerUtil, which
 * can't be had here. Written from its callers in this project: finds the diagrammer showing an
 * SDM view kept in the session.
 */
package ilog.views.diagrammer.faces;

import ilog.views.diagrammer.IlvDiagrammer;
import ilog.views.sdm.IlvSDMView;

import java.util.Map;
import java.util.WeakHashMap;

public class IlvFacesDiagrammerUtil {
    private static final Map<IlvSDMView, IlvDiagrammer> diagrammers =
        new WeakHashMap<IlvSDMView, IlvDiagrammer>();

    /**
     * The diagrammer whose view is <code>view</code>. A view no diagrammer is known for gets a new
     * diagrammer (with its own view, which later calls then map to it).
     */
    public static synchronized IlvDiagrammer getDiagrammer(IlvSDMView view) {
        IlvDiagrammer d = diagrammers.get(view);
        if (d == null) {
            d = new IlvDiagrammer();
            diagrammers.put(d.getView(), d);
        }
        return d;
    }
}
