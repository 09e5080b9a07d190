/*
 * Adapts the diagrammer servlet support to map projects. Each layer's map style decides which
 * manager layers are listed, drawn dynamically or shown in the overview. Reference scale levels
 * stored on the manager become zoom factors for the requested image size, and a file tile cache is
 * kept in a temporary directory. setProject drops the cached tile manager and strips the previous
 * map data, layers and map named properties before the superclass loads the new project, then adds
 * the "thin-client" pseudo class. Before rendering, prepareManagerView ensures a coordinate system
 * exists and gives a parentless view a hidden window.
 */
package ilog.views.maps.servlet;

import ilog.views.IlvGrapher;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.diagrammer.IlvDiagrammer;
import ilog.views.diagrammer.IlvDiagrammerException;
import ilog.views.diagrammer.project.IlvDiagrammerProject;
import ilog.views.diagrammer.servlet.IlvDiagrammerServletSupport;
import ilog.views.io.IlvSingleValueNamedProperty;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.IlvScaleController;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.sdm.servlet.IlvSDMServletSupport;
import ilog.views.servlet.IlvManagerServletSupport;
import ilog.views.util.servlet.internal.IlvServletUtil;
import ilog.views.util.servlet.tiling.IlvFileTileManager;
import ilog.views.util.servlet.tiling.IlvTileManager;
import ilog.views.util.swing.IlvJHiddenPrintWindowFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * The {@link IlvMapServletSupport} class provides an implementation of the
 * {@link IlvDiagrammerServletSupport} class that is specific to maps.
 */
public class IlvMapServletSupport extends IlvDiagrammerServletSupport {

    /**
     * Key under which getTileManager caches its tile manager through setValue; setProject sets it
     * back to null so a new project gets a new cache.
     */
    private static final String tileManagerKey = "IlvServletTileManager";
    /**
     * Name of the manager property whose value getZoomLevels reads as an array of reference scale
     * levels.
     */
    private static final String scaleLevelsPropertyName =
        "__scaleLevelsProperty";

    //maximum zoom level = 1:100
    private float maxZoomLevel = 100.0f;

    /**
     * Returns a copy of the array with the new pseudo class appended, or null when it is already
     * present so the caller can skip the update. A null or empty input yields a one-element array.
     * Example: {"a"} plus "b" gives {"a", "b"}; {"a"} plus "a" gives null.
     */
    private static String[] addPseudoClass(String[] pseudoClasses,
                                           String newPseudoClass) {
        if (pseudoClasses == null || pseudoClasses.length == 0) {
            return new String[]{newPseudoClass};
        } else {
            for (int i = 0; i < pseudoClasses.length; i++) {
                if (newPseudoClass.equals(pseudoClasses[i])) {
                    return null;
                }
            }
            String[] result = new String[pseudoClasses.length + 1];
            System.arraycopy(pseudoClasses, 0, result, 0, pseudoClasses.length);
            result[pseudoClasses.length] = newPseudoClass;
            return result;
        }
    }

    /**
     * Creates an instance of this class for the specified servlet context.
     * @param context The servlet context.
     */
    public IlvMapServletSupport(ServletContext context) {
        super(context);
        setSelectionEnabled(true);
    }

    /**
     * A layer with no map layer attached is always in the overview, and a map layer without a
     * style never is; otherwise the style's overview flag decides.
     */
    protected boolean isOverviewLayer(HttpServletRequest request,
                                      IlvManagerLayer layer) {
        IlvMapLayer mapLayer = IlvMapLayer.get(layer);
        if (mapLayer == null) {
            return true;
        }

        IlvMapStyle mapStyle = mapLayer.getStyle();
        if (mapStyle == null) {
            return false;
        }

        return mapStyle.isVisibleInOverview();
    }

    /**
     * Keeps every non-map layer and every map layer without a style. Other map layers are kept
     * only if their style is visible in the tree and is not a thin-client background. The result
     * keeps manager layer order.
     */
    public IlvManagerLayer[] getDynamicLayers(HttpServletRequest request,
                                              IlvManagerView view) {
        IlvManager manager = view.getManager();
        Vector resultVector = new Vector();

        for (int i = 0; i < manager.getLayersCount(); i++) {
            IlvManagerLayer layer = manager.getManagerLayer(i);
            IlvMapLayer mapLayer = IlvMapLayer.get(layer);

            //If it is not a map layer, then use it ...
            if (mapLayer == null) {
                resultVector.add(layer);
            } else {
                IlvMapStyle mapStyle = mapLayer.getStyle();
                //If there is no style, then use it
                if (mapStyle == null) {
                    resultVector.add(layer);
                } else { //otherwise, use it if not a thin client background and visible in the tree
                    if (!mapStyle.isThinClientBackground() &&
                        mapStyle.isVisibleInTree()) {
                        resultVector.add(layer);
                    }
                }
            }
        }

        return (IlvManagerLayer[])
            resultVector.toArray(new IlvManagerLayer[resultVector.size()]);
    }


