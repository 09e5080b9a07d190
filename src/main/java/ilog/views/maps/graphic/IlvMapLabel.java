package ilog.views.maps.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

/**
 * A map text used as a label that a labeler can move: its box is shifted from the attached
 * place by an offset in view pixels, and it is visible at a zoom only when its drawn font height
 * lies between the minimum and maximum heights of its style.
 * @see IlvAnchoredLabel
 */
public class IlvMapLabel extends IlvMapGraphicText {

    /** The anchored label holding this label, or null. */
    IlvAnchoredLabel anchoredLabel;

    /**
     * Creates a label attached to a point.
     * @param point The anchor, copied.
     * @param text The text.
     */
    public IlvMapLabel(IlvPoint point, String text) {
        super(point, text);
    }

    /**
     * Copy constructor; the copy belongs to no anchored label.
     */
    public IlvMapLabel(IlvMapLabel source) {
        super(source);
    }

    /**
     * Reads a label written by {@link #write}; its anchored label, if any, sets itself as owner.
     */
    public IlvMapLabel(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
    }

    /** {@inheritDoc} */
    @Override
    public IlvGraphic copy() {
        return new IlvMapLabel(this);
    }

    /**
     * Sets the offset of the label box from its attached place, in view pixels.
     */
    public void setOffset(float dx, float dy) {
        offsetX = dx;
        offsetY = dy;
    }

    /** Returns the horizontal offset, in view pixels. */
    public float getOffsetX() {
        return offsetX;
    }

    /** Returns the vertical offset, in view pixels. */
    public float getOffsetY() {
        return offsetY;
    }

    /**
     * Tells whether the label is visible and readable at <code>t</code>: its font height at that
     * zoom is within the height limits of the style.
     */
    public boolean isVisible(IlvTransformer t) {
        float h = viewFontSize(t);
        return isVisible() && h >= textStyle().getMinimumHeight()
            && h <= textStyle().getMaximumHeight();
    }
}
