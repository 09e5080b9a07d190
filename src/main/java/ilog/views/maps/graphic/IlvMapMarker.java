package ilog.views.maps.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvMarker;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.graphic.style.IlvPointStyle;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.awt.Graphics;
import java.io.IOException;

/**
 * A point marker of a map, drawn with the colour, type and size of an {@link IlvPointStyle}.
 * The style may be shared; each marker reads it when it is drawn, so that an attribute filter of
 * the style can colour each marker by its attributes.
 */
public class IlvMapMarker extends IlvMarker implements IlvMapGraphic {

    IlvPointStyle style;

    /**
     * Creates a marker drawn as the default point style; the style is created on first use.
     * @param point The location, copied.
     */
    public IlvMapMarker(IlvPoint point) {
        super(point, 1, 2);
    }

    /**
     * Copy constructor; the style is shared.
     */
    public IlvMapMarker(IlvMapMarker source) {
        super(source);
        setStyle(source.style);
        IlvMapCompositeLink.setCopyOf(source, this);
    }

    /**
     * Reads a marker written by {@link #write}; the style is optional.
     */
    public IlvMapMarker(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        try {
            setStyle((IlvMapStyle) stream.readPersistentObject("style"));
        } catch (IlvFieldNotFoundException e) {
            // created on first use
        }
    }

    /** Writes the marker and its style, if any. */
    @Override
    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        if (style != null)
            stream.write("style", style);
    }

    /** {@inheritDoc} */
    @Override
    public IlvGraphic copy() {
        return new IlvMapMarker(this);
    }

    /** Returns the style, created on first use. */
    public IlvMapStyle getStyle() {
        if (style == null)
            setStyle(new IlvPointStyle());
        return style;
    }

    /** Sets the style; styles other than {@link IlvPointStyle} are ignored. */
    public void setStyle(IlvMapStyle style) {
        if (style instanceof IlvPointStyle) {
            this.style = (IlvPointStyle) style;
            applyStyle();
        }
    }

    void applyStyle() {
        style.setGraphic(this);
        setForeground(style.getForeground());
        setType(style.getType());
        setSize(style.getSize());
    }

    /** Draws the marker with the current values of its style. */
    @Override
    public void draw(Graphics g, IlvTransformer t) {
        if (style != null)
            applyStyle();
        super.draw(g, t);
    }

    /**
     * Returns a copy whose point is converted with <code>t</code>.
     */
    public IlvGraphic copy(IlvCoordinateTransformation t)
        throws IlvCoordinateTransformationException {
        IlvMapMarker res = new IlvMapMarker(this);
        res.setPoint(IlvMapUtil.transform(getPoint(), t));
        IlvMapCompositeLink.setCopyOf(this, res);
        return res;
    }

    /**
     * Returns the point, in map coordinates.
     */
    public IlvMapGeometry makeGeometry() {
        IlvPoint p = getPoint();
        return new IlvMapPoint(new IlvCoordinate(p.x, -p.y));
    }
}
