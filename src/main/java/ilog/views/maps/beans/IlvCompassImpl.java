package ilog.views.maps.beans;

import ilog.views.IlvManagerView;
import ilog.views.IlvTransformer;
import ilog.views.event.TransformerListener;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * The drawing and the north computation of {@link IlvJCompass}.
 * <p>
 * Norths are angles in radians, clockwise from the top of the screen. The cartographic north
 * is the direction of the manager's "up" (decreasing y) through the view transformer, so it
 * follows the rotation of the view. The geographic north is the direction of the meridian
 * toward the North Pole at the centre of the view, found through the manager's coordinate
 * system; without a coordinate system (or outside the projection) the map is taken as north
 * up and it equals the cartographic north.
 */
class IlvCompassImpl {
    /** Latitude step (radians, about 600 m) used to follow the meridian northward. */
    private static final double MERIDIAN_STEP = 1e-4;

    IlvManagerView view;
    TransformerListener transformerListener;
    double cartographicNorth;
    double geographicNorth;
    double lastCartographicNorth;
    double lastGeographicNorth;
    Dimension size = new Dimension();
    Color decorationForeground = Color.darkGray;
    Color decorationBackground = new Color(240, 240, 240);
    Color cartographicForeground = Color.black;
    Color cartographicBackground = Color.red;
    Color geographicForeground = Color.black;
    Color geographicBackground = new Color(0, 90, 200);
    int cartographicNeedleStyle = IlvJCompass.NEEDLE_STYLE_COMPASS;
    int geographicNeedleStyle = IlvJCompass.NEEDLE_STYLE_SIMPLE;

    IlvManagerView getView() {
        return view;
    }

    /**
     * Computes both norths from the current view (0 when there is none).
     */
    void computeNorths() {
        if (view == null) {
            cartographicNorth = geographicNorth = 0;
            return;
        }
        IlvTransformer t = view.getTransformer();
        // manager up (0, -1) is drawn along (-x12, -x22)
        cartographicNorth = angle(-t.getx12(), -t.getx22());
        geographicNorth = computeGeographicNorth(t);
    }

    /** The clockwise angle from the screen top to the screen vector (dx, dy). */
    private static double angle(double dx, double dy) {
        return Math.atan2(dx, -dy);
    }

    private double computeGeographicNorth(IlvTransformer t) {
        IlvCoordinateSystem cs = view.getManager() == null ? null
            : IlvCoordinateSystemProperty.GetCoordinateSystem(view.getManager());
        if (cs == null)
            return cartographicNorth;
        Point2D c = t.inverse(new Point2D.Double(view.getWidth() / 2.0, view.getHeight() / 2.0));
        try {
            IlvCoordinate ll = IlvCoordinateTransformation
                .CreateTransformation(cs, IlvGeographicCoordinateSystem.KERNEL)
                .transform(new IlvCoordinate(c.getX(), -c.getY()), null);
            // near the pole, step south and turn the direction around
            double step = ll.y + MERIDIAN_STEP > Math.PI / 2 ? -MERIDIAN_STEP : MERIDIAN_STEP;
            IlvCoordinate n = IlvCoordinateTransformation
                .CreateTransformation(IlvGeographicCoordinateSystem.KERNEL, cs)
                .transform(new IlvCoordinate(ll.x, ll.y + step), null);
            Point2D s0 = t.apply(new Point2D.Double(c.getX(), c.getY()));
            Point2D s1 = t.apply(new Point2D.Double(n.x, -n.y));
            double dx = (s1.getX() - s0.getX()) * Math.signum(step);
            double dy = (s1.getY() - s0.getY()) * Math.signum(step);
            return dx == 0 && dy == 0 ? cartographicNorth : angle(dx, dy);
        } catch (IlvCoordinateTransformationException e) {
            return cartographicNorth;
        }
    }

    /**
     * Paints the decorations, then the geographic needle, then the cartographic needle.
     */
    void paint(Graphics g) {
        drawDecorations(g);
        drawGeographicNorth(g);
        drawCartographicNorth(g);
    }

