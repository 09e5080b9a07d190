package ilog.views.maps.interactor;

import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;

/**
 * An interactor that rotates a view with the mouse or the keyboard.
 * <p>
 * The view turns about a centre: the point where the rotate button (left button) is pressed,
 * or a centre fixed beforehand in mode 2. Dragging around the centre turns the view by the
 * angle swept by the pointer, once the pointer is more than 32 pixels away from the centre.
 * The modes are:
 * <ul>
 * <li>0: a ghost frame shows the rotation while dragging, the view turns on release;</li>
 * <li>1: the view turns while dragging;</li>
 * <li>2: pressing and dragging places a fixed centre for the other modes;</li>
 * <li>3: the view turns while dragging, about the fixed centre or the view centre, with no
 * distance threshold.</li>
 * </ul>
 * The right button (press and release) and the Home key remove the rotation of the view; the
 * right and left arrow keys turn the view clockwise and counter-clockwise by a step, about the
 * last pointer position in modes 0 and 1.
 */
public class IlvManagerViewRotateInteractor extends IlvManagerViewInteractor {
    /** The angle of a keyboard step, in radians. */
    private static final double STEP = Math.toRadians(15);
    /** The half size of the centre marker, in pixels. */
    private static final int MARK = 6;

    private final Listener listener = new Listener(this);
    private int mode;

    // the centre, in view coordinates
    private float centerX;
    private float centerY;
    private boolean centerSet;
    private boolean centerFixed;
    private boolean ghost;
    private boolean rotating;
    /** The angle of the pointer, around the centre, when the rotation started. */
    private double startAngle;
    /** The angle swept in the current or last rotation. */
    private double angle;
    /** The part of that angle already given to the view. */
    private double applied;

    /** The angle of the current rotation while one is under way (null before the first turn). */
    Double currentRotation;
    /** The point the threshold distance is measured from: the centre when it was set. */
    IlvPoint startPoint = new IlvPoint();

    /**
     * Creates a rotate interactor in mode 0.
     */
    public IlvManagerViewRotateInteractor() {
    }

    /**
     * Sets the mode, from 0 to 3 (see the class comment).
     * @param mode The mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Returns the mode. */
    public int getMode() {
        return mode;
    }

    /** The mouse button that rotates: the left button. */
    public int getRotateButton() {
        return MouseEvent.BUTTON1;
    }

    /** The mouse button that removes the rotation: the right button. */
    public int getResetButton() {
        return MouseEvent.BUTTON3;
    }

    /** The key turning the view clockwise by a step. */
    public int getRotateClockCode() {
        return KeyEvent.VK_RIGHT;
    }

    /** The key turning the view counter-clockwise by a step. */
    public int getRotateCounterClockCode() {
        return KeyEvent.VK_LEFT;
    }

    /** The key removing the rotation of the view. */
    public int getResetCode() {
        return KeyEvent.VK_HOME;
    }

    @Override
    protected void attach(IlvManagerView view) {
        super.attach(view);
        view.addTransformerListener(listener);
    }

