/*
 * Stand-in for the framework class ilog.views.IlvSelection, which can't be had here.
 * Written from its callers in this project: a graphic drawn over a selected graphic (its
 * object), following that object's shape.
 */
package ilog.views;

import java.awt.Graphics;

public abstract class IlvSelection extends IlvGraphic {
    private final IlvGraphic object;

    /** Creates the selection of <code>object</code>. */
    public IlvSelection(IlvGraphic object) {
        this.object = object;
    }

    /** The selected graphic. */
    public IlvGraphic getObject() {
        return object;
    }

    /** By default, the box of the selected graphic. */
    public IlvRect boundingBox(IlvTransformer t) {
        return object.boundingBox(t);
    }

    public abstract void draw(Graphics g, IlvTransformer t);

    /** A selection follows its object and is not transformed itself. */
    public void applyTransform(IlvTransformer t) {
    }

    /** A selection is not copied with the graphics. */
    public IlvGraphic copy() {
        return null;
    }

    /** Handles keep their size whatever the zoom. */
    public boolean zoomable() {
        return false;
    }

    /** The class name of the interactor editing the object, or null. */
    public String getDefaultInteractor() {
        return null;
    }
}
