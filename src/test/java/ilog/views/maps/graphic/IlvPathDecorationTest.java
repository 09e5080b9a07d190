package ilog.views.maps.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import ilog.views.IlvTransformer;

import java.awt.Color;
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
}
