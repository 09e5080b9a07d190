package ilog.views.maps.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Job: decorations drawn along a path: an outline (casing) around a stroked line, arrows at its
 * ends, combined in one decoration.
 */
public class IlvPathDecorationTest {

    static IlvDecoratedPath decorated(IlvPathDecoration decoration) {
        GeneralPath p = new GeneralPath();
        p.moveTo(20, 20);
        p.lineTo(80, 20);
        return decorated(decoration, p);
    }

    static IlvDecoratedPath decorated(IlvPathDecoration decoration, GeneralPath p) {
        IlvDecoratedPath path = new IlvDecoratedPath(p);
        path.setStrokeOn(false);
        path.setStrokePaint(Color.red);
        path.setDecorationOn(true);
        path.setDecoration(decoration);
        return path;
    }

    @Test
    public void outlinedLine() {
        // an 8-pixel casing outlined by 2-pixel lines, around a 4-pixel line
        IlvMultiPathDecoration road = new IlvMultiPathDecoration(new IlvPathDecoration[] {
            new IlvOutlinedPathDecoration(8, 2, false), new IlvStrokedPathDecoration(4, 1, false)});
        assertEquals(10, road.equivalentWidth(null), 0);
        BufferedImage img = IlvMapGeneralPathTest.draw(decorated(road), new IlvTransformer(), 100, 40);
        int red = Color.red.getRGB();
        // rows 15-16 and 23-24: the outline on each side; rows 18-21: the line
        for (int y = 10; y < 30; y++) {
            boolean painted = y == 15 || y == 16 || (y >= 18 && y <= 21) || y == 23 || y == 24;
            assertEquals("row " + y, painted ? red : 0, img.getRGB(50, y));
        }
    }

    @Test
    public void arrowsCombineWithClippedDecorations() {
        // a decoration that is not a clipped one, followed by one that is
        Rectangle2D.Float square = new Rectangle2D.Float(-5, -5, 10, 10);
        IlvMultiPathDecoration arrows = new IlvMultiPathDecoration(new IlvPathDecoration[] {
            new IlvShapeEndedPathDecoration(square, square, 1, false),
            new IlvStrokedPathDecoration(2, 1, false)});
        BufferedImage img = IlvMapGeneralPathTest.draw(decorated(arrows), new IlvTransformer(), 100, 40);
        int red = Color.red.getRGB();
        assertTrue(IlvMapGeneralPathTest.thickness(img, 80, Color.red) >= 10);
        assertEquals(red, img.getRGB(50, 20));
        assertEquals(0, img.getRGB(50, 23));
    }

    @Test
    public void endShapeOfARingClosedOnItsStartIsDrawn() {
        // the last line returns to the start, so the closing edge has no length
        GeneralPath ring = new GeneralPath();
        ring.moveTo(20, 10);
        ring.lineTo(80, 10);
        ring.lineTo(80, 30);
        ring.lineTo(20, 30);
        ring.lineTo(20, 10);
        ring.closePath();
        Rectangle2D.Float square = new Rectangle2D.Float(-5, -5, 10, 10);
        BufferedImage img = IlvMapGeneralPathTest.draw(
            decorated(new IlvShapeEndedPathDecoration(null, square, 1, false), ring),
            new IlvTransformer(), 100, 40);
        assertEquals(Color.red.getRGB(), img.getRGB(18, 8));
    }

    @Test
    public void outlineOfAZoomedOutLineIsInsideItsBoxAndDrawnThroughAClip() {
        IlvDecoratedPath path = decorated(new IlvOutlinedPathDecoration(8, 2, false));
        // at half zoom the line lies at y = 10 in the view, and its outline keeps its 8 + 2
        // pixels: rows 5-6 and 13-14
        IlvTransformer half = new IlvTransformer(0.5, 0, 0, 0.5, 0, 0);
        IlvRect box = path.boundingBox(half);
        assertTrue(box.toString(), box.y <= 5 && box.y + box.height >= 15);
        BufferedImage img = new BufferedImage(50, 20, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.clipRect(0, 0, 50, 7);
        path.draw(g, half);
        g.dispose();
        assertEquals(Color.red.getRGB(), img.getRGB(25, 5));
    }
}
