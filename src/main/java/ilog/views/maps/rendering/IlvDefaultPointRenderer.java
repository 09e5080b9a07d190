package ilog.views.maps.rendering;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.graphic.IlvMarker;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapRenderException;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.graphic.IlvFontMarker;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;

/**
 * A renderer for {@link ilog.views.maps.geometry.IlvMapPoint}. This class makes
 * an {@link ilog.views.maps.graphic.IlvFontMarker} or a vector-based {@link
 * ilog.views.graphic.IlvMarker} graphic for a map point geometry.
 * <p>
 * The {@link #getPointRenderingStyle} and {@link
 * #setPointRenderingStyle(IlvMapPointRenderingStyle)} methods permit users to
 * customize the point rendering.
 * @see ilog.views.maps.rendering.IlvMapPointRenderingStyle
 * @see ilog.views.maps.graphic.IlvFontMarker
 * @see ilog.views.graphic.IlvMarker
 * @see ilog.views.maps.rendering.IlvDefaultCurveRenderer
 * @see ilog.views.maps.rendering.IlvDefaultMultiPointRenderer
 * @see ilog.views.maps.rendering.IlvDefaultImageRenderer
 */
public class IlvDefaultPointRenderer
    implements IlvFeatureRenderer
{
    /**
     * Null until getPointRenderingStyle or the reading constructor creates one.
     */
    private IlvMapPointRenderingStyle pointRenderingStyle;
    private boolean usingFontMarker = false;
    /**
     * Scratch point reused by every makeGraphic call, so calls should not overlap.
     */
    private IlvPoint viewsPoint = new IlvPoint();

    /**
     * Creates a default point renderer.
     */
    public IlvDefaultPointRenderer() {
    }

    /**
     * Constructor for an <code>IlvDefaultPointRenderer</code> used in reading.
     */
    public IlvDefaultPointRenderer(IlvInputStream stream)
        throws IlvReadFileException {
        try {
            pointRenderingStyle = (IlvMapPointRenderingStyle)
                stream.readPersistentObject("pointStyle");
        } catch (IlvFieldNotFoundException e) {
            // A missing pointStyle gets a default, so the marker fields below always have a style
            // to write into.
            pointRenderingStyle = new IlvMapPointRenderingStyle();
        }
        try {
            usingFontMarker = stream.readBoolean("useFontMarker");
        } catch (IlvFieldNotFoundException e) {
            usingFontMarker = false;
        }
        try {
            // When present, markerType, markerSize and markerColor override the values in the
            // style read above. write never produces these fields.
            int markerType = stream.readInt("markerType");
            pointRenderingStyle.setMarkerType(markerType);
        } catch (IlvFieldNotFoundException e) {
        }
        try {
            int markerSize = stream.readInt("markerSize");
            pointRenderingStyle.setMarkerSize(markerSize);
        } catch (IlvFieldNotFoundException e) {
        }
        try {
            Color markerColor = stream.readColor("markerColor");
            pointRenderingStyle.setMarkerColor(markerColor);
        } catch (IlvFieldNotFoundException e) {
        }
    }

    /**
     * Returns the point style used by this renderer.
     */
    public IlvMapPointRenderingStyle getPointRenderingStyle() {
        if (pointRenderingStyle == null)
            pointRenderingStyle = new IlvMapPointRenderingStyle();
        return pointRenderingStyle;
    }

    /**
     * Specifies the point style used by this renderer.
     */
    public void setPointRenderingStyle(IlvMapPointRenderingStyle style) {
        pointRenderingStyle = style;
    }

    /**
     * Specifies whether the point should be rendered using a
     * {@link ilog.views.maps.graphic.IlvFontMarker}, otherwise the point
     * will be rendered with a vector-based {@link ilog.views.graphic.IlvMarker}.
     * <br>
     * The default for this property is <code>false</code>.
     * @param enabled If <code>true</code> a
     * {@link ilog.views.maps.graphic.IlvFontMarker} will be used to render
     * the point, otherwise a vector-based
     * {@link ilog.views.graphic.IlvMarker}.
     */
    public void setUsingFontMarker(boolean enabled) {
        usingFontMarker = enabled;
    }

    /**
     * Determines whether this renderer uses a
     * {@link ilog.views.maps.graphic.IlvFontMarker} to render the point.
     * @return <code>true</code> if the point will be rendered with an
     * {@link ilog.views.maps.graphic.IlvFontMarker}, otherwise
     * it will be rendered with a vector-based {@link
     * ilog.views.graphic.IlvMarker}.
     * @see #setUsingFontMarker(boolean)
     */
    public boolean isUsingFontMarker() {
        return usingFontMarker;
    }

    /**
     * Renders an {@link ilog.views.maps.geometry.IlvMapPoint}.
     */
    public IlvGraphic makeGraphic(IlvMapFeature feature,
                                  IlvCoordinateTransformation transform)
        throws IlvMapRenderException,
            IlvCoordinateTransformationException
    {
        IlvCoordinate point;

        try{
            // Another geometry type fails the cast and becomes IlvMapRenderException. A null
            // geometry gives null before any projection.
            IlvMapPoint p = (IlvMapPoint)feature.getGeometry();
            if (p == null)
                return null;
            point = p.getPoint();
        } catch (Exception e) {
            throw new IlvMapRenderException("not a point");
        }
        // Outside the try, so a projection failure propagates as
        // IlvCoordinateTransformationException without wrapping.
        IlvProjectionUtil.ToViews(transform, point, viewsPoint);
        IlvMapPointRenderingStyle style = getPointRenderingStyle();
        return usingFontMarker ? makeFontMarkerGraphic(viewsPoint, style)
            : makeMarkerGraphic(viewsPoint, style);
    }

    IlvGraphic makeFontMarkerGraphic(IlvPoint loc,
                                     IlvMapPointRenderingStyle style)
        throws IlvMapRenderException
    {
        Font f = style.getFont();
        // The font marker needs a font. A missing one is an error and does not fall back to the
        // vector marker.
        if (f == null) {
            throw new IlvMapRenderException
                ("Unspecified font for IlvFontMarker");
        }
        char ch = style.getChar();
        IlvFontMarker fm = new IlvFontMarker(viewsPoint, f,
                                                    ch);
        fm.setStrokePaint(style.getStrokePaint());
        fm.setFillPaint(style.getFillPaint());
        fm.setRotation(style.getRotation());
        fm.setAntialiasing(style.isAntialiasing());
        return fm;
    }

    IlvGraphic makeMarkerGraphic(IlvPoint loc,
                                 IlvMapPointRenderingStyle style) {
        IlvMarker marker = new IlvMarker(loc,
                                                style.getMarkerType(),
                                                style.getMarkerSize());
        marker.setForeground(style.getMarkerColor());
        return marker;
    }

    /**
     * Writes the renderer.
     */
    public void write(IlvOutputStream stream) throws IOException {
        // The style is written only when one was set. On reading, a missing field yields a new
        // default style.
        if (pointRenderingStyle != null)
            stream.write("pointStyle", pointRenderingStyle);
        stream.write("useFontMarker", usingFontMarker);
    }

    /**
     * Always returns <code>true</code>.
     */
    public boolean isPersistent() {
        return true;
    }
}
