package ilog.views.maps.graphic;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.io.IOException;

/**
 * Base of the path decorations that skip the drawing of paths lying outside the clip of the
 * graphics. Subclasses draw a path from a distance along it, so that patterns such as dashes
 * and repeated symbols can continue from one piece of path to the next; the flatness is the
 * tolerance they flatten curves with.
 */
public abstract class IlvClippedPathDecoration implements IlvPathDecoration, IlvPersistentObject {

    private float flatness;

    /**
     * Creates a decoration.
     * @param flatness The tolerance used to flatten curved paths.
     */
    public IlvClippedPathDecoration(float flatness) {
        this.flatness = flatness;
    }

    /**
     * Reads a decoration from a stream.
     */
    public IlvClippedPathDecoration(IlvInputStream stream) throws IlvReadFileException {
        try {
            flatness = stream.readFloat("flatness");
        } catch (IlvFieldNotFoundException e) {
            flatness = 1f;
        }
    }

    /**
     * Writes this decoration.
     */
    public void write(IlvOutputStream stream) throws IOException {
        stream.write("flatness", flatness);
    }

    /**
     * Returns the tolerance used to flatten curved paths.
     */
    public float getFlatness() {
        return flatness;
    }

    /**
     * Draws the decoration of <code>shape</code>, starting <code>distance</code> along the path.
     * @param g The graphics.
     * @param shape The path, in the coordinates <code>t</code> transforms to the view.
     * @param distance The length of path already drawn before this one.
     * @param t The transformer to the view.
     */
    public abstract void draw(Graphics2D g, Shape shape, float distance, IlvTransformer t);

    /**
     * Draws the decoration of the whole path, unless it lies outside the clip.
     */
    public void draw(Graphics2D g, Shape shape, IlvTransformer t) {
        drawClipped(this, g, shape, t);
    }

    /**
     * Draws <code>deco</code> on <code>shape</code> from distance 0, unless the decorated path,
     * widened by the decoration width, lies outside the clip (in view coordinates) of <code>g</code>.
     */
    static void drawClipped(IlvClippedPathDecoration deco, Graphics2D g, Shape shape,
                            IlvTransformer t) {
        Shape clip = g.getClip();
        if (clip != null) {
            IlvRect box = deco.boundingBox(shape, new IlvRect(), t);
            if (t != null)
                t.apply(box);
            // one pixel more, so that a path of zero width or height still meets the clip
            box.expand(1f);
            if (!clip.intersects(box))
                return;
        }
        deco.draw(g, shape, 0f, t);
    }
}
