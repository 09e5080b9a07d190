/*
 * Stand-in for the framework class ilog.views.IlvManagerView, which can't be had here.
 * Written from its callers in this project: a Swing component showing a manager through a
 * transformer (manager coordinates to view pixels). Changing the transformer notifies the
 * transformer listeners and repaints; interactors receive the view's mouse and key events.
 */
package ilog.views;

import ilog.views.event.TransformerChangedEvent;
import ilog.views.event.TransformerListener;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.swing.JComponent;

public class IlvManagerView extends JComponent {
    private IlvManager manager;
    private final IlvTransformer transformer = new IlvTransformer();
    private final List<TransformerListener> transformerListeners =
        new ArrayList<TransformerListener>();
    private final Stack<IlvManagerViewInteractor> interactors =
        new Stack<IlvManagerViewInteractor>();
    private boolean keepingAspectRatio;

    /** Creates a view showing no manager yet. */
    public IlvManagerView() {
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
                     | AWTEvent.KEY_EVENT_MASK);
    }

    /** Creates a view showing <code>manager</code> with the identity transformer. */
    public IlvManagerView(IlvManager manager) {
        this();
        setManager(manager);
    }

    /** Creates a view showing <code>manager</code> through <code>t</code> (null: identity). */
    public IlvManagerView(IlvManager manager, IlvTransformer t) {
        this(manager);
        if (t != null)
            transformer.setValues(t);
    }

    public IlvManager getManager() {
        return manager;
    }

    /** Shows <code>manager</code>, registering this view with it. */
    public void setManager(IlvManager manager) {
        if (this.manager == manager)
            return;
        if (this.manager != null)
            this.manager.removeView(this);
        this.manager = manager;
        if (manager != null)
            manager.addView(this);
        repaint();
    }

    /** A copy of the transformer from manager coordinates to view coordinates. */
    public IlvTransformer getTransformer() {
        return new IlvTransformer(transformer);
    }

    /** Sets the transformer (null: identity) and notifies the listeners if it changed. */
    public void setTransformer(IlvTransformer t) {
        IlvTransformer old = new IlvTransformer(transformer);
        if (t == null)
            transformer.setValues(1, 0, 0, 1, 0, 0);
        else
            transformer.setValues(t);
        if (old.equals(transformer))
            return;
        TransformerChangedEvent e = new TransformerChangedEvent(this, old, getTransformer());
        for (TransformerListener l : new ArrayList<TransformerListener>(transformerListeners))
            l.transformerChanged(e);
        repaint();
    }

    /** Composes the transformer with <code>t</code> (applied after it). */
    public void addTransformer(IlvTransformer t) {
        IlvTransformer n = getTransformer();
        n.compose(t);
        setTransformer(n);
    }

    /** Zooms by (sx, sy) about the view point <code>center</code>. */
    public void zoom(IlvPoint center, double sx, double sy, boolean redraw) {
        addTransformer(new IlvTransformer(sx, 0, 0, sy, center.x - sx * center.x,
                                          center.y - sy * center.y));
    }

    /** Scrolls the view contents by (dx, dy) pixels. */
    public void translate(float dx, float dy, boolean redraw) {
        addTransformer(new IlvTransformer(new IlvPoint(dx, dy)));
    }

    /** Whether fitting the view keeps the same scale on both axes. */
    public boolean isKeepingAspectRatio() {
        return keepingAspectRatio;
    }

    public void setKeepingAspectRatio(boolean keep) {
        keepingAspectRatio = keep;
    }

    /** Sets the transformer so that all the manager's graphics fill the view. */
    public void fitTransformerToContent() {
        if (manager == null)
            return;
        IlvRect content = manager.computeBBox(null);
        Dimension d = getSize();
        if (content.width < 0 || d.width <= 0 || d.height <= 0)
            return;
        IlvRect area = new IlvRect(0, 0, d.width, d.height);
        if (keepingAspectRatio && content.width > 0 && content.height > 0) {
            double s = Math.min(d.width / (double) content.width,
                                d.height / (double) content.height);
            area = new IlvRect((d.width - s * content.width) / 2,
                               (d.height - s * content.height) / 2,
                               s * content.width, s * content.height);
        }
        setTransformer(IlvTransformer.computeTransformer(content, area, null));
    }

    /** The visible area in manager coordinates. */
    public IlvRect getVisibleArea() {
        Dimension d = getSize();
        return transformer.inverse(new IlvRect(0, 0, d.width, d.height));
    }

    public void addTransformerListener(TransformerListener l) {
        transformerListeners.add(l);
    }

    public void removeTransformerListener(TransformerListener l) {
        transformerListeners.remove(l);
    }

    // -------------------------------------------------------------- interactors

    /** The current interactor, or null. */
    public IlvManagerViewInteractor getInteractor() {
        return interactors.isEmpty() ? null : interactors.peek();
    }

    /** Replaces the current interactor by <code>i</code> (null: none). */
    public void setInteractor(IlvManagerViewInteractor i) {
        if (!interactors.isEmpty())
            interactors.pop().detach();
        if (i != null)
            pushInteractor(i);
    }

    /** Makes <code>i</code> the current interactor; the former one comes back on pop. */
    public void pushInteractor(IlvManagerViewInteractor i) {
        if (!interactors.isEmpty())
            interactors.peek().detach();
        interactors.push(i);
        i.attach(this);
    }

    /** Removes the current interactor and restores the former one; returns the removed one. */
    public IlvManagerViewInteractor popInteractor() {
        if (interactors.isEmpty())
            return null;
        IlvManagerViewInteractor i = interactors.pop();
        i.detach();
        if (!interactors.isEmpty())
            interactors.peek().attach(this);
        return i;
    }

    protected void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
        IlvManagerViewInteractor i = getInteractor();
        if (i != null && !e.isConsumed())
            i.processMouseEvent(e);
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        super.processMouseMotionEvent(e);
        IlvManagerViewInteractor i = getInteractor();
        if (i != null && !e.isConsumed())
            i.processMouseMotionEvent(e);
    }

    protected void processKeyEvent(KeyEvent e) {
        super.processKeyEvent(e);
        IlvManagerViewInteractor i = getInteractor();
        if (i != null && !e.isConsumed())
            i.processKeyEvent(e);
    }

    // ------------------------------------------------------------------ drawing

    /** The number of bottom layers drawn in a cached image; this stand-in caches none. */
    public int getTripleBufferedLayerCount() {
        return 0;
    }

    /** Drops the cached image of the bottom layers: repaints the view. */
    public void invalidateTripleBuffer(boolean now) {
        if (now)
            paintImmediately(0, 0, getWidth(), getHeight());
        else
            repaint();
    }

    /** Paints the background (when opaque) and the manager's visible layers. */
    protected void paintComponent(Graphics g) {
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        if (manager != null)
            manager.draw(g, this);
        IlvManagerViewInteractor i = getInteractor();
        if (i != null)
            i.drawGhost(g);
    }
}
