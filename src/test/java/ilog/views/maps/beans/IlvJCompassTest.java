package ilog.views.maps.beans;

import static org.junit.Assert.assertEquals;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvTransformer;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.projection.IlvLambertConformalConicProjection;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Job: the compass follows the view's rotation and shows cartographic and geographic north in
 * each needle style.
 */
public class IlvJCompassTest {

    /**
     * A 200x200 view of a Lambert conformal conic map (tangent at 45N, central meridian 0),
     * centred on (lon, 45N). The meridian convergence there is n * lon with n = sin 45.
     */
    static IlvManagerView lambertView(double lon) throws Exception {
        IlvCoordinateSystem cs = new IlvProjectedCoordinateSystem(
            "Lambert", new IlvLambertConformalConicProjection());
        IlvManager manager = new IlvManager();
        manager.setNamedProperty(new IlvCoordinateSystemProperty(cs));
        IlvCoordinate c = IlvCoordinateTransformation
            .CreateTransformation(IlvGeographicCoordinateSystem.KERNEL, cs)
            .transform(new IlvCoordinate(Math.toRadians(lon), Math.toRadians(45)), null);
        double s = 1e-4;
        IlvManagerView view = new IlvManagerView(manager,
            new IlvTransformer(s, 0, 0, s, 100 - s * c.x, 100 + s * c.y));
        view.setSize(200, 200);
        return view;
    }

    @Test
    public void followsTheRotationAndTheMeridian() throws Exception {
        IlvManagerView view = lambertView(10);
        IlvJCompass compass = new IlvJCompass();
        compass.setView(view);
        double convergence = Math.toRadians(10) * Math.sin(Math.toRadians(45));
        assertEquals(0, compass.getCartographicNorth(), 1e-9);
        // east of the central meridian, the meridian leans toward the apex of the cone (left)
        assertEquals(-convergence, compass.getGeographicNorth(), 1e-4);

        IlvTransformer turn = new IlvTransformer();
        turn.rotate(100, 100, 30);
        view.addTransformer(turn);
        assertEquals(Math.toRadians(30), compass.getCartographicNorth(), 1e-9);
        assertEquals(Math.toRadians(30) - convergence, compass.getGeographicNorth(), 1e-4);

        // without a coordinate system the map is north up
        view.getManager().removeNamedProperty(IlvCoordinateSystemProperty.NAME);
        view.addTransformer(new IlvTransformer());
        compass.setView(view);
        assertEquals(compass.getCartographicNorth(), compass.getGeographicNorth(), 1e-9);
    }

    @Test
    public void drawsBothNeedlesInEveryStyle() throws Exception {
        // 30 degrees east, the convergence is 21.2 degrees: the needles point apart
        IlvManagerView view = lambertView(30);
        IlvTransformer turn = new IlvTransformer();
        turn.rotate(100, 100, 90);
        view.addTransformer(turn);
        IlvJCompass compass = new IlvJCompass();
        compass.setView(view);
        compass.setSize(120, 120);
        compass.setCartographicBackground(Color.red);
        compass.setGeographicBackground(Color.blue);
        for (int style = 0; style < 4; style++) {
            compass.setCartographicNeedleStyle(style);
            compass.setGeographicNeedleStyle(style);
            BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            compass.paint(g);
            g.dispose();
            // 0.7 of each needle's length along its north
            assertEquals("style " + style, Color.red.getRGB(),
                         pixel(img, compass.getCartographicNorth(), 0.7 * 58));
            assertEquals("style " + style, Color.blue.getRGB(),
                         pixel(img, compass.getGeographicNorth(), 0.7 * 43.5));
        }
    }

    private static int pixel(BufferedImage img, double north, double distance) {
        return img.getRGB((int) Math.floor(60 + distance * Math.sin(north)),
                          (int) Math.floor(60 - distance * Math.cos(north)));
    }
}
