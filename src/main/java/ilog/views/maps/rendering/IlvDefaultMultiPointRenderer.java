package ilog.views.maps.rendering;

import ilog.views.IlvGraphic;
import ilog.views.graphic.IlvGraphicSet;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.IlvMapRenderException;
import ilog.views.maps.geometry.IlvMapMultiPointInterface;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.io.IOException;

/**
 * A renderer for {@link ilog.views.maps.geometry.IlvMapMultiPointInterface}.
 * This class makes a {@link ilog.views.graphic.IlvGraphicSet} for a
 * multi-point geometry, holding one graphic per point.
 * <p> The rendering of each point is delegated to the point renderer.
 * @see #setPointRenderer(ilog.views.maps.IlvFeatureRenderer)
 * @see ilog.views.maps.rendering.IlvDefaultCurveRenderer
 * @see ilog.views.maps.rendering.IlvDefaultPointRenderer
 * @see ilog.views.maps.rendering.IlvDefaultImageRenderer
 */
public class IlvDefaultMultiPointRenderer implements IlvFeatureRenderer {
    /**
     * Null means a default point renderer is created by getPointRenderer when first needed.
     */
    private IlvFeatureRenderer pointRenderer = null;

    /**
     * Creates a default multi-point renderer. The point renderer is defined
     * by {@link #getPointRenderer()}.
     */
    public IlvDefaultMultiPointRenderer() {
    }

    /**
     * Constructor for a <code>IlvDefaultMultiPointRenderer</code> used in
     * reading.
     */
    public IlvDefaultMultiPointRenderer(IlvInputStream stream)
            throws IlvReadFileException {
        try{
            // A missing field leaves the renderer null, so the default point renderer is used.
            pointRenderer = (IlvFeatureRenderer) stream.readPersistentObject("pointRenderer");
        } catch(IlvFieldNotFoundException e) {
            pointRenderer = null;
        }
    }

    /**
     * Renders an {@link ilog.views.maps.geometry.IlvMapMultiPointInterface}
     * @throws IlvMapRenderException 
     * If the geometry is not an {@link ilog.views.maps.geometry.IlvMapMultiPointInterface}. 
     * @see #getPointRenderer()
     */
    public IlvGraphic makeGraphic(IlvMapFeature feature,
                                  IlvCoordinateTransformation transform)
            throws IlvMapRenderException,
            IlvCoordinateTransformationException {
        IlvGraphicSet set = null;
        IlvMapGeometry domainGeom = feature.getGeometry();

        // A plain point is handed straight to the point renderer, without a set.
        if (domainGeom instanceof IlvMapPoint) {
            return getPointRenderer().makeGraphic(feature, transform);
        }

        IlvMapMultiPointInterface multiPoint = null;

        try {
            // Geometries that are neither points nor multi-points fail the cast and become
            // IlvMapRenderException.
            multiPoint = (IlvMapMultiPointInterface) feature.getGeometry();
        } catch (Exception e) {
            throw new IlvMapRenderException("Not a multi point");
        }
        
        if (multiPoint == null) return null;

        int cardinal = multiPoint.getPointCount();
        // An empty multi-point gives no graphic rather than an exception.
        if (cardinal == 0)
            return null;
        // Makes sure the point renderer exists
        getPointRenderer();
        // One point object is reused for every member. The feature geometry is swapped to it and
        // restored to domainGeom afterwards.
        IlvMapPoint point = new IlvMapPoint();

        // A single point is returned without a graphic set.
        if (cardinal == 1) {
            point.setPoint(multiPoint.getPoint(0));
            feature.setGeometry(point);
            try {
                return pointRenderer.makeGraphic(feature, transform);
            } finally {
                feature.setGeometry(domainGeom);
            }
        }
        set = new IlvGraphicSet();
        try {
            for (int i = 0; i < cardinal; i++) {

                point.setPoint(multiPoint.getPoint(i));
                feature.setGeometry(point);
                set.addObject(pointRenderer.makeGraphic(feature, transform), false);
            }
        } finally {
            feature.setGeometry(domainGeom);
        }
        return set;
    }

    /**
     * Specifies the renderer used to render each point of the multi-point.
     * If the renderer is set to <code>null</code>, the default renderer is
     * an {@link ilog.views.maps.rendering.IlvDefaultPointRenderer}.
     */
    public void setPointRenderer(IlvFeatureRenderer renderer) {
        pointRenderer = renderer;
    }

    /**
     * Returns the renderer used to render each point of the multi-point.
     */
    public IlvFeatureRenderer getPointRenderer() {
        if (pointRenderer == null)
            pointRenderer = new IlvDefaultPointRenderer();
        return pointRenderer;
    }

    /**
     * Writes the renderer.
     */
    public void write(IlvOutputStream stream) throws IOException {
        // Only a persistent point renderer is written. Otherwise a read renderer falls back to the
        // default one.
        if (pointRenderer != null && pointRenderer.isPersistent())
            stream.write("pointRenderer", pointRenderer);
    }

    /**
     * Always returns <code>true</code>.
     */
    public boolean isPersistent() {
        return true;
    }
}