    @Override
    protected void detach() {
        IlvManagerView view = getManagerView();
        if (view != null)
            view.removeTransformerListener(listener);
        ghost = false;
        rotating = false;
        currentRotation = null;
        super.detach();
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            // a press starts a new rotation; the view takes the keys from now on
            currentRotation = null;
            angle = 0;
            getManagerView().requestFocusInWindow();
            listener.mousePressed(e);
            break;
        case MouseEvent.MOUSE_RELEASED:
            listener.mouseReleased(e);
            break;
        default:
        }
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_DRAGGED)
            listener.mouseDragged(e);
        else
            listener.mouseMoved(e);
    }

    @Override
    protected void processKeyEvent(KeyEvent e) {
        if (e.getID() == KeyEvent.KEY_PRESSED)
            listener.keyPressed(e);
    }

    // ------------------------------------------------------------------ centre

    /** Whether a centre was fixed in mode 2. */
    public boolean isCenterFixed() {
        return centerFixed;
    }

    /**
     * Sets the centre of rotation.
     * @param temporary true for the centre of one rotation (the press point); false for a
     * centre that stays fixed until {@link #clearCenter}.
     */
    public void setCenter(int x, int y, boolean temporary) {
        moveCenter(x, y);
        centerFixed = !temporary;
        startPoint = new IlvPoint(x, y);
        currentRotation = null;
    }

    /** Forgets the centre: the next rotation uses the view centre unless another is set. */
    public void clearCenter() {
        centerSet = false;
        centerFixed = false;
    }

    /** Moves the centre without fixing it. */
    public void moveCenter(int x, int y) {
        centerX = x;
        centerY = y;
        centerSet = true;
    }

    private IlvPoint center() {
        IlvManagerView v = getManagerView();
        return centerSet ? new IlvPoint(centerX, centerY)
            : new IlvPoint(v.getWidth() / 2f, v.getHeight() / 2f);
    }

    // ---------------------------------------------------------------- rotation

    /** Starts a new rotation: the next turn is measured from the pointer position then. */
    public void initRotation() {
        currentRotation = null;
        rotating = false;
        angle = 0;
        applied = 0;
    }

    /** Whether a rotation by dragging is under way. */
    public boolean isRotating() {
        return rotating;
    }

    /** Ends the rotation by dragging; its angle stays available to {@link #getRotationTransformer}. */
    public void stopRotation() {
        rotating = false;
        currentRotation = null;
    }

    /** Turns the rotation to follow the pointer at (x, y). */
    public void rotateTo(int x, int y) {
        IlvPoint c = center();
        double a = Math.atan2(y - c.y, x - c.x);
        if (currentRotation == null) {
            startAngle = a;
            angle = 0;
            applied = 0;
        } else {
            angle = Math.IEEEremainder(a - startAngle, 2 * Math.PI);
        }
        currentRotation = angle;
        rotating = true;
    }

    /** The whole rotation of the current or last drag, about the centre. */
    public IlvTransformer getRotationTransformer() {
        return rotation(angle);
    }

    /** The part of the rotation not yet given to the view; it counts as given from now on. */
    public IlvTransformer getDragTransformer() {
        IlvTransformer t = rotation(angle - applied);
        applied = angle;
        return t;
    }

    private IlvTransformer rotation(double radians) {
        IlvPoint c = center();
        IlvTransformer t = new IlvTransformer();
        t.rotate(c.x, c.y, Math.toDegrees(radians));
        return t;
    }

    /** Turns the view by one step about the centre. */
    public void rotateStep(boolean clockwise) {
        turnView(clockwise ? STEP : -STEP);
    }

    /** Removes the rotation of the view, keeping the map point at the centre in place. */
    public void resetRotation() {
        IlvTransformer t = getManagerView().getTransformer();
        turnView(-Math.atan2(t.getx21(), t.getx11()));
    }

    private void turnView(double radians) {
        IlvManagerView v = getManagerView();
        v.addTransformer(rotation(radians));
        v.repaint();
    }

    /** Notes where the reset button was pressed: the rotation is removed about that point. */
    public void startReset(int x, int y) {
        moveCenter(x, y);
    }

    /** Removes the rotation when the reset button is released. */
    public void endReset() {
        resetRotation();
    }

    // ------------------------------------------------------------------- ghost

    /** Shows the ghost: the centre and, in mode 0, the frame of the view after the rotation. */
    public void drawGhost() {
        ghost = true;
        repaint();
    }

    /** Hides the ghost. */
    public void eraseGhost() {
        repaint();
        ghost = false;
    }

    /** Repaints the area of the ghost. */
    public void repaint() {
        IlvManagerView v = getManagerView();
        if (v == null)
            return;
        IlvRect r = getGhostRect();
        v.repaint((int) r.x, (int) r.y, (int) Math.ceil(r.width), (int) Math.ceil(r.height));
    }

    /** The view area covered by the ghost. */
    public IlvRect getGhostRect() {
        Rectangle r = ghostFrame().getBounds();
        IlvPoint c = center();
        r.add(new Rectangle((int) c.x - MARK, (int) c.y - MARK, 2 * MARK + 1, 2 * MARK + 1));
        r.grow(2, 2);
        return new IlvRect(r.x, r.y, r.width, r.height);
    }

    /** The frame of the view turned by the current angle, in mode 0 during a rotation. */
    private Polygon ghostFrame() {
        IlvManagerView v = getManagerView();
        Polygon p = new Polygon();
        if (mode != 0 || currentRotation == null)
            return p;
        IlvPoint c = center();
        AffineTransform a = AffineTransform.getRotateInstance(angle, c.x, c.y);
        float[] pts = { 0, 0, v.getWidth(), 0, v.getWidth(), v.getHeight(), 0, v.getHeight() };
        a.transform(pts, 0, pts, 0, 4);
        for (int i = 0; i < 8; i += 2)
            p.addPoint(Math.round(pts[i]), Math.round(pts[i + 1]));
        return p;
    }

    @Override
    protected void drawGhost(Graphics g) {
        if (!ghost)
            return;
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(Color.darkGray);
        g2.draw(ghostFrame());
        IlvPoint c = center();
        int x = (int) c.x, y = (int) c.y;
        g2.drawLine(x - MARK, y, x + MARK, y);
        g2.drawLine(x, y - MARK, x, y + MARK);
    }
}
