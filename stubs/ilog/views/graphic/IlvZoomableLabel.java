/*
 * Stand-in for the framework class ilog.views.graphic.IlvZoomableLabel, which can't be had
 * here. Written from its callers in this project: a text whose glyph outlines belong to the
 * manager, so it scales with the zoom. The outlines are laid out from the text's baseline
 * origin and placed by the label's own transformer (applyTransform composes into it), which
 * first centres them on the given point. They are filled and/or stroked with paints.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvToolkit;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

public class IlvZoomableLabel extends IlvGraphic {
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private String label;
    private Font font = IlvToolkit.defaultFont;
    private IlvTransformer transformer;
    private Paint fillPaint = Color.black;
    private Paint strokePaint = Color.black;
    private boolean fillOn = true;
    private boolean strokeOn;
    private Stroke stroke = new BasicStroke(1f);

    /** Creates the label <code>label</code> centred on <code>center</code>. */
    public IlvZoomableLabel(IlvPoint center, String label) {
        this.label = label;
        Rectangle2D b = outline(new IlvTransformer()).getBounds2D();
        transformer = new IlvTransformer(new IlvPoint(center.x - (float) b.getCenterX(),
                                                      center.y - (float) b.getCenterY()));
    }

    /** Copies <code>source</code>. */
    public IlvZoomableLabel(IlvZoomableLabel source) {
        super(source);
        label = source.label;
        font = source.font;
        transformer = new IlvTransformer(source.transformer);
        fillPaint = source.fillPaint;
        strokePaint = source.strokePaint;
        fillOn = source.fillOn;
        strokeOn = source.strokeOn;
        stroke = source.stroke;
    }

    /** Reads a label written by {@link #write}. */
    public IlvZoomableLabel(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        label = stream.readString("label");
        transformer = GraphicUtil.transformer(stream.readDoubleArray("transformer"));
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("label", label);
        stream.write("transformer", GraphicUtil.values(transformer));
    }

    public IlvGraphic copy() {
        return new IlvZoomableLabel(this);
    }

    public String getLabel() {
        return label;
    }

    public Font getFont() {
        return font;
    }

    /** A copy of the transformer placing the outlines in the manager. */
    public IlvTransformer getTransformer() {
        return new IlvTransformer(transformer);
    }

    public boolean isFillOn() {
        return fillOn;
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public boolean isStrokeOn() {
        return strokeOn;
    }

    public Paint getStrokePaint() {
        return strokePaint;
    }

    public Stroke getStroke() {
        return stroke;
    }

    /** The glyph outlines through the label's transformer then <code>t</code>. */
    private Shape outline(IlvTransformer t) {
        if (label == null || label.length() == 0)
            return new GeneralPath();
        IlvTransformer f = transformer == null ? new IlvTransformer() : getTransformer();
        if (t != null)
            f.compose(t);
        return new TextLayout(label, font, FRC).getOutline(f.getAffineTransform());
    }

    public IlvRect boundingBox(IlvTransformer t) {
        return new IlvRect(outline(t).getBounds2D());
    }

    public void applyTransform(IlvTransformer t) {
        transformer.compose(t);
    }

    public void draw(Graphics g, IlvTransformer t) {
        Graphics2D g2 = (Graphics2D) g;
        Shape s = outline(t);
        if (fillOn && fillPaint != null) {
            g2.setPaint(fillPaint);
            g2.fill(s);
        }
        if (strokeOn && strokePaint != null) {
            g2.setPaint(strokePaint);
            g2.setStroke(stroke);
            g2.draw(s);
        }
    }
}
