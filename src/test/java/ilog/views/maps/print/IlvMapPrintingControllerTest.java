/*
 * Checks the map printing controller. roadView builds a manager whose one map layer, "roads",
 * holds a red polyline; the controller makes a printable document of it, and render prints a page
 * into a white image so that countColor can measure what was drawn. The tests toggle the page
 * editor's legend box and check page counts and pixels, find the legend tab in the setup dialog,
 * and check that labels from a default labeler reach the printed page. The last two tests are
 * skipped in a headless environment because they build a dialog or a frame.
 */
package ilog.views.maps.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.graphic.IlvMarker;
import ilog.views.graphic.IlvPolyline;
import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvAttributeProperty;
import ilog.views.maps.IlvMapLayerTreeProperty;
import ilog.views.maps.attribute.IlvStringAttribute;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.label.IlvMapDefaultLabeler;
import ilog.views.maps.label.IlvMapLabelStyle;
import ilog.views.util.print.IlvDocumentSetupDialog;
import ilog.views.util.print.IlvPrintableDocument;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class IlvMapPrintingControllerTest {

    static IlvManagerView roadView() {
        IlvManager manager = new IlvManager(0);
        IlvMapLayer roads = new IlvMapLayer();
        roads.setName("roads");
        IlvManagerLayer ml = new IlvManagerLayer();
        roads.insert(ml);
        IlvMapLayerTreeProperty.GetMapLayerTreeModel(manager).addChild(null, roads);
        // The red road from 0,0 to 100,50 is what the tests count as red pixels on the map page.
        IlvPolyline road = new IlvPolyline(new IlvPoint[] {new IlvPoint(0, 0), new IlvPoint(100, 50)});
        road.setForeground(Color.red);
        manager.addObject(road, ml.getIndex(), false);
        return new IlvManagerView(manager);
    }

    /** Renders page <code>index</code> of <code>doc</code> into a page-sized white image. */
    static BufferedImage render(IlvPrintableDocument doc, int index) throws Exception {
        PageFormat pf = doc.getPageFormat();
        // One pixel per point of the page; the casts drop any fraction of the page size.
        BufferedImage image = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(),
                                                BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        // A white fill makes undrawn pixels known, which the corner check relies on.
        g.setColor(Color.white);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        // A page index the document lacks fails here rather than yielding an empty image.
        assertEquals(Printable.PAGE_EXISTS, doc.print(g, pf, index));
        g.dispose();
        // When the legend.images property names a directory, each rendered page is also saved
        // there as a PNG to look at.
        if (System.getProperty("legend.images") != null)
            javax.imageio.ImageIO.write(image, "png",
                new java.io.File(System.getProperty("legend.images"), "page" + index + ".png"));
        return image;
    }

    static int countColor(BufferedImage image, Color c) {
        int n = 0;
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                if (image.getRGB(x, y) == c.getRGB())
                    n++;
        return n;
    }

    /** The page editor's "show legend" box appends a legend page after the map page, and removes it. */
    @Test
    public void showLegendAddsALegendPage() throws Exception {
        // Swing components are built on the event thread; checked exceptions are rethrown
        // unchecked so that invokeAndWait passes them back.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    IlvMapPrintingController ctl = new IlvMapPrintingController(roadView());
                    IlvPrintableDocument doc = ctl.getDocument();
                    assertEquals(1, doc.getPageCount());
                    IlvMapPageEditor editor = new IlvMapPageEditor(doc);
                    // Relies on the legend check box being the editor's first component.
                    JCheckBox box = (JCheckBox) editor.getComponent(0);
                    assertFalse(box.isSelected());
                    box.doClick();
                    assertEquals(2, doc.getPageCount());

                    assertTrue(countColor(render(doc, 0), Color.red) > 100); // the map's road
                    BufferedImage legend = render(doc, 1);
                    int red = countColor(legend, Color.red);            // the road's sample
                    // The legend holds a small red sample: some red pixels, but fewer than 100.
                    assertTrue(red > 0 && red < 100);
                    // The legend starts at the imageable top-left corner area (72 pt margins).
                    assertEquals(Color.white.getRGB(), legend.getRGB(10, 10));

                    box.doClick();
                    assertEquals(1, doc.getPageCount());
                    // A new editor reads its state from the document, so the legend setting lives
                    // in the document.
                    assertFalse(new IlvMapPageEditor(doc).isShowLegend());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /** The setup dialog of a map controller has the extra legend tab after the inherited ones. */
    @Test
    public void setupDialogHasLegendTab() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                IlvMapPrintingController ctl = new IlvMapPrintingController(roadView());
                IlvDocumentSetupDialog dialog = ctl.createSetupDialog(new Frame(), true, true);
                JTabbedPane tabs = dialog.getTabbedPane();
                // The inherited tab comes first and the legend editor second, at index 1.
                assertEquals(2, tabs.getTabCount());
                IlvMapPageEditor editor = (IlvMapPageEditor) tabs.getComponentAt(1);
                ((JCheckBox) editor.getComponent(0)).doClick();
                assertEquals(2, ctl.getDocument().getPageCount());
                dialog.dispose();
            }
        });
    }

    /** A label at the top-left corner of the map is on the printed page. */
    @Test
    public void printedPageHasTheLabels() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final IlvManagerView[] view = new IlvManagerView[1];
        final IlvMapDefaultLabeler labeler = new IlvMapDefaultLabeler();
        final JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                view[0] = roadView();
                // Layer 0 is the one manager layer roadView creates, belonging to the "roads" map
                // layer.
                IlvMapLayer roads = IlvMapLayer.get(view[0].getManager().getManagerLayer(0));
                roads.setStyle(new IlvMapStyle());
                roads.getStyle().setLabelAttribute("NAME");
                labeler.setView(view[0]);
                frame.add(view[0]);
                frame.pack();
                ((IlvMapLabelStyle) labeler.getLabelLayer(roads).getStyle()).setLabelColor(Color.green);
            }
        });
        IlvAttributeInfoProperty info = new IlvAttributeInfoProperty(new String[] {"NAME"},
            new Class[] {IlvStringAttribute.class}, new boolean[] {true});
        // The city sits at 0,0, the top-left corner of the map, and is named Lyon through the NAME
        // attribute.
        IlvMarker city = new IlvMarker(new IlvPoint(0, 0), IlvMarker.SQUARE, 3);
        city.setNamedProperty(new IlvAttributeProperty(info, new Object[] {new IlvStringAttribute("Lyon")}));
        view[0].getManager().addObject(city, 0, false);
        // The controller is made after the city is added, and at least one green pixel must appear
        // on the printed page.
        assertTrue(countColor(render(new IlvMapPrintingController(view[0]).getDocument(), 0), Color.green) > 0);
        frame.dispose();
    }
}
