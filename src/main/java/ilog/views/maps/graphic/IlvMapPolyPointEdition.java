package ilog.views.maps.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvObjectInteractor;
import ilog.views.IlvObjectInteractorContext;
import ilog.views.IlvPoint;
import ilog.views.IlvPolyPointsInterface;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvPolyPoints;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;

/**
 * The interactor that edits the points of an editable map graphic (see
 * {@link IlvMapSelectionFactory#setEditable}): a press within a few pixels of a point grabs
 * it and dragging moves it, while dragging (opaque mode) or on release.
 */
public class IlvMapPolyPointEdition extends IlvObjectInteractor {
    /** How far from a point, in pixels, a press grabs it. */
    private static final float GRAB_DISTANCE = 4;

    private int index = -1;
    private IlvPoint target;

    /**
     * Creates the edition interactor.
     */
    public IlvMapPolyPointEdition() {
    }

    /**
     * Handles a mouse event on a poly-points graphic.
     * @return true if the event grabbed, moved or released a point.
     */
    public boolean processEvent(IlvGraphic obj, AWTEvent event,
                                IlvObjectInteractorContext context) {
        if (!(obj instanceof IlvPolyPoints) || !(event instanceof MouseEvent))
            return false;
        MouseEvent e = (MouseEvent) event;
        IlvPolyPoints poly = (IlvPolyPoints) obj;
        switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            index = pointAt(poly, e.getX(), e.getY(), context.getTransformer());
            return index >= 0;
        case MouseEvent.MOUSE_DRAGGED:
            if (index < 0)
                return false;
            target = new IlvPoint(e.getX(), e.getY());
            if (context.isOpaqueMode())
                move(poly, context);
            return true;
        case MouseEvent.MOUSE_RELEASED:
            if (index < 0)
                return false;
            if (target != null && !context.isOpaqueMode())
                move(poly, context);
            index = -1;
            target = null;
            return true;
        default:
            return false;
        }
    }

    /** The index of the point of poly nearest to the view point (x, y) within reach, or -1. */
    private static int pointAt(IlvPolyPointsInterface poly, int x, int y, IlvTransformer t) {
        int found = -1;
        double best = GRAB_DISTANCE;
        for (int i = 0; i < poly.getPointsCardinal(); i++) {
            double d = poly.getPointAt(i, t).distance(x, y);
            if (d <= best) {
                best = d;
                found = i;
            }
        }
        return found;
    }

    private void move(IlvPolyPoints poly, IlvObjectInteractorContext context) {
        final IlvTransformer t = context.getTransformer();
        final int i = index;
        final IlvPoint p = target;
        IlvManager m = context.getManagerView().getManager();
        m.applyToObject(poly, (g, arg) -> ((IlvPolyPoints) g).movePoint(i, p.x, p.y, t), null, true);
    }
}
