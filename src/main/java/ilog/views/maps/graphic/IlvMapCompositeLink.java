package ilog.views.maps.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkConnector;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.graphic.composite.IlvCompositeLink;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.graphic.style.IlvLinkStyle;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.graphic.style.StyleEvent;
import ilog.views.maps.graphic.style.StyleListener;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.awt.Color;
import java.awt.Graphics;
import java.io.IOException;

/**
 * A geographic representation of the {@link IlvCompositeLink}.
 * <p>
 * It supports managing a link style through its {@link IlvLinkStyle} object. As for other geographic graphics, it registers a {@link ilog.views.maps.graphic.style.StyleListener} in order to know
 * about the changes done to the style. And the coherence between the style and the link's behavior and appearance is also managed.
 */
public class IlvMapCompositeLink extends IlvCompositeLink
        implements IlvMapGraphic {

    /**
     * Property set on an original graphic, pointing to its copy. getCopyOf reads it only for
     * graphics that have no graphic bag.
     */
    static String copyProperty = "$$copy"; //$NON-NLS-1$

    private static final String STYLE_FIELD = "style";

    protected IlvLinkStyle style;

    private StyleListener styleListener;

    boolean drawing;

    /**
     * Constructor.
     *
     * @param lk The composite link to clone.
     */
    public IlvMapCompositeLink(IlvMapCompositeLink lk) {
        super(lk);

        // After super(lk), the ends are lk's ends. If an end already has a copy recorded, the link
        // is rewired to that copy and its connector is moved with it.
        IlvGraphic from = IlvMapCompositeLink.getCopyOf(this.getFrom());
        if (from != null) {
            IlvLinkConnector connector =
                    IlvLinkConnector.GetAttached(this.getFrom());
            // it may happen that the originals from graphic already points to 
            // a copy whose link is yet to be cloned
            this.setFrom(from);
            if (connector != null) {
                connector.attach(from, false);
            }
        }

        IlvGraphic endTo = IlvMapCompositeLink.getCopyOf(this.getTo());
        if (endTo != null) {
            IlvLinkConnector connector =
                    IlvLinkConnector.GetAttached(this.getTo());
            this.setTo(endTo);
            if (connector != null) {
                connector.attach(endTo, false);
            }
        }

        // Shares the same style instance as lk. getStyle creates a default style if lk has none.
        setStyle(lk.getStyle());
        // Records this as lk's copy, so graphics copied later can find it through getCopyOf.
        setCopyOf(lk, this);
    }

    static void setCopyOf(IlvGraphic original, IlvGraphic copy) {
        if (original != null) {
            original.setProperty(copyProperty, copy);
        }
    }

    static IlvGraphic getCopyOf(IlvGraphic gr) {
        return (gr != null && gr.getGraphicBag() == null) ? (IlvGraphic) gr
                                                                  .getProperty(copyProperty) : null;
    }

    /**
     * Constructor.
     *
     * @param from The graphic object connected at the origin of the link.
     * @param to The graphic object connected at the end of the link.
     * @param oriented Whether or not this link is oriented.
     * @param points The intermediate points. Can be specified as <code>null</code> if no intermediate points are desired.
     */
    public IlvMapCompositeLink(IlvGraphic from,
                               IlvGraphic to,
                               boolean oriented,
                               IlvPoint[] points) {
        super(from, to, oriented, points);
    }

    /**
     * Constructor for inputstream manipulation.
     *
     * @param stream The input stream.
     * @throws IlvReadFileException If the file could not be read.
     */
    public IlvMapCompositeLink(IlvInputStream stream)
            throws IlvReadFileException {
        super(stream);
        try {
            // The stored style must be an IlvLinkStyle, otherwise setStyle throws
            // ClassCastException.
            setStyle((IlvMapStyle) stream.readPersistentObject(STYLE_FIELD));
        } catch (IlvFieldNotFoundException exc) {
            // The style field is optional.
        }
    }

    /**
     * Writes this object to an output stream.
     *
     * @param stream The stream to write the object in.
     * @throws IOException An IO related exception.
     */
    @Override
    public void write(IlvOutputStream stream)
            throws IOException {
        super.write(stream);
        // Written only when set, matching the optional read in the stream constructor.
        if (style != null) {
            stream.write(STYLE_FIELD, style);
        }
    }

    /**
     * @param endCap The end cap style on a line.
     */
    public void setEndCap(int endCap) {
        getLinkStyle().setEndCap(endCap);
    }

    /**
     * @return Returns the endCap of this line.
     */
    public int getEndCap() {
        return getLinkStyle().getEndCap();
    }

    /**
     * Sets the foreground color.
     *
     * @param foreground The foreground color.
     */
    public void setForeground(Color foreground) {
        getLinkStyle().setForeground(foreground);
    }

    /**
     * Returns the foreground color.
     *
     * @return The foreground color of the link.
     */
    public Color getForeground() {
        return getLinkStyle().getForeground();
    }

    /**
     * @param join Determines how different lines of a same line concatenate.
     */
    public void setLineJoin(int join) {
        getLinkStyle().setLineJoin(join);
    }

    /**
     * Returns the line joins of this line.
     *
     * @return join Determines how different lines of a same line concatenate.
     */
    public int getLineJoin() {
        return getLinkStyle().getLineJoin();
    }

    /**
     * Changes the style of the line.
     *
     * @param lineStyle The new line style.
     */
    public void setLineStyle(float[] lineStyle) {
        getLinkStyle().setLineStyle(lineStyle);
    }

    /**
     * Returns the line style.
     *
     * @return The line style of the link.
     */
    public float[] getLineStyle() {
        return getLinkStyle().getLineStyle();
    }

    /**
     * Sets the line width of this line.
     *
     * @param lineWidth The line width.
     */
    @Override
    public void setLineWidth(float lineWidth) {
        // Since this graphic is scale dependent of line width, this
        // value will be updated when drawing;
        // we set the maximum line width to compute the bounding box
        super.setMaximumLineWidth(lineWidth);
        getLinkStyle().setLineWidth(lineWidth);
    }

    /**
     * Returns the line width.
     *
     * @return The line width of the link.
     */
    @Override
    public float getLineWidth() {
        // The lineWidth is updated to reflect the current scale but it should 
        // not be updated if drawing is false (in getBoundingBox for example).
        return drawing ? super.getLineWidth() : getLinkStyle().getLineWidth();
    }

    /**
     * Returns the maximum line width for this graphic.
     * Since this line's width is dependent on the zoom, this method returns 0.0f if this object is in drawing mode.
     *
     * @see #setLineWidth
     */
    public float getMaximumLineWidth() {
        // While drawing, the width already follows the zoom, so 0 is reported. Otherwise the style
        // width is used for the bounding box.
        return drawing ? 0f : getLinkStyle().getLineWidth();
    }

    /**
     * Returns <code>true</code> if the line is oriented.
     *
     * @return <code>true</code> if the line is oriented, <code>false</code> if not.
     */
    public boolean isOriented() {
        return getLinkStyle().isOriented();
    }

    /**
     * Sets the orientation of the line.
     *
     * @param oriented If <code>true</code> the line is oriented, if <code>false</code> it is not.
     */
    @Override
    public void setOriented(boolean oriented) {
        getLinkStyle().setOriented(oriented);
    }

    /**
     * Sets orientation on the graphic only. Going through setOriented would write back into the
     * style and raise another change event.
     */
    void applyOriented(boolean oriented) {
        // changes the orientation of the graphic to avoid
        // the automatic change to trigger style changes that will land 
        // in an endless loop
        super.setOriented(oriented);
    }

    /**
     * Through getStyle, so the style accessors below never see a null style.
     */
    IlvLinkStyle getLinkStyle() {
        return (IlvLinkStyle) getStyle();
    }

    /**
     * @return The style of this object.
     */
    public IlvMapStyle getStyle() {
        // Creates a default style when none is set
        if (style == null) {
            setStyle(new IlvLinkStyle());
        }
        // setGraphic runs on every access, not only when the default style is created.
        style.setGraphic(this);
        return style;
    }

    /**
     * Changes the style of this object.
     *
     * @param style The link style.
     * @see IlvMapStyle
     */
    public void setStyle(IlvMapStyle style) {
        // Same instance: nothing to do, and the listener is not registered twice.
        if (this.style == style) {
            return;
        }
        if (this.style != null) {
            ((IlvMapStyle) this.style).removeStyleListener(getStyleListener());
        }
        this.style = (IlvLinkStyle) style;
        if (this.style != null) {
            // Brings the graphic's orientation in line with the new style.
            applyOriented(this.style.isOriented());
        }
        if (this.style != null) {
            ((IlvMapStyle) this.style).addWeakStyleListener(getStyleListener());
        }
    }

    /**
     * Draws the object. This method is called by the {@link ilog.views.IlvObjectLayer} that contains this object. This method takes into account the need to modify the initial {@link ilog.views.IlvGraphic#draw draw} behavior; to have a constant positive values on screen.
     *
     * @param g A graphic context to draw with.
     * @param t A transformer that defines the viewing operations that transform this object before it is drawn.
     */
    @Override
    public void draw(Graphics g, IlvTransformer t) {
        // Style widths are screen values. Dividing by the zoom keeps them constant on screen:
        // width 2 at zoom 4 gives 0.5.
        double zoom = (t == null ? 1 : t.zoomFactor());
        // getLineWidth runs before drawing is set, so it returns the style width, not the
        // previously scaled one.
        super.setLineWidth(getLineWidth() / (float) zoom);
        // While the flag is set, getLineWidth and getMaximumLineWidth report the scaled drawing
        // values.
        drawing = true;
        super.draw(g, t);
        drawing = false;
    }

    /**
     * @return A copy of this link.
     */
    @Override
    public IlvGraphic copy() {
        IlvMapCompositeLink copy = new IlvMapCompositeLink(this);
        // Same instance the constructor already set, so setStyle returns early.
        copy.setStyle(getStyle());
        return copy;
    }

    /**
     * Returns a new clone instance of the current IlvMapCompositeLink transformed by the given transform.
     *
     * @param world2screen A transform that transforms the link to a GIS system.
     * @return A clone instance of the current IlvMapCompositeLink transformed by the given transform.
     * @throws IlvCoordinateTransformationException If anything during the clone goes wrong.
     */
    public IlvGraphic copy(IlvCoordinateTransformation world2screen) throws IlvCoordinateTransformationException {
        IlvMapCompositeLink zone = (IlvMapCompositeLink) copy();
        int nbPoints = getPointsCardinal();
        for (int i = 0; i < nbPoints; i++) {
            // Exceptions propagate out of the loop; only the copy's points are moved.
            IlvPoint coordinates =
                    IlvMapUtil.transform(getPointAt(i, null), world2screen);
            zone.movePoint(i, coordinates.x, coordinates.y, null);
        }
        return zone;
    }

    /**
     * {@inheritDoc}
     * <p>
     *
     * @return a {@link ilog.views.maps.IlvMapGeometry}
     */
    public IlvMapGeometry makeGeometry() {
        IlvMapLineString map = new IlvMapLineString();
        int nbpoints = getPointsCardinal();
        for (int index = 0; index < nbpoints; index++) {
            IlvPoint pt = getPointAt(index, null);
            // y is negated because the view y axis points down.
            map.addPoint(new IlvCoordinate(pt.x, -pt.y));
        }
        return map;
    }

    StyleListener getStyleListener() {
        if (styleListener == null) {
            styleListener = new StyleListener() {
                public void styleChanged(StyleEvent e) {
                    // Only the "oriented" attribute is mirrored onto the graphic. The other
                    // attributes are read from the style by the getters.
                    if ("oriented".equals(e.getAttribute())) {
                        applyOriented(((Boolean) e.getNewValue()).booleanValue());
                    }
                }
            };
        }
        return styleListener;
    }
}
