/*
 * Checks the rows that IlvMapLegend builds for a manager view. sampleView puts three map layers
 * into the manager's layer tree, each holding one graphic of a different kind; the test lays the
 * legend out without a screen, sorts its rows by their y position and compares names and sample
 * classes. It then prints the legend into an image, optionally saves it as a PNG in the directory
 * given by the legend.images system property, and looks for the road's red sample at the right
 * edge.
 */
package ilog.views.maps.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.graphic.IlvMarker;
import ilog.views.graphic.IlvPolygon;
import ilog.views.graphic.IlvPolyline;
import ilog.views.maps.IlvMapLayerTreeProperty;

import java.awt.Color;
import java.awt.Container;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class IlvMapLegendTest {

    /** A map layer named <code>name</code> holding <code>g</code>, put in the manager's layer tree. */
    static IlvMapLayer addLayer(IlvManager manager, IlvMapLayer parent, String name, IlvGraphic g) {
        IlvMapLayer layer = new IlvMapLayer();
        layer.setName(name);
        IlvManagerLayer ml = new IlvManagerLayer();
        layer.insert(ml);
        // The graphic is added only after this call, once the map layer has joined the manager's
        // tree, so ml's index names its slot in that manager.
        IlvMapLayerTreeProperty.GetMapLayerTreeModel(manager).addChild(parent, layer);
        if (g != null)
            manager.addObject(g, ml.getIndex(), false);
        return layer;
    }

    /** A view of three layers (roads > rivers, towns), each drawn with one kind of graphic. */
    static IlvManagerView sampleView() {
        IlvManager manager = new IlvManager(0);
        IlvPolyline road = new IlvPolyline(new IlvPoint[] {new IlvPoint(0, 0), new IlvPoint(100, 50)});
        road.setForeground(Color.red);
        road.setLineWidth(3);
        IlvMapLayer roads = addLayer(manager, null, "roads", road);
        IlvPolygon lake = new IlvPolygon(new IlvPoint[] {new IlvPoint(10, 10), new IlvPoint(60, 10),
                                                         new IlvPoint(40, 60)});
        lake.setForeground(Color.blue);
        // lakes is a child of roads, so it comes between roads and towns in tree order.
        addLayer(manager, roads, "lakes", lake);
        addLayer(manager, null, "towns", new IlvMarker(new IlvPoint(50, 50), IlvMarker.SQUARE, 6));
        return new IlvManagerView(manager);
    }

    /** Lays out a component tree that has no peer (validate needs one). */
    static void layout(Container c) {
        // Parents are laid out before their children, so each child container already has its size
        // when its own children are placed.
        c.doLayout();
        for (int i = 0; i < c.getComponentCount(); i++)
            if (c.getComponent(i) instanceof Container)
                layout((Container) c.getComponent(i));
    }

    /**
     * A row's component 0 is the label with the layer name and component 1 is the sample.
     */
    static String name(Container row) {
        return ((JLabel) row.getComponent(0)).getText();
    }

    /** The legend lists the view's layers top-down in tree order, each with its sample on the right. */
    @Test
    public void legendListsLayersInTreeOrder() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                IlvMapLegend legend = new IlvMapLegend();
                legend.setView(sampleView());
                // Without a size, layout would place the rows in a zero-sized area.
                legend.setSize(legend.getPreferredSize());
                layout(legend);
                String[] names = new String[legend.getComponentCount()];
                Class<?>[] samples = new Class<?>[names.length];
                for (int i = 0; i < names.length; i++) {
                    Container row = (Container) legend.getComponent(i);
                    // The rank is the number of rows above this one: the top row has 0 rows above
                    // it, the third has 2. Rows sharing a y value would land in the same slot.
                    int top = 0;
                    for (int j = 0; j < names.length; j++) // rank of the row from the top
                        if (legend.getComponent(j).getY() < row.getY())
                            top++;
                    names[top] = name(row);
                    samples[top] = row.getComponent(1).getClass();
                }
                assertEquals("roads lakes towns", String.join(" ", names));
                assertEquals(PolylineRepresentation.class, samples[0]);
                assertEquals(PolygonRepresentation.class, samples[1]);
                assertEquals(MarkerRepresentation.class, samples[2]);

                BufferedImage image = new BufferedImage(legend.getWidth(), legend.getHeight(),
                                                        BufferedImage.TYPE_INT_RGB);
                // A white background keeps the red road pixels distinct from the rest.
                legend.setBackground(Color.white);
                // print paints into the image with no window or screen.
                legend.print(image.getGraphics());
                if (System.getProperty("legend.images") != null)
                    try {
                        javax.imageio.ImageIO.write(image, "png",
                            new java.io.File(System.getProperty("legend.images"), "legend.png"));
                    } catch (java.io.IOException e) {
                        throw new RuntimeException(e);
                    }
                // The road sample is drawn in red at the right edge of the first row.
                boolean red = false;
                // Scans the first row's height one pixel column inside the right edge; any single
                // red pixel there passes.
                for (int y = 0; y < RepresentationComponent.HEIGHT; y++)
                    red |= image.getRGB(legend.getWidth() - 2, y) == Color.red.getRGB();
                assertTrue(red);
            }
        });
    }
}
