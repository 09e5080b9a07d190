/*
 * Adapts the diagrammer faces servlet support to map managers by reading each manager layer's map
 * style. The style decides which layers count as overview, dynamic or listed layers. Before a view
 * is rendered, the manager gets a geographic coordinate system if it has none, and the view gets a
 * parent window. The manager's scale-levels property is turned into zoom factors relative to the
 * whole map. The two quality fields are shared state: each non-null request picks one of them
 * before the inherited request handling runs.
 */
package ilog.views.maps.servlet;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.diagrammer.IlvDiagrammer;
import ilog.views.diagrammer.faces.dhtml.servlet.IlvFacesDiagrammerServletSupport;
import ilog.views.io.IlvSingleValueNamedProperty;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.IlvMapTileGeneratorConstants;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.util.servlet.internal.IlvServletUtil;
import ilog.views.util.swing.IlvJHiddenPrintWindowFactory;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An <code>IlvFacesDiagrammerServletSupport</code> for map managers.
 */
public class IlvFacesMapsServletSupport
    extends IlvFacesDiagrammerServletSupport {

    /**
     * Chosen by handleRequest when the request carries a "dynamic" parameter; the static value is
     * used for every other non-null request.
     */
    private float dynamicJPEGQuality = 1.0f;
    private float staticJPEGQuality = 0.75f;

    /**
     * Constructor.
     */
    public IlvFacesMapsServletSupport() {
        this(null);
    }

    /**
     * Constructor. Sets the servlet context at initialization.
     */
    public IlvFacesMapsServletSupport(ServletContext servletContext) {
        super(servletContext);
    }

    /**
     * A layer with no map layer attached is always shown in the overview. A map layer without a
     * style is never shown there. Otherwise the style's overview flag decides.
     */
    protected boolean isOverviewLayer(HttpServletRequest req,
                                      IlvManagerLayer layer) {
        IlvMapLayer mapLayer = IlvMapLayer.get(layer);
        if (mapLayer == null) {
            return true;
        }
        IlvMapStyle ms = mapLayer.getStyle();
        if (ms == null) {
            return false;
        }
        return ms.isVisibleInOverview();
    }


    @Override
    protected void prepareManagerView(HttpServletRequest req,
                                      IlvManagerView view)
            throws javax.servlet.ServletException {
        // keep the aspect ratio of the map when transforming the view
        view.setKeepingAspectRatio(true);
        super.prepareManagerView(req, view);
        // Defaults the manager to WGS84 only when no coordinate system property is set, so a
        // system already read with the map is kept.
        if (view.getManager().getNamedProperty("__IlvCoordinateSystemProperty") == null) {
            view.getManager().setNamedProperty(new IlvCoordinateSystemProperty(IlvGeographicCoordinateSystem.WGS84));
        }
        // When the view sits inside a diagrammer, the diagrammer is the component that needs a
        // parent, so the view keeps its existing container.
        Component comp = view;
        if (view.getParent() instanceof IlvDiagrammer) {
            comp = view.getParent();
        }
        if (comp.getParent() == null) {
            // a component without parent is put into a hidden print window
            Container cont = IlvJHiddenPrintWindowFactory.createHiddenPrintWindow();
            // A null layout stops the hidden window from resizing the component; validate then
            // lays it out at its own bounds.
            cont.setLayout(null);
            cont.add(comp);
            cont.validate();
        }
    }

    /**
     * Layers with no map layer or no style are always returned. A styled layer is dropped when it
     * is a thin-client background layer, the same flag the tiler uses to choose what goes into
     * tiles, or when it is hidden from the tree. Layer order follows the manager's layer index.
     */
    public IlvManagerLayer[] getDynamicLayers(HttpServletRequest req,
                                              IlvManagerView view) {

        IlvManager manager = view.getManager();
        Vector vector = new Vector();
        for (int i = 0; i < manager.getLayersCount(); i++) {
            IlvManagerLayer layer = manager.getManagerLayer(i);
            IlvMapLayer mapLayer = IlvMapLayer.get(layer);
            if (mapLayer == null) {
                vector.add(layer);
                continue;
            }

            IlvMapStyle ms = mapLayer.getStyle();
            if (ms == null) {
                vector.add(layer);
                continue;
            }
            if (ms.isThinClientBackground()
                || !ms.isVisibleInTree()) {
                continue;
            }
            vector.add(layer);
        }


        // Because the array already has the exact size, toArray fills this array and returns it
        // instead of allocating a new one.
        IlvManagerLayer[] layers = new IlvManagerLayer[vector.size()];

        return (IlvManagerLayer[])vector.toArray(layers);

    }

    /**
     * Unlike getDynamicLayers, this first skips layers that are both empty and unnamed, and it
     * keeps background layers. For example, an unnamed layer with zero objects is never listed,
     * while a named empty layer with no style is.
     */
    public IlvManagerLayer[] getLayers(HttpServletRequest req,
                                       IlvManagerView view) {
        Vector vector = new Vector();
        for (int i = 0; i < view.getManager().getLayersCount(); i++) {
            IlvManagerLayer layer = view.getManager().getManagerLayer(i);
            if ((layer.getCardinal() > 0) || (layer.getName() != null)) {
                IlvMapLayer mapLayer = IlvMapLayer.get(layer);
                if (mapLayer == null) {
                    vector.add(layer);
                    continue;
                }

                IlvMapStyle ms = mapLayer.getStyle();
                if (ms == null) {
                    vector.add(layer);
                    continue;
                }

                if (!ms.isVisibleInTree()) {
                    continue;
                }

                vector.add(layer);
            }
        }
        IlvManagerLayer[] layers = new IlvManagerLayer[vector.size()];
        vector.copyInto(layers);
        return layers;
    }

    /**
     * Returns the scale levels found in the map, relative to the scale
     * of the whole map in a view of the requested size.
     */
    public double[] getZoomLevels(HttpServletRequest req,
                                  IlvManagerView view) {
        // Returns null when the manager has no scale-levels property.
        IlvManager manager = view.getManager();
        IlvSingleValueNamedProperty prop =
            (IlvSingleValueNamedProperty)manager.getNamedProperty(IlvMapTileGeneratorConstants.SCALE_LEVELS_PROPERTY);
        if (prop != null) {
            try {
                // A ServletException thrown here or while computing the bounding box makes the
                // method return null.
                int width = IlvServletUtil.getIntParameter(req, "width");
                int height = IlvServletUtil.getIntParameter(req, "height");
                double[] scales = (double[])prop.getValue();
                double[] zlevels = new double[scales.length];
                // This temporary view has the client's size and is fitted to the manager's
                // bounding box, so its scale is the scale of the whole map. It is removed from the
                // manager once that scale is read.
                IlvManagerView mview = new IlvManagerView(manager);
                mview.setKeepingAspectRatio(true);
                mview.setSize(width, height);
                IlvRect bbox = getManagerBBox(req, mview);
                IlvTransformer tr = new IlvTransformer();
                IlvTransformer.computeTransformer(bbox,
                                                  new IlvRect(0, 0,
                                                              width, height),
                                                  tr);
                mview.setTransformer(tr);
                double originscale = ilog.views.maps.IlvScaleController.GetScale(mview);
                manager.removeView(mview);
                for (int i = 0; i < zlevels.length; i++) {
                    double s = scales[i];
                    // Each level is a multiple of the full-map scale: a level of 0.0001 with an
                    // origin scale of 0.00002 gives a zoom factor of 5.
                    zlevels[i] = s / originscale;
                }
                return zlevels;
            } catch (javax.servlet.ServletException e) {
                return null;
            }

        } else {
            return null;
        }
    }

    /**
     * Returns the JPEG quality used to generate Dynamic maps.
     */
    public float getDynamicJPEGQuality() {
        return dynamicJPEGQuality;
    }

    /**
     * Sets the JPEG quality used to generate Dynamic maps.
     */

    public void setDynamicJPEGQuality(float dynamicJPEGQuality) {
        this.dynamicJPEGQuality = dynamicJPEGQuality;
    }

    /**
     * Returns the JPEG quality used to generate Static images (backgrounds).
     */
    public float getStaticJPEGQuality() {
        return staticJPEGQuality;
    }

    /**
     * Sets the JPEG quality used to generate Static images (backgrounds).
     */

    public void setStaticJPEGQuality(float staticJPEGQuality) {
        this.staticJPEGQuality = staticJPEGQuality;
    }

    /**
     * Handle incoming Servlet requests.
     */
    @Override
    public boolean handleRequest(HttpServletRequest req,
                                 HttpServletResponse res)
        throws IOException, ServletException {


        if (req != null) {
            // Only the parameter's presence matters; any value, even empty, selects the dynamic
            // quality. The quality is set before the inherited handler runs so that its rendering
            // uses it.
            if (req.getParameter("dynamic") == null) {
                setJPEGQuality(staticJPEGQuality);
            } else {
                setJPEGQuality(dynamicJPEGQuality);
            }
        }

        return super.handleRequest(req, res);
    }
}
