package ilog.views.maps.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.graphic.style.IlvMapTextStyle;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.BasicStroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.io.IOException;

/**
 * A text of one or more lines (separated by <code>'\n'</code>), attached to a point or placed in
 * a rectangle of the manager. Its look comes from an {@link IlvMapTextStyle}: the glyphs are
 * filled and outlined with paints, the text box can have a background and a frame, and the
 * drawn font height (the font size times the zoom) is kept between the minimum and maximum
 * heights.
 * <p>
 * The attachment says which point of the text box lies on the anchor point, or where the box
 * lies in the anchor rectangle: a combination of {@link #LEFT}, {@link #RIGHT}, {@link #TOP} and
 * {@link #BOTTOM}, or {@link #CENTER}. The alignment places the lines in the box:
 * {@link #LEFT_ALIGNMENT}, {@link #CENTER_ALIGNMENT} or {@link #RIGHT_ALIGNMENT}.
 */
public class IlvMapGraphicText extends IlvGraphic implements IlvMapGraphic {

    /** Attachment: the left side of the box is on the anchor. */
    public static final int LEFT = 1;
    /** Attachment: the right side of the box is on the anchor. */
    public static final int RIGHT = 2;
    /** Attachment: the top side of the box is on the anchor. */
    public static final int TOP = 4;
    /** Attachment: the bottom side of the box is on the anchor. */
    public static final int BOTTOM = 8;
    /** Attachment: the box is centred on the anchor. */
    public static final int CENTER = 16;

    /** Alignment of the lines on the left of the box. */
    public static final int LEFT_ALIGNMENT = 1;
    /** Alignment of the lines in the middle of the box. */
    public static final int CENTER_ALIGNMENT = 2;
    /** Alignment of the lines on the right of the box. */
    public static final int RIGHT_ALIGNMENT = 3;

    /** The anchor, a zero-size rectangle for a point anchor. */
    private final IlvRect anchor;
    private String text;
    private IlvMapTextStyle style;
    /** Offset of the box, in view pixels (used by labels that are moved by a labeler). */
    float offsetX;
    float offsetY;

    /**
     * Creates a text attached to a point.
     * @param point The anchor, copied.
     * @param text The text.
     */
    public IlvMapGraphicText(IlvPoint point, String text) {
        this.anchor = new IlvRect(point.x, point.y, 0f, 0f);
        this.text = text;
    }

    /**
     * Creates a text placed in a rectangle.
     * @param rect The rectangle, copied.
     * @param text The text.
     */
    public IlvMapGraphicText(IlvRect rect, String text) {
        this.anchor = new IlvRect(rect);
        this.text = text;
    }

    /**
     * Copy constructor; the style is shared.
     */
    public IlvMapGraphicText(IlvMapGraphicText source) {
        super(source);
        anchor = new IlvRect(source.anchor);
        text = source.text;
        style = source.style;
        offsetX = source.offsetX;
        offsetY = source.offsetY;
    }

    /**
     * Reads a text written by {@link #write}; the style is optional.
     */
    public IlvMapGraphicText(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        anchor = stream.readRect("anchor");
        text = stream.readString("text");
        offsetX = stream.readFloat("offsetX");
        offsetY = stream.readFloat("offsetY");
        try {
            setStyle((IlvMapStyle) stream.readPersistentObject("style"));
        } catch (IlvFieldNotFoundException e) {
            // created on first use
        }
    }

