package ilog.views.maps.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.graphic.style.IlvLinkStyle;
import ilog.views.maps.projection.IlvMercatorProjection;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Job: a link between two map graphics drawn from a link style (colour, width constant on
 * screen, orientation), whose copies follow the copies of its ends.
 */
public class IlvMapCompositeLinkTest {

    @Test
    public void styledLinkAndCopies() throws Exception {
        IlvMapGeneralPath from = new IlvMapGeneralPath(new Rectangle2D.Float(0, 8, 4, 4));
        IlvMapGeneralPath to = new IlvMapGeneralPath(new Rectangle2D.Float(96, 8, 4, 4));
        IlvMapCompositeLink link = new IlvMapCompositeLink(from, to, false, null);
        IlvLinkStyle style = (IlvLinkStyle) link.getStyle();
        style.setForeground(Color.red);
        style.setLineWidth(3);

        // 3 pixels wide whatever the zoom
        BufferedImage img = IlvMapGeneralPathTest.draw(link, new IlvTransformer(), 100, 20);
        assertEquals(3, IlvMapGeneralPathTest.thickness(img, 50, Color.red));
        IlvTransformer zoom4 = new IlvTransformer(4, 0, 0, 4, 0, 0);
        img = IlvMapGeneralPathTest.draw(link, zoom4, 400, 80);
        assertEquals(3, IlvMapGeneralPathTest.thickness(img, 200, Color.red));
        // the style's width, not the drawn one, is reported after drawing
        assertEquals(3f, link.getLineWidth(), 0f);

        // orientation follows the style: an arrow head, wider than the line, at the end
        style.setOriented(true);
        assertTrue(link.isOriented());
        img = IlvMapGeneralPathTest.draw(link, zoom4, 400, 80);
        assertTrue(IlvMapGeneralPathTest.thickness(img, 385, Color.red) > 3);

        // copies of the ends (outside any bag) are linked by the copy of the link
        IlvMapGeneralPath fromCopy = (IlvMapGeneralPath) from.copy();
        IlvMapGeneralPath toCopy = (IlvMapGeneralPath) to.copy();
        IlvMapCompositeLink linkCopy = (IlvMapCompositeLink) link.copy();
        assertSame(fromCopy, linkCopy.getFrom());
        assertSame(toCopy, linkCopy.getTo());
        assertSame(style, linkCopy.getStyle());

        IlvMapLineString line = (IlvMapLineString) link.makeGeometry();
        assertEquals(2, line.getPointCount());
        assertEquals(98, line.getPoint(1).x, 1e-6);
        assertEquals(-10, line.getPoint(1).y, 1e-6);
    }

    @Test
    public void reprojectedCopyMovesTheBendPoints() throws Exception {
        IlvMapGeneralPath from = new IlvMapGeneralPath(new Rectangle2D.Float(-1, -1, 2, 2));
        IlvMapGeneralPath to = new IlvMapGeneralPath(new Rectangle2D.Float(19, -1, 2, 2));
        IlvMapCompositeLink link =
            new IlvMapCompositeLink(from, to, false, new IlvPoint[] {new IlvPoint(10, -45)});
        IlvCoordinateTransformation ct = IlvCoordinateTransformation.CreateTransformation(
            IlvGeographicCoordinateSystem.WGS84,
            new IlvProjectedCoordinateSystem("World Mercator", new IlvMercatorProjection()));
        IlvMapCompositeLink copy = (IlvMapCompositeLink) link.copy(ct);
        // World Mercator (EPSG:3395) of 10 E, 45 N, drawn upward
        IlvPoint bend = copy.getPointAt(1, null);
        assertEquals(1113194.91, bend.x, 1);
        assertEquals(-5591295.92, bend.y, 1);
        assertEquals(10, link.getPointAt(1, null).x, 0);
    }
}