    /**
     * Only layers that hold objects or carry a name are considered. Among those, a map layer with
     * a style is kept only when the style is visible in the tree; all others are kept.
     */
    public IlvManagerLayer[] getLayers(HttpServletRequest request,
                                       IlvManagerView view) {
        Vector result = new Vector();

        for (int i = 0; i < view.getManager().getLayersCount(); i++) {
            IlvManagerLayer managerLayer = view.getManager().getManagerLayer(i);
            if (managerLayer.getCardinal() > 0 ||
                managerLayer.getName() != null) {
                IlvMapLayer layer = IlvMapLayer.get(managerLayer);
                if (layer == null) {
                    result.add(managerLayer);
                } else {
                    IlvMapStyle mapStyle = layer.getStyle();
                    if (mapStyle == null) {
                        result.add(managerLayer);
                    } else if (mapStyle.isVisibleInTree()) {
                        result.add(managerLayer);
                    }
                }
            }
        }

        IlvManagerLayer[] layers = new IlvManagerLayer[result.size()];
        result.copyInto(layers);
        return layers;
    }

    /**
     * Ignores the request and view and returns the value last given to setMaxZoomLevel, 100 by
     * default.
     */
    public float getMaxZoomLevel(HttpServletRequest request,
                                 IlvManagerView view) {
        return maxZoomLevel;
    }

    /**
     * Returns null when the manager has no scale-levels property or when the width or height
     * parameter cannot be read. Otherwise it fits the manager's bounding box into a width by
     * height view, reads that view's scale, and divides each reference level by it. Example:
     * reference 0.0001 with a fitted scale of 0.00001 gives zoom 10.
     */
    public double []getZoomLevels(HttpServletRequest request,
                                  IlvManagerView view) {
        IlvManager manager = view.getManager();
        IlvSingleValueNamedProperty property = (IlvSingleValueNamedProperty)
            manager.getNamedProperty(scaleLevelsPropertyName);
        if (property != null) {
            try {
                int width = IlvServletUtil.getIntParameter(request, "width");
                int height = IlvServletUtil.getIntParameter(request, "height");
                double[] referenceLevels = (double[])
                    property.getValue();
                double[] result  = new double[referenceLevels.length];

                // Compute scale of manager.
                IlvManagerView mv = new IlvManagerView(manager);
                // Keeps the aspect ratio, as prepareManagerView does for rendered views, so the
                // fitted transformer uses the same rule.
                mv.setKeepingAspectRatio(true);
                mv.setSize(width, height);
                IlvRect bbox = getManagerBBox(request, mv);
                IlvTransformer transformer = new IlvTransformer();
                IlvTransformer.computeTransformer(bbox,
                                                  new IlvRect(0, 0, width, height),
                                                  transformer);
                mv.setTransformer(transformer);
                double scale = IlvScaleController.GetScale(mv);
                // Detaches the temporary view from the manager once its scale has been read.
                manager.removeView(mv);
                for (int i= 0; i < result.length; i++) {
                    result[i] = referenceLevels[i] / scale;
                }
                return result;
            } catch (ServletException exc) {
                return null;
            }
        } else {
            return null;
        }
    }

    public void setMaxZoomLevel(float maxZoomLevel) {
        this.maxZoomLevel = maxZoomLevel;
    }

    /**
     * Sets the .ivp file that contains the model to display.
     * @param request The {@link HttpServletRequest} to be used as a reference.
     * @param projectURLAsString The path of the project, as a {@link String}.
     */
    @Override
    public void setProject(HttpServletRequest request,
                           String projectURLAsString) {
        // Clears the cached tile manager first, so getTileManager builds a new one under the next
        // project's cache directory.
        setValue(request, tileManagerKey, null);
        // Clears the current map content before the superclass loads the new project.
        resetDiagrammer(request);

        super.setProject(request, projectURLAsString);
    }

    private void resetDiagrammer(HttpServletRequest request) {
        IlvDiagrammer diagrammer = getDiagrammer(getSDMView(request));

        // Unload the current data.
        try {
            // Passing null unloads the data file and style sheet. Failures are only printed, and
            // the reset goes on.
            diagrammer.setDataFile(null);
            diagrammer.setStyleSheet(null);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IlvDiagrammerException e) {
            e.printStackTrace();
        }

        IlvGrapher grapher = diagrammer.getEngine().getGrapher();
        int nbLayers = grapher.getLayersCount();
        // Removes index 0 once per original layer, so every layer is removed in turn. The count
        // check stops removal early if the grapher is already empty.
        for (int i = 0; i < nbLayers; i++) {
            if (grapher.getLayersCount() > 0)
                grapher.removeLayer(0, false);
        }
        // Removes the map-specific named properties left by the previous project so they do not
        // carry over.
        grapher.removeNamedProperty("__IlvMapLayerTreeProperty");
        grapher.removeNamedProperty("__IlvMapDataSourceProperty");
        grapher.removeNamedProperty("__IlvAreasOfInterest");
        grapher.removeNamedProperty("__IlvMapStyleControllerProperty");
        grapher.removeNamedProperty("__IlvMapLabelerProperty");
        grapher.removeNamedProperty("__IlvMapAnnotationProperty");

        // Add the thin client pseudo class.
        String[] oldPseudoClasses =
            diagrammer.getEngine().getPseudoClasses();
        String[] newPseudoClasses =
            addPseudoClass(oldPseudoClasses, "thin-client");
        // A null result means "thin-client" is already set, so the engine is left unchanged.
        if (newPseudoClasses != null) {
            diagrammer.getEngine().setPseudoClasses(newPseudoClasses);
        }
    }

