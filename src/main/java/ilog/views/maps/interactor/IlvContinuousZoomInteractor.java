package ilog.views.maps.interactor;

import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Timer;

/**
 * An interactor that zooms a view continuously while a mouse button is held: the left button
 * zooms in and the right button (or the left one with shift) zooms out, about the pointer,
 * which can move while zooming. A non-permanent interactor removes itself from the view when
 * the button is released.
 */
public class IlvContinuousZoomInteractor extends IlvManagerViewInteractor {
    /** The time between two zoom steps, in milliseconds. */
    private static final int DELAY = 40;
    /** The zoom factor of a step. */
    private static final double STEP = 1.06;

    private final Timer timer = new Timer(DELAY, e -> zoomStep());
    private Point point;
    private double factor;

    /**
     * Creates a continuous zoom interactor.
     */
    public IlvContinuousZoomInteractor() {
    }

    @Override
    protected void detach() {
        timer.stop();
        point = null;
        super.detach();
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED && point == null) {
            point = e.getPoint();
            boolean out = e.getButton() == MouseEvent.BUTTON3 || e.isShiftDown();
            factor = out ? 1 / STEP : STEP;
            zoomStep();
            timer.start();
        } else if (e.getID() == MouseEvent.MOUSE_RELEASED && point != null) {
            timer.stop();
            point = null;
            if (!isPermanent())
                getManagerView().popInteractor();
        }
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_DRAGGED && point != null)
            point = e.getPoint();
    }

    /** Zooms one step about the pointer. */
    void zoomStep() {
        IlvManagerView view = getManagerView();
        if (view != null && point != null)
            view.zoom(new IlvPoint(point.x, point.y), factor, factor, true);
    }
}
