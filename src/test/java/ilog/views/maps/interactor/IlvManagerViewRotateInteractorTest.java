/*
 * Drives an IlvManagerViewRotateInteractor on a 200 by 200 view with synthetic mouse events and
 * one key event, and reads the rotation back from the view's transformer. A press followed by
 * drags checks that no rotation starts within a short distance, that a ghost rectangle appears
 * while the transformer stays unchanged, and that the view turns only on release. The key step and
 * the reset button are then checked to keep the map point under the pointer fixed.
 */
package ilog.views.maps.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

/**
 * The rules the map toolbar's rotation rests on: in mode 0 a ghost follows the drag beyond 32
 * pixels and the view turns on release; the keys turn by steps about the pointer; the reset
 * button removes the rotation.
 */
public class IlvManagerViewRotateInteractorTest {
    private final IlvManagerView view = new IlvManagerView(new IlvManager());

    private void mouse(int id, int x, int y, int button) {
        // The event is built with modifiers 0 and click count 1; button names the mouse button the
        // event reports.
        view.dispatchEvent(new MouseEvent(view, id, 0, 0, x, y, 1, false, button));
    }

    private double angle() {
        IlvTransformer t = view.getTransformer();
        // Reads the rotation in degrees from the first column of the transformer matrix: 0 with no
        // rotation, -90 after the quarter turn below.
        return Math.toDegrees(Math.atan2(t.getx21(), t.getx11()));
    }

    private IlvPoint mapPointAt(float x, float y) {
        return view.getTransformer().inverse(new IlvPoint(x, y));
    }

    @Test
    public void turnsOnReleaseByStepsAndResets() {
        view.setSize(200, 200);
        IlvManagerViewRotateInteractor rotate = new IlvManagerViewRotateInteractor();
        view.setInteractor(rotate);

        mouse(MouseEvent.MOUSE_PRESSED, 100, 100, MouseEvent.BUTTON1);
        mouse(MouseEvent.MOUSE_DRAGGED, 120, 100, MouseEvent.BUTTON1);
        // A drag of 20 pixels from the press is within the threshold, so no rotation has started
        // yet.
        assertFalse(rotate.isRotating());
        mouse(MouseEvent.MOUSE_DRAGGED, 140, 100, MouseEvent.BUTTON1);
        // Moving from (140, 100) to (100, 60) takes the pointer from the right of the centre to
        // above it, which is a quarter turn.
        mouse(MouseEvent.MOUSE_DRAGGED, 100, 60, MouseEvent.BUTTON1);
        // the ghost frame of the view turned a quarter about (100, 100) is still 200 wide
        IlvRect ghost = rotate.getGhostRect();
        assertTrue(ghost.width >= 200 && ghost.height >= 200);
        // During the drag only the ghost moves, and the transformer keeps angle 0.
        assertEquals(0, angle(), 0);
        mouse(MouseEvent.MOUSE_RELEASED, 100, 60, MouseEvent.BUTTON1);
        assertEquals(-90, angle(), 1e-6);

        IlvPoint under = mapPointAt(50, 40);
        // This move sets the pointer position that the key rotation turns about.
        mouse(MouseEvent.MOUSE_MOVED, 50, 40, MouseEvent.NOBUTTON);
        rotate.processKeyEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0,
                                            rotate.getRotateClockCode(), KeyEvent.CHAR_UNDEFINED));
        // One clockwise key press takes the angle from -90 to -75, a step of 15 degrees.
        assertEquals(-75, angle(), 1e-6);
        assertEquals(under.x, mapPointAt(50, 40).x, 1e-3);
        assertEquals(under.y, mapPointAt(50, 40).y, 1e-3);

        under = mapPointAt(30, 170);
        mouse(MouseEvent.MOUSE_PRESSED, 30, 170, rotate.getResetButton());
        mouse(MouseEvent.MOUSE_RELEASED, 30, 170, rotate.getResetButton());
        // The reset restores angle 0 and keeps the map point under the click where it was.
        assertEquals(0, angle(), 1e-6);
        assertEquals(under.x, mapPointAt(30, 170).x, 1e-3);
        assertEquals(under.y, mapPointAt(30, 170).y, 1e-3);
    }
}
