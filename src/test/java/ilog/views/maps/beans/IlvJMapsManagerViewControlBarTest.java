/*
 * Drives the map toolbar through button clicks and synthetic mouse events sent straight to a
 * 200x200 opaque white view. Buttons are found either by tool tip or by the class of the
 * interactor they carry. Results are checked by mapping manager points through the view
 * transformer, or by painting the view into an image and reading pixels. JUnit builds a fresh
 * instance for each test, so the manager, view and bar fields never carry zoom, selection or
 * interactor state from one test to another.
 */
package ilog.views.maps.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.interactor.IlvMagnifyInteractor;
import ilog.views.interactor.IlvSelectInteractor;
import ilog.views.internal.IlvJToolbarInteractorCommander;
import ilog.views.maps.graphic.IlvMapMarker;
import ilog.views.maps.graphic.IlvMapPolyline;
import ilog.views.maps.graphic.IlvMapSelectionFactory;
import ilog.views.maps.interactor.IlvContinuousZoomInteractor;
import ilog.views.maps.interactor.IlvManagerViewRotateInteractor;
import ilog.views.maps.interactor.IlvMapZoomInteractor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;

import org.junit.Test;

/**
 * Job: the map toolbar zooms, pans, fits, zooms to a box, zooms continuously, rotates and
 * magnifies its view, and its select button moves map graphics and edits the points of an
 * editable one.
 */
public class IlvJMapsManagerViewControlBarTest {
    private final IlvManager manager = new IlvManager();
    private final IlvManagerView view = new IlvManagerView(manager);
    private final IlvJMapsManagerViewControlBar bar = new IlvJMapsManagerViewControlBar();

    /**
     * A white opaque background makes empty pixels read exactly 0xffffffff in the painted image,
     * which the magnifier checks rely on.
     */
    public IlvJMapsManagerViewControlBarTest() {
        view.setSize(200, 200);
        view.setBackground(Color.white);
        view.setOpaque(true);
        bar.setView(view);
    }

    /**
     * Returns the bar component whose tool tip equals tip, or fails naming it. The cast assumes
     * every component of the bar is an AbstractButton.
     */
    private AbstractButton button(String tip) {
        for (Component c : bar.getComponents())
            if (tip.equals(((AbstractButton) c).getToolTipText()))
                return (AbstractButton) c;
        throw new AssertionError(tip);
    }

    /**
     * Clicks the toolbar button whose interactor is an instance of the class, then asserts the
     * view has switched to that kind of interactor, so a later event sequence cannot silently
     * reach the wrong one.
     */
    private void click(Class<?> interactorClass) {
        for (Component c : bar.getComponents())
            if (c instanceof IlvJToolbarInteractorCommander
                && interactorClass.isInstance(((IlvJToolbarInteractorCommander) c).getInteractor())) {
                ((AbstractButton) c).doClick();
                assertTrue(interactorClass.isInstance(view.getInteractor()));
                return;
            }
        throw new AssertionError(interactorClass);
    }

    /**
     * Builds an event with time 0, no modifiers, click count 1 and no popup flag; dispatchEvent
     * hands it to the view's listeners on the calling thread.
     */
    private void mouse(int id, int x, int y, int button) {
        view.dispatchEvent(new MouseEvent(view, id, 0, 0, x, y, 1, false, button));
    }

    /**
     * Interactors that track motion need drag events between press and release, so the pointer
     * passes through the integer midpoint first. For example, (10,10) to (30,50) passes through
     * (20,30).
     */
    private void drag(int x0, int y0, int x1, int y1) {
        mouse(MouseEvent.MOUSE_PRESSED, x0, y0, MouseEvent.BUTTON1);
        mouse(MouseEvent.MOUSE_DRAGGED, (x0 + x1) / 2, (y0 + y1) / 2, MouseEvent.BUTTON1);
        mouse(MouseEvent.MOUSE_DRAGGED, x1, y1, MouseEvent.BUTTON1);
        mouse(MouseEvent.MOUSE_RELEASED, x1, y1, MouseEvent.BUTTON1);
    }

    /** Where the manager point (x, y) is drawn. */
    private IlvPoint shown(float x, float y) {
        return view.getTransformer().apply(new IlvPoint(x, y));
    }

    /**
     * Zoom in doubles the factor about the view centre, so manager point (100,100) stays at x 100,
     * and zoom out returns exactly to identity.
     */
    @Test
    public void zoomsPansFitsAndZoomsToABox() {
        manager.addObject(new IlvMapMarker(new IlvPoint(0, 0)), false);
        manager.addObject(new IlvMapMarker(new IlvPoint(400, 600)), false);
        button("Zoom in").doClick();
        assertEquals(2, view.getTransformer().zoomFactor(), 1e-9);
        assertEquals(100, shown(100, 100).x, 1e-3);
        button("Zoom out").doClick();
        assertEquals(new IlvTransformer(), view.getTransformer());

        button("Pan").doClick();
        // A drag of (+20,+40) moves the manager origin to view point (20,40).
        drag(10, 10, 30, 50);
        assertEquals(new IlvPoint(20, 40), shown(0, 0));

        // The markers span 400x600 manager units. After fitting, both corners must land inside the
        // 200x200 view and close to its edges.
        button("Fit to contents").doClick();
        assertTrue(shown(0, 0).x >= 0 && shown(400, 600).y <= 200);
        assertTrue(shown(400, 600).x > 150 && shown(0, 0).y < 50);

        // Starting from identity, the 50x50 box is scaled by 200/50 = 4, and its centre (75,75)
        // goes to the view centre (100,100).
        view.setTransformer(null);
        click(IlvMapZoomInteractor.class);
        drag(50, 50, 100, 100);
        assertEquals(4, view.getTransformer().zoomFactor(), 1e-9);
        assertEquals(new IlvPoint(100, 100), shown(75, 75));
        // the interactor is permanent
        assertTrue(view.getInteractor() instanceof IlvMapZoomInteractor);
    }

