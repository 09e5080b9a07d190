package ilog.views.maps.label;

import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvPolyline;

import java.awt.Font;
import java.awt.Image;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * A {@link IlvMapLabelingLabel} for lines: the text follows the polyline, glyph by glyph, just
 * above the line and read from left to right. The middle of the line is tried first, then places
 * further towards both ends; a place is refused where the line bends too much under the text or
 * where a glyph would meet a label already placed. The image, if any, is not drawn.
 */
public class IlvMapLineLabel extends IlvMapLabelingLabel {
    private final IlvPolyline polyline;
    private final ParameterRecord parameters;

    /**
     * Creates a label for a line.
     * @param label the text.
     * @param img an image (not drawn along lines), or null.
     * @param style the style.
     * @param polyline the labeled line, in manager coordinates.
     * @param parms the placement parameters, or null for the defaults.
     */
    public IlvMapLineLabel(String label, Image img, IlvMapLabelStyle style, IlvPolyline polyline,
                           ParameterRecord parms) {
        super(label, img, style);
        this.polyline = polyline;
        parameters = parms != null ? parms : new ParameterRecord();
    }

    /**
     * Places the text once along the line if a free place is found.
     */
    @Override
    public void placeLabels(IlvManagerView view, IlvLabelingAreas labelingAreas,
                            boolean newLabel) {
        getLabelShapes().removeAllElements();
        getOutlineShapes().removeAllElements();
        getImageAnchorPoints().removeAllElements();
        String text = getText();
        int n = polyline.getPointsCardinal();
        if (text == null || text.length() == 0 || n < 2)
            return;
        IlvTransformer t = view.getTransformer();
        float[] xs = new float[n], ys = new float[n], cum = new float[n];
        for (int i = 0; i < n; i++) {
            IlvPoint p = polyline.getPointAt(i, t);
            xs[i] = p.x;
            ys[i] = p.y;
            if (i > 0)
                cum[i] = cum[i - 1] + (float) Math.hypot(xs[i] - xs[i - 1], ys[i] - ys[i - 1]);
        }
        Font font = getLabelStyle().getLabelFont();
        GlyphVector gv = font.createGlyphVector(getFontRenderContext(), text);
        float width = (float) gv.getLogicalBounds().getWidth();
        float total = cum[n - 1];
        if (width + 2 * parameters.clutterDistance > total)
            return;
        LineMetrics lm = font.getLineMetrics(text, getFontRenderContext());
        // Moves the baseline up so that the text stands clear of the line.
        float shift = -(lm.getDescent() + parameters.offset);
        float centre = (total - width) / 2;
        float step = Math.max(width / 2, 10);
        for (int k = 0; centre - k * step >= 0 || centre + k * step <= total - width; k++) {
            for (int sign = 1; sign >= -1; sign -= 2) {
                float start = centre + sign * k * step;
                if (start < 0 || start > total - width || (k == 0 && sign < 0))
                    continue;
                if (tryPlace(gv, start, width, shift, xs, ys, cum, labelingAreas))
                    return;
            }
        }
    }

    /**
     * Places the glyphs from <code>start</code> (a distance along the line) if the line bends
     * little enough there and every glyph is free; returns whether it did.
     */
    private boolean tryPlace(GlyphVector gv, float start, float width, float shift, float[] xs,
                             float[] ys, float[] cum, IlvLabelingAreas areas) {
        float[] a = pointAt(start, xs, ys, cum);
        float[] b = pointAt(start + width, xs, ys, cum);
        // Text read from right to left would be upside down: it runs the other way instead.
        boolean reversed = b[0] < a[0];
        int count = gv.getNumGlyphs();
        ArrayList shapes = new ArrayList(count);
        ArrayList rects = new ArrayList(count);
        double lastAngle = Double.NaN;
        double maxBend = Math.toRadians(parameters.maxBendAngle);
        int dd = parameters.clutterDistance;
        for (int i = 0; i < count; i++) {
            Rectangle2D gb = gv.getGlyphLogicalBounds(i).getBounds2D();
            float mid = (float) gb.getCenterX();
            float d = reversed ? start + width - mid : start + mid;
            float[] p = pointAt(d, xs, ys, cum);
            double angle = p[2] + (reversed ? Math.PI : 0);
            if (!Double.isNaN(lastAngle)) {
                double bend = Math.abs(Math.IEEEremainder(angle - lastAngle, 2 * Math.PI));
                if (bend > maxBend)
                    return false;
            }
            lastAngle = angle;
            AffineTransform at = AffineTransform.getTranslateInstance(p[0], p[1]);
            at.rotate(angle);
            at.translate(-mid, shift);
            Shape glyph = at.createTransformedShape(gv.getGlyphOutline(i));
            Rectangle2D r = at.createTransformedShape(gb).getBounds2D();
            r.setRect(r.getX() - dd, r.getY() - dd, r.getWidth() + 2 * dd, r.getHeight() + 2 * dd);
            if (!areas.bounds.contains(r) || areas.intersects(r))
                return false;
            shapes.add(glyph);
            rects.add(r);
        }
        for (int i = 0; i < count; i++) {
            Shape glyph = (Shape) shapes.get(i);
            getLabelShapes().add(glyph);
            if (getLabelStyle().isDrawOutline())
                getOutlineShapes().add(getLabelStyle().getLabelStroke().createStrokedShape(glyph));
            areas.add((Rectangle2D) rects.get(i));
        }
        return true;
    }

    /**
     * Returns x, y and the direction (radians) of the line at distance <code>d</code> along it.
     */
    private static float[] pointAt(float d, float[] xs, float[] ys, float[] cum) {
        int j = 0;
        while (j < cum.length - 2 && (cum[j + 1] < d || cum[j + 1] == cum[j]))
            j++;
        float len = cum[j + 1] - cum[j];
        float f = len == 0 ? 0 : (d - cum[j]) / len;
        float dx = xs[j + 1] - xs[j], dy = ys[j + 1] - ys[j];
        return new float[] { xs[j] + f * dx, ys[j] + f * dy, (float) Math.atan2(dy, dx) };
    }

    /**
     * The placement parameters of a line label.
     */
    public static class ParameterRecord {
        /** The margin kept around each glyph when testing it against the labels placed. */
        public int clutterDistance = 1;
        /** The distance between the line and the text, in pixels. */
        public int offset = 2;
        /** The largest turn of the line between two glyphs, in degrees. */
        public int maxBendAngle = 30;
    }
}
