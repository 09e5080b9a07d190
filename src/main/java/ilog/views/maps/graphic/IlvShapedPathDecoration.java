package ilog.views.maps.graphic;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

/**
 * This decoration can be used to decorate a path with a shape.
 * <p>
 * The decoration is drawn at regular intervals along the path. The angle of
 * the path segments is applied to the decoration. If the decoration is
 * zoomable, it is transformed together with the path; otherwise it keeps a
 * fixed size.
 * 
 * @see IlvPathDecoration
 */
public class IlvShapedPathDecoration
        extends IlvClippedPathDecoration
        implements IlvPersistentObject {

    /**
     * The shape drawn repeatedly along the path. It must not be null, because updateBounds calls
     * getBounds on it.
     */
    private Shape decoration;

    private float interval;

    private float phase;

    private boolean zoomable;

    /**
     * These three fields hold the left edge and width of the decoration's bounds, and the largest
     * distance from its origin to a corner. All three come from updateBounds and must be
     * recomputed whenever the decoration changes.
     */
    private float originX;

    private float width;

    private float radius;

    /**
     * Constructs a new path decoration.
     * 
     * @param decoration
     *            The shape of the decoration.
     * @param interval
     *            The distance between the beginning of two decorations.
     * @param zoomable
     *            If true, the shape is scaled with the transformer. If false,
     *            the shape keeps its size.
     */
    public IlvShapedPathDecoration(Shape decoration,
                                   float interval,
                                   boolean zoomable) {
        // Uses a phase of 0 and a flatness of 1.
        this(decoration, interval, 0.0f, 1.0f, zoomable);
    }

    /**
     * Constructs a new path decoration.
     * 
     * @param decoration
     *            The shape of the decoration.
     * @param interval
     *            The distance between the beginning of two decorations.
     * @param phase
     *            The offset between the beginning of the path and the
     *            beginning of the first decoration.
     * @param flatness
     *            The flatness of the decorated shape.
     * @param zoomable
     *            If true, the shape is scaled with the transformer. If false,
     *            the shape keeps its size.
     */
    public IlvShapedPathDecoration(Shape decoration,
                                   float interval,
                                   float phase,
                                   float flatness,
                                   boolean zoomable) {
        super(flatness);
        this.interval = interval;
        this.decoration = decoration;
        this.phase = phase;
        this.zoomable = zoomable;
        updateBounds(this.decoration);
    }

    /**
     * Creates a decoration from an input stream.
     * 
     * @param stream
     *            The input stream.
     * 
     * @throws IlvReadFileException
     *             If a file error occurs.
     */
    public IlvShapedPathDecoration(IlvInputStream stream)
            throws IlvReadFileException {
        super(stream);
        // The "deco" field is required: no fallback is given if it is absent.
        decoration = stream.readShape("deco", "windingRule");
        interval = stream.readFloat("interval");
        phase = stream.readFloat("phase");
        zoomable = stream.readBoolean("zoomable");
        updateBounds(decoration);
    }

    /*
     * @param stream the stream to write to.
     */
    @Override
    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("deco", "windingRule", getDecoration());
        stream.write("interval", getInterval());
        stream.write("phase", getPhase());
        stream.write("zoomable", isZoomable());
    }

    /**
     * Example: bounds with x from -1 to 3 and y from -2 to 2 give originX -1, width 4, and a
     * radius of sqrt(13), about 3.61, at the corners (3, ±2).
     */
    private void updateBounds(Shape shape) {
        Rectangle2D bounds = shape.getBounds2D();
        originX = (float) bounds.getX();
        width = (float) bounds.getWidth();
        // Compute the radius of the shape (the largest distance from the
        // origin to a corner of its bounds).
        float x1, y1, x2, y2;
        x1 = (float) bounds.getX();
        y1 = (float) bounds.getY();
        x2 = (float) (bounds.getX() + bounds.getWidth());
        y2 = (float) (bounds.getY() + bounds.getHeight());

        float d1 = (float) Math.sqrt(x1 * x1 + y1 * y1);
        float d2 = (float) Math.sqrt(x2 * x2 + y1 * y1);
        float d3 = (float) Math.sqrt(x2 * x2 + y2 * y2);
        float d4 = (float) Math.sqrt(x1 * x1 + y2 * y2);
        float d0 = d1;
        if (d2 > d0) {
            d0 = d2;
        }
        if (d3 > d0) {
            d0 = d3;
        }
        if (d4 > d0) {
            d0 = d4;
        }
        radius = d0;
    }

    /**
     * Returns the shape of the decoration.
     * 
     * @return the shape of the decoration.
     */
    public Shape getDecoration() {
        return decoration;
    }

    /**
     * Returns the distance between two decorations.
     * 
     * @return the distance between two decorations.
     */
    public float getInterval() {
        return interval;
    }

    /**
     * Returns the offset to the decorations.
     * 
     * @return the offset to the decorations.
     */
    public float getPhase() {
        return phase;
    }

    @Override
    public void draw(Graphics2D graphics,
                     Shape shape,
                     float distance,
                     IlvTransformer tr) {
        // Zoomable decorations are laid out in path coordinates and scale with the view. Others
        // are laid out in transformed coordinates and keep their size.
        if (zoomable) {
            drawScaled(graphics, shape, distance, tr);
        } else {
            drawUnscaled(graphics, shape, distance, tr);
        }
    }

    /*
     * @param graphics The graphics context
     * 
     * @param shape The shape to be decorated.
     * 
     * @param tr A transformer.
     */
    private void drawScaled(Graphics2D graphics,
                            Shape shape,
                            float distance,
                            IlvTransformer tr) {
        // The graphics is transformed and the path is read untransformed, so the interval, the
        // phase and the shape all scale with the view. The transform is restored after the fill.
        float origin = originX;

        float ctx = 0.0f, cty = 0.0f, ct1x = 0.0f, ct1y = 0.0f;
        float sx = interval;
        // Position of the first decoration relative to the path start, continuing the pattern from
        // distance. With distance 25, interval 10 and phase 2: (int) 2.5 is 2, so x0 = 20 - 25 + 2
        // = -3. The cast truncates toward zero, which equals floor only when distance / interval
        // is not negative.
        float x0 = (int) (distance / sx) * sx - distance + phase;
        float[] seg = new float[6];
        // Current position, start of the next decoration and next position.
        float xt = x0;
        // The shape is placed at xs, so the left edge of its bounds (xs + originX) falls on xt.
        float xs = xt - origin;
        float xn = xt + sx;

        AffineTransform temp = new AffineTransform();
        Shape shape2draw = getDecoration();
        GeneralPath pointsTab = new GeneralPath();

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

        // Only move-to and line-to are handled. Close segments are ignored, so the closing edge of
        // a closed subpath gets no decorations. A move-to does not restart the spacing.
        PathIterator pathIter = shape.getPathIterator(null,
                                                      getFlatness());
        while (!pathIter.isDone()) {
            int segType = pathIter.currentSegment(seg);
            switch (segType) {
                case PathIterator.SEG_MOVETO:
                    ctx = seg[0];
                    cty = seg[1];
                    break;
                case PathIterator.SEG_LINETO:
                    ct1x = seg[0];
                    ct1y = seg[1];
                    // Direction of the segment.
                    float lx = ct1x - ctx;
                    float ly = ct1y - cty;
                    float l = (float) Math.sqrt(lx * lx + ly * ly);
                    if (l == 0.0f) {
                        break;
                    }
                    lx /= l;
                    ly /= l;
                    AffineTransform orientation = new AffineTransform(lx, ly,
                    -ly, lx, 0, 0);
                    // Check if the decoration can be drawn somewhere along
                    // this segment.
                    while (xs < l) {
                        xt = xn;
                        temp.setToIdentity();
                        // The orientation acts first, then the shape origin is moved to the point
                        // xs along the segment.
                        temp.translate(ctx + lx * xs, cty + ly * xs);
                        temp.concatenate(orientation);
                        // Construct a transformed version of the decoration.
                        Shape shape2append = temp.createTransformedShape(shape2draw);
                        // Now append it to the array of shapes.
                        pointsTab.append(shape2append, false);
                        xs = xt - origin;
                        xn = xt + sx;
                    }
                    // Now move the pointer to the beginning of the new segment.
                    xt -= l;
                    xs -= l;
                    xn -= l;
                    ctx = ct1x;
                    cty = ct1y;
                    break;
            }
            pathIter.next();
        }

        graphics.fill(pointsTab);
        graphics.setTransform(ot);
    }

    /**
     * Appends the segments of p, transformed by t, to path, keeping everything path already holds.
     */
    private static void appendShape(GeneralPath path,
                                    Shape p,
                                    AffineTransform t) {
        GeneralPath p1 = path;
        PathIterator pathIter = p.getPathIterator(t);

        float[] seg = new float[6];

        while (!pathIter.isDone()) {
            int segType = pathIter.currentSegment(seg);
            switch (segType) {
                case PathIterator.SEG_CLOSE:
                    p1.closePath();
                    break;
                case PathIterator.SEG_MOVETO:
                    p1.moveTo(seg[0], seg[1]);
                    break;
                case PathIterator.SEG_LINETO:
                    p1.lineTo(seg[0], seg[1]);
                    break;
                case PathIterator.SEG_QUADTO:
                    p1.quadTo(seg[0], seg[1], seg[2], seg[3]);
                    break;
                case PathIterator.SEG_CUBICTO:
                    p1.curveTo(seg[0], seg[1], seg[2], seg[3], seg[4], seg[5]);
                    break;
            }
            pathIter.next();
        }

    }

    /*
     * @param graphics The graphics context
     * 
     * @param shape The path to be decorated.
     * 
     * @param tr A transformer.
     */
    private void drawUnscaled(Graphics2D graphics,
                              Shape shape,
                              float distance,
                              IlvTransformer tr) {
        // The path is read already transformed and the graphics transform is left alone. The
        // shape, the interval and the phase are therefore in screen units.
        float shapeWidth = width;
        float origin = originX;

        float ctx = 0.0f, cty = 0.0f, ct1x = 0.0f, ct1y = 0.0f;
        float sx = interval;
        float[] seg = new float[6];
        // Current position, start of the next decoration and next position.
        float x0 = (int) (distance / sx) * sx - distance + phase;
        float xs = x0 - origin;
        float xn = x0 + sx;

        AffineTransform temp = new AffineTransform();
        Shape shape2draw = getDecoration();

        AffineTransform viewTransform = new AffineTransform();
        if (tr != null && !tr.isIdentity()) {
            viewTransform.setTransform(tr.getx11(),
                                       tr.getx21(),
                                       tr.getx12(),
                                       tr.getx22(),
                                       tr.getx0(),
                                       tr.gety0());
        }

        GeneralPath pointsTab = new GeneralPath();

        PathIterator pathIter = shape.getPathIterator(viewTransform,
                                                      getFlatness());
        while (!pathIter.isDone()) {
            int segType = pathIter.currentSegment(seg);
            switch (segType) {
                case PathIterator.SEG_MOVETO:
                    ctx = seg[0];
                    cty = seg[1];
                    break;
                case PathIterator.SEG_LINETO:
                    ct1x = seg[0];
                    ct1y = seg[1];
                    // Direction of the segment.
                    float lx = ct1x - ctx;
                    float ly = ct1y - cty;
                    float l = (float) Math.sqrt(lx * lx + ly * ly);
                    if (l == 0.0f) {
                        break;
                    }
                    lx /= l;
                    ly /= l;
                    AffineTransform orientation = new AffineTransform(lx, ly,
                    -ly, lx, 0, 0);
                    // Check if the whole decoration fits somewhere along
                    // this segment.
                    boolean segment = true;
                    // A decoration is drawn only when its whole bounds end before the segment end.
                    // With originX 0, width 4 and l 10, xs 5 fits (9 < 10) but xs 6 does not. A
                    // position that was not placed is carried to the next segment.
                    while (xs + (shapeWidth + origin) < l) {
                        x0 = xn;
                        temp.setToIdentity();
                        temp.translate(ctx + lx * xs, cty + ly * xs);
                        temp.concatenate(orientation);
                        if (segment) {
                            segment = false;
                        }
                        // Append a transformed version of the decoration.
                        appendShape(pointsTab, shape2draw, temp);

                        xs = x0 - origin;
                        xn = x0 + sx;
                    }
                    // Now move the pointer to the beginning of the new segment.
                    x0 -= l;
                    xs -= l;
                    xn -= l;
                    ctx = ct1x;
                    cty = ct1y;
                    break;
            }
            pathIter.next();
        }

        graphics.fill(pointsTab);
    }

    /**
     * Returns the equivalent width of the decoration, that is the largest
     * distance from the origin to a corner of the decoration bounds. If the
     * decoration is not zoomable, it is divided by the zoom factor of the
     * transformer.
     * 
     * @param tr
     *            A transformer.
     * 
     * @return the equivalent width of the decoration.
     */
    @Override
    public float equivalentWidth(IlvTransformer tr) {
        // When not zoomable, the radius is divided by the zoom factor to express it in path units:
        // a radius of 6 at zoom 3 gives 2.
        float scale = 1.0f;
        if (!zoomable && tr != null) {
            scale = 1.0f / (float) tr.zoomFactor();
        }
        return radius * scale;
    }

    /**
     * Computes a rectangle in the 2d affine space which contains the given
     * shape and its decoration.
     * 
     * @param shape
     *            The shape.
     * @param rec
     *            The rectangle in which the bounding box is stored.
     * @param tr
     *            A transformer.
     * 
     * @return the bounding box of this decoration in the 2d affine space.
     */
    @Override
    public IlvRect boundingBox(Shape shape, IlvRect rec, IlvTransformer tr) {
        // The path bounds grow by the radius plus one on each side, then width and height are kept
        // at least 1e-20. For bounds (5,5,10,10) and a radius of 1: x = 3, y = 3, width = 14,
        // height = 14.
        if (rec == null) {
            rec = new IlvRect();
        }

        shape.getBounds();

        // Compute the extent of the rectangle.
        float extent = equivalentWidth(tr);
        // Now push the extent of the bounding box a bit further.
        extent += 1.0f;

        Rectangle r = shape.getBounds();
        rec.x = (float) r.getX();
        rec.y = (float) r.getY();
        rec.width = (float) r.getWidth();
        rec.height = (float) r.getHeight();

        rec.x -= extent;
        rec.y -= extent;
        rec.width += 2 * extent;
        rec.height += 2 * extent;

        if (rec.height < 1e-20f) {
            rec.height = 1e-20f;
        }
        if (rec.width < 1e-20f) {
            rec.width = 1e-20f;
        }
        return rec;
    }

    public boolean isZoomable() {
        return zoomable;
    }

    /**
     * Without a distance, a zoomable decoration defers to the superclass, and a fixed-size one is
     * drawn from distance 0.
     */
    @Override
    public void draw(Graphics2D graphics, Shape shape, IlvTransformer tr) {
        if (isZoomable()) {
            super.draw(graphics, shape, tr);
        } else {
            draw(graphics, shape, 0.0f, tr);
        }
    }
}