    /**
     * Draws the dial: a disc with a tick every 45 degrees, longer on the four main directions
     * of the screen.
     */
    void drawDecorations(Graphics g) {
        Graphics2D g2 = prepare(g);
        double r = radius(size.width, size.height);
        Ellipse2D disc = new Ellipse2D.Double(-r, -r, 2 * r, 2 * r);
        g2.setColor(decorationBackground);
        g2.fill(disc);
        g2.setColor(decorationForeground);
        g2.draw(disc);
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4, inner = r * (i % 2 == 0 ? 0.82 : 0.9);
            g2.draw(new Line2D.Double(inner * Math.sin(a), -inner * Math.cos(a),
                                      r * Math.sin(a), -r * Math.cos(a)));
        }
        g2.dispose();
    }

    /** Draws the cartographic needle, over the whole dial. */
    void drawCartographicNorth(Graphics g) {
        drawNeedle(cartographicNeedleStyle, cartographicNorth, cartographicForeground,
                   cartographicBackground, size.width, size.height, g);
    }

    /** Draws the geographic needle, three quarters of the dial long. */
    void drawGeographicNorth(Graphics g) {
        drawNeedle(geographicNeedleStyle, geographicNorth, geographicForeground,
                   geographicBackground, size.width * 3 / 4, size.height * 3 / 4, g);
    }

    /**
     * Draws a needle from the centre of the component, pointing to <code>rad</code>.
     * The north part is filled with <code>insideColor</code>; outlines and the other parts use
     * <code>outsideColor</code>.
     * @param styleNumber One of the <code>IlvJCompass.NEEDLE_STYLE_</code> constants; other
     * values draw the simple needle.
     * @param width The width of the area the needle fits in.
     * @param height The height of that area.
     */
    void drawNeedle(int styleNumber, double rad, Color outsideColor, Color insideColor,
                    int width, int height, Graphics g) {
        Graphics2D g2 = prepare(g);
        g2.rotate(rad);
        double r = radius(width, height) - 1, w = r / 5;
        switch (styleNumber) {
        case IlvJCompass.NEEDLE_STYLE_COMPASS:
            draw(g2, kite(r, w, 0), insideColor, outsideColor);
            draw(g2, kite(r, w, Math.PI), null, outsideColor);
            break;
        case IlvJCompass.NEEDLE_STYLE_CROSS:
            for (int i = 1; i < 4; i++)
                draw(g2, kite(r * 0.6, w * 0.7, i * Math.PI / 2), null, outsideColor);
            draw(g2, kite(r, w * 0.7, 0), insideColor, outsideColor);
            break;
        case IlvJCompass.NEEDLE_STYLE_COMPASS_ROSE:
            for (int i = 1; i < 8; i += 2)
                draw(g2, kite(r * 0.55, w * 0.6, i * Math.PI / 4), null, outsideColor);
            for (int i = 1; i < 4; i++)
                draw(g2, kite(r * 0.85, w, i * Math.PI / 2), null, outsideColor);
            draw(g2, kite(r, w, 0), insideColor, outsideColor);
            break;
        default:
            g2.setColor(outsideColor);
            g2.setStroke(new BasicStroke(2));
            g2.draw(new Line2D.Double(0, r * 0.5, 0, -r * 0.4));
            Path2D head = new Path2D.Double();
            head.moveTo(0, -r);
            head.lineTo(w, -r * 0.4);
            head.lineTo(-w, -r * 0.4);
            head.closePath();
            g2.setStroke(new BasicStroke(1));
            draw(g2, head, insideColor, outsideColor);
        }
        g2.dispose();
    }

    /** A kite from the centre to length r, half width w at a fifth of its length, turned by a. */
    private static Path2D kite(double r, double w, double a) {
        double s = Math.sin(a), c = Math.cos(a);
        double[][] p = { { 0, -r }, { w, -r / 5 }, { 0, 0 }, { -w, -r / 5 } };
        Path2D path = new Path2D.Double();
        for (int i = 0; i < p.length; i++) {
            double x = p[i][0] * c - p[i][1] * s, y = p[i][0] * s + p[i][1] * c;
            if (i == 0)
                path.moveTo(x, y);
            else
                path.lineTo(x, y);
        }
        path.closePath();
        return path;
    }

    /** Fills the shape (unless fill is null) and outlines it. */
    private static void draw(Graphics2D g2, Path2D shape, Color fill, Color outline) {
        if (fill != null) {
            g2.setColor(fill);
            g2.fill(shape);
        }
        g2.setColor(outline);
        g2.draw(shape);
    }

    /** A copy of g, antialiased, with its origin at the centre of the component. */
    private Graphics2D prepare(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.translate(size.width / 2.0, size.height / 2.0);
        return g2;
    }

    private static double radius(int width, int height) {
        return Math.max(1, Math.min(width, height) / 2.0 - 1);
    }

    Dimension getMinimumSize() {
        return new Dimension(32, 32);
    }

    Dimension getPreferredSize() {
        return new Dimension(80, 80);
    }

    void setDecorationForeground(Color c) {
        decorationForeground = c;
    }

    void setDecorationBackground(Color c) {
        decorationBackground = c;
    }

    void setCartographicForeground(Color c) {
        cartographicForeground = c;
    }

    void setCartographicBackground(Color c) {
        cartographicBackground = c;
    }

    void setGeographicForeground(Color c) {
        geographicForeground = c;
    }

    void setGeographicBackground(Color c) {
        geographicBackground = c;
    }

    void setCartographicNeedleStyle(int style) {
        cartographicNeedleStyle = style;
    }

    void setGeographicNeedleStyle(int style) {
        geographicNeedleStyle = style;
    }
}
