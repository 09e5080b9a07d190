package ilog.views.maps.faces.dhtml.component;

import ilog.views.diagrammer.faces.dhtml.component.IlvFacesDHTMLDiagrammerView;
import ilog.views.sdm.renderer.IlvRendererUtil;
import ilog.views.sdm.renderer.IlvStyleSheetRenderer;

/**
 * The <code>DHTML Map View</code> component.
 */
public class IlvFacesDHTMLMapView
    extends IlvFacesDHTMLDiagrammerView
{
    // Registers the map style sheet renderer under the alias of the
    // style sheet renderer, if such an alias exists
    static {
        // Loading the map style sheet renderer by name means this class needs no compile-time link
        // to it. Any failure is printed, and the alias is then left unchanged.
        try {
            Class<?> c =
                Class.forName("ilog.views.sdm.renderer.maps.IlvMapStyleSheetRenderer");
            String alias = IlvRendererUtil.getRendererAlias(IlvStyleSheetRenderer.class.getName());
            if (null != alias)
                IlvRendererUtil.addRendererAlias(alias, c.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the family of the DHTML Map View.
     */
    public String getFamily() {
       // The family is the class name, the same string that getComponentType returns.
       return IlvFacesDHTMLMapView.class.getName();
    }

    public static String getComponentType() { 
        return IlvFacesDHTMLMapView.class.getName();
    }


}
