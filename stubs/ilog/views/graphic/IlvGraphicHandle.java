/*
 * Stand-in for the framework class ilog.views.graphic.IlvGraphicHandle, which can't be had
 * here. Written from its callers in this project: a graphic that shows another one (its
 * object) and passes drawing, boxes and transforms to it. An owning handle copies its object
 * when it is copied; a handle that does not own its object shares it.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Graphics;
import java.io.IOException;

public class IlvGraphicHandle extends IlvGraphic {
    private IlvGraphic object;
    private boolean owner;

    /** Creates a handle of <code>object</code>. */
    public IlvGraphicHandle(IlvGraphic object, boolean owner) {
        this.object = object;
        this.owner = owner;
    }

    /** Copies <code>source</code>, copying its object if it owns it. */
    public IlvGraphicHandle(IlvGraphicHandle source) {
        super(source);
        owner = source.owner;
        object = owner ? source.object.copy() : source.object;
    }

    /** Reads a handle written by {@link #write}, with its object. */
    public IlvGraphicHandle(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        object = (IlvGraphic) stream.readPersistentObject("object");
        owner = stream.readBoolean("owner");
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("object", object);
        stream.write("owner", owner);
    }

    public IlvGraphic copy() {
        return new IlvGraphicHandle(this);
    }

    /** The graphic shown. */
    public IlvGraphic getObject() {
        return object;
    }

    public boolean zoomable() {
        return object.zoomable();
    }

    public void draw(Graphics g, IlvTransformer t) {
        object.draw(g, t);
    }

    public IlvRect boundingBox(IlvTransformer t) {
        return object.boundingBox(t);
    }

    public void applyTransform(IlvTransformer t) {
        object.applyTransform(t);
    }
}
