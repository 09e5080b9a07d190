package ilog.views.maps.rendering;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.IlvMapRenderException;
import ilog.views.maps.geometry.IlvMapText;
import ilog.views.maps.graphic.IlvMapGraphicText;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.io.IOException;

/**
 * A renderer for {@link ilog.views.maps.geometry.IlvMapText}: it projects the location of the
 * text and makes a label of the label class there with {@link #createText}, styled by the
 * {@link IlvMapTextRenderingStyle}.
 * @see IlvMapTextRenderer
 */
public class IlvDefaultTextRenderer implements IlvFeatureRenderer {

    private Class labelClass = IlvMapGraphicText.class;
    private IlvMapTextRenderingStyle textRenderingStyle;
    /** Scratch point of makeGraphic; label classes copy their anchor. */
    private IlvPoint viewsPoint = new IlvPoint();

    /**
     * Creates a text renderer making {@link IlvMapGraphicText} labels.
     */
    public IlvDefaultTextRenderer() {
    }

    /**
     * Reads a text renderer from a stream.
     */
    public IlvDefaultTextRenderer(IlvInputStream stream) throws IlvReadFileException {
        try {
            textRenderingStyle = (IlvMapTextRenderingStyle) stream.readPersistentObject("textStyle");
        } catch (IlvFieldNotFoundException e) {
            textRenderingStyle = null;
        }
        try {
            labelClass = Class.forName(stream.readString("labelClass"));
        } catch (IlvFieldNotFoundException e) {
            labelClass = IlvMapGraphicText.class;
        } catch (ClassNotFoundException e) {
            throw new IlvReadFileException("unknown label class " + e.getMessage());
        }
    }

    /**
     * Sets the class of the labels, given to {@link #createText}.
     */
    public void setLabelClass(Class labelClass) {
        this.labelClass = labelClass;
    }

    /**
     * Returns the class of the labels.
     */
    public Class getLabelClass() {
        return labelClass;
    }

    /**
     * Returns the style, creating a default one if none is set.
     */
    public IlvMapTextRenderingStyle getTextRenderingStyle() {
        if (textRenderingStyle == null)
            textRenderingStyle = new IlvMapTextRenderingStyle();
        return textRenderingStyle;
    }

    /**
     * Sets the style.
     */
    public void setTextRenderingStyle(IlvMapTextRenderingStyle style) {
        textRenderingStyle = style;
    }

    /**
     * Renders an {@link ilog.views.maps.geometry.IlvMapText} at its projected location.
     * @throws IlvMapRenderException If the geometry is not a text.
     */
    public IlvGraphic makeGraphic(IlvMapFeature feature, IlvCoordinateTransformation transform)
        throws IlvMapRenderException, IlvCoordinateTransformationException {
        IlvMapGeometry geometry = feature.getGeometry();
        if (geometry == null)
            return null;
        if (!(geometry instanceof IlvMapText))
            throw new IlvMapRenderException("Not an IlvMapText geometry");
        IlvMapText text = (IlvMapText) geometry;
        IlvProjectionUtil.ToViews(transform, text.getLocation(), viewsPoint);
        return createText(labelClass, viewsPoint, text.getText(), getTextRenderingStyle());
    }

    /**
     * Makes a label of class <code>textClass</code>, through its public constructor taking the
     * anchor (an IlvPoint or an IlvRect) and the text. An {@link IlvMapGraphicText} gets the
     * font, paints, attachment and antialiasing of the style.
     * @throws IlvMapRenderException If the label can't be made.
     */
    public IlvGraphic createText(Class textClass, Object attachment, String text,
                                 IlvMapTextRenderingStyle style) throws IlvMapRenderException {
        Class anchorType = attachment instanceof IlvRect ? IlvRect.class : IlvPoint.class;
        IlvGraphic label;
        try {
            label = (IlvGraphic) textClass.getConstructor(new Class[] { anchorType, String.class })
                .newInstance(new Object[] { attachment, text });
        } catch (Exception e) {
            throw new IlvMapRenderException("Can't create a " + textClass.getName() + ": " + e);
        }
        if (label instanceof IlvMapGraphicText) {
            IlvMapGraphicText t = (IlvMapGraphicText) label;
            t.setFont(style.getFont());
            t.setFillPaint(style.getFillPaint());
            t.setStrokePaint(style.getStrokePaint());
            t.setBackgroundPaint(style.getBackgroundPaint());
            t.setFramePaint(style.getFramePaint());
            t.setAttachment(style.getAttachment());
            t.setAntialiasing(style.isAntialiasing());
        }
        return label;
    }

    /**
     * Writes this renderer.
     */
    public void write(IlvOutputStream stream) throws IOException {
        if (textRenderingStyle != null)
            stream.write("textStyle", textRenderingStyle);
        stream.write("labelClass", labelClass.getName());
    }

    /**
     * Always returns <code>true</code>.
     */
    public boolean isPersistent() {
        return true;
    }
}
