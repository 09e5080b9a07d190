/*
 * Tests that a DXF file is shown as map layers, and that DXF and SVG features render into another
 * coordinate system. dxf writes a small drawing: a LAYER table with Roads and Water, and an
 * ENTITIES section with two lines and a closed lightweight polyline on their layers, plus a circle
 * with a colour of its own. load starts a tilable data source in a new manager, locks a large area
 * of each child tiled layer so its tiles load, and collects the graphics under each child layer's
 * name. The first test checks the layer split and how the drawing is stretched over the
 * destination bounds. The second renders single features into the radian kernel system.
 */
package ilog.views.maps.format.dxf;

import static org.junit.Assert.assertEquals;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.format.IlvDefaultTilableDataSource;
import ilog.views.maps.format.svg.IlvMapSVGReader;
import ilog.views.maps.graphic.IlvMapPolyline;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.tiling.IlvTiledLayer;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs: show a DXF file as map layers, one per DXF layer, colour and width;
 * render DXF and SVG graphics into another coordinate system.
 */
public class IlvDXFDataSourceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File dxf() throws Exception {
        // The strings alternate group code and value. A LINE's start point is codes 10/20 and its
        // end point codes 11/21, so the first road runs from (0,0) to (100,50) and the circle is
        // centred at (50,25).
        String[] pairs = {
            "0", "SECTION", "2", "TABLES", "0", "TABLE", "2", "LAYER",
            "0", "LAYER", "2", "Roads", "62", "1", "370", "50",
            "0", "LAYER", "2", "Water", "62", "5", "0", "ENDTAB", "0", "ENDSEC",
            "0", "SECTION", "2", "ENTITIES",
            "0", "LINE", "8", "Roads", "10", "0", "20", "0", "11", "100", "21", "50",
            "0", "LINE", "8", "Roads", "10", "0", "20", "50", "11", "50", "21", "25",
            "0", "LWPOLYLINE", "8", "Water", "90", "3", "70", "1",
            "10", "10", "20", "10", "10", "20", "20", "10", "10", "20", "20", "20",
            "0", "CIRCLE", "8", "Water", "62", "3", "10", "50", "20", "25", "40", "5",
            "0", "ENDSEC", "0", "EOF" };
        File f = folder.newFile("plan.dxf");
        FileWriter w = new FileWriter(f);
        // Each code and each value is written on its own line ending in CRLF.
        for (String s : pairs)
            w.write(s + "\r\n");
        w.close();
        return f;
    }

    /** Starts the source in a new manager, then loads each child layer; returns the graphics by layer name. */
    public static Map<String, List<IlvGraphic>> load(IlvDefaultTilableDataSource source) throws Exception {
        // A new manager for each call keeps graphics from earlier loads out of the result.
        IlvManager manager = new IlvManager();
        source.setManager(manager);
        source.start();
        // LinkedHashMap keeps the child layers in the order the insertion layer lists them.
        Map<String, List<IlvGraphic>> result = new LinkedHashMap<String, List<IlvGraphic>>();
        // The child map layers are read only after start.
        for (IlvMapLayer child : source.getInsertionLayer().getChildren()) {
            // Each child's manager layer is cast to IlvTiledLayer, so a child with any other kind
            // of layer throws ClassCastException.
            IlvTiledLayer tiled = (IlvTiledLayer) child.getManagerLayer();
            // The square from -1e6 to 1e6 on both axes covers the whole drawing, so the tiles load
            // and their graphics are in the manager before they are enumerated.
            tiled.getTileController().lockTiles(new IlvRect(-1e6f, -1e6f, 2e6f, 2e6f), "test");
            List<IlvGraphic> graphics = new ArrayList<IlvGraphic>();
            for (IlvGraphicEnumeration e = manager.getObjects(tiled.getIndex()); e.hasMoreElements();)
                graphics.add(e.nextElement());
            result.put(child.getName(), graphics);
        }
        return result;
    }

    @Test
    public void showsOneLayerPerLayerColourAndWidth() throws Exception {
        IlvDXFDataSource source = new IlvDXFDataSource(dxf().getPath());
        // west, north, east, south: the drawing (0..100, 0..50) is stretched over it
        source.setDestinationBounds(-10, 50, 10, 40);
        Map<String, List<IlvGraphic>> layers = load(source);
        // There are three layers: Roads, Water, and a second Water layer for the circle's own
        // colour.
        assertEquals(3, layers.size());
        // The keys from load are layer names that carry the DXF layer name and its style.
        List<IlvGraphic> roads = layers.get("Layer=Roads,foreground=FF0000,lineWidth=2");
        assertEquals(2, roads.size());
        IlvMapPolyline road = (IlvMapPolyline) roads.get(0);
        // x 0..100 maps to -10..10 and y 0..50 maps to 40..50, with y negated in the manager. So
        // the start (0,0) becomes (-10,-40) and the end (100,50) becomes (10,-50).
        assertEquals(new IlvPoint(-10, -40), road.getPointAt(0, null));
        assertEquals(new IlvPoint(10, -50), road.getPointAt(1, null));
        assertEquals(1, layers.get("Layer=Water,foreground=0000FF").size());
        // the circle has a colour of its own
        IlvMapPolyline circle = (IlvMapPolyline) layers.get("Layer=Water,foreground=00FF00").get(0);
        assertEquals(Color.GREEN, circle.getProperty("foreground"));
        IlvRect box = circle.boundingBox(null);
        // The circle's centre (50,25) maps to x = -10 + 50 × 0.2 = 0 and y = 40 + 25 × 0.2 = 45,
        // which is -45 in the manager.
        assertEquals(0, box.x + box.width / 2, 1e-3);
        assertEquals(-45, box.y + box.height / 2, 1e-3);
    }

    @Test
    public void rendersGraphicsIntoAnotherCoordinateSystem() throws Exception {
        // Goes from WGS84 degrees to the kernel geographic system, whose values the assertions
        // below compare with radians.
        IlvCoordinateTransformation toRadians = IlvCoordinateTransformation.CreateTransformation(
            IlvGeographicCoordinateSystem.WGS84, IlvGeographicCoordinateSystem.KERNEL);
        IlvMapDXFReader dxf = new IlvMapDXFReader(dxf().getPath());
        dxf.setCoordinateSystem(IlvGeographicCoordinateSystem.WGS84);
        // The first feature read is the first LINE, from (0,0) to (100,50), which are taken as
        // degrees.
        IlvMapFeature line = dxf.getNextFeature();
        IlvGraphic g = new IlvDXFFeatureRenderer().makeGraphic(line, toRadians);
        // The end point (100,50) becomes x = toRadians(100) and y = -toRadians(50), the latitude
        // negated for the manager.
        assertEquals(Math.toRadians(100), ((IlvMapPolyline) g).getPointAt(1, null).x, 1e-6);
        assertEquals(-Math.toRadians(50), ((IlvMapPolyline) g).getPointAt(1, null).y, 1e-6);
        // The rendered graphic carries the target coordinate system as a named property.
        assertEquals(IlvGeographicCoordinateSystem.KERNEL, ((IlvCoordinateSystemProperty)
            g.getNamedProperty(IlvCoordinateSystemProperty.NAME)).getCoordinateSystem());
        // the graphic read stays in degrees
        assertEquals(100, ((IlvMapPolyline) line.getId()).getPointAt(1, null).x, 0);

        // The SVG rect starts at x 10, y -20 and is 10 wide. Rendered into radians, its bounds
        // start at toRadians(10), toRadians(-20) and are toRadians(10) wide, so the SVG y is used
        // without negation.
        File svg = folder.newFile("square.svg");
        FileWriter w = new FileWriter(svg);
        w.write("<svg xmlns='http://www.w3.org/2000/svg'><rect x='10' y='-20' width='10' height='10'/></svg>");
        w.close();
        IlvMapSVGReader reader = new IlvMapSVGReader(svg.getPath());
        reader.setCoordinateSystem(IlvGeographicCoordinateSystem.WGS84);
        g = new IlvDXFFeatureRenderer().makeGraphic(reader.getNextFeature(), toRadians);
        Rectangle2D b = ((IlvGeneralPath) g).getShape().getBounds2D();
        assertEquals(Math.toRadians(10), b.getX(), 1e-6);
        assertEquals(Math.toRadians(-20), b.getY(), 1e-6);
        assertEquals(Math.toRadians(10), b.getWidth(), 1e-6);
    }
}
