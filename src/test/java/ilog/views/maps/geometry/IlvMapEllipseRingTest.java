package ilog.views.maps.geometry;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import ilog.views.IlvGraphic;
import ilog.views.IlvTransformer;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.rendering.IlvDefaultCurveRenderer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Job: an elliptic arc taken as a solid sector for point-in-area tests: the sector tested is the
 * one the curve renderer draws.
 */
public class IlvMapEllipseRingTest {

    @Test
    public void containsTheSectorThatIsDrawn() throws Exception {
        // the quarter from 0 to 90 degrees of the ellipse in the box (0, 0)-(20, 10), map y up
        IlvMapEllipse arc = new IlvMapEllipse(new IlvCoordinate(0, 10), new IlvCoordinate(20, 0),
                                              0, 90);
        IlvMapEllipseRing ring = new IlvMapEllipseRing(arc);
        assertTrue(ring.contains(new IlvCoordinate(15, 7)));   // north-east of the centre
        assertFalse(ring.contains(new IlvCoordinate(15, 3)));  // south-east
        assertFalse(ring.contains(new IlvCoordinate(5, 7)));   // north-west
        assertFalse(ring.contains(new IlvCoordinate(19, 9.5))); // outside the ellipse
        assertTrue(new IlvMapEllipseRing(new IlvMapEllipse(new IlvCoordinate(0, 10),
            new IlvCoordinate(20, 0), 0, 0)).contains(new IlvCoordinate(5, 3)));

        // the renderer draws the same quarter: on screen, north-east of the centre (10, 15)
        IlvMapFeature feature = new IlvMapFeature();
        feature.setGeometry(arc);
        IlvGraphic g = new IlvDefaultCurveRenderer().makeGraphic(feature, null);
        BufferedImage img = new BufferedImage(30, 30, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = img.createGraphics();
        g.draw(g2, new IlvTransformer(1, 0, 0, 1, 0, 20));
        g2.dispose();
        int painted = 0;
        for (int x = 0; x < 30; x++)
            for (int y = 0; y < 30; y++)
                if (img.getRGB(x, y) != 0) {
                    painted++;
                    assertTrue(x >= 10 && y <= 15);
                }
        assertTrue(painted > 5);
    }
}