    @Test
    public void zoomsContinuouslyRotatesAndMagnifies() {
        IlvMapPolyline line = new IlvMapPolyline(new IlvPoint[] {
            new IlvPoint(20, 100), new IlvPoint(180, 100) });
        line.setLineWidth(2);
        manager.addObject(line, false);

        click(IlvContinuousZoomInteractor.class);
        mouse(MouseEvent.MOUSE_PRESSED, 40, 60, MouseEvent.BUTTON1);
        mouse(MouseEvent.MOUSE_RELEASED, 40, 60, MouseEvent.BUTTON1);
        // A single press and release zooms in by at least 1.06 while keeping the pressed point
        // (40,60) where it was drawn.
        assertTrue(view.getTransformer().zoomFactor() >= 1.06);
        IlvPoint fixed = shown(40, 60);
        assertEquals(40, fixed.x, 1e-3);
        assertEquals(60, fixed.y, 1e-3);

        view.setTransformer(null);
        click(IlvManagerViewRotateInteractor.class);
        // turns live, about the press point, once the pointer is 32 pixels away
        mouse(MouseEvent.MOUSE_PRESSED, 100, 100, MouseEvent.BUTTON1);
        mouse(MouseEvent.MOUSE_DRAGGED, 110, 100, MouseEvent.BUTTON1);
        // A 10-pixel move is under the 32-pixel threshold, so the transformer is still identity.
        assertEquals(new IlvTransformer(), view.getTransformer());
        mouse(MouseEvent.MOUSE_DRAGGED, 140, 100, MouseEvent.BUTTON1);
        mouse(MouseEvent.MOUSE_DRAGGED, 100, 140, MouseEvent.BUTTON1);
        mouse(MouseEvent.MOUSE_RELEASED, 100, 140, MouseEvent.BUTTON1);
        IlvTransformer t = view.getTransformer();
        // After going from east of the press point to south of it, the matrix angle atan2(x21,
        // x11) is a quarter turn, and the press point (100,100) stays put.
        assertEquals(90, Math.toDegrees(Math.atan2(t.getx21(), t.getx11())), 1e-6);
        assertEquals(100, shown(100, 100).x, 1e-3);

        view.setTransformer(null);
        click(IlvMagnifyInteractor.class);
        // Without the lens, the 2-unit line at y 100 covers only about rows 99 to 101, so row 103
        // is still white.
        assertEquals(0xffffffff, paint().getRGB(100, 103));
        mouse(MouseEvent.MOUSE_MOVED, 100, 100, MouseEvent.NOBUTTON);
        // the 2-unit wide line is 8 pixels wide in the lens
        assertNotEquals(0xffffffff, paint().getRGB(100, 103));
        // the lens follows the pointer: about (100, 190) the line is enlarged out of sight
        mouse(MouseEvent.MOUSE_MOVED, 100, 190, MouseEvent.NOBUTTON);
        assertEquals(0xffffffff, paint().getRGB(100, 100));
    }

    /**
     * Renders the whole view offscreen; the white opaque background makes any drawn pixel differ
     * from 0xffffffff.
     */
    private BufferedImage paint() {
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        view.paint(g);
        g.dispose();
        return img;
    }

    @Test
    public void selectMovesGraphicsAndEditsPoints() {
        // The map selection factory is installed before the line is added and made editable, which
        // is what the point editing below relies on.
        manager.setSelectionFactory(new IlvMapSelectionFactory());
        IlvMapPolyline line = new IlvMapPolyline(new IlvPoint[] {
            new IlvPoint(20, 150), new IlvPoint(100, 150), new IlvPoint(180, 150) });
        manager.addObject(line, false);
        IlvMapSelectionFactory.setEditable(line, true);

        click(IlvSelectInteractor.class);
        // Pressing on the first segment at (60,150) and dragging down 10 selects the line and
        // moves it whole, so its first point goes from (20,150) to (20,160).
        drag(60, 150, 60, 160);
        assertTrue(manager.isSelected(line));
        assertEquals(new IlvPoint(20, 160), line.getPointAt(0, null));

        // a press on a point of the selected editable line moves that point only
        drag(180, 160, 190, 180);
        // The press lands on the third point, which is at (180,160) after the move; it goes to
        // (190,180) while the other two points keep their shifted places.
        assertEquals(new IlvPoint(190, 180), line.getPointAt(2, null));
        assertEquals(new IlvPoint(100, 160), line.getPointAt(1, null));
        assertEquals(new IlvPoint(20, 160), line.getPointAt(0, null));
    }
}
