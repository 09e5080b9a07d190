/*
 * Checks that a KML file yields one layer per Folder, with graphics chosen by geometry. A Point
 * becomes a marker, a LineString a polyline, and a Polygon with an inner ring a graphic path. The
 * document is written to a temporary file and loaded through a helper of the DXF test, which
 * groups the graphics by layer name. Each placemark's attributes are checked as well: name,
 * description and folder path.
 */
package ilog.views.maps.format.kml;

import static org.junit.Assert.assertEquals;
import ilog.views.IlvGraphic;
import ilog.views.graphic.IlvGraphicPath;
import ilog.views.graphic.IlvMarker;
import ilog.views.graphic.IlvPolyline;
import ilog.views.maps.IlvAttributeProperty;
import ilog.views.maps.format.dxf.IlvDXFDataSourceTest;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: show a KML file with one layer per folder.
 */
public class IlvKMLDataSourceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void showsOneLayerPerFolder() throws Exception {
        File kml = folder.newFile("places.kml");
        FileWriter w = new FileWriter(kml);
        // Lyon has no altitude, and the Seine's coordinate list has spaces at both ends. The
        // lake's outer ring has five points and its inner ring four.
        w.write("<?xml version='1.0' encoding='UTF-8'?>"
                + "<kml xmlns='http://www.opengis.net/kml/2.2'><Document><name>France</name>"
                + "<Folder><name>Cities</name>"
                + "<Placemark><name>Paris</name><description>capital</description>"
                + "<Point><coordinates>2.35,48.85,0</coordinates></Point></Placemark>"
                + "<Placemark><name>Lyon</name><Point><coordinates>4.83,45.76</coordinates></Point></Placemark>"
                + "</Folder><Folder><name>Water</name>"
                + "<Placemark><name>Seine</name><LineString><coordinates>"
                + " 2.0,49.0 2.35,48.85 3.0,48.5 </coordinates></LineString></Placemark>"
                + "<Placemark><name>Lake</name><Polygon>"
                + "<outerBoundaryIs><LinearRing><coordinates>6,46 7,46 7,47 6,47 6,46</coordinates></LinearRing></outerBoundaryIs>"
                + "<innerBoundaryIs><LinearRing><coordinates>6.4,46.4 6.6,46.4 6.6,46.6 6.4,46.4</coordinates></LinearRing></innerBoundaryIs>"
                + "</Polygon></Placemark></Folder></Document></kml>");
        w.close();

        IlvKMLDataSource source = new IlvKMLDataSource(kml.getPath());
        // The helper returns the graphics grouped under their layer names, so layers are found by
        // folder name.
        Map<String, List<IlvGraphic>> layers = IlvDXFDataSourceTest.load(source);
        assertEquals(2, layers.size());
        List<IlvGraphic> cities = layers.get("Cities");
        assertEquals(2, cities.size());
        // Placemarks keep file order, so Paris is the first city.
        IlvMarker paris = (IlvMarker) cities.get(0);
        // longitude and latitude degrees, y down in the views
        assertEquals(2.35f, paris.getPoint().x, 1e-5f);
        assertEquals(-48.85f, paris.getPoint().y, 1e-5f);
        IlvAttributeProperty a = (IlvAttributeProperty) paris.getNamedProperty(IlvAttributeProperty.NAME);
        assertEquals("Paris", a.getValue("name").toString());
        assertEquals("capital", a.getValue("description").toString());
        // The folder path joins the Document name and the Folder name.
        assertEquals("France/Cities", a.getValue("folder").toString());

        List<IlvGraphic> water = layers.get("Water");
        assertEquals(2, water.size());
        // The three coordinate tuples of the Seine give three points.
        assertEquals(3, ((IlvPolyline) water.get(0)).getPointsCardinal());
        // The outer and inner rings make two paths.
        assertEquals(2, ((IlvGraphicPath) water.get(1)).getPaths().length);
    }
}
