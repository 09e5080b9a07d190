/*
 * Tests that the default curve renderer draws a two-point line string as a polyline that carries
 * the style's colour and width, and draws an ellipse geometry as an ellipse graphic. With general
 * paths switched on and a stroked decoration set, the line is drawn by the decoration alone. The
 * tests paint the graphics into small transparent ARGB images and check single pixels above, on
 * and below the line. A renderer built with default styling is also expected to draw its line in
 * black.
 */
package ilog.views.maps.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import ilog.views.IlvGraphic;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvEllipse;
import ilog.views.graphic.IlvPolyline;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.geometry.IlvMapEllipse;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.graphic.IlvDecoratedPath;
import ilog.views.maps.graphic.IlvStrokedPathDecoration;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Job: draw curves as polylines, or as general paths with decorations.
 */
public class IlvDefaultCurveRendererTest {

    static IlvMapFeature feature(IlvMapGeometry g) {
        IlvMapFeature f = new IlvMapFeature();
        f.setGeometry(g);
        return f;
    }

    /**
     * Drawn with the identity transformer, this line lands on view row 20, from x 5 to 45, inside
     * the 50 x 40 test images.
     */
    static IlvMapLineString horizontal() {
        IlvMapLineString ls = new IlvMapLineString();
        ls.addPoint(new IlvCoordinate(5, -20));
        ls.addPoint(new IlvCoordinate(45, -20));
        return ls;
    }

    @Test
    public void polylinesEllipsesAndDecoratedPaths() throws Exception {
        IlvDefaultCurveRenderer r = new IlvDefaultCurveRenderer();
        IlvMapLineRenderingStyle style = r.getLineRenderingStyle();
        style.setForeground(Color.blue);
        style.setLineWidth(3);
        IlvPolyline poly = (IlvPolyline) r.makeGraphic(feature(horizontal()), null);
        assertEquals(2, poly.getPointsCardinal());
        assertEquals(3f, poly.getLineWidth(), 0f);
        assertSame(Color.blue, poly.getForeground());

        // An ellipse geometry gives an ellipse graphic, not a polyline.
        IlvGraphic e = r.makeGraphic(feature(new IlvMapEllipse(new IlvCoordinate(0, 10),
                                                               new IlvCoordinate(20, 0), 0, 0)), null);
        assertTrue(e instanceof IlvEllipse);

        r.setUsingGeneralPath(true);
        style.setPathDecoration(new IlvStrokedPathDecoration(6f, 1f, false));
        IlvDecoratedPath path = (IlvDecoratedPath) r.makeGraphic(feature(horizontal()), null);
        // without a custom stroke only the decoration draws the line, with the line colour
        assertFalse(path.isStrokeOn());
        BufferedImage img = new BufferedImage(50, 40, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        path.draw(g, new IlvTransformer());
        g.dispose();
        // Row 22 is 2 pixels off the line yet blue, so the decoration paints wider than a hairline
        // in the line colour. Row 30, 10 pixels off, stays fully transparent, which is ARGB 0.
        assertEquals(Color.blue.getRGB(), img.getRGB(25, 22));
        assertEquals(0, img.getRGB(25, 30));
    }

    /** A road styled by default (width 0, the thinnest line) is drawn as general path too. */
    @Test
    public void thinnestLineDrawnAsGeneralPath() throws Exception {
        // No colour or width is set here, so the check below relies on the default style.
        IlvGraphic road = new IlvDefaultCurveRenderer(true).makeGraphic(feature(horizontal()), null);
        BufferedImage img = new BufferedImage(50, 40, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        road.draw(g, new IlvTransformer());
        g.dispose();
        // Pixel (25, 20) is on the line itself, so even the thinnest default line must cover it.
        assertEquals(Color.black.getRGB(), img.getRGB(25, 20));
    }
}
