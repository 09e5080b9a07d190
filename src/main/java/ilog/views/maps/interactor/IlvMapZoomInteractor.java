package ilog.views.maps.interactor;

import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvTransformer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * An interactor that zooms a map view on a rectangle dragged with the left button.
 * <p>
 * The map keeps the same scale on both axes and the rotation of the view: the rectangle is
 * centred in the view and enlarged until its longer side (relative to the view) fills it. A
 * click, or a rectangle of less than 4 pixels, zooms in twice about the clicked point. A
 * non-permanent interactor removes itself from the view after a zoom.
 */
public class IlvMapZoomInteractor extends IlvManagerViewInteractor {
    /** The smallest side of a dragged rectangle, in pixels. */
    private static final int MIN_SIZE = 4;

    private Point start;
    private Rectangle rect;

    /**
     * Creates a zoom interactor.
     */
    public IlvMapZoomInteractor() {
    }

    @Override
    protected void detach() {
        start = null;
        rect = null;
        super.detach();
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        if (e.getButton() != MouseEvent.BUTTON1)
            return;
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            start = e.getPoint();
            rect = new Rectangle(start);
        } else if (e.getID() == MouseEvent.MOUSE_RELEASED && start != null) {
            IlvManagerView view = getManagerView();
            view.repaint();
            zoom(view, rect.width < MIN_SIZE || rect.height < MIN_SIZE
                 ? new Rectangle(start.x - view.getWidth() / 4, start.y - view.getHeight() / 4,
                                 view.getWidth() / 2, view.getHeight() / 2)
                 : rect);
            start = null;
            rect = null;
            if (!isPermanent())
                view.popInteractor();
        }
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        if (e.getID() != MouseEvent.MOUSE_DRAGGED || start == null)
            return;
        getManagerView().repaint(rect.x, rect.y, rect.width + 1, rect.height + 1);
        rect = new Rectangle(start);
        rect.add(e.getPoint());
        getManagerView().repaint(rect.x, rect.y, rect.width + 1, rect.height + 1);
    }

    /** Zooms the view so that the view rectangle r fills it, centred. */
    private static void zoom(IlvManagerView view, Rectangle r) {
        double w = view.getWidth(), h = view.getHeight();
        double f = Math.min(w / Math.max(r.width, 1), h / Math.max(r.height, 1));
        IlvTransformer t = new IlvTransformer();
        t.translate(w / 2 - r.getCenterX(), h / 2 - r.getCenterY());
        t.scale(w / 2, h / 2, f, f);
        view.addTransformer(t);
    }

    @Override
    protected void drawGhost(Graphics g) {
        if (rect != null) {
            g.setColor(Color.darkGray);
            g.drawRect(rect.x, rect.y, rect.width, rect.height);
        }
    }
}
