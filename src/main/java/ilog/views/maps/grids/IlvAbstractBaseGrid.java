package ilog.views.maps.grids;

import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvPersistentObject;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

/**
 * The base of the grids drawn over a map view. It keeps what the grid needs to
 * know of the view (size, transformer, map scale and the transformation from
 * longitude/latitude in radians to the coordinate system of the manager), the
 * grid step and smoothness, and the {@link IlvGridStyle} used to draw lines and
 * labels. Subclasses draw the grid in {@link #paintGrid}.
 */
public abstract class IlvAbstractBaseGrid implements IlvPersistentObject {

    private String name;
    private double step = Math.toRadians(10);
    private int smoothness = 10;
    private boolean autoScaled = true;
    private IlvGridStyle style = new IlvGridStyle();

    private transient double viewScale;
    private transient IlvTransformer viewTransformer = new IlvTransformer();
    private transient IlvCoordinateTransformation transformation;
    private transient IlvCoordinateTransformation inverseTransformation;

    /** The visible rectangle of the view, in view coordinates. */
    protected transient Rectangle visibleRect = new Rectangle();
    /** A scratch point for subclasses. */
    protected transient IlvPoint tmp1 = new IlvPoint();

    /**
     * Creates a grid with a 10 degree step, 10 vertices per step, scaled
     * automatically.
     */
    protected IlvAbstractBaseGrid() {
    }

    /** Returns the name of the grid. */
    public String getName() {
        return name;
    }

    /** Sets the name of the grid. */
    public void setName(String name) {
        this.name = name;
    }

    /** Returns the distance between two grid lines, in radians. */
    public double getStep() {
        return step;
    }

    /** Sets the distance between two grid lines, in radians. */
    public void setStep(double step) {
        this.step = step;
    }

    /** Returns the number of vertices drawn along each line per step. */
    public int getSmoothness() {
        return smoothness;
    }

    /** Sets the number of vertices drawn along each line per step. */
    public void setSmoothness(int smoothness) {
        this.smoothness = smoothness;
    }

    /** Returns whether the step is chosen from the map scale of the view. */
    public boolean isAutoScaled() {
        return autoScaled;
    }

    /** Sets whether the step is chosen from the map scale of the view. */
    public void setAutoScaled(boolean autoScaled) {
        this.autoScaled = autoScaled;
    }

    /** Returns the style of the lines and labels. */
    public IlvGridStyle getStyle() {
        return style;
    }

    /**
     * Returns the scale denominator of the view at the last
     * {@link #updateViewParameters} (3000000 for 1/3,000,000).
     */
    public double getViewScale() {
        return viewScale;
    }

    /**
     * Returns the transformation from longitude/latitude in radians to the
     * coordinate system of the manager of the view.
     */
    public IlvCoordinateTransformation getCoordinateTransformation() {
        return transformation;
    }

    /**
     * Takes the size, transformer, map scale and coordinate system of a view.
     * A manager with no coordinate system is taken as holding radians.
     * @param view The view.
     */
    public void updateViewParameters(IlvManagerView view) {
        visibleRect = new Rectangle(0, 0, view.getWidth(), view.getHeight());
        viewTransformer = view.getTransformer();
        viewScale = IlvMapUtil.computeViewScale(view);
        IlvCoordinateSystem cs = IlvCoordinateSystemProperty.GetCoordinateSystem(view.getManager());
        transformation = IlvCoordinateTransformation.CreateTransformation(
            IlvGeographicCoordinateSystem.KERNEL,
            cs == null ? IlvGeographicCoordinateSystem.KERNEL : cs);
        inverseTransformation = transformation.getInverse();
    }

    /**
     * Draws the grid, after {@link #updateViewParameters}.
     * @param g The graphics, in the grid color of the style.
     * @param t The transformer from manager to view coordinates.
     */
    public abstract void paintGrid(Graphics2D g, IlvTransformer t);

    /**
     * Returns the longitude and latitude (radians) of a point of the view.
     * @exception IlvCoordinateTransformationException If the point is off the map.
     */
    public IlvCoordinate getLatLonFromAwtCoordinates(int x, int y)
        throws IlvCoordinateTransformationException {
        IlvPoint p = viewTransformer.inverse(new IlvPoint(x, y));
        IlvCoordinate c = new IlvCoordinate(p.x, -p.y);
        return inverseTransformation.transform(c, c);
    }

    /**
     * Stores in <code>out</code> the manager coordinates of a longitude and
     * latitude in radians.
     * @exception IlvCoordinateTransformationException If the point cannot be projected.
     */
    public void getGraphicFromLatLonCoordinate(double lon, double lat, IlvPoint out)
        throws IlvCoordinateTransformationException {
        IlvProjectionUtil.ToViews(transformation, new IlvCoordinate(lon, lat), out);
    }

    /**
     * Returns whether a longitude and latitude in radians is shown in the view.
     */
    public boolean checkPointInsideView(double lon, double lat) {
        IlvPoint p = new IlvPoint();
        try {
            getGraphicFromLatLonCoordinate(lon, lat, p);
        } catch (IlvCoordinateTransformationException e) {
            return false;
        }
        viewTransformer.apply(p);
        return visibleRect.contains(p.x, p.y);
    }

    /**
     * Handles one segment of a grid line given in manager coordinates. Nothing
     * is done if a point is unset (x is NaN). The label is drawn where the
     * segment crosses the border of the view.
     * @param g The graphics.
     * @param t The transformer from manager to view coordinates.
     * @param from The first point.
     * @param to The second point.
     * @param label The label of the line, or null.
     * @param drawSegment Whether the segment itself is drawn too.
     */
    public void drawLine(Graphics2D g, IlvTransformer t, IlvPoint from, IlvPoint to,
                         String label, boolean drawSegment) {
        if (Float.isNaN(from.x) || Float.isNaN(to.x))
            return;
        IlvPoint p1 = t.apply(new IlvPoint(from.x, from.y));
        IlvPoint p2 = t.apply(new IlvPoint(to.x, to.y));
        if (drawSegment)
            g.draw(new Line2D.Float(p1, p2));
        boolean in1 = visibleRect.contains(p1);
        if (label == null || in1 == visibleRect.contains(p2))
            return;
        // bisection toward the border, keeping a point inside
        IlvPoint in = in1 ? p1 : p2;
        IlvPoint out = in1 ? p2 : p1;
        for (int i = 0; i < 20; i++) {
            IlvPoint m = new IlvPoint((in.x + out.x) / 2, (in.y + out.y) / 2);
            if (visibleRect.contains(m))
                in = m;
            else
                out = m;
        }
        drawLabel(g, label, in.x, in.y);
    }

    /**
     * Draws a label inside the view near a point of view coordinates, in the
     * text font and color of the style, outlined in the outline color.
     */
    protected void drawLabel(Graphics2D g, String label, float x, float y) {
        Color old = g.getColor();
        g.setFont(style.getTextFont());
        FontMetrics fm = g.getFontMetrics();
        x = Math.max(visibleRect.x, Math.min(x, visibleRect.x + visibleRect.width
                                                  - fm.stringWidth(label)));
        y = Math.max(visibleRect.y + fm.getAscent(),
                     Math.min(y, visibleRect.y + visibleRect.height - fm.getDescent()));
        g.setColor(style.getTextOutlineColor());
        for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++)
                g.drawString(label, x + dx, y + dy);
        g.setColor(style.getTextColor());
        g.drawString(label, x, y);
        g.setColor(old);
    }
}
