package ilog.views.maps.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvGraphicPath;
import ilog.views.graphic.IlvPointArray;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.geometry.IlvMapPolygon;
import ilog.views.maps.geometry.IlvMapSegmentRing;
import ilog.views.maps.graphic.style.IlvGraphicPathStyle;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Paint;
import java.io.IOException;

/**
 * A graphic path of a map (an area made of several point arrays, e.g. a polygon with holes),
 * drawn with an {@link IlvGraphicPathStyle}: outline colour, fill colour, and whether the
 * outline is stroked and the inside filled. The style may be shared; each path reads it when it
 * is drawn, so that an attribute filter of the style can colour each path by its attributes.
 */
public class IlvMapGraphicPath extends IlvGraphicPath implements IlvMapGraphic {

    private IlvGraphicPathStyle style;

    /**
     * Creates a graphic path.
     * @param paths The point arrays, the first one being the outline.
     * @param copy Whether the arrays are copied.
     */
    public IlvMapGraphicPath(IlvPointArray[] paths, boolean copy) {
        super(paths, copy);
    }

    /**
     * Copy constructor; the style is shared.
     */
    public IlvMapGraphicPath(IlvMapGraphicPath source) {
        super(source);
        setStyle(source.style);
        IlvMapCompositeLink.setCopyOf(source, this);
    }

    /**
     * Reads a graphic path written by {@link #write}; the style is optional.
     */
    public IlvMapGraphicPath(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        try {
            setStyle((IlvMapStyle) stream.readPersistentObject("style"));
        } catch (IlvFieldNotFoundException e) {
            // created on first use
        }
    }

    /** Writes the path and its style, if any. */
    @Override
    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        if (style != null)
            stream.write("style", style);
    }

    /** {@inheritDoc} */
    @Override
    public IlvGraphic copy() {
        return new IlvMapGraphicPath(this);
    }

    /**
     * Tells whether some of the points, in manager coordinates, can't be converted to longitude
     * and latitude by <code>toKernel</code>, or lie beyond a pole.
     */
    public static boolean hasUnsupportedPoints(IlvPoint[] pts, IlvCoordinateTransformation toKernel) {
        IlvCoordinate c = new IlvCoordinate();
        for (int i = 0; i < pts.length; i++) {
            c.x = pts[i].x;
            c.y = -pts[i].y;
            try {
                toKernel.transform(c, c);
            } catch (IlvCoordinateTransformationException e) {
                return true;
            }
            if (Double.isNaN(c.x) || Double.isNaN(c.y) || Double.isInfinite(c.x)
                || Math.abs(c.y) > Math.PI / 2)
                return true;
        }
        return false;
    }

    /** Returns the style, created on first use. */
    public IlvMapStyle getStyle() {
        if (style == null)
            setStyle(new IlvGraphicPathStyle());
        return style;
    }

    /** Sets the style; styles other than {@link IlvGraphicPathStyle} are ignored. */
    public void setStyle(IlvMapStyle style) {
        if (style instanceof IlvGraphicPathStyle) {
            this.style = (IlvGraphicPathStyle) style;
            applyStyle();
        }
    }

    void applyStyle() {
        style.setGraphic(this);
        setForeground(style.getForeground());
        Paint fill = style.getPaint();
        if (fill instanceof Color)
            setBackground((Color) fill);
        boolean stroke = style.isDrawingStroke();
        boolean filling = style.isFilling();
        // 0 strokes, 1 fills, 2 does both
        setDrawRule(stroke && filling ? 2 : (stroke ? 0 : 1));
    }

    /** Draws the path with the current values of its style. */
    @Override
    public void draw(Graphics g, IlvTransformer t) {
        if (style != null) {
            applyStyle();
            if (!style.isDrawingStroke() && !style.isFilling())
                return;
        }
        super.draw(g, t);
    }

    /**
     * Returns a copy whose points are converted with <code>t</code>.
     */
    public IlvGraphic copy(IlvCoordinateTransformation t)
        throws IlvCoordinateTransformationException {
        IlvPointArray[] arrays = getPaths();
        IlvPointArray[] res = new IlvPointArray[arrays.length];
        for (int i = 0; i < arrays.length; i++) {
            IlvPoint[] pts = new IlvPoint[arrays[i].getNumberOfPoints()];
            for (int j = 0; j < pts.length; j++)
                pts[j] = IlvMapUtil.transform(arrays[i].getPoint(j), t);
            res[i] = new IlvPointArray(pts, false);
        }
        IlvMapGraphicPath copy = new IlvMapGraphicPath(res, false);
        copy.setStyle(style);
        IlvMapCompositeLink.setCopyOf(this, copy);
        return copy;
    }

    /**
     * Returns a polygon whose outline is the first point array and whose holes are the others.
     */
    public IlvMapGeometry makeGeometry() {
        IlvPointArray[] arrays = getPaths();
        if (arrays == null || arrays.length == 0)
            return null;
        IlvMapPolygon polygon = new IlvMapPolygon(ring(arrays[0]));
        for (int i = 1; i < arrays.length; i++)
            polygon.addInteriorRing(ring(arrays[i]));
        return polygon;
    }

    private static IlvMapSegmentRing ring(IlvPointArray a) {
        IlvMapLineString ls = new IlvMapLineString();
        for (int i = 0; i < a.getNumberOfPoints(); i++) {
            IlvPoint p = a.getPoint(i);
            ls.addPoint(new IlvCoordinate(p.x, -p.y));
        }
        return new IlvMapSegmentRing(ls);
    }
}
