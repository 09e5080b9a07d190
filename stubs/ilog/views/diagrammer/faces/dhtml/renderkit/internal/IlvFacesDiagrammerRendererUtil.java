/*
 * Stand-in for the framework class
 * ilog.views.diagrammer.faces.dhtml.renderkit.internal.IlvFacesDiagrammerRendererUtil, which
 * can't be had here. Written from its callers in this project: the data a view last loaded, as
 * kept in the session, and pseudo-class lists.
 */
package ilog.views.diagrammer.faces.dhtml.renderkit.internal;

import ilog.views.faces.IlvFacesUtil;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLUtil;

import java.util.Arrays;

import javax.faces.component.UIComponent;

public class IlvFacesDiagrammerRendererUtil {
    /** The data recorded in the session under "ILOGFramework_" + jsRef + "_data", or null. */
    public static Object getDataInSession(UIComponent component) {
        return IlvFacesUtil.getSessionAttribute("ILOGFramework_" + IlvDHTMLUtil.getJSRef(component)
                                                + "_data");
    }

    /** <code>pseudos</code> plus <code>pseudo</code>, or null when it is there already. */
    public static String[] addPseudo(String[] pseudos, String pseudo) {
        if (pseudos == null)
            return new String[] {pseudo};
        if (Arrays.asList(pseudos).contains(pseudo))
            return null;
        String[] result = Arrays.copyOf(pseudos, pseudos.length + 1);
        result[pseudos.length] = pseudo;
        return result;
    }
}
