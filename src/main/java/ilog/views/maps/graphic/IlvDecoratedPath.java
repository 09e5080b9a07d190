package ilog.views.maps.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.GeneralPath;
import java.io.IOException;

/**
 * A general path that also draws a {@link IlvPathDecoration} along its shape, when the
 * decoration is on.
 */
public class IlvDecoratedPath extends IlvGeneralPath {

    private boolean decorationOn;
    private IlvPathDecoration decoration;

    /**
     * Creates a decorated path with the decoration off.
     * @param path The path, in manager coordinates.
     */
    public IlvDecoratedPath(GeneralPath path) {
        super(path);
    }

    /**
     * Copy constructor; the decoration is shared.
     */
    public IlvDecoratedPath(IlvDecoratedPath source) {
        super(source);
        decorationOn = source.decorationOn;
        decoration = source.decoration;
    }

    /**
     * Reads a decorated path written by {@link #write}.
     */
    public IlvDecoratedPath(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        decorationOn = stream.readBoolean("decorationOn");
        try {
            decoration = (IlvPathDecoration) stream.readPersistentObject("decoration");
        } catch (IlvFieldNotFoundException e) {
            // none, or not persistent
        }
    }

    /**
     * Writes the path, whether the decoration is on, and the decoration. A decoration that is not
     * persistent is not written.
     */
    @Override
    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("decorationOn", decorationOn);
        if (decoration instanceof IlvPersistentObject)
            stream.write("decoration", (IlvPersistentObject) decoration);
    }

    /** {@inheritDoc} */
    @Override
    public IlvGraphic copy() {
        return new IlvDecoratedPath(this);
    }

    /** Sets whether the decoration is drawn. */
    public void setDecorationOn(boolean on) {
        decorationOn = on;
    }

    /** Tells whether the decoration is drawn. */
    public boolean isDecorationOn() {
        return decorationOn;
    }

    /** Sets the decoration. */
    public void setDecoration(IlvPathDecoration decoration) {
        this.decoration = decoration;
    }

    /** Returns the decoration, or null. */
    public IlvPathDecoration getDecoration() {
        return decoration;
    }

    /**
     * Returns the transformer from the coordinates of the shape to the view.
     */
    private IlvTransformer toView(IlvTransformer t) {
        IlvTransformer own = getTransformer();
        if (own == null)
            return t;
        IlvTransformer res = new IlvTransformer(own);
        if (t != null)
            res.compose(t);
        return res;
    }

    /**
     * Draws the path, then its decoration with the stroke paint.
     */
    @Override
    public void draw(Graphics g, IlvTransformer t) {
        super.draw(g, t);
        if (decorationOn && decoration != null) {
            Graphics2D g2 = (Graphics2D) g;
            Paint old = g2.getPaint();
            if (getStrokePaint() != null)
                g2.setPaint(getStrokePaint());
            decoration.draw(g2, getShape(), toView(t));
            g2.setPaint(old);
        }
    }

    /**
     * Returns the bounding box of the path and its decoration.
     */
    @Override
    public IlvRect boundingBox(IlvTransformer t) {
        IlvRect box = super.boundingBox(t);
        if (decorationOn && decoration != null) {
            IlvTransformer tv = toView(t);
            IlvRect deco = decoration.boundingBox(getShape(), new IlvRect(), tv);
            if (tv != null)
                tv.apply(deco);
            box = new IlvRect(box);
            box.add(deco);
        }
        return box;
    }
}
