/*
 * Turns a map feature's curve geometry into a view graphic. makeGraphic classifies the geometry's
 * concrete class, caching the result, and then dispatches to one of three builders: the
 * ellipse/arc builder, the single-curve builder that runs a shared curve parser, or the
 * multi-curve builder. The multi-curve builder swaps each member curve into the feature and
 * recurses through makeGraphic. The curve parser and line style are created lazily and reused
 * across calls, and changing general-path mode drops the parser so the next curve recreates it.
 * The path flag and any line style are written to and read back from a stream under matching field
 * names.
 */
package ilog.views.maps.rendering;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvArc;
import ilog.views.graphic.IlvEllipse;
import ilog.views.graphic.IlvGraphicSet;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.IlvMapRenderException;
import ilog.views.maps.geometry.IlvMapCurve;
import ilog.views.maps.geometry.IlvMapEllipse;
import ilog.views.maps.geometry.IlvMapMultiCurve;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.io.IOException;
import java.util.Hashtable;

/**
 * A renderer for various curves. This class makes an appropriate graphic for an
 * {@link ilog.views.maps.geometry.IlvMapMultiCurve}, an {@link
 * ilog.views.maps.geometry.IlvMapCurve} or an {@link
 * ilog.views.maps.geometry.IlvMapEllipse}.
 * @see ilog.views.maps.rendering.IlvDefaultMultiPointRenderer
 * @see ilog.views.maps.rendering.IlvDefaultPointRenderer
 * @see ilog.views.maps.rendering.IlvDefaultImageRenderer
 */
public class IlvDefaultCurveRenderer implements IlvFeatureRenderer {

    /**
     * Shared parser, created on the first curve by getCurveParser in the current path mode and
     * reset to null by setUsingGeneralPath when the mode changes.
     */
    private IlvMapCurveParser curveParser = null;
    private IlvMapLineRenderingStyle lineRenderingStyle = null;
    private boolean useGeneralPath = false;
    /**
     * Maps a geometry's concrete class to the marker class it is rendered as, so the instanceof
     * tests run once per class; only successful classifications are stored.
     */
    private Hashtable curveClassByGeometryClass = new Hashtable();

    /**
     * Creates a default curve renderer.
     */
    public IlvDefaultCurveRenderer() {
    }

    /**
     * Creates a curve renderer using the specified renderer type.
     * @param useGeneralPath Whether the curve parser is created in
     * general path mode.
     */
    public IlvDefaultCurveRenderer(boolean useGeneralPath) {
        this.useGeneralPath = useGeneralPath;
    }

    /**
     * Specifies whether the renderer should use general paths for the
     * curves. Changing the value discards the current curve parser.
     * @param useGeneralPath If <code>true</code>, general paths are used.
     */
    public void setUsingGeneralPath(boolean useGeneralPath) {
        // Only a real change discards the parser, so setting the same value keeps the one already
        // built.
        if (this.useGeneralPath != useGeneralPath) {
            curveParser = null;
            this.useGeneralPath = useGeneralPath;
        }
    }

    /**
     * Determines whether this renderer uses general paths for the curve
     * graphic.
     * @see #setUsingGeneralPath(boolean)
     */
    public boolean isUsingGeneralPath() {
        return useGeneralPath;
    }

    /**
     * Renders an
     * {@link ilog.views.maps.geometry.IlvMapMultiCurve IlvMapMultiCurve},
     * an {@link ilog.views.maps.geometry.IlvMapCurve IlvMapCurve} or an
     * {@link ilog.views.maps.geometry.IlvMapEllipse IlvMapEllipse}.
     */
    public IlvGraphic makeGraphic(IlvMapFeature feature,
                                  IlvCoordinateTransformation transform)
        throws IlvMapRenderException, IlvCoordinateTransformationException
    {
        IlvMapGeometry geometry = feature.getGeometry();
        if (geometry == null)
            return null;
        Hashtable map = curveClassByGeometryClass;
        Class geometryClass = geometry.getClass();
        Class curveClass = (Class)map.get(geometryClass);
        if (curveClass == null) {
            // The first matching test wins, so a geometry passing several checks takes the
            // earliest kind; an unmatched class throws and is never cached, so it is retested on
            // each call.
            if (geometry instanceof IlvMapMultiCurve)
                curveClass = IlvMapMultiCurve.class;
            else if (geometry instanceof IlvMapEllipse)
                curveClass = IlvMapEllipse.class;
            else if (geometry instanceof IlvMapCurve)
                curveClass = IlvMapCurve.class;
            else
                throw new IlvMapRenderException("Not an IlvMapCurve geometry");
            map.put(geometryClass, curveClass);
        }
        // Identity comparison against the three marker classes stored in the cache above.
        if (curveClass == IlvMapMultiCurve.class) {
            return makeMultiCurveGraphic(feature, transform);
        } else if (curveClass == IlvMapEllipse.class) {
            return makeEllipseGraphic(feature, transform);
        } else if (curveClass == IlvMapCurve.class) {
            return makeCurveGraphic(feature, transform);
        } else
            throw new IlvMapRenderException("Not an IlvMapCurve geometry");
    }

