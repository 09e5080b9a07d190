package ilog.views.maps.graphic;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvFieldNotFoundException;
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
import java.io.IOException;

/**
 * This decoration can be used to draw a path decorated at its extremities with
 * two shapes. A shape centered on the origin, whose x axis is aligned with the
 * first segment of the path, decorates the start point of the path. Another
 * shape, aligned with the last segment of the path, decorates the end point of
 * the path.
 * <p>
 * If the decoration is zoomable, the shapes are transformed together with the
 * path. Otherwise they keep a fixed size.
 * 
 * @see IlvPathDecoration
 */
public class IlvShapeEndedPathDecoration
        implements IlvPathDecoration, IlvPersistentObject {

    private float flatness;

    private boolean zoomable;

    private Shape startShape;

    private Shape endShape;

    /**
     * Largest distance from the shape origin to a corner of either shape's bounds. Both
     * constructors keep it in step with the shapes by calling computeExtent.
     */
    private float extent;

    /**
     * Creates a decoration. The decoration is drawn at the start of the path
     * with the 'start' shape, and at the end of the path with the 'end' shape.
     *
     * @param start
     *            The shape of the start of the path.
     * @param end
     *            The the shape of the end of the path.
     * @param flatness
     *            The flatness of shapes.
     * @param zoomable
     *            If true, the shapes are scaled with the transformer. If
     *            false, the shapes keep their size.
     */
    public IlvShapeEndedPathDecoration(Shape start,
                                       Shape end,
                                       float flatness,
                                       boolean zoomable) {
        startShape = start;
        endShape = end;
        this.flatness = flatness;
        this.zoomable = zoomable;
        computeExtent();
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
    public IlvShapeEndedPathDecoration(IlvInputStream stream)
            throws IlvReadFileException {
        // A missing "start" or "end" field leaves that end without a decoration. write() omits
        // null shapes, so a null shape stays null after a write and read.
        try {
            startShape = stream.readShape("start", "windingRule");
        } catch (IlvFieldNotFoundException e) {
            startShape = null;
        }
        try {
            endShape = stream.readShape("end", "windingRule");
        } catch (IlvFieldNotFoundException e) {
            endShape = null;
        }
        flatness = stream.readFloat("flatness");
        zoomable = stream.readBoolean("zoomable");
        computeExtent();
    }

    /*
     * @param stream the stream to write to.
     */
    @Override
    public void write(IlvOutputStream stream) throws IOException {
        // Null shapes are skipped rather than written. This matches the reader, which treats an
        // absent field as null.
        if (getStart() != null) {
            stream.write("start", "windingRule", getStart());
        }
        if (getEnd() != null) {
            stream.write("end", "windingRule", getEnd());
        }
        stream.write("flatness", getFlatness());
        stream.write("zoomable", isZoomable());
    }

    /**
     * Returns the flatness of the path decoration. The flatness is the maximum
     * distance that the interpolated points on the path may deviate from the
     * original curve.
     * 
     * @return the flatness of the path decoration
     */
    public float getFlatness() {
        return flatness;
    }

    /**
     * Returns the shape of the start of the path.
     * 
     * @return the shape of the start of the path.
     */
    public Shape getStart() {
        return startShape;
    }

    /**
     * Returns the shape of the end of the path.
     * 
     * @return the shape of the end of the path.
     */
    public Shape getEnd() {
        return endShape;
    }

    /*
     * @param graphics The graphics context
     * 
     * @param shape The path to be decorated.
     * 
     * @param tr A transformer.
     */
    @Override
    public void draw(Graphics2D graphics, Shape shape, IlvTransformer tr) {
        // The path is flattened, so only move-to, line-to and close segments arrive here. The
        // start shape goes on the first line segment and the end shape on the last segment seen.
        // Each shape has its origin on the path point and its x axis along the segment.
        float[] seg = new float[6];
        float segpointerold_x = 0;
        float segpointerold_y = 0;
        float segpointer_x = 0;
        float segpointer_y = 0;
        float subpathStartX = 0;
        float subpathStartY = 0;

        AffineTransform temp = new AffineTransform();
        AffineTransform viewTransform = new AffineTransform();
        // With no transformer, or an identity one, viewTransform stays identity.
        // AffineTransform.setTransform takes m00, m10, m01, m11, m02, m12, which is why x21 comes
        // before x12.
        if (tr != null && !tr.isIdentity()) {
            viewTransform.setTransform(tr.getx11(),
                                       tr.getx21(),
                                       tr.getx12(),
                                       tr.getx22(),
                                       tr.getx0(),
                                       tr.gety0());
        }
        GeneralPath arrows = new GeneralPath();
        // When zoomable, the path is read in its own coordinates and the graphics is transformed
        // before the fill, so the shapes scale with the path. When not zoomable, the path is read
        // already transformed and the shapes are added at unit size, so they keep their size on
        // screen.
        PathIterator pathIter = shape.getPathIterator(zoomable ? null
                : viewTransform, getFlatness());
        // Stays true until the first line segment has received the start shape, so only one start
        // shape is ever added.
        boolean segment = true;
        while (!pathIter.isDone()) {
            int segType = pathIter.currentSegment(seg);
            switch (segType) {
                // A closing edge of nonzero length runs back to the subpath start, so it becomes
                // the last segment and the end shape points along it.
                case PathIterator.SEG_CLOSE:
                    if (segpointer_x != subpathStartX || segpointer_y != subpathStartY) {
                        segpointerold_x = segpointer_x;
                        segpointerold_y = segpointer_y;
                        segpointer_y = subpathStartY;
                        segpointer_x = subpathStartX;
                    }
                    break;
                // Old and current points are reset together. The subpath start is remembered for a
                // later close.
                case PathIterator.SEG_MOVETO:
                    segpointer_x = seg[0];
                    segpointer_y = seg[1];
                    segpointerold_x = segpointer_x;
                    segpointerold_y = segpointer_y;
                    subpathStartX = segpointer_x;
                    subpathStartY = segpointer_y;
                    break;
                // A repeated point gives a zero-length segment with no direction, so it is skipped.
                case PathIterator.SEG_LINETO:
                    if (seg[0] == segpointer_x && seg[1] == segpointer_y) {
                        break;
                    }
                    segpointerold_x = segpointer_x;
                    segpointerold_y = segpointer_y;
                    segpointer_x = seg[0];
                    segpointer_y = seg[1];
                    if (segment && startShape != null) {
                        float lx = segpointer_x - segpointerold_x;
                        float ly = segpointer_y - segpointerold_y;
                        float l = (float) Math.sqrt(lx * lx + ly * ly);
                        lx /= l;
                        ly /= l;
                        // This rotation takes the x axis onto the segment direction. For a segment
                        // from (0,0) to (3,4), l is 5 and (lx, ly) is (0.6, 0.8), so the shape
                        // point (1,0) maps to (0.6, 0.8).
                        AffineTransform orientation = new AffineTransform(lx,
                                                                          ly,
                                                                          -ly,
                                                                          lx,
                                                                          0,
                                                                          0);
                        // The rotation is concatenated after the translation, so it acts on the
                        // shape first; the shape origin then lands on the segment start.
                        temp.setToIdentity();
                        temp.translate(segpointerold_x, segpointerold_y);
                        temp.concatenate(orientation);
                        appendShape(arrows, startShape, temp);
                        segment = false;
                    }
                    break;
            }
            pathIter.next();
        }
        if (endShape != null) {
            // The end shape sits on the final point and points along the last segment, from its
            // previous point to its final point.
            float lx = segpointer_x - segpointerold_x;
            float ly = segpointer_y - segpointerold_y;
            float l = (float) Math.sqrt(lx * lx + ly * ly);
            lx /= l;
            ly /= l;
            AffineTransform orientation = new AffineTransform(lx, ly, -ly, lx,
                                                              0, 0);
            temp.setToIdentity();
            temp.translate(segpointer_x, segpointer_y);
            temp.concatenate(orientation);
            appendShape(arrows, endShape, temp);
        }

        // Only the zoomable case changes the graphics transform. It is restored after the fill, so
        // the caller's graphics is left as it was.
        AffineTransform ot = null;
        if (zoomable) {
            ot = graphics.getTransform();
            graphics.transform(viewTransform);
        }
        graphics.fill(arrows);
        if (ot != null) {
            graphics.setTransform(ot);
        }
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

    /**
     * Computes a rectangle in the 2d affine space which contains the given
     * shape and its decoration.
     * 
     * @param shape
     *            The shape.
     * 
     * @param rec
     *            The rectangle in which the bounding box is stored.
     * @param tr
     *            A transformer.
     * 
     * @return the bounding box of this decoration in the 2d affine space.
     */
    @Override
    public IlvRect boundingBox(Shape shape, IlvRect rec, IlvTransformer tr) {
        // The given rectangle is filled in and returned; a new one is made only when rec is null.
        if (rec == null) {
            rec = new IlvRect();
        }

        shape.getBounds();

        // Compute the extent of the rectangle.
        float extent = equivalentWidth(tr);
        // Now push the extent of the bounding box a bit further.
        extent += 1.0f;

        // The shape bounds grow by the extent plus one on every side. For bounds (0,0,10,0) and an
        // extent of 2: x = -3, y = -3, width = 16, height = 6. Width and height are then kept at
        // least 1e-20.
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
     * This is the extent in the path's coordinates. When not zoomable, the shapes keep their
     * screen size, so the extent is divided by the zoom factor: an extent of 8 at zoom 4 gives 2.
     */
    public float equivalentWidth(IlvTransformer tr) {
        float scale = 1.0f;
        if (!zoomable && tr != null) {
            scale = 1.0f / (float) tr.zoomFactor();
        }
        return extent * scale;
    }

    /**
     * The shapes are only rotated about their origin and then translated. The farthest corner of
     * their bounds therefore gives a radius that holds for any orientation. For bounds with x from
     * -2 to 3 and y from -1 to 1, the corners lie at sqrt(5) and sqrt(10), giving about 3.16. A
     * null shape adds nothing, and with both shapes null the extent is 0.
     */
    private void computeExtent() {
        extent = 0.0f;
        float x1, y1, x2, y2;

        if (startShape != null) {
            Rectangle r1 = startShape.getBounds();
            x1 = (float) r1.getX();
            y1 = (float) r1.getY();
            x2 = (float) (r1.getX() + r1.getWidth());
            y2 = (float) (r1.getY() + r1.getHeight());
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
            extent = d0;
        }

        if (endShape != null) {
            Rectangle r1 = endShape.getBounds();
            x1 = (float) r1.getX();
            y1 = (float) r1.getY();
            x2 = (float) (r1.getX() + r1.getWidth());
            y2 = (float) (r1.getY() + r1.getHeight());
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
            // The larger of the two radii is kept, since one extent serves both ends.
            extent = d0 > extent ? d0 : extent;
        }
    }
}
