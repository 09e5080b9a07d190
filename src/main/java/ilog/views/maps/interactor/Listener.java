/*
 * Turns mouse and key events into rotation requests on the IlvManagerViewRotateInteractor given at
 * construction. Presses and releases of the reset button start and end a reset. The rotate button
 * sets or clears the pressed flag, and getMode (0 to 3) decides whether dragging draws a ghost,
 * applies a transformer to the view live, or moves the rotation center. Keys rotate by a step or
 * reset, around the last point seen by mouseMoved. transformerChanged repaints the ghost area
 * whenever the view transformer changes.
 */
package ilog.views.maps.interactor;

import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.event.TransformerChangedEvent;
import ilog.views.event.TransformerListener;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

class Listener
        implements MouseListener, MouseMotionListener, KeyListener,
                   TransformerListener {
  // --------------------------------------------------------------------------
  Listener(IlvManagerViewRotateInteractor it) {
    interactor = it;
  }

  // *************************************************************************
  // WINDOWING MOUSE METHODS
  // *************************************************************************

  public void mouseClicked (MouseEvent e) {
  }

  public void mouseEntered (MouseEvent e) {
  }

  public void mouseExited  (MouseEvent e) {
  }

  /**
   * The reset button is checked first, so if it equals the rotate button, a press never reaches
   * the rotation code.
   */
  public void mousePressed (MouseEvent e) {
    if (e.getButton() == interactor.getResetButton()) {
      interactor.startReset(e.getX(), e.getY());
      return;
    }

    if (e.getButton() != interactor.getRotateButton())
      return;
    // Set before the switch; mouseDragged ignores every drag until this is true.
    pressed = true;
    switch (interactor.getMode()) {
    case 0:
      if (!interactor.isCenterFixed()) {
        interactor.setCenter(e.getX(), e.getY(), true);
      }
      // Modes 0 and 1 only move the center to the press point when the interactor has not fixed
      // it.
      interactor.drawGhost();
      break;
    case 1:
      if (!interactor.isCenterFixed()) {
        interactor.setCenter(e.getX(), e.getY(), true);
      }
      interactor.drawGhost();
      break;

    case 2:
      if (pressed) {
        interactor.eraseGhost();
      }

      // Mode 2 only places the center, with false passed where modes 0 and 1 pass true, and
      // restarts the rotation state so the next step turns around the new center.
      interactor.setCenter(e.getX(), e.getY(), false);
      interactor.initRotation();
      interactor.drawGhost();
      break;
    case 3:
    default:
    }
  }

  public void mouseReleased(MouseEvent e) { 
    if (e.getButton() == interactor.getResetButton()) {
      interactor.endReset();
      return;
    }

    if (e.getButton() != interactor.getRotateButton())
      return;
    // A rotate-button release that arrives while a rotation is running but without a press seen
    // here is ignored, so pressed is not reset by it.
    if (interactor.isRotating() && !pressed)
      return;

    switch (interactor.getMode()) {
    case 0:
      interactor.stopRotation();
      interactor.eraseGhost();
      // Mode 0 shows only a ghost while dragging; the rotation is applied to the view once, here,
      // on release.
      IlvTransformer t = interactor.getRotationTransformer();
      IlvManagerView v = 
        ((IlvManagerViewInteractor) interactor).getManagerView();
      v.addTransformer(t);
      v.repaint();
      break;

    case 1:
      // Mode 1 has already applied the transformer on each drag, so release only stops the
      // rotation and removes the ghost.
      interactor.stopRotation();
      interactor.eraseGhost();
      break;

    case 2:
      break;

    case 3:
    default:
    }

    // Cleared after every handled rotate-button release, including modes 2 and 3.
    pressed = false;
  }

  /**
   * Returns true as soon as a rotation exists; otherwise it needs the pointer more than 32 pixels
   * from startPoint. Example: dx=20, dy=25 gives 400+625=1025 > 1024, so true; dx=dy=22 gives 968,
   * so false.
   */
  boolean isBeyondThreshold(int x, int y) {
    if (interactor.currentRotation != null)
      return true;
    float dx, dy;
    dx = interactor.startPoint.x - (float) x;
    dy = interactor.startPoint.y - (float) y;
    // squared distance compared to 32 pixels
    return dx*dx+dy*dy > 1024.0F;
  }

  public void mouseDragged (MouseEvent e)  {
    if (!pressed)
      return;
    switch (interactor.getMode()) {
    case 0:
      if (isBeyondThreshold(e.getX(), e.getY())) {
        // Mode 0 updates the ghost only; the view is untouched until release.
        interactor.rotateTo(e.getX(), e.getY());
        interactor.drawGhost();
      }
      break;

    case 1:
      if (isBeyondThreshold(e.getX(), e.getY())) {
        interactor.rotateTo(e.getX(), e.getY());
        // Mode 1 applies the drag transformer to the view and repaints on each drag past the
        // threshold.
        IlvTransformer t = interactor.getDragTransformer();
        IlvManagerView v = 
          ((IlvManagerViewInteractor) interactor).getManagerView();
        v.addTransformer(t);
        v.repaint();
      }
      break;

    case 2:
      // The ghost is erased at the old center before the center moves, then redrawn at the new
      // one.
      interactor.eraseGhost();

      interactor.setCenter(e.getX(), e.getY(), false);
      interactor.drawGhost();
      break;

    case 3:
      // Mode 3 rotates with no threshold check.
      interactor.rotateTo(e.getX(), e.getY());
      IlvTransformer t = interactor.getDragTransformer();
      IlvManagerView v = 
        ((IlvManagerViewInteractor) interactor).getManagerView();
      v.addTransformer(t);
      v.repaint();
      break;

    default:
    }
  }

  public void mouseMoved    (MouseEvent e)     {
    // Updated only by plain moves, not by drags; the key handlers use it as the rotation center.
    lastMousePoint.move (e.getX(), e.getY());
  }

  // *************************************************************************
  // EVENT MANAGEMENT METHODS
  // *************************************************************************

  public void keyPressed(KeyEvent e) {
    // Runs for every key, including keys that match none of the three codes below.
    interactor.initRotation();

    if (e.getKeyCode() == interactor.getRotateClockCode()) {
      // Outside modes 2 and 3, a key rotation turns around the last mouse position rather than any
      // stored center.
      if (interactor.getMode() != 3 &&
          interactor.getMode() != 2) {
        interactor.clearCenter();
        interactor.moveCenter((int)lastMousePoint.x, 
                           (int)lastMousePoint.y);
      }
      interactor.rotateStep(true);
    }
    else if (e.getKeyCode() == interactor.getRotateCounterClockCode()) {
      if (interactor.getMode() != 3 &&
          interactor.getMode() != 2) {
        interactor.clearCenter();
        interactor.moveCenter((int)lastMousePoint.x, 
                           (int)lastMousePoint.y);
      }
      interactor.rotateStep(false);
    }
    else if (e.getKeyCode() == interactor.getResetCode()) {
      if (interactor.getMode() != 3 &&
          interactor.getMode() != 2) {
        interactor.clearCenter();
        interactor.moveCenter((int)lastMousePoint.x, 
                           (int)lastMousePoint.y);
      }
      interactor.resetRotation();
    }
  }

  public void keyReleased(KeyEvent e) {
  }

  public void keyTyped   (KeyEvent e) {
  }

  // *************************************************************************
  // TRANSFORMER LISTENER
  // *************************************************************************
  public void transformerChanged(TransformerChangedEvent e) {
    IlvTransformer newTransformer = e.getNewValue();
    IlvTransformer oldTransformer = e.getOldValue();
    IlvManagerView v = 
      ((IlvManagerViewInteractor) interactor).getManagerView();
    // The ghost area is repainted first in its current coordinates.
    IlvRect rect = interactor.getGhostRect();
    v.repaint((int) rect.x,
                    (int) rect.y,
                    (int) rect.width,
                    (int) rect.height);
    if (oldTransformer != null) {
      // The rect is mapped back through the old transformer and forward through the new one, so
      // the second repaint covers where the same area now lies.
      oldTransformer.inverse(rect);
    }
    if (newTransformer != null) {
      newTransformer.apply(rect);
    }
    v.repaint((int) rect.x,
                    (int) rect.y,
                    (int) rect.width,
                    (int) rect.height);
    interactor.repaint();
  }

  // ** Attributes
  private boolean pressed;
  private IlvPoint lastMousePoint = new IlvPoint();
  IlvManagerViewRotateInteractor interactor;
}
