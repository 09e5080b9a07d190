package ilog.views.maps.label;

import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.util.Vector;

/**
 * The base of the labels placed by {@link IlvMapLabelManager}. A label holds a text, an optional
 * image and a style; {@link #placeLabels} finds a free place for it in view coordinates, avoiding
 * the areas already taken, and stores the resulting glyph shapes, outline shapes and image
 * positions, which {@link #drawLabel} then draws.
 */
public abstract class IlvMapLabelingLabel {
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private final String text;
    private final Image image;
    private final IlvMapLabelStyle labelStyle;
    private final Vector labelShapes = new Vector();
    private final Vector outlineShapes = new Vector();
    private final Vector imageAnchorPoints = new Vector();
    private IlvManagerLayer ownerLayer;
    private boolean buffered;
    private boolean renderComplete = true;

    /**
     * Creates a label.
     * @param text the text, or null.
     * @param img the image drawn with the text, or null.
     * @param style the style of the label.
     */
    public IlvMapLabelingLabel(String text, Image img, IlvMapLabelStyle style) {
        this.text = text;
        this.image = img;
        this.labelStyle = style;
    }

    /** Returns the text, or null. */
    public String getText() {
        return text;
    }

    /** Returns the image, or null. */
    public Image getImage() {
        return image;
    }

    /** Returns the style of this label. */
    public IlvMapLabelStyle getLabelStyle() {
        return labelStyle;
    }

    /** The shapes of the placed glyphs (filled with the label colour), in view coordinates. */
    public Vector getLabelShapes() {
        return labelShapes;
    }

    /** The shapes of the outlines around the glyphs (filled with the outline colour). */
    public Vector getOutlineShapes() {
        return outlineShapes;
    }

    /** The top-left corners (<code>java.awt.Point</code>) where the image is drawn. */
    public Vector getImageAnchorPoints() {
        return imageAnchorPoints;
    }

    /**
     * The font render context with which labels measure and shape their text (antialiased,
     * fractional metrics), shared by all labels.
     */
    protected FontRenderContext getFontRenderContext() {
        return FRC;
    }

    /**
     * Places the label in the view: clears the former placement, looks for a place that is free
     * in <code>labelingAreas</code> (in view coordinates), fills the shapes and image points and
     * reserves the place taken. Nothing is filled when no place is found.
     * @param view the view giving the transformer.
     * @param labelingAreas the areas already taken; its bounds limit the placement.
     * @param newLabel <code>true</code> when the label is not among the labels shown now; the
     *            labels of this package place themselves the same way either way.
     */
    public abstract void placeLabels(IlvManagerView view, IlvLabelingAreas labelingAreas,
                                     boolean newLabel);

    /** Returns the manager layer whose labels include this one, or null. */
    public IlvManagerLayer getOwnerLayer() {
        return ownerLayer;
    }

    /** Sets the manager layer whose labels include this one. */
    public void setOwnerLayer(IlvManagerLayer layer) {
        ownerLayer = layer;
    }

    /**
     * Sets whether the label is being drawn into the off-screen image of the label manager; an
     * image not yet loaded then makes {@link #isRenderComplete} false so that the image is drawn
     * again later.
     */
    public void setBuffered(boolean buffered) {
        this.buffered = buffered;
    }

    /** Returns false when the last buffered drawing missed an image not yet loaded. */
    public boolean isRenderComplete() {
        return renderComplete;
    }

    /**
     * Draws the placed label: the outlines, then the glyphs over them, then the image.
     */
    public void drawLabel(Graphics2D g) {
        if (!outlineShapes.isEmpty()) {
            g.setColor(labelStyle.getOutlineColor());
            for (int i = 0; i < outlineShapes.size(); i++)
                g.fill((Shape) outlineShapes.get(i));
        }
        g.setColor(labelStyle.getLabelColor());
        for (int i = 0; i < labelShapes.size(); i++)
            g.fill((Shape) labelShapes.get(i));
        boolean complete = true;
        for (int i = 0; i < imageAnchorPoints.size(); i++) {
            Point p = (Point) imageAnchorPoints.get(i);
            complete &= g.drawImage(image, p.x, p.y, null);
        }
        renderComplete = complete || !buffered;
    }

    /**
     * Stores the glyphs of <code>s</code> drawn in the style's font from the baseline point
     * (x, y), and their outline when
     * the style draws one.
     */
    void addText(String s, float x, float y) {
        Shape glyphs = labelStyle.getLabelFont().createGlyphVector(FRC, s).getOutline(x, y);
        labelShapes.add(glyphs);
        if (labelStyle.isDrawOutline())
            outlineShapes.add(labelStyle.getLabelStroke().createStrokedShape(glyphs));
    }
}
