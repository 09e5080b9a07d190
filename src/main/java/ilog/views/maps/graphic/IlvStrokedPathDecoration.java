package ilog.views.maps.graphic;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.io.IOException;

/**
 * This class renders a path with a Java stroke.
 * <p>
 * The dash array uses the same user-unit to pix ratio to offset dashes as the
 * width to space dashes.
 * 
 * @see IlvPathDecoration
 */
public class IlvStrokedPathDecoration
        extends IlvClippedPathDecoration
        implements IlvPersistentObject {

    /**
     * The width of the stroke.
     */
    private float width;

    /**
     * A value representing the cap for the stroke. The stroke might be cut at
     * ends of segments. See {@link java.awt.BasicStroke java.awt.BasicStroke}.
     */
    private int cap;

    /**
     * A value representing the join for the stroke. Joints between two segments
     * of the path can be of three kinds. See
     * {@link java.awt.BasicStroke java.awt.BasicStroke}.
     */
    private int join;

    /**
     * The miter limit of the stroke.
     */
    private float miterLimit;

    /**
     * An array defining a dash pattern for the stroke path, or null if the
     * whole path should be stroked as a solid line.
     * 
     * @see #getDashOffset
     */
    private float[] dash;

    /**
     * An offset for the dash pattern.
     * 
     * @see #getDash
     */
    private float dashOffset;

    /**
     * Whether the path drawing should be zoomed or not depending on the
     * transform passed to draw().
     */
    private boolean zoomable;

    /**
     * Constructs a path decoration using the Java stroke render. The width is
     * <code>width</code>. The cap is BasicStroke.CAP_SQUARE. The join is
     * BasicStroke.JOIN_MITER. The dash is null and is rendered following an
     * offset of 0.0f.
     * 
     * @param width
     *            The width of the stroke.
     * @param flatness
     *            The flatness of the decorated shape.
     * @param zoomable
     *            If true, the stroke is scaled with the transformer. If false,
     *            the stroke keeps a constant width on screen.
     */
    public IlvStrokedPathDecoration(float width,
                                    float flatness,
                                    boolean zoomable) {
        // Defaults are square caps, miter joins, a miter limit of 10, no dash and a dash offset of
        // 0.
        this(width,
             BasicStroke.CAP_SQUARE,
             BasicStroke.JOIN_MITER,
             10.0f,
             null,
             0.0f,
             flatness,
             zoomable);
    }

    /**
     * Constructs a path decoration with the Java stroke render.
     * 
     * @param width
     *            The width of the stroke.
     * @param cap
     *            The cap of the stroke. See
     *            {@link java.awt.BasicStroke java.awt.BasicStroke}.
     * @param join
     *            The join of the stroke. See
     *            {@link java.awt.BasicStroke java.awt.BasicStroke}.
     * @param miterLimit
     *            The miter limit of the stroke.
     * @param dash
     *            The dash pattern of the stroke path.
     * @param dashOffset
     *            The offset of the dash pattern.
     * @param flatness
     *            The flatness of the decorated shape.
     * @param zoomable
     *            If true, the stroke is scaled with the transformer. If false,
     *            the stroke keeps a constant width on screen.
     * @exception IllegalArgumentException
     *                If the cap or the join parameters are not valid.
     * @see java.awt.BasicStroke
     */
    public IlvStrokedPathDecoration(float width,
                                    int cap,
                                    int join,
                                    float miterLimit,
                                    float[] dash,
                                    float dashOffset,
                                    float flatness,
                                    boolean zoomable) {
        super(flatness);
        this.width = width;
        // Only the three BasicStroke cap constants and the three join constants are accepted.
        // Width, miter limit and dash are stored unchecked. BasicStroke rejects a negative width,
        // or a miter limit below 1 with JOIN_MITER, when draw builds the stroke.
        if (cap != BasicStroke.CAP_BUTT && cap != BasicStroke.CAP_ROUND && cap != BasicStroke.CAP_SQUARE) {
            throw new IllegalArgumentException("Wrong cap parameter");
        }
        this.cap = cap;
        if (join != BasicStroke.JOIN_BEVEL && join != BasicStroke.JOIN_MITER && join != BasicStroke.JOIN_ROUND) {
            throw new IllegalArgumentException("Wrong join parameter");
        }
        this.join = join;
        this.miterLimit = miterLimit;
        this.dash = dash;
        this.dashOffset = dashOffset;
        this.zoomable = zoomable;
    }

    /**
     * Creates a decoration from an input stream.
     * 
     * @param stream
     *            The input stream.
     * @exception IlvReadFileException
     *                If a file error occurs.
     */
    public IlvStrokedPathDecoration(IlvInputStream stream)
            throws IlvReadFileException {
        super(stream);
        width = stream.readFloat("width");
        // Cap and join read from a stream are not validated the way the constructor validates
        // them.
        cap = stream.readInt("cap");
        // "java2join" holds a BasicStroke constant. Older streams only have "join", numbered 0
        // bevel, 1 miter, 2 round, whereas BasicStroke uses 0 miter, 1 round, 2 bevel. Any other
        // legacy value is kept unchanged.
        try {
            join = stream.readInt("java2join");
        } catch (IlvFieldNotFoundException e) {
            // Convert the legacy join value to a BasicStroke join.
            join = stream.readInt("join");
            if (join == 0) {
                join = BasicStroke.JOIN_BEVEL;
            } else if (join == 1) {
                join = BasicStroke.JOIN_MITER;
            } else if (join == 2) {
                join = BasicStroke.JOIN_ROUND;
            }
        }
        miterLimit = stream.readFloat("miterLimit");
        // An absent dash leaves the field null, which draws a solid line.
        try {
            dash = stream.readFloatArray("dash");
        } catch (IlvFieldNotFoundException e) {
        }
        dashOffset = stream.readFloat("dashoffset");
        zoomable = stream.readBoolean("zoomable");
    }

    /**
     * Used to write this objects in an output stream (see
     * {@link ilog.views.io.IlvOutputStream IlvOutputStream}).
     */
    @Override
    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("width", getWidth());
        stream.write("cap", getCap());
        // The join is always written under "java2join", so a written decoration is read back
        // without the legacy mapping.
        stream.write("java2join", getJoin());
        stream.write("miterLimit", getMiterLimit());
        if (getDash() != null) {
            stream.write("dash", getDash());
        }
        stream.write("dashoffset", getDashOffset());
        stream.write("zoomable", isZoomable());
    }

    /*
     * @param graphics The graphics context.
     * 
     * @param shape The path to be drawn.
     * 
     * @param distance The distance along the path at which the drawing should
     * begin.
     * 
     * @param tr A transformer.
     */
    @Override
    public void draw(Graphics2D graphics,
                     Shape shape,
                     float distance,
                     IlvTransformer tr) {
        // The transformer is applied to the graphics, so the path is drawn in its own coordinates.
        // For a fixed-width stroke, createStroke divides by the zoom factor to cancel that
        // scaling. Stroke, paint and transform are restored afterwards.
        AffineTransform viewTransform = new AffineTransform();
        if (tr != null && !tr.isIdentity()) {
            viewTransform.setTransform(tr.getx11(),
                                       tr.getx21(),
                                       tr.getx12(),
                                       tr.getx22(),
                                       tr.getx0(),
                                       tr.gety0());
        }
        AffineTransform ot = graphics.getTransform();
        graphics.transform(viewTransform);

        Stroke os = graphics.getStroke();
        Paint op = graphics.getPaint();
        // distance is passed on so the dash phase continues from where an earlier part of the path
        // stopped.
        graphics.setStroke(createStroke(distance, tr));
        graphics.draw(shape);
        graphics.setStroke(os);
        graphics.setPaint(op);

        graphics.setTransform(ot);
    }

    /*
     * @param tr A transformer.
     */
    @Override
    public float equivalentWidth(IlvTransformer tr) {
        // The full stroke width, not half of it, is used as the extent. A width of 4 at zoom 2,
        // not zoomable, gives 2.
        float scale = 1.0f;
        if (!zoomable && tr != null) {
            scale = 1.0f / (float) tr.zoomFactor();
        }
        return width * scale;
    }

    /*
     * @param shape The path to be decorated.
     * 
     * @param rec The rectangle in which the bounding box will be stored.
     * 
     * @param tr A transformer.
     */
    @Override
    public IlvRect boundingBox(Shape shape, IlvRect rec, IlvTransformer tr) {
        if (rec == null) {
            rec = new IlvRect();
        }

        // No extra margin or minimum size is added here, so a zero-size path with a zero width
        // yields an empty rectangle.
        Rectangle bounds = shape.getBounds();
        float extent = equivalentWidth(tr);

        rec.x = (float) bounds.getX() - extent;
        rec.y = (float) bounds.getY() - extent;
        rec.width = (float) bounds.getWidth() + (extent * 2.0f);
        rec.height = (float) bounds.getHeight() + (extent * 2.0f);
        return rec;
    }

    /**
     * Tests whether the path drawing should be zoomed depending on the
     * transformer passed to the function draw().
     * 
     * @return true if the path drawing is zoomable.
     */
    public boolean isZoomable() {
        return zoomable;
    }

    /**
     * Sets <code>zoomable</code> to a boolean value, whether the path drawing
     * should be zoomed depending on the transformer passed to the function
     * draw().
     * 
     * @param z
     *            If true, the stroke is scaled with the transformer. If false,
     *            the stroke keeps a constant width on screen.
     */
    public void setZoomable(boolean z) {
        zoomable = z;
    }

    /**
     * Returns the width of the stroke.
     * 
     * @return the width of the stroke.
     */
    public float getWidth() {
        return width;
    }

    /**
     * Returns the cap of the stroke.
     * 
     * @return the cap of the stroke.
     */
    public int getCap() {
        return cap;
    }

    /**
     * Returns the join of the stroke.
     * 
     * @return the join of the stroke.
     */
    public int getJoin() {
        return join;
    }

    /**
     * Returns the miter limit of the stroke.
     * 
     * @return the miter limit of the stroke.
     */
    public float getMiterLimit() {
        return miterLimit;
    }

    /**
     * Returns the dash pattern of the stroke.
     * 
     * @return the dash pattern of the stroke.
     */
    public float[] getDash() {
        return dash;
    }

    /**
     * Return the offset of the stroke.
     * 
     * @return the offset of the stroke.
     */
    public float getDashOffset() {
        return dashOffset;
    }

    /**
     * Example: a width of 3 at zoom 2, not zoomable, gives a scale of 0.5 and a 1.5-unit stroke,
     * which the graphics transform draws 3 pixels wide.
     */
    private Stroke createStroke(float distance, IlvTransformer tr) {
        float scale = 1.0f;
        if (!zoomable && tr != null) {
            scale = 1.0f / (float) tr.zoomFactor();
        }

        // The dash is scaled into a new array, so the stored pattern is left unchanged. A dash of
        // {4, 2} with offset 1, distance 10 and scale 0.5 gives {2, 1} and a phase of 5.5.
        if (dash != null) {
            float[] dash = this.dash;
            float[] scaledDash = new float[dash.length];
            for (int i = scaledDash.length - 1; i >= 0; i--) {
                scaledDash[i] = scale * dash[i];
            }

            return new BasicStroke(scale * width,
                                   cap,
                                   join,
                                   miterLimit,
                                   scaledDash,
                                   scale * (dashOffset + distance));
        }

        return new BasicStroke(scale * width,
                               cap,
                               join,
                               miterLimit);

    }

}
