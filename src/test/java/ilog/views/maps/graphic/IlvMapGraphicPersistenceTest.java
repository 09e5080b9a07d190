/*
 * Builds a manager holding a styled editable path, a graphic set with the same style, a link
 * placed between its two end paths and a fixed-size graphic, writes it to an in-memory IVL stream,
 * reads it into a fresh manager and checks each object by its position in the read order. Two more
 * tests write a multi-part path decoration as a named persistent object and read it back. The
 * first compares width, zoomability and every drawn pixel with the original. The second mixes in
 * an anonymous decoration and expects reading to still yield the stroked part.
 */
package ilog.views.maps.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.maps.graphic.style.IlvGeneralPathStyle;
import ilog.views.maps.graphic.style.IlvLinkStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Job: map graphics and path decorations saved in an IVL file and read back.
 */
public class IlvMapGraphicPersistenceTest {

    @Test
    public void graphicsComeBackFromAnIvlFile() throws Exception {
        IlvManager manager = new IlvManager();
        IlvGeneralPathStyle style = new IlvGeneralPathStyle();
        style.setStrokePaint(Color.red);
        style.setStrokeWidth(3);
        IlvMapGeneralPath path = new IlvMapGeneralPath(new Line2D.Float(0, 20, 100, 20));
        path.setStyle(style);
        // The flag is set before writing so the read-back check shows that editability is stored
        // with the graphic.
        IlvMapSelectionFactory.setEditable(path, true);
        manager.addObject(path, false);

        IlvMapGraphicSet set = new IlvMapGraphicSet();
        // The set gets the very style object the path uses; after reading, the test expects a
        // single shared instance again, not two equal copies.
        set.setStyle(style);
        set.addObject(new IlvMapGeneralPath(new Rectangle2D.Float(0, 0, 5, 5)), false);
        manager.addObject(set, false);

        IlvMapGeneralPath a = new IlvMapGeneralPath(new Rectangle2D.Float(0, 0, 2, 2));
        IlvMapGeneralPath b = new IlvMapGeneralPath(new Rectangle2D.Float(50, 0, 2, 2));
        IlvMapCompositeLink link = new IlvMapCompositeLink(a, b, false, null);
        IlvLinkStyle linkStyle = new IlvLinkStyle();
        linkStyle.setOriented(true);
        linkStyle.setLineWidth(2);
        link.setStyle(linkStyle);
        // Adding the link between its ends fixes the read order: index 0 path, 1 set, 2 a, 3 link,
        // 4 b, 5 fixed graphic.
        manager.addObject(a, false);
        manager.addObject(link, false);
        manager.addObject(b, false);

        // A 20 by 10 box kept at size 16 and pinned at view point (10, 5).
        IlvMapFixedGraphic fixed = new IlvMapFixedGraphic(
            new IlvMapGeneralPath(new Rectangle2D.Float(0, 0, 20, 10)), 16, new IlvPoint(10, 5));
        manager.addObject(fixed, false);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IlvOutputStream out = new IlvOutputStream(bytes, false);
        out.write(manager, true);
        // Flushed so all written data reaches the byte array before it is taken.
        out.flush();
        IlvManager read = new IlvManager();
        new IlvInputStream(new ByteArrayInputStream(bytes.toByteArray())).read(read);

        List<IlvGraphic> g = new ArrayList<IlvGraphic>();
        for (IlvGraphicEnumeration e = read.getObjects(); e.hasMoreElements();)
            g.add(e.nextElement());
        // Six top-level objects: the set's member stays inside the set and is not enumerated here.
        assertEquals(6, g.size());

        IlvMapGeneralPath path2 = (IlvMapGeneralPath) g.get(0);
        assertTrue(IlvMapSelectionFactory.isEditable(path2));
        // drawn with the style read back: red, 3 pixels wide
        assertEquals(3, IlvMapGeneralPathTest.thickness(
            IlvMapGeneralPathTest.draw(path2, new IlvTransformer(), 100, 40), 50, Color.red));

        IlvMapGraphicSet set2 = (IlvMapGraphicSet) g.get(1);
        assertEquals(1, set2.getCardinal());
        assertSame(path2.getStyle(), set2.getStyle());
        // The set's member resolves to the same shared style, not a separate copy.
        assertSame(set2.getStyle(), ((IlvMapGraphic) set2.getObject(0)).getStyle());

        IlvMapCompositeLink link2 = (IlvMapCompositeLink) g.get(3);
        // The ends must be the objects read into the manager themselves, so the link points at
        // graphics in the read manager rather than at extra copies.
        assertSame(g.get(2), link2.getFrom());
        assertSame(g.get(4), link2.getTo());
        assertTrue(link2.isOriented());
        assertEquals(2f, link2.getLineWidth(), 0f);

        IlvMapFixedGraphic fixed2 = (IlvMapFixedGraphic) g.get(5);
        assertEquals(new IlvPoint(10, 5), fixed2.getPoint());
        assertEquals(20, ((IlvMapGeneralPath) fixed2.getObject()).getShape().getBounds2D().getWidth(), 0);
    }

