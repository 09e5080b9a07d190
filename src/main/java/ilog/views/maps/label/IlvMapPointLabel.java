package ilog.views.maps.label;

import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;

import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Rectangle2D;

/**
 * A {@link IlvMapLabelingLabel} for points: the label is put beside each point, in the first
 * free place of the usual cartographic order (upper right, upper left, lower right, lower left,
 * right, left, above, below), or on the point first when the style draws centred labels.
 */
public class IlvMapPointLabel extends IlvMapLabelingLabel {
    private final IlvPoint[] points;
    private final ParameterRecord parameters;

    /**
     * Creates a label for points.
     * @param label the text, or null.
     * @param img the image drawn above the text, or null.
     * @param style the style.
     * @param points the labeled points, in manager coordinates.
     * @param parms the placement parameters, or null for the defaults.
     */
    public IlvMapPointLabel(String label, Image img, IlvMapLabelStyle style, IlvPoint[] points,
                            ParameterRecord parms) {
        super(label, img, style);
        this.points = points;
        parameters = parms != null ? parms : new ParameterRecord();
    }

    /**
     * Places one label beside each point that has a free place around it.
     */
    @Override
    public void placeLabels(IlvManagerView view, IlvLabelingAreas labelingAreas,
                            boolean newLabel) {
        getLabelShapes().removeAllElements();
        getOutlineShapes().removeAllElements();
        getImageAnchorPoints().removeAllElements();
        String text = getText();
        if (text == null && getImage() == null)
            return;
        // The block is the image stacked above the text, both centred horizontally.
        Font font = getLabelStyle().getLabelFont();
        float textWidth = 0, textHeight = 0, ascent = 0;
        if (text != null) {
            Rectangle2D r = font.getStringBounds(text, getFontRenderContext());
            textWidth = (float) r.getWidth();
            textHeight = (float) r.getHeight();
            ascent = font.getLineMetrics(text, getFontRenderContext()).getAscent();
        }
        int imgWidth = 0, imgHeight = 0, spacing = 0;
        if (getImage() != null) {
            imgWidth = getImage().getWidth(null);
            imgHeight = getImage().getHeight(null);
            spacing = parameters.imageLabelVerticalSpacing;
        }
        float w = Math.max(textWidth, imgWidth);
        float h = textHeight + spacing + imgHeight;
        float gap = parameters.size + parameters.offset;
        int dd = parameters.clutterDistance;
        IlvTransformer t = view.getTransformer();
        Rectangle2D r1 = new Rectangle2D.Float();
        for (int i = 0; i < points.length; i++) {
            IlvPoint p = new IlvPoint(points[i]);
            t.apply(p);
            float[] xs = { p.x + gap, p.x - gap - w, p.x + gap, p.x - gap - w,
                           p.x + gap, p.x - gap - w, p.x - w / 2, p.x - w / 2 };
            float[] ys = { p.y - gap - h, p.y - gap - h, p.y + gap, p.y + gap,
                           p.y - h / 2, p.y - h / 2, p.y - gap - h, p.y + gap };
            int first = getLabelStyle().isDrawCentered() ? -1 : 0;
            for (int j = first; j < xs.length; j++) {
                float x = j < 0 ? p.x - w / 2 : xs[j];
                float y = j < 0 ? p.y - h / 2 : ys[j];
                r1.setRect(x - dd, y - dd, w + 2 * dd, h + 2 * dd);
                if (!labelingAreas.bounds.contains(r1) || labelingAreas.intersects(r1))
                    continue;
                if (getImage() != null)
                    getImageAnchorPoints().add(new Point((int) (x + (w - imgWidth) / 2), (int) y));
                if (text != null)
                    addText(text, x + (w - textWidth) / 2, y + imgHeight + spacing + ascent);
                labelingAreas.add(r1);
                r1 = new Rectangle2D.Float();
                break;
            }
        }
    }

    /**
     * The placement parameters of a point label.
     */
    public static class ParameterRecord {
        /** The half size of the point symbol, in pixels: the label stays clear of it. */
        public int size = 0;
        /** The distance between the point symbol and the label, in pixels. */
        public int offset = 2;
        /** The margin kept around the label when testing it against the labels placed. */
        public int clutterDistance = 1;
        /** Pixels between the image and the text, when there is an image. */
        public int imageLabelVerticalSpacing = 2;
    }
}