    @Override
    protected BufferedImage generateImage(HttpServletRequest request, IlvRect viewBBox,
            int width, int height, String[] layerNames, Color backgroundColor,
            boolean transparentBackground) throws ServletException {
        // Set JPEG quality.
        String quality = request.getParameter("quality");
        // A quality value that is not a number is ignored, and the JPEG quality set earlier stays
        // in effect.
        if (quality != null) {
            try {
                setJPEGQuality(Float.parseFloat(quality));
            } catch(NumberFormatException e) {
                //ignore
            }
        }

        return super.generateImage(request, viewBBox, width, height,
                                   layerNames, backgroundColor,
                                   transparentBackground);
    }

    @Override
    protected void prepareManagerView(HttpServletRequest request,
                                      IlvManagerView view)
            throws ServletException {
        // Use the keeping aspect ratio to avoid distortion.
        view.setKeepingAspectRatio(true);

        super.prepareManagerView(request, view);

        // A manager with no coordinate system gets the geographic WGS84 one, with degree longitude
        // and latitude.
        if (view.getManager().getNamedProperty("__IlvCoordinateSystemProperty") == null)
            view.getManager().setNamedProperty(new IlvCoordinateSystemProperty(IlvGeographicCoordinateSystem.WGS84));

        // When the view sits inside a diagrammer, the diagrammer is the component that needs a
        // parent.
        Component viewWindow = view;
        if (view.getParent() instanceof IlvDiagrammer) {
            viewWindow = view.getParent();
        }
        // A component with no parent is added to a hidden print window with a null layout and
        // validated, so it has a container while rendered off-screen.
        if (viewWindow.getParent() == null) {
            final Container ctnr =
                IlvJHiddenPrintWindowFactory.createHiddenPrintWindow();
            ctnr.setLayout(null);
            ctnr.add(viewWindow);
            ctnr.validate();
        }

    }

    /**
     * Returns the session id under "jsessionid"; getSession creates a session if the request has
     * none.
     */
    protected Map getAdditionalCapabilities(HttpServletRequest request) {
        Properties p = new Properties();
        p.setProperty("jsessionid",request.getSession().getId());
        return p;
    }

    /**
     * Joins the container temp directory (or java.io.tmpdir) with the URL-encoded context name and
     * the project path. Example: context "maps" and path "/data/world.ivp" give
     * tmp/maps/data/world.ivp. A null context name gives an empty prefix.
     */
    protected File getCacheRootDirectory(String projectURLAsString) {
        ServletContext context = getContext();
        File tempDirectory = (File)
            context.getAttribute("javax.servlet.context.tempdir");
        if (tempDirectory == null) {
            tempDirectory =
                new File(System.getProperty("java.io.tmpdir"));
        }
        String contextName = null;
        try {
            String servletContextName = context.getServletContextName();
            contextName = servletContextName == null ? "" :
                URLEncoder.encode(servletContextName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new File(tempDirectory, contextName + projectURLAsString);
    }

    /**
     * Builds the file tile manager on first use and caches it under tileManagerKey. Returns null
     * while the diagrammer has no project, and nothing is cached in that case.
     */
    protected IlvTileManager getTileManager(HttpServletRequest request) {
        IlvTileManager tileManager = (IlvTileManager)
            getValue(request, tileManagerKey);
        if (tileManager == null) {
            IlvDiagrammerProject project =
                getDiagrammer(getSDMView(request)).getProject();
            if (project != null) {
                String projectURLAsString = project.getProjectURL().getPath();
                // The swap size is 5 * 1024 * 1024 = 5,242,880, and the expiration value 1,048,576
                // is passed to the tile manager as is.
                long maxSwapSize = 5 * 1024 * 1024;
                long expirationTime = 1 * 1024 * 1024;
                tileManager =
                    new IlvFileTileManager(getCacheRootDirectory(projectURLAsString),
                                           maxSwapSize, expirationTime);
                setValue(request, tileManagerKey, tileManager);
            }
        }
        return tileManager;
    }

}
