/*
 * Writes small SVG files, loads them through IlvSVGDataSource mapped onto chosen map bounds, and
 * checks the layers the shared load helper returns. There is one layer per distinct style key of
 * class, fill, stroke and width, with geometry scaled into those bounds.
 */
package ilog.views.maps.format.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.maps.format.dxf.IlvDXFDataSourceTest;
import ilog.views.maps.graphic.IlvMapGeneralPath;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: show an SVG file as map layers, one per style.
 */
public class IlvSVGDataSourceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void showsOneLayerPerStyle() throws Exception {
        File svg = folder.newFile("map.svg");
        FileWriter w = new FileWriter(svg);
        // The road style comes from the CSS class, and the group shifts both paths 100 to the
        // right. The circle has display none, and the text fills black by default.
        w.write("<svg xmlns='http://www.w3.org/2000/svg' width='200' height='100'>"
                + "<style>.road { stroke: #ff0000; stroke-width: 3; fill: none }</style>"
                + "<g transform='translate(100,0)'>"
                + "<path class='road' d='M0 0 L100 100'/><path class='road' d='M0 100 L50 50'/></g>"
                + "<rect x='0' y='0' width='20' height='10' style='fill:#00ff00'/>"
                + "<circle cx='50' cy='50' r='10' fill='blue' stroke='black' display='none'/>"
                + "<text x='10' y='90' font-size='20'>Hi</text></svg>");
        w.close();

        IlvSVGDataSource source = new IlvSVGDataSource(svg.getPath());
        // west, north, east, south: the drawing (0..200, 0..100) is stretched over it
        source.setDestinationBounds(0, 50, 20, 40);
        // The hidden circle yields no layer, leaving three: road, green rectangle and text.
        Map<String, List<IlvGraphic>> layers = IlvDXFDataSourceTest.load(source);
        assertEquals(3, layers.size());
        // Layer names join the class, if any, with fill, stroke and width; stroke #ff0000 becomes
        // FF0000.
        List<IlvGraphic> roads = layers.get("road: fill=none,stroke=FF0000,width=3.0");
        assertEquals(2, roads.size());
        IlvMapGeneralPath road = (IlvMapGeneralPath) roads.get(0);
        assertFalse(road.isFillOn());
        assertEquals(Color.RED, road.getStrokePaint());
        IlvRect b = new IlvRect(road.getShape().getBounds2D());
        // The 200 by 100 drawing maps onto 20 by 10, a scale of 0.1. The shifted path (100..200,
        // 0..100) becomes x 10..20 and map y 50..40, which is manager y -50..-40.
        assertEquals(new IlvRect(10, -50, 10, 10), b);

        IlvMapGeneralPath rect = (IlvMapGeneralPath) layers.get("fill=00FF00,stroke=none,width=1.0").get(0);
        assertTrue(rect.isFillOn());
        // The rectangle (0..20, 0..10) becomes x 0..2 and map y 50..49, so manager (0, -50, 2, 1).
        assertEquals(new IlvRect(0, -50, 2, 1), new IlvRect(rect.getShape().getBounds2D()));
        // the text comes as its glyph outlines
        assertEquals(1, layers.get("fill=000000,stroke=none,width=1.0").size());
    }

    @Test
    public void translucentFillGetsAStyleOfItsOwn() throws Exception {
        File svg = folder.newFile("fills.svg");
        FileWriter w = new FileWriter(svg);
        w.write("<svg xmlns='http://www.w3.org/2000/svg' width='200' height='100'>"
                + "<rect x='0' y='0' width='20' height='10' fill='#00ff00'/>"
                + "<rect x='50' y='0' width='20' height='10' fill='#00ff00' fill-opacity='0.5'/>"
                + "</svg>");
        w.close();

        IlvSVGDataSource source = new IlvSVGDataSource(svg.getPath());
        source.setDestinationBounds(0, 50, 20, 40);
        Map<String, List<IlvGraphic>> layers = IlvDXFDataSourceTest.load(source);
        // The message lists the layer names if the count differs.
        assertEquals(layers.keySet().toString(), 2, layers.size());
        IlvGraphic opaque = layers.get("fill=00FF00,stroke=none,width=1.0").get(0);
        // fill-opacity 0.5 adds alpha 80 hex to the layer name: 0.5 x 255 = 127.5, rounded to 128.
        IlvGraphic translucent = layers.get("fill=00FF0080,stroke=none,width=1.0").get(0);
        assertEquals(255, ((Color) ((IlvMapGeneralPath) opaque).getFillPaint()).getAlpha());
        assertEquals(128, ((Color) ((IlvMapGeneralPath) translucent).getFillPaint()).getAlpha());
    }
}
