package ilog.views.maps.faces.dhtml.renderkit.internal;

import ilog.views.faces.dhtml.renderkit.IlvScriptDescriptor;

/**
 * The scripts of the JSF map components: the JavaScript proxies <code>IlvGoogleMapView</code>
 * and <code>IlvFacesLayerVisibilityTool</code>, given by their paths in the web application.
 */
public class IlvFacesMapsScriptDescriptor extends IlvScriptDescriptor {
    /** The path, in the web application, of the folder of the maps scripts. */
    public static final String SCRIPTS_PATH = "/ilog/views/maps/faces/scripts/";

    /** The descriptor shared by the map renderers. */
    public static final IlvFacesMapsScriptDescriptor instance = new IlvFacesMapsScriptDescriptor();

    private IlvFacesMapsScriptDescriptor() {
        super(new String[] {
            SCRIPTS_PATH + "IlvGoogleMapView.js",
            SCRIPTS_PATH + "IlvFacesLayerVisibilityTool.js"
        });
    }
}