    @Test
    public void decorationsComeBack() throws Exception {
        // Three layers: an 8-pixel casing outlined by 2-pixel lines, a 4-pixel dashed line with
        // round caps and bevel joins, and a 6 by 6 square at the path's end.
        IlvMultiPathDecoration road = new IlvMultiPathDecoration(new IlvPathDecoration[] {
            new IlvOutlinedPathDecoration(8, 2, false),
            new IlvStrokedPathDecoration(4, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL, 10,
                                         new float[] {6, 3}, 0, 1, true),
            new IlvShapeEndedPathDecoration(null, new Rectangle2D.Float(-3, -3, 6, 6), 1, false)});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IlvOutputStream out = new IlvOutputStream(bytes, true);
        // The name given here is the key used to read the object back below.
        out.write("road", road);
        out.flush();
        IlvInputStream in = new IlvInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        IlvMultiPathDecoration read = (IlvMultiPathDecoration) in.readPersistentObject("road");

        assertEquals(road.equivalentWidth(null), read.equivalentWidth(null), 0);
        assertEquals(road.isZoomable(), read.isZoomable());
        // drawn the same way as the original
        IlvTransformer t = new IlvTransformer();
        // Both decorations are drawn on the same 20-to-80 horizontal path at y = 20 through the
        // identity transformer.
        BufferedImage expected = IlvMapGeneralPathTest.draw(IlvPathDecorationTest.decorated(road), t, 100, 40);
        BufferedImage actual = IlvMapGeneralPathTest.draw(IlvPathDecorationTest.decorated(read), t, 100, 40);
        // A red pixel on the path's middle shows the images are not both empty, so the
        // pixel-by-pixel comparison below means something.
        assertEquals(Color.red.getRGB(), expected.getRGB(50, 20));
        for (int x = 0; x < 100; x++)
            for (int y = 0; y < 40; y++)
                assertEquals(expected.getRGB(x, y), actual.getRGB(x, y));
    }

    @Test
    public void decorationThatCannotBeSavedIsLeftOutOnReading() throws Exception {
        // An anonymous decoration that draws nothing, has an empty box, is not zoomable and
        // reports width 0.
        IlvPathDecoration unsaved = new IlvPathDecoration() {
            public void draw(Graphics2D g, Shape shape, IlvTransformer t) {
            }
            public IlvRect boundingBox(Shape shape, IlvRect rect, IlvTransformer t) {
                return new IlvRect();
            }
            public boolean isZoomable() {
                return false;
            }
            public float equivalentWidth(IlvTransformer t) {
                return 0;
            }
        };
        // The 4-pixel stroked decoration comes first, the anonymous one second.
        IlvMultiPathDecoration road = new IlvMultiPathDecoration(new IlvPathDecoration[] {
            new IlvStrokedPathDecoration(4, 1, false), unsaved});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IlvOutputStream out = new IlvOutputStream(bytes, true);
        out.write("road", road);
        out.flush();
        IlvInputStream in = new IlvInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        IlvMultiPathDecoration read = (IlvMultiPathDecoration) in.readPersistentObject("road");

        // Width 4 and the red centre pixel show the stroked decoration survived the round trip.
        assertEquals(4, read.equivalentWidth(null), 0);
        BufferedImage img = IlvMapGeneralPathTest.draw(IlvPathDecorationTest.decorated(read),
                                                       new IlvTransformer(), 100, 40);
        assertEquals(Color.red.getRGB(), img.getRGB(50, 20));
    }
}
