/*
 * Stand-in for the framework class ilog.views.IlvDrawSelection, which can't be had here.
 * Written from its callers in this project: the selection of a graphic shown as square
 * handles on the corners of its box.
 */
package ilog.views;

import java.awt.Color;
import java.awt.Graphics;

public class IlvDrawSelection extends IlvSelection {
    /** The side of a handle in pixels. */
    protected int handleSize = 5;

    public IlvDrawSelection(IlvGraphic object) {
        super(object);
    }

    /** The box of the object grown by half a handle. */
    public IlvRect boundingBox(IlvTransformer t) {
        IlvRect r = getObject().boundingBox(t);
        r.expand(handleSize / 2f + 1);
        return r;
    }

    /** Draws a handle on each corner of the object's box. */
    public void draw(Graphics g, IlvTransformer t) {
        IlvRect r = getObject().boundingBox(t);
        Color c = g.getColor();
        g.setColor(Color.black);
        int h = handleSize / 2;
        for (float x : new float[] { r.x, r.x + r.width })
            for (float y : new float[] { r.y, r.y + r.height })
                g.fillRect(Math.round(x) - h, Math.round(y) - h, handleSize, handleSize);
        g.setColor(c);
    }
}
