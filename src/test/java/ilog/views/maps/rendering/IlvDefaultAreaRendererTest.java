/*
 * Tests that the default area renderer turns a square with one square hole into a fill-only
 * graphic path made of one path per ring. With general paths switched on, it gives a shape filled
 * by the even-odd rule, so the hole stays empty. A point geometry is expected to raise a render
 * exception. The helpers build closed square rings with both corners on the diagonal.
 */
package ilog.views.maps.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.graphic.IlvGraphicPath;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapRenderException;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.geometry.IlvMapPolygon;
import ilog.views.maps.geometry.IlvMapSegmentRing;

import java.awt.Color;
import java.awt.Shape;

import org.junit.Test;

/**
 * Job: draw areas with holes, filled and stroked, as graphic paths or general paths.
 */
public class IlvDefaultAreaRendererTest {

    /**
     * The fifth point repeats the first, so the line string closes the square before it becomes a
     * ring.
     */
    static IlvMapSegmentRing ring(double min, double max) {
        IlvMapLineString ls = new IlvMapLineString();
        ls.addPoint(new IlvCoordinate(min, min));
        ls.addPoint(new IlvCoordinate(max, min));
        ls.addPoint(new IlvCoordinate(max, max));
        ls.addPoint(new IlvCoordinate(min, max));
        ls.addPoint(new IlvCoordinate(min, min));
        return new IlvMapSegmentRing(ls);
    }

    /**
     * An outer square from 0 to 40 with a hole from 10 to 30 leaves a filled band 10 units wide.
     */
    static IlvMapFeature squareWithHole() {
        IlvMapPolygon p = new IlvMapPolygon(ring(0, 40));
        p.addInteriorRing(ring(10, 30));
        IlvMapFeature f = new IlvMapFeature();
        f.setGeometry(p);
        return f;
    }

    @Test
    public void areasWithHoles() throws Exception {
        IlvDefaultAreaRenderer r = new IlvDefaultAreaRenderer();
        IlvMapAreaRenderingStyle style = r.getAreaRenderingStyle();
        style.setFillColor(Color.red);
        style.setDrawingStroke(false);
        IlvGraphicPath gp = (IlvGraphicPath) r.makeGraphic(squareWithHole(), null);
        // The two paths are the outer ring and the hole.
        assertEquals(2, gp.getPaths().length);
        assertEquals(1, gp.getDrawRule()); // fill only
        assertSame(Color.red, gp.getBackground());

        r.setUsingGeneralPath(true);
        IlvGeneralPath path = (IlvGeneralPath) r.makeGraphic(squareWithHole(), null);
        Shape s = path.getShape();
        // even-odd: the ring is inside, the hole is not (view y is -map y)
        assertTrue(s.contains(5, -5));
        // The view point (20, -20) is map (20, 20), the centre of the hole, so even-odd leaves it
        // outside.
        assertFalse(s.contains(20, -20));
        assertTrue(path.isFillOn());
        assertFalse(path.isStrokeOn());
        assertSame(Color.red, path.getFillPaint());
    }

    /**
     * The area renderer accepts only polygon geometries, so a point must throw.
     */
    @Test(expected = IlvMapRenderException.class)
    public void otherGeometriesAreRefused() throws Exception {
        IlvMapFeature f = new IlvMapFeature();
        f.setGeometry(new IlvMapPoint(new IlvCoordinate(0, 0)));
        new IlvDefaultAreaRenderer().makeGraphic(f, null);
    }
}
