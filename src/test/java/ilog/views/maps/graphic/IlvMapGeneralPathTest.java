package ilog.views.maps.graphic;

import static org.junit.Assert.assertEquals;
import ilog.views.IlvGraphic;
import ilog.views.IlvTransformer;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.geometry.IlvMapPolygon;
import ilog.views.maps.graphic.style.IlvGeneralPathStyle;
import ilog.views.maps.projection.IlvMercatorProjection;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Job: a general path drawn from a style shared with other paths, whose stroke keeps its width
 * on screen, reprojected into another coordinate system and exported as a polygon.
 */
public class IlvMapGeneralPathTest {

    /** Draws <code>g</code> through <code>t</code> on a transparent image. */
    static BufferedImage draw(IlvGraphic g, IlvTransformer t, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = img.createGraphics();
        g.draw(g2, t);
        g2.dispose();
        return img;
    }

    /** The number of pixels of colour <code>c</code> in column <code>x</code>. */
    static int thickness(BufferedImage img, int x, Color c) {
        int n = 0;
        for (int y = 0; y < img.getHeight(); y++)
            if (img.getRGB(x, y) == c.getRGB())
                n++;
        return n;
    }

    @Test
    public void sharedStyleKeepsTheStrokeWidthOnScreen() {
        IlvGeneralPathStyle style = new IlvGeneralPathStyle();
        style.setStrokePaint(Color.red);
        style.setStrokeWidth(4);
        IlvMapGeneralPath a = new IlvMapGeneralPath(new Line2D.Float(0, 40, 400, 40));
        IlvMapGeneralPath b = new IlvMapGeneralPath(new Line2D.Float(0, 80, 400, 80));
        a.setStyle(style);
        b.setStyle(style);

        // zoomed out 4 times, the 4-pixel stroke is still 4 pixels wide
        IlvTransformer quarter = new IlvTransformer(0.25, 0, 0, 0.25, 0, 0);
        assertEquals(4, thickness(draw(a, quarter, 100, 40), 50, Color.red));
        assertEquals(4, thickness(draw(a, new IlvTransformer(), 400, 100), 200, Color.red));

        // a change of the shared style reaches every path
        style.setStrokePaint(Color.blue);
        style.setStrokeWidth(2);
        BufferedImage img = draw(b, quarter, 100, 40);
        assertEquals(2, thickness(img, 50, Color.blue));
        assertEquals(0, thickness(img, 50, Color.red));
    }

    @Test
    public void reprojectedCopyAndPolygon() throws Exception {
        // a triangle in geographic view coordinates: degrees, y pointing down
        GeneralPath p = new GeneralPath();
        p.moveTo(0, 0);
        p.lineTo(10, -45);
        p.lineTo(20, 0);
        p.closePath();
        IlvMapGeneralPath path = new IlvMapGeneralPath(p);
        IlvProjectedCoordinateSystem mercator =
            new IlvProjectedCoordinateSystem("World Mercator", new IlvMercatorProjection());
        IlvCoordinateTransformation ct = IlvCoordinateTransformation
            .CreateTransformation(IlvGeographicCoordinateSystem.WGS84, mercator);

        IlvMapGeneralPath copy = (IlvMapGeneralPath) path.copy(ct);
        assertEquals(3, copy.getPointsCardinal());
        // World Mercator (EPSG:3395): 10 degrees east is 1,113,194.91 m, 45 degrees north is
        // 5,591,295.92 m, drawn upward
        assertEquals(1113194.91, copy.getPointAt(1, null).x, 1);
        assertEquals(-5591295.92, copy.getPointAt(1, null).y, 1);
        assertEquals(2226389.82, copy.getPointAt(2, null).x, 1);
        assertEquals(0, copy.getPointAt(2, null).y, 1e-3);
        // the original is left as it was
        assertEquals(10, path.getPointAt(1, null).x, 0);

        IlvMapPolygon polygon = (IlvMapPolygon) path.makeGeometry();
        IlvMapLineString outline = (IlvMapLineString) polygon.getExteriorRing().getOutline();
        assertEquals(3, outline.getPointCount());
        IlvCoordinate c = outline.getPoint(1);
        assertEquals(10, c.x, 0);
        assertEquals(45, c.y, 0);
    }
}
