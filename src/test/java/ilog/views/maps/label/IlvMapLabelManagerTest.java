/*
 * Drives IlvMapLabelManager directly, with a factory that turns each marker into one point label
 * carrying its name. The synchronous test forces a refresh, paints into an off-screen image and
 * looks up a label by its text, checking how point overlap and forbidden areas move the label. The
 * threaded tests check that a request made during a running pass returns at once and starts the
 * next pass, that the compute thread is a daemon kept across start and ended by dispose, and that
 * stopping twice and then starting counts a pan once. Each view comes from the view helper, which
 * builds the map layer on the event thread.
 */
package ilog.views.maps.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.graphic.IlvMarker;
import ilog.views.maps.beans.IlvMapLayer;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class IlvMapLabelManagerTest {

    /** Labels each marker with its name, as a point label clear of the marker. */
    static class PointLabels implements IlvMapLabelFactory {
        /**
         * One style shared by every label this factory makes.
         */
        final IlvMapLabelStyle style = new IlvMapLabelStyle();

        public IlvMapLabelingLabel[] getGisLabel(IlvGraphic g) {
            // Assumes the layer holds only markers; any other graphic fails this cast.
            IlvMarker m = (IlvMarker) g;
            IlvMapPointLabel.ParameterRecord p = new IlvMapPointLabel.ParameterRecord();
            // The marker's size goes into the label's parameters, alongside the marker's point as
            // its anchor.
            p.size = m.getSize();
            return new IlvMapLabelingLabel[] { new IlvMapPointLabel(m.getName(), null, style,
                new IlvPoint[] { m.getPoint() }, p) };
        }
    }

    static IlvMarker marker(float x, float y, int size, String name) {
        IlvMarker m = new IlvMarker(new IlvPoint(x, y), IlvMarker.SQUARE, size);
        m.setName(name);
        return m;
    }

    /** A view of 300 x 200 on a manager with a map layer of the given markers. */
    static IlvManagerView view(final IlvMapLayer[] layer, final IlvMarker... markers)
        throws Exception {
        final IlvManager manager = new IlvManager();
        IlvManagerView view = new IlvManagerView(manager);
        view.setSize(300, 200);
        IlvMapDefaultLabelerTest.onEventThread(new Runnable() {
            public void run() {
                layer[0] = IlvMapDefaultLabelerTest.labeledLayer(manager);
            }
        });
        // invokeAndWait has returned by now, so layer[0] is set before markers are added at its
        // index.
        for (IlvMarker m : markers)
            manager.addObject(m, layer[0].getManagerLayer().getIndex(), false);
        return view;
    }

    /** The glyph bounds of the label of the given text, after a synchronous paint. */
    static Rectangle2D paintAndFind(IlvMapLabelManager lm, IlvManagerView view, String text) {
        // A refresh is forced first so that each call sees the settings changed just before it.
        lm.forceLabelRefresh();
        Graphics2D g = new BufferedImage(300, 200, BufferedImage.TYPE_INT_ARGB).createGraphics();
        lm.paintLabels(view, g);
        g.dispose();
        List labels = lm.getActiveLabels();
        for (int i = 0; i < labels.size(); i++) {
            IlvMapLabelingLabel l = (IlvMapLabelingLabel) labels.get(i);
            if (text.equals(l.getText()))
                return IlvMapDefaultLabelerTest.bounds(labels.subList(i, i + 1)).get(0);
        }
        return null;
    }

    @Test
    public void placesPointLabelsAroundForbiddenAreasAndPoints() throws Exception {
        IlvMapLayer[] layer = new IlvMapLayer[1];
        // B sits in the upper right of A, where A's label goes first.
        IlvManagerView view = view(layer, marker(100, 100, 3, "A"), marker(110, 88, 2, "B"));
        // B's square: its point 110,88 less 2 on each side, 4 units wide.
        Rectangle2D squareB = new Rectangle2D.Float(108, 86, 4, 4);
        IlvMapLabelManager lm = new IlvMapLabelManager();
        lm.setSynchronous(true);
        lm.initialize(view, new PointLabels(), 0);
        lm.setDisplayLabelsForLayer(layer[0], true);

        // Unset, with no default labeler: points may be covered.
        Rectangle2D a = paintAndFind(lm, view, "A");
        // With y growing downward, a box right of x 100 and ending above y 100 sits to the upper
        // right of A.
        assertTrue(a.getMinX() > 100 && a.getMaxY() < 100);
        assertTrue(a.intersects(squareB));

        lm.setAllowLabelPointOverlap(false);
        a = paintAndFind(lm, view, "A");
        assertFalse(a.intersects(squareB));

        // Once A's last box is forbidden, the new box must avoid both it and B.
        lm.addForbiddenArea(a);
        Rectangle2D a2 = paintAndFind(lm, view, "A");
        assertFalse(a2.intersects(a));
        assertFalse(a2.intersects(squareB));
    }

    @Test
    public void aRequestDoesNotWaitForTheRunningPass() throws Exception {
        IlvMapLayer[] layer = new IlvMapLayer[1];
        IlvManagerView view = view(layer, marker(100, 100, 3, "A"));
        // Two counts: the first pass entering the factory takes one, the pass started by the later
        // request takes the other.
        final CountDownLatch entered = new CountDownLatch(2);
        final CountDownLatch release = new CountDownLatch(1);
        final IlvMapLabelManager lm = new IlvMapLabelManager(view, new PointLabels() {
            public IlvMapLabelingLabel[] getGisLabel(IlvGraphic g) {
                entered.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                }
                return super.getGisLabel(g);
            }
        }, 60000);
        lm.setDisplayLabelsForLayer(layer[0], true);
        try {
            // A null event stands in for a timer tick and starts a pass, whose factory call then
            // blocks on release.
            lm.actionPerformed(null);
            // Up to 100 waits of 20 ms, about two seconds, for the first pass to enter the
            // factory.
            for (int i = 0; i < 100 && entered.getCount() == 2; i++)
                Thread.sleep(20);
            // a pass is running: the timer's next request must return at once
            Thread timer = new Thread() {
                public void run() {
                    lm.actionPerformed(null);
                }
            };
            timer.start();
            // If the second request waited for the blocked pass, its thread would still be alive
            // after two seconds.
            timer.join(2000);
            assertFalse(timer.isAlive());
            release.countDown();
            // the request made during the pass starts the next one
            assertTrue(entered.await(2, TimeUnit.SECONDS));
        } finally {
            // Released again in finally so that a failing assertion leaves no pass blocked;
            // counting down a latch already at zero has no effect.
            release.countDown();
            lm.dispose();
        }
    }

    @Test
    public void theLabelingThreadDoesNotKeepTheProgramAlive() throws Exception {
        IlvMapLabelManager lm = new IlvMapLabelManager(view(new IlvMapLayer[1]),
                                                       new PointLabels(), 500);
        Thread thread = lm.getComputeThread();
        assertTrue(thread.isDaemon());
        // starting a running engine again keeps its one thread
        lm.start();
        assertSame(thread, lm.getComputeThread());
        lm.dispose();
        // The check comes right after dispose, so it expects the thread to have ended by the time
        // dispose returns.
        assertFalse(thread.isAlive());
    }

    @Test
    public void anEngineStoppedTwiceAndRestartedCountsAPanOnce() throws Exception {
        IlvManagerView view = view(new IlvMapLayer[1]);
        IlvMapLabelManager lm = new IlvMapLabelManager(view, new PointLabels(), 60000);
        try {
            lm.stop();
            lm.stop();
            lm.start();
            view.translate(10, 0, false);
            // A pan of 10 shows up as exactly 10, neither missed nor counted twice after the
            // double stop.
            assertEquals(10, lm.offset[0], 0);
        } finally {
            lm.dispose();
        }
    }
}