    IlvGraphic makeEllipseGraphic(IlvMapFeature feature,
                                  IlvCoordinateTransformation transform)
            throws IlvMapRenderException, IlvCoordinateTransformationException {

        IlvMapEllipse ellipse = (IlvMapEllipse) feature.getGeometry();

        IlvPoint upperLeft = new IlvPoint();
        IlvPoint lowerRight = new IlvPoint();

        // Both corners are projected into view coordinates before the rectangle is built.
        IlvProjectionUtil.ToViews(transform, ellipse.getUpperLeftCorner(), upperLeft);
        IlvProjectionUtil.ToViews(transform, ellipse.getLowerRightCorner(), lowerRight);

        // Projection can flip axes, so the rectangle takes the smaller coordinate and the absolute
        // extent; corners (10, 50) and (30, 20) give x 10, y 20, width 20, height 30.
        IlvRect r = new IlvRect();
        if (upperLeft.x < lowerRight.x)
            r.x = upperLeft.x;
        else
            r.x = lowerRight.x;
        if (upperLeft.y < lowerRight.y)
            r.y = upperLeft.y;
        else
            r.y = lowerRight.y;

        r.width = Math.abs(upperLeft.x - lowerRight.x);
        r.height = Math.abs(upperLeft.y - lowerRight.y);

        float beginAngle = (float)ellipse.getBeginningAngle();
        float endingAngle = (float)ellipse.getEndingAngle();
        // Both angles zero means a full ellipse; otherwise an arc sweeps ending minus beginning,
        // so 30 and 120 give an arc starting at 30 with sweep 90.
        if (beginAngle == 0 && endingAngle == 0) {
            IlvEllipse e = new IlvEllipse(r);
            e.setForeground(getLineRenderingStyle().getForeground());
            return e;
        } else {
            IlvArc arc;
            float area = endingAngle - beginAngle;
            arc = new IlvArc(r, beginAngle, area);
            arc.setForeground(getLineRenderingStyle().getForeground());
            return arc;
        }
    }

    IlvGraphic makeCurveGraphic(IlvMapFeature feature,
                                IlvCoordinateTransformation transform)
            throws IlvMapRenderException, IlvCoordinateTransformationException {
        // The parser is shared, so processCurve must run before createLineGraphic on the same
        // instance, with the transformation just set by getCurveParser.
        IlvMapCurveParser curveParser = getCurveParser(feature, transform);
        curveParser.processCurve((IlvMapCurve)feature.getGeometry());
        return curveParser.createLineGraphic(getLineRenderingStyle());
    }

    IlvGraphic makeMultiCurveGraphic(IlvMapFeature feature,
                                     IlvCoordinateTransformation transform)
            throws IlvMapRenderException, IlvCoordinateTransformationException {
        IlvMapMultiCurve multiGeom = (IlvMapMultiCurve)feature.getGeometry();
        // Zero curves is rejected with an unchecked exception rather than IlvMapRenderException.
        int cardinal = multiGeom.getCardinal();
        if (cardinal == 0)
            throw new IllegalArgumentException("MultiCurve with no curve");
        else if (cardinal == 1) {
            // A single member is rendered alone, with no enclosing set; the finally block restores
            // the original geometry even if rendering throws.
            feature.setGeometry(multiGeom.getCurve(0));
            try {
                return makeGraphic(feature, transform);
            } finally {
                feature.setGeometry(multiGeom);
            }
        }
        IlvGraphicSet set = createGraphicSet();
        try {
            for (int i=0; i < cardinal; i++) {
                // Each member goes back through makeGraphic, so a nested multi-curve recurses;
                // null results are skipped and the feature is restored afterwards.
                feature.setGeometry(multiGeom.getCurve(i));
                IlvGraphic graphic = makeGraphic(feature, transform);
                if (graphic != null)
                    set.addObject(graphic, false);
            }
        } finally {
            feature.setGeometry(multiGeom);
        }
        return set;
    }

    /**
     * Package-level factory for the container of multi-curve graphics.
     */
    IlvGraphicSet createGraphicSet() {
        return new IlvGraphicSet();
    }

    IlvMapCurveParser getCurveParser(IlvMapFeature feature,
                                     IlvCoordinateTransformation transform) {
        if (curveParser == null) {
            // Later calls keep the same parser and only swap its transformation.
            curveParser = IlvMapCurveParser.create(transform, useGeneralPath);
        } else {
            curveParser.setTransformation(transform);
        }
        return curveParser;
    }

    /**
     * Returns the style used by this renderer.
     */
    public IlvMapLineRenderingStyle getLineRenderingStyle() {
        // Lazy default, so after any rendering write stores this style even if none was set.
        if (lineRenderingStyle == null)
            lineRenderingStyle = new IlvMapLineRenderingStyle();
        return lineRenderingStyle;
    }

    /**
     * Specifies the rendering style used by this renderer.
     */
    public void setLineRenderingStyle(IlvMapLineRenderingStyle style) {
        lineRenderingStyle = style;
    }

    /**
     * Always returns <code>true</code>.
     */
    public boolean isPersistent() {
        return true;
    }

    /**
     * Writes this renderer.
     */
    public void write(IlvOutputStream stream) throws IOException {
        // Field names here must match those read in the stream constructor.
        stream.write("useGeneralPath", useGeneralPath);
        if (lineRenderingStyle != null)
            stream.write("lineRenderingStyle", lineRenderingStyle);
    }

    /**
     * Constructs a curve renderer from an input stream.
     */
    public IlvDefaultCurveRenderer(IlvInputStream stream)
        throws IlvReadFileException
    {
        useGeneralPath = stream.readBoolean("useGeneralPath");
        // The style field is optional; when absent it stays null and getLineRenderingStyle
        // supplies a default later.
        try {
            lineRenderingStyle = (IlvMapLineRenderingStyle)
                stream.readPersistentObject("lineRenderingStyle");
        } catch (IlvFieldNotFoundException e) {
            lineRenderingStyle = null;
        }
    }
}
