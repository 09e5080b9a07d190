/*
 * Stand-in for the framework class ilog.views.swing.IlvJManagerViewControlBar, which can't be had
 * here. Written from its callers in this project: a tool bar bound to a view, with interactor
 * buttons (select, pan, zoom to a dragged box) and action buttons (zoom in, zoom out, fit to
 * contents). Its buttons, in order: select, pan, zoom box, zoom in, zoom out, fit.
 */
package ilog.views.swing;

import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.interactor.IlvSelectInteractor;
import ilog.views.internal.IlvJToolbarInteractorCommander;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class IlvJManagerViewControlBar extends JToolBar {
    private IlvManagerView view;
    private final IlvSelectInteractor selectInteractor = new IlvSelectInteractor();
    private final IlvJToolbarInteractorCommander select;
    private final IlvJToolbarInteractorCommander pan;
    private final IlvJToolbarInteractorCommander zoomView;
    private final JButton zoomIn;
    private final JButton zoomOut;
    private final JButton fit;

    public IlvJManagerViewControlBar() {
        select = commander(selectInteractor, "Select");
        pan = commander(new PanInteractor(), "Pan");
        zoomView = commander(null, "Zoom to a rectangle");
        zoomIn = button("Zoom in", e -> zoom(2));
        zoomOut = button("Zoom out", e -> zoom(0.5));
        fit = button("Fit to contents", e -> {
            if (view != null)
                view.fitTransformerToContent();
        });
    }

    private IlvJToolbarInteractorCommander commander(IlvManagerViewInteractor i, String tip) {
        IlvJToolbarInteractorCommander c = new IlvJToolbarInteractorCommander(this, null, i);
        c.setToolTipText(tip);
        add(c);
        return c;
    }

    private JButton button(String tip, ActionListener l) {
        JButton b = new JButton();
        b.setToolTipText(tip);
        b.setFocusable(false);
        b.addActionListener(l);
        add(b);
        return b;
    }

    /** Zooms the view about its centre. */
    private void zoom(double factor) {
        if (view != null)
            view.zoom(new IlvPoint(view.getWidth() / 2f, view.getHeight() / 2f), factor, factor,
                      true);
    }

    public IlvManagerView getView() {
        return view;
    }

    /** Binds the bar to <code>view</code>; the interactor of the selected button goes on it. */
    public void setView(IlvManagerView view) {
        IlvManagerView old = this.view;
        this.view = view;
        for (Component c : getComponents())
            if (c instanceof IlvJToolbarInteractorCommander) {
                IlvJToolbarInteractorCommander ic = (IlvJToolbarInteractorCommander) c;
                if (old != null && old.getInteractor() == ic.getInteractor())
                    old.setInteractor(null);
                if (ic.isSelected() && view != null && ic.getInteractor() != null)
                    view.setInteractor(ic.getInteractor());
            }
    }

    public IlvManagerViewInteractor getSelectInteractor() {
        return selectInteractor;
    }

    /** The interactor of the zoom-box button. */
    public IlvManagerViewInteractor getZoomViewInteractor() {
        return zoomView.getInteractor();
    }

    public void setZoomViewInteractor(IlvManagerViewInteractor interactor) {
        zoomView.setInteractor(interactor);
    }

    public void setSelectIconURL(URL url) {
        select.setIconURL(url);
    }

    public void setPanIconURL(URL url) {
        pan.setIconURL(url);
    }

    public void setZoomViewIconURL(URL url) {
        zoomView.setIconURL(url);
    }

    public void setZoomInIconURL(URL url) {
        icon(zoomIn, url);
    }

    public void setZoomOutIconURL(URL url) {
        icon(zoomOut, url);
    }

    public void setFitToContentsIconURL(URL url) {
        icon(fit, url);
    }

    private static void icon(JButton b, URL url) {
        if (url != null)
            b.setIcon(new ImageIcon(url));
    }

    /** Scrolls the view by dragging. */
    static class PanInteractor extends IlvManagerViewInteractor {
        private java.awt.Point last;

        protected void processMouseEvent(MouseEvent e) {
            last = e.getID() == MouseEvent.MOUSE_PRESSED ? e.getPoint() : null;
        }

        protected void processMouseMotionEvent(MouseEvent e) {
            if (e.getID() != MouseEvent.MOUSE_DRAGGED || last == null)
                return;
            getManagerView().translate(e.getX() - last.x, e.getY() - last.y, true);
            last = e.getPoint();
        }
    }
}