    /** Writes the anchor, the text, the offset and the style, if any. */
    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("anchor", anchor);
        stream.write("text", text);
        stream.write("offsetX", offsetX);
        stream.write("offsetY", offsetY);
        if (style != null)
            stream.write("style", style);
    }

    /** {@inheritDoc} */
    public IlvGraphic copy() {
        return new IlvMapGraphicText(this);
    }

    /** Returns the text. */
    public String getText() {
        return text;
    }

    /** Sets the text. */
    public void setText(String text) {
        this.text = text;
    }

    /** Returns a copy of the anchor rectangle; a zero-size one for a point anchor. */
    public IlvRect getAnchor() {
        return new IlvRect(anchor);
    }

    // ------------------------------------------------------------------ style

    /** Returns the style, created on first use. */
    public IlvMapStyle getStyle() {
        return textStyle();
    }

    /** Sets the style; styles other than {@link IlvMapTextStyle} are ignored. */
    public void setStyle(IlvMapStyle style) {
        if (style instanceof IlvMapTextStyle) {
            this.style = (IlvMapTextStyle) style;
            this.style.setGraphic(this);
        }
    }

    IlvMapTextStyle textStyle() {
        if (style == null)
            setStyle(new IlvMapTextStyle());
        return style;
    }

    /** Sets whether fractional font metrics are used. */
    public void setUsingFractionalMetrics(boolean b) {
        textStyle().setUsingFractionalMetrics(b);
    }

    /** Sets the paint filling the glyphs. */
    public void setFillPaint(Paint p) {
        textStyle().setFillPaint(p);
    }

    /** Sets the paint outlining the glyphs. */
    public void setStrokePaint(Paint p) {
        textStyle().setStrokePaint(p);
    }

    /** Sets the paint filling the text box. */
    public void setBackgroundPaint(Paint p) {
        textStyle().setBackgroundPaint(p);
    }

    /** Sets the paint of the frame of the text box. */
    public void setFramePaint(Paint p) {
        textStyle().setFramePaint(p);
    }

    /** Sets the alignment of the lines. */
    public void setAlignment(int alignment) {
        textStyle().setAlignment(alignment);
    }

    /** Sets the line spacing factor. */
    public void setInterline(float interline) {
        textStyle().setInterline(interline);
    }

    /** Sets the font. */
    public void setFont(Font font) {
        textStyle().setFont(font);
    }

    /** Sets the attachment. */
    public void setAttachment(int attachment) {
        textStyle().setAttachment(attachment);
    }

    /** Sets whether the text is antialiased. */
    public void setAntialiasing(boolean b) {
        textStyle().setAntialiasing(b);
    }

    /** Sets the largest drawn font height, in pixels. */
    public void setMaximumHeight(int h) {
        textStyle().setMaximumHeight(h);
    }

    /** Sets the smallest drawn font height, in pixels. */
    public void setMinimumHeight(int h) {
        textStyle().setMinimumHeight(h);
    }

    /** Sets the space between the frame and the text, in pixels. */
    public void setInnerMargin(int m) {
        textStyle().setInnerMargin(m);
    }

    // ----------------------------------------------------------------- layout

    /** Returns the font size drawn at <code>t</code>, before the height limits. */
    float viewFontSize(IlvTransformer t) {
        return (float) (textStyle().getFont().getSize2D() * (t == null ? 1 : t.zoomFactor()));
    }

    /** The drawn lines and their place, in view coordinates. */
    private class Layout {
        Font font;
        FontRenderContext frc;
        String[] lines;
        float[] widths;
        float lineHeight;
        float ascent;
        IlvRect box;

        Layout(IlvTransformer t) {
            IlvMapTextStyle s = textStyle();
            float size = viewFontSize(t);
            size = Math.max(s.getMinimumHeight(), Math.min(s.getMaximumHeight(), size));
            font = s.getFont().deriveFont(size);
            frc = new FontRenderContext(null, s.isAntialiasing(), s.isUsingFractionalMetrics());
            lines = (text == null ? "" : text).split("\n", -1);
            widths = new float[lines.length];
            LineMetrics lm = font.getLineMetrics("Xg", frc);
            ascent = lm.getAscent();
            lineHeight = lm.getHeight() * s.getInterline();
            float w = 0;
            for (int i = 0; i < lines.length; i++) {
                widths[i] = (float) font.getStringBounds(lines[i], frc).getWidth();
                w = Math.max(w, widths[i]);
            }
            float m = s.getInnerMargin();
            float h = lineHeight * (lines.length - 1) + lm.getHeight();
            box = new IlvRect(0f, 0f, w + 2 * m, h + 2 * m);
            IlvRect a = new IlvRect(anchor);
            if (t != null)
                t.apply(a);
            int att = s.getAttachment();
            if ((att & LEFT) != 0 && (att & RIGHT) == 0)
                box.x = a.x;
            else if ((att & RIGHT) != 0 && (att & LEFT) == 0)
                box.x = a.x + a.width - box.width;
            else
                box.x = a.x + (a.width - box.width) / 2;
            if ((att & TOP) != 0 && (att & BOTTOM) == 0)
                box.y = a.y;
            else if ((att & BOTTOM) != 0 && (att & TOP) == 0)
                box.y = a.y + a.height - box.height;
            else
                box.y = a.y + (a.height - box.height) / 2;
            box.x += offsetX;
            box.y += offsetY;
        }

        /** Returns the left end of the base line of line i. */
        IlvPoint origin(int i) {
            IlvMapTextStyle s = textStyle();
            float m = s.getInnerMargin();
            float x;
            if (s.getAlignment() == LEFT_ALIGNMENT)
                x = box.x + m;
            else if (s.getAlignment() == RIGHT_ALIGNMENT)
                x = box.x + box.width - m - widths[i];
            else
                x = box.x + (box.width - widths[i]) / 2;
            return new IlvPoint(x, box.y + m + ascent + i * lineHeight);
        }
    }

    /** {@inheritDoc} */
    public IlvRect boundingBox(IlvTransformer t) {
        return new Layout(t).box;
    }

    /** Draws the background, the frame and the text. */
    public void draw(Graphics dst, IlvTransformer t) {
        Graphics2D g = (Graphics2D) dst;
        IlvMapTextStyle s = textStyle();
        Layout l = new Layout(t);
        Paint oldPaint = g.getPaint();
        Stroke oldStroke = g.getStroke();
        if (s.getBackgroundPaint() != null) {
            g.setPaint(s.getBackgroundPaint());
            g.fill(l.box);
        }
        if (s.getFramePaint() != null) {
            g.setPaint(s.getFramePaint());
            g.setStroke(new BasicStroke(1f));
            g.draw(l.box);
        }
        for (int i = 0; i < l.lines.length; i++) {
            IlvPoint o = l.origin(i);
            Shape glyphs = l.font.createGlyphVector(l.frc, l.lines[i]).getOutline(o.x, o.y);
            if (s.getFillPaint() != null) {
                g.setPaint(s.getFillPaint());
                g.fill(glyphs);
            }
            if (s.getStrokePaint() != null) {
                g.setPaint(s.getStrokePaint());
                g.draw(glyphs);
            }
        }
        g.setPaint(oldPaint);
        g.setStroke(oldStroke);
    }

    /** Moves the anchor; the text keeps its font size. */
    public void applyTransform(IlvTransformer t) {
        t.apply(anchor);
    }

    // ---------------------------------------------------------- map graphic

    /**
     * Returns a copy whose anchor is converted with <code>t</code>.
     */
    public IlvGraphic copy(IlvCoordinateTransformation t)
        throws IlvCoordinateTransformationException {
        IlvMapGraphicText res = new IlvMapGraphicText(this);
        IlvPoint p1 = IlvMapUtil.transform(new IlvPoint(anchor.x, anchor.y), t);
        IlvPoint p2 = IlvMapUtil.transform(new IlvPoint(anchor.x + anchor.width,
                                                        anchor.y + anchor.height), t);
        res.anchor.setRect(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y),
                           Math.abs(p2.x - p1.x), Math.abs(p2.y - p1.y));
        IlvMapCompositeLink.setCopyOf(this, res);
        return res;
    }

    /**
     * Returns a point at the centre of the anchor.
     */
    public IlvMapGeometry makeGeometry() {
        return new IlvMapPoint(new IlvCoordinate(anchor.getCenterX(), -anchor.getCenterY()));
    }
}
