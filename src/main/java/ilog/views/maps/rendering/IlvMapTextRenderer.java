package ilog.views.maps.rendering;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvMapRenderException;
import ilog.views.maps.graphic.IlvMapFixedGraphic;
import ilog.views.maps.graphic.IlvMapGraphicText;

/**
 * A text renderer for rendering text labels in maps.
 * <p>
 * It uses an {@link ilog.views.maps.rendering.IlvMapTextRenderingStyle} object to retrieve the 
 * style used for rendering a label.
 * The re-implemented method {@code createText(Class,java.lang.Object,java.lang.String,IlvMapTextRenderingStyle)}
 * creates an {@link ilog.views.maps.graphic.IlvMapGraphicText} using the rendering
 * style attributes to set up the label font, colors, etc.
 * 
 * @see IlvMapTextRenderingStyle
 */
public class IlvMapTextRenderer extends IlvDefaultTextRenderer {

    /**
     * Whether the label is resized when the display area is zoomed.
     */
    boolean zoomable;

    /**
     * Constructor.
     */
    public IlvMapTextRenderer() {
        setLabelClass(IlvMapGraphicText.class);
    }

    public IlvMapTextRenderer(IlvInputStream in) throws IlvReadFileException {
        super(in);
    }

    /**
     * The anchor must be an IlvPoint or an IlvRect. Anything else, null included, raises
     * IlvMapRenderException. fontStyle must not be null. Later setter calls on the style do not
     * reach labels that were already created.
     */
    @Override
    public IlvGraphic createText(Class textClass, Object attachment, String text, 
                                 IlvMapTextRenderingStyle fontStyle) 
        throws IlvMapRenderException 
    {
        IlvMapGraphicText label = null;
        if (attachment instanceof IlvPoint) {
            label = new IlvMapGraphicText((IlvPoint)attachment, text);
        } else if (attachment instanceof IlvRect) {
            label = new IlvMapGraphicText((IlvRect)attachment, text);
        } else {
            throw new IlvMapRenderException("Unexpected anchor type "+attachment);
        }
        label.setUsingFractionalMetrics(true);
        label.setFillPaint(fontStyle.getFillPaint());
        label.setStrokePaint(fontStyle.getStrokePaint());
        label.setBackgroundPaint(fontStyle.getBackgroundPaint());
        label.setFramePaint(fontStyle.getFramePaint());
        label.setAlignment(fontStyle.getAlignment());
        label.setInterline(fontStyle.getInterline());        
        label.setFont(fontStyle.getFont());
        label.setAttachment(fontStyle.getAttachment());
        label.setAntialiasing(fontStyle.isAntialiasing());
        label.setMaximumHeight(fontStyle.getMaximumHeight());
        label.setMinimumHeight(fontStyle.getMinimumHeight());
        label.setInnerMargin(fontStyle.getInnerMargin());
        // zoomable is false by default, so labels are wrapped in IlvMapFixedGraphic unless
        // setZoomable(true) was called. The wrapper takes over the label's style.
        if (!zoomable) {
            IlvMapFixedGraphic fgl = new IlvMapFixedGraphic(label, 16, null);
            fgl.setStyle(label.getStyle());
            return fgl;
        } else {
            return label;
        }
    }

    /**
     * Returns whether the label is resized when the display area is zoomed.
     * @return Whether the label is resized when the display area is zoomed.
     */
    public boolean isZoomable() {
        return zoomable;
    }

    /**
     * Sets whether the label is resized when the display area is zoomed.
     * @param zoomable Whether the label is resized when the display area is zoomed.
     */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

}
