/*
 * Tests that the default feature renderer turns each kind of map geometry into the graphic that
 * matches it, and that a collection it cannot render fails without touching the feature. Two
 * helpers do the set-up: one builds line strings from flat coordinate pairs, and the other wraps a
 * single geometry in a fresh feature and renders it. The first test goes through the geometry
 * types one after another. The second test feeds in collections that hold an empty collection.
 */
package ilog.views.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvGraphicPath;
import ilog.views.graphic.IlvGraphicSet;
import ilog.views.graphic.IlvIcon;
import ilog.views.graphic.IlvMarker;
import ilog.views.graphic.IlvPolyline;
import ilog.views.maps.geometry.IlvMapGeometryCollection;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.geometry.IlvMapMultiPoint;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.geometry.IlvMapPolygon;
import ilog.views.maps.geometry.IlvMapRaster;
import ilog.views.maps.geometry.IlvMapSegmentRing;
import ilog.views.maps.geometry.IlvMapText;
import ilog.views.maps.graphic.IlvMapGraphicText;

import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Job: turn a feature into a graphic chosen by the type of its geometry.
 */
public class IlvDefaultFeatureRendererTest {

    /**
     * Reads the arguments as consecutive x, y pairs, so the count must be even; line(0, 0, 10, 0,
     * 10, 10) makes three points.
     */
    static IlvMapLineString line(double... xy) {
        IlvMapLineString ls = new IlvMapLineString();
        for (int i = 0; i < xy.length; i += 2)
            ls.addPoint(new IlvCoordinate(xy[i], xy[i + 1]));
        return ls;
    }

    /**
     * Each call uses a new feature and a new renderer, with null as the second argument of
     * makeGraphic, so no state carries over between geometries; a null geometry gives a null
     * graphic.
     */
    static IlvGraphic render(IlvMapGeometry g) throws Exception {
        IlvMapFeature f = new IlvMapFeature();
        f.setGeometry(g);
        return new IlvDefaultFeatureRenderer().makeGraphic(f, null);
    }

    @Test
    public void eachGeometryTypeGetsItsGraphic() throws Exception {
        IlvGraphic marker = render(new IlvMapPoint(new IlvCoordinate(3, 4)));
        assertTrue(marker instanceof IlvMarker);
        // y grows north on maps and south in views
        assertEquals(-4f, ((IlvMarker) marker).getPoint().y, 0f);

        assertTrue(render(line(0, 0, 10, 0, 10, 10)) instanceof IlvPolyline);

        IlvMapPolygon polygon = new IlvMapPolygon(new IlvMapSegmentRing(line(0, 0, 10, 0, 10, 10, 0, 10, 0, 0)));
        // One exterior ring plus one interior ring should give a path set with two paths, one per
        // ring.
        polygon.addInteriorRing(new IlvMapSegmentRing(line(4, 4, 6, 4, 6, 6, 4, 4)));
        IlvGraphic area = render(polygon);
        assertEquals(2, ((IlvGraphicPath) area).getPaths().length);

        IlvMapMultiPoint mp = new IlvMapMultiPoint();
        mp.addPoint(new IlvCoordinate(0, 0));
        mp.addPoint(new IlvCoordinate(1, 1));
        mp.addPoint(new IlvCoordinate(2, 2));
        assertEquals(3, ((IlvGraphicSet) render(mp)).getCardinal());

        IlvGraphic text = render(new IlvMapText(new IlvCoordinate(5, 5), "Paris"));
        assertEquals("Paris", ((IlvMapGraphicText) text).getText());

        short[] values = { 0, 100, Short.MIN_VALUE, 50 };
        // The corners (0, 20) and (40, 0) give a box 40 wide whose top sits at y = -20 once y is
        // flipped. The values are row-major: 0 at (0, 0) should be opaque black, 100 at (1, 0)
        // opaque white, and Short.MIN_VALUE at (0, 1) fully transparent.
        IlvGraphic icon = render(new IlvMapRaster(new IlvCoordinate(0, 20), new IlvCoordinate(40, 0), 2, 2, values));
        IlvRect box = icon.boundingBox(null);
        assertEquals(40f, box.width, 1e-3f);
        assertEquals(-20f, box.y, 1e-3f);
        BufferedImage img = (BufferedImage) ((IlvIcon) icon).getImage();
        assertEquals(0xff000000, img.getRGB(0, 0));
        assertEquals(0xffffffff, img.getRGB(1, 0));
        assertEquals(0, img.getRGB(0, 1) >>> 24);

        IlvMapGeometryCollection c = new IlvMapGeometryCollection();
        c.addGeometry(new IlvMapPoint(new IlvCoordinate(0, 0)));
        c.addGeometry(line(0, 0, 1, 1));
        IlvGraphicSet set = (IlvGraphicSet) render(c);
        assertTrue(set.getObject(0) instanceof IlvMarker);
        assertTrue(set.getObject(1) instanceof IlvPolyline);

        assertNull(render(null));
    }

    @Test
    public void collectionFeatureKeepsItsGeometryWhenAnElementCannotBeRendered() throws Exception {
        // an empty collection cannot be rendered
        IlvMapGeometryCollection one = new IlvMapGeometryCollection();
        one.addGeometry(new IlvMapGeometryCollection());
        IlvMapGeometryCollection two = new IlvMapGeometryCollection();
        two.addGeometry(new IlvMapPoint(new IlvCoordinate(0, 0)));
        two.addGeometry(new IlvMapGeometryCollection());
        // Both collections nest an empty collection. In the second one a renderable point comes
        // first, so even a partly rendered collection must throw IllegalArgumentException and
        // leave the same geometry object on the feature.
        for (IlvMapGeometryCollection c : new IlvMapGeometryCollection[] {one, two}) {
            IlvMapFeature f = new IlvMapFeature();
            f.setGeometry(c);
            try {
                new IlvDefaultFeatureRenderer().makeGraphic(f, null);
                fail();
            } catch (IllegalArgumentException e) {
            }
            assertSame(c, f.getGeometry());
        }
    }
}
