/*
 * Exercises the default labeler from end to end. A map layer whose style names the NAME attribute
 * goes into the manager's layer tree, graphics carrying NAME are added to it, and attaching the
 * labeler to a view creates a label layer and a label manager that computes labels in the
 * background. awaitLabels paints the view off-screen, then polls getActiveLabels until a list
 * other than the former one appears, so each check depends on painting to start a pass. Other
 * tests save and read back a map with its label layers and their style, and check that a print
 * view reports the manager of its view.
 */
package ilog.views.maps.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.graphic.IlvMarker;
import ilog.views.graphic.IlvPolygon;
import ilog.views.graphic.IlvPolyline;
import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvAttributeProperty;
import ilog.views.maps.attribute.IlvStringAttribute;
import ilog.views.maps.IlvMapInputStream;
import ilog.views.maps.IlvMapLayerTreeProperty;
import ilog.views.maps.IlvMapOutputStream;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.beans.IlvMapLayerTreeModel;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.util.IlvThreadUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IlvMapDefaultLabelerTest {
    /**
     * Each test gets a fresh directory, removed afterwards, to hold the saved map file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Gives <code>g</code> the attribute NAME = <code>name</code>. */
    static IlvGraphic named(IlvGraphic g, String name) {
        // The three arrays are parallel, one entry per column; here there is a single NAME column
        // holding IlvStringAttribute values.
        IlvAttributeInfoProperty info = new IlvAttributeInfoProperty(new String[] { "NAME" },
            new Class[] { IlvStringAttribute.class }, new boolean[] { true });
        g.setNamedProperty(new IlvAttributeProperty(info,
            new Object[] { new IlvStringAttribute(name) }));
        return g;
    }

    /** A map layer labeled from NAME, in the layer tree of <code>manager</code>. */
    static IlvMapLayer labeledLayer(IlvManager manager) {
        IlvMapLayer layer = new IlvMapLayer();
        // The map layer gets its own manager layer, whose index the tests later use to add
        // graphics to it.
        layer.insert(new IlvManagerLayer());
        IlvMapStyle style = new IlvMapStyle();
        style.setLabelAttribute("NAME");
        layer.setStyle(style);
        // A null parent puts the layer at the top of the tree, where the read-back test finds it
        // as child 0 of the root.
        IlvMapLayerTreeProperty.GetMapLayerTreeModel(manager).addChild(null, layer);
        return layer;
    }

    static void paint(IlvManagerView view) {
        // The view needs a non-zero size, set by each test beforehand, since BufferedImage rejects
        // a zero width or height.
        BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(),
                                                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        view.paint(g);
        g.dispose();
    }

    /** Paints the view and waits until the background pass shows a new list of labels. */
    static ArrayList awaitLabels(IlvMapLabelManager lm, IlvManagerView view, Object former)
        throws InterruptedException {
        paint(view);
        // At most 100 tries of 50 ms, about five seconds. The loop ends early once the list is
        // non-null and not the very object passed as former, so passing the previous list waits
        // for a new pass. After the timeout it returns whatever is current, which may still be
        // null or former.
        for (int i = 0; i < 100 && (lm.getActiveLabels() == null
                                    || lm.getActiveLabels() == former); i++)
            Thread.sleep(50);
        return lm.getActiveLabels();
    }

    /** The bounds of the glyphs of each label. */
    static List<Rectangle2D> bounds(List labels) {
        List<Rectangle2D> result = new ArrayList<Rectangle2D>();
        for (Object o : labels) {
            IlvMapLabelingLabel l = (IlvMapLabelingLabel) o;
            // A label with no shapes keeps null here and adds null to the result; otherwise the
            // first shape's bounds are widened with add to cover every further shape.
            Rectangle2D r = null;
            for (Object s : l.getLabelShapes()) {
                Rectangle2D b = ((Shape) s).getBounds2D();
                if (r == null)
                    r = b;
                else
                    r.add(b);
            }
            result.add(r);
        }
        return result;
    }

    /** Runs <code>r</code> on the event thread, where the layer tree attaches its layers. */
    static void onEventThread(Runnable r) throws Exception {
        // Blocks the calling thread until r has finished; an exception thrown by r comes back
        // wrapped in an InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }

    @Test
    public void labelsPointsLinesAndAreasWithoutOverlapInTheBackgroundAndOnDemand()
        throws Exception {
        final IlvManager manager = new IlvManager();
        final IlvManagerView view = new IlvManagerView(manager);
        view.setSize(400, 300);
        final IlvMapLayer layer = labeledLayer(manager);
        final IlvMapDefaultLabeler labeler = new IlvMapDefaultLabeler();
        onEventThread(new Runnable() {
            public void run() {
                labeler.setView(view);
            }
        });
        // Every graphic below goes into this one labeled layer.
        int index = layer.getManagerLayer().getIndex();
        // The city sits where the area label would go first: the centre of the region.
        manager.addObject(named(new IlvMarker(new IlvPoint(290, 110), IlvMarker.SQUARE, 4),
                                "Dijon"), index, false);
        manager.addObject(named(new IlvPolyline(new IlvPoint[] { new IlvPoint(20, 250),
            new IlvPoint(380, 250) }), "Seine"), index, false);
        // The corners span 200..380 by 20..200, so the region's centre is 290,110, the very point
        // of the city marker.
        manager.addObject(named(new IlvPolygon(new IlvPoint[] { new IlvPoint(200, 20),
            new IlvPoint(380, 20), new IlvPoint(380, 200), new IlvPoint(200, 200) }),
                                "Bourgogne"), index, false);

        // Setting the view registers the labeler on the manager, and a label layer now exists for
        // the source layer and maps back to it.
        assertSame(labeler, IlvMapLabelerProperty.GetMapLabeler(manager));
        IlvMapLayer labelLayer = labeler.getLabelLayer(layer);
        assertNotNull(labelLayer);
        assertSame(layer, labeler.getOwnerLayer(labelLayer));

        IlvMapLabelManager lm = labeler.getLabelManager();
        ArrayList labels = awaitLabels(lm, view, null);
        assertEquals(3, labels.size());
        // line labels are placed first, then points, then areas
        assertEquals(IlvMapLineLabel.class, labels.get(0).getClass());
        assertEquals(IlvMapPointLabel.class, labels.get(1).getClass());
        assertEquals(IlvMapAreaLabel.class, labels.get(2).getClass());
        List<Rectangle2D> boxes = bounds(labels);
        // The box taken for the marker: its point 290,110 less 4 on each side, 8 units wide.
        Rectangle2D city = new Rectangle2D.Float(286, 106, 8, 8);
        // For each label: bounds present, owned by the label layer's manager layer, clear of the
        // city, and clear of every earlier label; taking j below i checks each pair once.
        for (int i = 0; i < 3; i++) {
            assertNotNull(boxes.get(i));
            assertSame(labelLayer.getManagerLayer(),
                       ((IlvMapLabelingLabel) labels.get(i)).getOwnerLayer());
            assertFalse(boxes.get(i).intersects(city));
            for (int j = 0; j < i; j++)
                assertFalse(boxes.get(i).intersects(boxes.get(j)));
        }
        // the area label stays inside the region
        assertEquals(true, new Rectangle2D.Float(200, 20, 180, 180).contains(boxes.get(2)));

        // A fresh pass on demand; giving the old list as former makes awaitLabels wait until the
        // list object is replaced.
        labeler.performLabeling();
        ArrayList again = awaitLabels(lm, view, labels);
        assertNotSame(labels, again);
        assertEquals(3, again.size());
        labeler.setView(null);
    }

    @Test
    public void aSavedMapKeepsItsLabelLayers() throws Exception {
        final IlvManager manager = new IlvManager();
        final IlvManagerView view = new IlvManagerView(manager);
        view.setSize(300, 200);
        IlvMapLayer layer = labeledLayer(manager);
        layer.setName("Cities");
        // Waits until pending invokeLater tasks have run, so work queued by the layer tree change
        // is done before the marker is added at the layer's index.
        IlvThreadUtil.waitForInvokeLatersDone();
        manager.addObject(named(new IlvMarker(new IlvPoint(50, 50), IlvMarker.SQUARE, 3), "Lyon"),
                          layer.getManagerLayer().getIndex(), false);
        final IlvMapDefaultLabeler labeler = new IlvMapDefaultLabeler();
        onEventThread(new Runnable() {
            public void run() {
                labeler.setView(view);
            }
        });
        ((IlvMapLabelStyle) labeler.getLabelLayer(layer).getStyle()).setLabelColor(Color.red);
        File file = tmp.newFile("labels.ivl");
        IlvMapOutputStream out = new IlvMapOutputStream(file.getPath(), false);
        out.write(manager, true);
        out.close();
        labeler.setView(null);

        IlvManager read = new IlvManager(0);
        IlvManagerView view2 = new IlvManagerView(read);
        view2.setSize(300, 200);
        new IlvMapInputStream(file.getPath()).read(read);
        IlvThreadUtil.waitForInvokeLatersDone();
        // The labeler comes back from the file as a property of the read manager and has attached
        // itself to view2, the only view of that manager.
        IlvMapDefaultLabeler labeler2 = (IlvMapDefaultLabeler) IlvMapLabelerProperty
            .GetMapLabeler(read);
        assertSame(view2, labeler2.getView());
        IlvMapLayerTreeModel tree = IlvMapLayerTreeProperty.GetMapLayerTreeModel(read);
        // Child 0 of the root is the one layer that labeledLayer added before saving.
        IlvMapLayer cities = tree.getMapLayer(tree.getChild(tree.getRoot(), 0));
        assertEquals("Cities", cities.getName());
        IlvMapLayer labelLayer = labeler2.getLabelLayer(cities);
        assertEquals(Color.red, ((IlvMapLabelStyle) labelLayer.getStyle()).getLabelColor());
        // The read labeler needs a paint to start its first pass; with one marker, the first label
        // is its name.
        ArrayList labels = awaitLabels(labeler2.getLabelManager(), view2, null);
        assertEquals("Lyon", ((IlvMapLabelingLabel) labels.get(0)).getText());
        labeler2.setView(null);
    }

    @Test
    public void thePrintViewShowsTheManagerOfItsView() {
        IlvManager manager = new IlvManager();
        IlvManagerView view = new IlvManagerView(manager);
        // A print view built on a view reports that view's manager.
        assertSame(manager, new IlvMapDefaultLabeler.PrintView(view).getManager());
    }
}
