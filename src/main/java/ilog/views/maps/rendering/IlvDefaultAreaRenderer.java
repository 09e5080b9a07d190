package ilog.views.maps.rendering;

import ilog.views.IlvGraphic;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.IlvMapRenderException;
import ilog.views.maps.geometry.IlvMapArea;
import ilog.views.maps.geometry.IlvMapCurve;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.io.IOException;

/**
 * A renderer for {@link ilog.views.maps.geometry.IlvMapArea} geometries. The outline of the
 * area, holes included, becomes one even-odd filled graphic: an
 * {@link ilog.views.graphic.IlvGraphicPath}, or, in general path mode, an
 * {@link ilog.views.graphic.IlvGeneralPath} (an
 * {@link ilog.views.maps.graphic.IlvDecoratedPath} when the outline style has a decoration).
 * The look comes from the {@link IlvMapAreaRenderingStyle}.
 * @see IlvDefaultCurveRenderer
 */
public class IlvDefaultAreaRenderer implements IlvFeatureRenderer {

    private IlvMapCurveParser curveParser;
    private boolean useGeneralPath;
    private IlvMapAreaRenderingStyle areaRenderingStyle;

    /**
     * Creates an area renderer making graphic paths.
     */
    public IlvDefaultAreaRenderer() {
    }

    /**
     * Creates an area renderer from a stream.
     */
    public IlvDefaultAreaRenderer(IlvInputStream stream) throws IlvReadFileException {
        useGeneralPath = stream.readBoolean("useGeneralPath");
        try {
            areaRenderingStyle = (IlvMapAreaRenderingStyle)
                stream.readPersistentObject("areaRenderingStyle");
        } catch (IlvFieldNotFoundException e) {
            areaRenderingStyle = null;
        }
    }

    /**
     * Specifies whether areas are rendered as general paths rather than graphic paths.
     */
    public void setUsingGeneralPath(boolean useGeneralPath) {
        if (this.useGeneralPath != useGeneralPath) {
            curveParser = null;
            this.useGeneralPath = useGeneralPath;
        }
    }

    /**
     * Tells whether areas are rendered as general paths.
     */
    public boolean isUsingGeneralPath() {
        return useGeneralPath;
    }

    /**
     * Returns the style of this renderer, creating a default one if none is set.
     */
    public IlvMapAreaRenderingStyle getAreaRenderingStyle() {
        if (areaRenderingStyle == null)
            areaRenderingStyle = new IlvMapAreaRenderingStyle();
        return areaRenderingStyle;
    }

    /**
     * Sets the style of this renderer.
     */
    public void setAreaRenderingStyle(IlvMapAreaRenderingStyle style) {
        areaRenderingStyle = style;
    }

    /**
     * Renders an {@link ilog.views.maps.geometry.IlvMapArea}.
     * @throws IlvMapRenderException If the geometry is not an area.
     */
    public IlvGraphic makeGraphic(IlvMapFeature feature, IlvCoordinateTransformation transform)
        throws IlvMapRenderException, IlvCoordinateTransformationException {
        IlvMapGeometry geometry = feature.getGeometry();
        if (geometry == null)
            return null;
        if (!(geometry instanceof IlvMapArea))
            throw new IlvMapRenderException("Not an IlvMapArea geometry");
        if (curveParser == null)
            curveParser = IlvMapCurveParser.create(transform, useGeneralPath);
        else
            curveParser.setTransformation(transform);
        IlvMapCurve outline = ((IlvMapArea) geometry).getOutline();
        if (outline == null)
            return null;
        try {
            curveParser.processCurve(outline);
        } catch (IlvCoordinateTransformationException e) {
            // the parser holds a part of this outline: start the next area afresh
            curveParser = null;
            throw e;
        }
        return curveParser.createAreaGraphic(getAreaRenderingStyle());
    }

    /**
     * Writes this renderer.
     */
    public void write(IlvOutputStream stream) throws IOException {
        stream.write("useGeneralPath", useGeneralPath);
        if (areaRenderingStyle != null)
            stream.write("areaRenderingStyle", areaRenderingStyle);
    }

    /**
     * Always returns <code>true</code>.
     */
    public boolean isPersistent() {
        return true;
    }
}
