/*
 * Stand-in for the framework class ilog.views.interactor.IlvSelectInteractor, which can't be had
 * here. Written from its callers in this project: selects the graphics of a view with the mouse
 * (a click, shift-click to add or remove, or a dragged rectangle) and moves the selected ones
 * by dragging. A press on a selected graphic first goes to the object interactor named by its
 * selection (IlvSelection.getDefaultInteractor), e.g. to edit the points of a polyline.
 */
package ilog.views.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvObjectInteractor;
import ilog.views.IlvObjectInteractorContext;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvSelection;
import ilog.views.IlvTransformer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IlvSelectInteractor extends IlvManagerViewInteractor
    implements IlvObjectInteractorContext {
    private boolean opaqueMove;
    private boolean opaqueDragSelection;
    private boolean opaquePolyPointsEdition;
    /** Object interactors by class name, made once. */
    private final Map<String, IlvObjectInteractor> objectInteractors =
        new HashMap<String, IlvObjectInteractor>();

    // state of the current drag, in view coordinates
    private IlvPoint start;
    private IlvPoint last;
    private boolean moving;
    private IlvRect dragRect;
    private IlvObjectInteractor objectInteractor;
    private IlvGraphic edited;

    public IlvSelectInteractor() {
    }

    /** Whether dragged graphics move at once (true) or when the button is released. */
    public void setOpaqueMove(boolean opaque) {
        opaqueMove = opaque;
    }

    public boolean isOpaqueMove() {
        return opaqueMove;
    }

    /** Whether the graphics in a dragged rectangle are selected while dragging (true) or on release. */
    public void setOpaqueDragSelection(boolean opaque) {
        opaqueDragSelection = opaque;
    }

    public boolean isOpaqueDragSelection() {
        return opaqueDragSelection;
    }

    /** Whether an edited point moves while dragging (true) or on release. */
    public void setOpaquePolyPointsEdition(boolean opaque) {
        opaquePolyPointsEdition = opaque;
    }

    public boolean isOpaquePolyPointsEdition() {
        return opaquePolyPointsEdition;
    }

    /** The mode of the object interactors run by this one: the poly-points edition mode. */
    public boolean isOpaqueMode() {
        return opaquePolyPointsEdition;
    }

    protected void detach() {
        moving = false;
        dragRect = null;
        objectInteractor = null;
        super.detach();
    }

    protected void processMouseEvent(MouseEvent e) {
        IlvManagerView view = getManagerView();
        if (view == null || view.getManager() == null)
            return;
        if (e.getID() == MouseEvent.MOUSE_PRESSED)
            pressed(e, view, view.getManager());
        else if (e.getID() == MouseEvent.MOUSE_RELEASED)
            released(e, view);
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        IlvManagerView view = getManagerView();
        if (e.getID() != MouseEvent.MOUSE_DRAGGED || view == null || start == null)
            return;
        if (objectInteractor != null) {
            objectInteractor.processEvent(edited, e, this);
            return;
        }
        float dx = e.getX() - last.x, dy = e.getY() - last.y;
        last = new IlvPoint(e.getX(), e.getY());
        if (moving) {
            if (opaqueMove)
                moveSelection(dx, dy);
        } else if (dragRect != null) {
            dragRect = new IlvRect(start, last);
            if (opaqueDragSelection)
                selectIn(dragRect);
        }
        view.repaint();
    }

    private void pressed(MouseEvent e, IlvManagerView view, IlvManager m) {
        start = new IlvPoint(e.getX(), e.getY());
        last = start;
        for (IlvGraphic g : selected(m)) {
            IlvSelection s = m.getSelection(g);
            IlvObjectInteractor oi = s == null ? null : objectInteractor(s.getDefaultInteractor());
            if (oi != null && oi.processEvent(g, e, this)) {
                objectInteractor = oi;
                edited = g;
                return;
            }
        }
        IlvGraphic g = m.getObject(start, view);
        if (g == null) {
            if (!e.isShiftDown())
                m.deSelectAll(true);
            dragRect = new IlvRect(start.x, start.y, 0, 0);
        } else if (e.isShiftDown() && m.isSelected(g)) {
            m.setSelected(g, false, true);
        } else {
            if (!m.isSelected(g) && !e.isShiftDown())
                m.deSelectAll(true);
            m.setSelected(g, true, true);
            moving = true;
        }
    }

    private void released(MouseEvent e, IlvManagerView view) {
        if (objectInteractor != null) {
            objectInteractor.processEvent(edited, e, this);
            objectInteractor = null;
            edited = null;
        } else if (moving && !opaqueMove && last != null) {
            moveSelection(last.x - start.x, last.y - start.y);
        } else if (dragRect != null) {
            selectIn(dragRect);
        }
        moving = false;
        dragRect = null;
        start = null;
        view.repaint();
    }

    /** Translates the movable selected graphics by a vector of the view. */
    private void moveSelection(float dx, float dy) {
        IlvTransformer t = getTransformer();
        IlvPoint o = t.inverse(new IlvPoint(0, 0));
        IlvPoint d = t.inverse(new IlvPoint(dx, dy));
        final float mdx = d.x - o.x, mdy = d.y - o.y;
        IlvManager m = getManager();
        for (IlvGraphic g : selected(m))
            if (m.isMovable(g))
                m.applyToObject(g, (graphic, arg) -> graphic.translate(mdx, mdy), null, true);
    }

    /** Selects the graphics whose drawn box lies in the view rectangle, deselects the others. */
    private void selectIn(IlvRect rect) {
        IlvManager m = getManager();
        IlvTransformer t = getTransformer();
        IlvGraphicEnumeration e = m.getObjects();
        while (e.hasMoreElements()) {
            IlvGraphic g = e.nextElement();
            m.setSelected(g, g.isVisible() && rect.contains(g.boundingBox(t)), true);
        }
    }

    private static List<IlvGraphic> selected(IlvManager m) {
        List<IlvGraphic> list = new ArrayList<IlvGraphic>();
        IlvGraphicEnumeration e = m.getSelectedObjects();
        while (e.hasMoreElements())
            list.add(e.nextElement());
        return list;
    }

    /** The object interactor of the class named <code>name</code>, or null. */
    private IlvObjectInteractor objectInteractor(String name) {
        if (name == null)
            return null;
        IlvObjectInteractor oi = objectInteractors.get(name);
        if (oi == null) {
            try {
                oi = (IlvObjectInteractor) Class.forName(name).newInstance();
            } catch (Exception ex) {
                return null;
            }
            objectInteractors.put(name, oi);
        }
        return oi;
    }

    /** Draws the dragged rectangle, or the boxes of graphics being moved on release. */
    protected void drawGhost(Graphics g) {
        g.setColor(Color.darkGray);
        if (dragRect != null)
            g.drawRect((int) dragRect.x, (int) dragRect.y, (int) dragRect.width,
                       (int) dragRect.height);
        if (moving && !opaqueMove) {
            IlvTransformer t = getTransformer();
            for (IlvGraphic gr : selected(getManager())) {
                IlvRect r = gr.boundingBox(t);
                g.drawRect((int) (r.x + last.x - start.x), (int) (r.y + last.y - start.y),
                           (int) r.width, (int) r.height);
            }
        }
    }
}
