/*
 * Stand-in for the framework class ilog.views.interactor.IlvMagnifyInteractor, which can't be had
 * here. Written from its callers in this project: a square lens over the view, centred on the
 * pointer, showing the manager enlarged by a factor. In mode 0 the lens shows while a mouse
 * button is held; in mode 1 it follows the pointer whenever it is over the view.
 */
package ilog.views.interactor;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvTransformer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

public class IlvMagnifyInteractor extends IlvManagerViewInteractor {
    private short mode;
    private int size = 100;
    private float factor = 2;
    /** The lens centre in view coordinates, or null when no lens is shown. */
    private java.awt.Point lens;

    public IlvMagnifyInteractor() {
    }

    /** 0: lens while a button is held; 1: lens following the pointer. */
    public void setMode(short mode) {
        this.mode = mode;
    }

    public short getMode() {
        return mode;
    }

    /** The side of the lens in pixels. */
    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    /** The enlargement of the lens. */
    public void setFactor(float factor) {
        this.factor = factor;
    }

    public float getFactor() {
        return factor;
    }

    protected void detach() {
        lens = null;
        super.detach();
    }

    protected void processMouseEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED)
            show(e);
        else if (e.getID() == MouseEvent.MOUSE_RELEASED && mode == 0
                 || e.getID() == MouseEvent.MOUSE_EXITED)
            show(null);
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_DRAGGED || mode == 1)
            show(e);
    }

    private void show(MouseEvent e) {
        IlvManagerView view = getManagerView();
        repaintLens(view);
        lens = e == null ? null : e.getPoint();
        repaintLens(view);
    }

    private void repaintLens(IlvManagerView view) {
        if (lens != null && view != null)
            view.repaint(lens.x - size / 2 - 1, lens.y - size / 2 - 1, size + 2, size + 2);
    }

    /** Draws the lens: the visible layers through the view transformer zoomed about the pointer. */
    protected void drawGhost(Graphics g) {
        IlvManagerView view = getManagerView();
        IlvManager m = view.getManager();
        if (lens == null || m == null)
            return;
        int x = lens.x - size / 2, y = lens.y - size / 2;
        Graphics lg = g.create();
        lg.clipRect(x, y, size, size);
        lg.setColor(view.getBackground());
        lg.fillRect(x, y, size, size);
        IlvTransformer t = view.getTransformer();
        t.scale(lens.x, lens.y, factor, factor);
        for (IlvManagerLayer l : m.getLayers())
            if (l.isVisible(view))
                l.print(lg, null, t);
        lg.dispose();
        g.setColor(Color.darkGray);
        g.drawRect(x, y, size - 1, size - 1);
    }
}
