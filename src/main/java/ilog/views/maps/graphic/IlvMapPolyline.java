package ilog.views.maps.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvPolyline;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.graphic.style.IlvPolylineStyle;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.awt.Graphics;
import java.io.IOException;

/**
 * A polyline of a map, drawn with an {@link IlvPolylineStyle}: colour, width, dash pattern, end
 * cap and line join. The style may be shared by many polylines; each one reads it when it is
 * drawn, so that an attribute filter of the style can colour each polyline by its attributes.
 */
public class IlvMapPolyline extends IlvPolyline implements IlvMapGraphic {

    IlvPolylineStyle style;

    /**
     * Creates a polyline on copies of the points.
     */
    public IlvMapPolyline(IlvPoint[] points) {
        super(points);
    }

    /**
     * Creates a polyline.
     * @param copy Whether the points are copied.
     */
    public IlvMapPolyline(IlvPoint[] points, boolean copy) {
        super(points, copy);
    }

    /**
     * Copy constructor; the style is shared.
     */
    public IlvMapPolyline(IlvMapPolyline source) {
        super(source);
        setStyle(source.style);
        IlvMapCompositeLink.setCopyOf(source, this);
    }

    /**
     * Reads a polyline written by {@link #write}; the style is optional.
     */
    public IlvMapPolyline(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        try {
            setStyle((IlvMapStyle) stream.readPersistentObject("style"));
        } catch (IlvFieldNotFoundException e) {
            // created on first use
        }
    }

    /** Writes the polyline and its style, if any. */
    @Override
    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        if (style != null)
            stream.write("style", style);
    }

    /** {@inheritDoc} */
    @Override
    public IlvGraphic copy() {
        return new IlvMapPolyline(this);
    }

    /** Returns the style, created on first use. */
    public IlvMapStyle getStyle() {
        if (style == null)
            setStyle(new IlvPolylineStyle());
        return style;
    }

    /** Sets the style; styles other than {@link IlvPolylineStyle} are ignored. */
    public void setStyle(IlvMapStyle style) {
        if (style instanceof IlvPolylineStyle) {
            this.style = (IlvPolylineStyle) style;
            applyStyle();
        }
    }

    /** Copies the values of the style, seen for this polyline, into the drawn attributes. */
    void applyStyle() {
        style.setGraphic(this);
        setForeground(style.getForeground());
        setLineWidth(style.getLineWidth());
        setMaximumLineWidth(style.getLineWidth());
        setLineStyle(style.getLineStyle());
        setEndCap(style.getEndCap());
        setLineJoin(style.getLineJoin());
    }

    /** Draws the polyline with the current values of its style. */
    @Override
    public void draw(Graphics g, IlvTransformer t) {
        if (style != null)
            applyStyle();
        super.draw(g, t);
    }

    /**
     * Returns a copy whose points are converted with <code>t</code>.
     */
    public IlvGraphic copy(IlvCoordinateTransformation t)
        throws IlvCoordinateTransformationException {
        IlvPoint[] pts = new IlvPoint[getPointsCardinal()];
        for (int i = 0; i < pts.length; i++)
            pts[i] = IlvMapUtil.transform(getPointAt(i, null), t);
        IlvMapPolyline res = new IlvMapPolyline(pts, false);
        res.setStyle(style);
        IlvMapCompositeLink.setCopyOf(this, res);
        return res;
    }

    /**
     * Returns the line string of the points, in map coordinates.
     */
    public IlvMapGeometry makeGeometry() {
        IlvMapLineString ls = new IlvMapLineString();
        for (int i = 0; i < getPointsCardinal(); i++) {
            IlvPoint p = getPointAt(i, null);
            ls.addPoint(new IlvCoordinate(p.x, -p.y));
        }
        return ls;
    }
}
