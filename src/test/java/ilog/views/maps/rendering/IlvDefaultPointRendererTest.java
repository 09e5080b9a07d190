/*
 * Checks the default point renderer's two outputs, a plain marker and a font glyph marker, and how
 * the multi-point renderer passes on a point renderer's failure. Style changes go through the
 * renderer's own style object, so each one affects every graphic made after it. A shared helper
 * wraps coordinates in a point feature for the tests.
 */
package ilog.views.maps.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvMarker;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapRenderException;
import ilog.views.maps.geometry.IlvMapMultiPoint;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.graphic.IlvFontMarker;

import java.awt.Color;
import java.awt.Font;

import org.junit.Test;

/**
 * Job: draw a point as a vector marker or as a font glyph marker.
 */
public class IlvDefaultPointRendererTest {

    /**
     * Builds a feature whose geometry is a single point at (x, y).
     */
    static IlvMapFeature point(double x, double y) {
        IlvMapFeature f = new IlvMapFeature();
        f.setGeometry(new IlvMapPoint(new IlvCoordinate(x, y)));
        return f;
    }

    @Test
    public void markersAndFontMarkers() throws Exception {
        IlvDefaultPointRenderer r = new IlvDefaultPointRenderer();
        IlvMapPointRenderingStyle style = r.getPointRenderingStyle();
        style.setMarkerColor(Color.red);
        style.setMarkerSize(5);
        // Two markers are made in a row so that any point state kept inside the renderer between
        // calls would show up in the first marker.
        IlvMarker m1 = (IlvMarker) r.makeGraphic(point(1, 2), null);
        IlvMarker m2 = (IlvMarker) r.makeGraphic(point(7, 8), null);
        // the renderer reuses one scratch point: each marker keeps its own place
        assertEquals(1f, m1.getPoint().x, 0f);
        assertEquals(7f, m2.getPoint().x, 0f);
        assertSame(Color.red, m1.getForeground());
        assertEquals(5, m1.getSize());

        // With font markers on and no font yet in the style, rendering must throw
        // IlvMapRenderException; the empty catch is the expected path.
        r.setUsingFontMarker(true);
        try {
            r.makeGraphic(point(0, 0), null);
            fail("a font marker needs a font");
        } catch (IlvMapRenderException e) {
        }
        // The font and character are set on the same style object that is still attached to the
        // renderer, so the next makeGraphic call uses them.
        style.setFont(new Font("Dialog", Font.PLAIN, 20));
        style.setChar('I');
        IlvFontMarker upright = (IlvFontMarker) r.makeGraphic(point(10, -10), null);
        // Only the rotation changes between the two glyphs, and both sit at the same point, so any
        // difference between their boxes comes from the 90 degree turn.
        style.setRotation(90);
        IlvFontMarker turned = (IlvFontMarker) r.makeGraphic(point(10, -10), null);
        IlvRect a = upright.boundingBox(null);
        IlvRect b = turned.boundingBox(null);
        // the glyph is centred on the point, and a quarter turn swaps its sides
        assertEquals(10f, a.getCenterX(), 0.5f);
        assertEquals(10f, a.getCenterY(), 0.5f);
        assertEquals(a.width, b.height, 0.5f);
        assertEquals(a.height, b.width, 0.5f);
    }

    /**
     * Checks that the multi-point renderer, when its point renderer refuses each point, throws for
     * a multi-point of one point and of two points and leaves the feature's geometry in place.
     */
    @Test
    public void aMultiPointWhosePointsCannotBeDrawnKeepsItsGeometry() throws Exception {
        IlvDefaultPointRenderer pr = new IlvDefaultPointRenderer();
        // a font marker without a font: the point renderer refuses every point
        pr.setUsingFontMarker(true);
        IlvDefaultMultiPointRenderer r = new IlvDefaultMultiPointRenderer();
        r.setPointRenderer(pr);
        IlvMapMultiPoint multiPoint = new IlvMapMultiPoint();
        IlvMapFeature f = new IlvMapFeature();
        f.setGeometry(multiPoint);
        // one point, then two
        for (int n = 1; n <= 2; n++) {
            multiPoint.addPoint(new IlvCoordinate(n, n));
            try {
                r.makeGraphic(f, null);
                fail("a font marker needs a font");
            } catch (IlvMapRenderException e) {
            }
            // The feature must still hold the very same multi-point object after the failed
            // render.
            assertSame(multiPoint, f.getGeometry());
        }
    }
}
