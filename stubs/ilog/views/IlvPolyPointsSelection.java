/*
 * Stand-in for the framework class ilog.views.IlvPolyPointsSelection, which can't be had here.
 * Written from its callers in this project: the selection of a poly-points graphic, a handle
 * on each of its points.
 */
package ilog.views;

import java.awt.Color;
import java.awt.Graphics;

public class IlvPolyPointsSelection extends IlvDrawSelection {
    public IlvPolyPointsSelection(IlvPolyPointsInterface object) {
        super((IlvGraphic) object);
    }

    /** Draws a handle on each point of the object. */
    public void draw(Graphics g, IlvTransformer t) {
        IlvPolyPointsInterface poly = (IlvPolyPointsInterface) getObject();
        Color c = g.getColor();
        g.setColor(Color.black);
        int h = handleSize / 2;
        for (int i = 0; i < poly.getPointsCardinal(); i++) {
            IlvPoint p = poly.getPointAt(i, t);
            g.fillRect(Math.round(p.x) - h, Math.round(p.y) - h, handleSize, handleSize);
        }
        g.setColor(c);
    }
}
