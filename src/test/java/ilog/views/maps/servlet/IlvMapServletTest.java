package ilog.views.maps.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the web app of src/main/webapp (IlvMapServlet serving samples/sample.ivl) in Jetty on a
 * free port of 127.0.0.1 and asks it for capabilities, images and tiles.
 */
public class IlvMapServletTest {
    private static WebApp app;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        app = new WebApp();
        base = app.base + "map?map=sample.ivl&";
    }

    @AfterClass
    public static void stop() throws Exception {
        app.stop();
    }

    private static HttpURLConnection get(String query) throws IOException {
        return (HttpURLConnection) new URL(base + query).openConnection();
    }

    private static byte[] body(HttpURLConnection c) throws IOException {
        return WebApp.body(c);
    }

    private static BufferedImage image(byte[] bytes) throws IOException {
        return ImageIO.read(new java.io.ByteArrayInputStream(bytes));
    }

    /** Layers in the tree, the one dynamic layer, three zoom levels a factor 2 apart. */
    @Test
    public void capabilities() throws Exception {
        Properties p = new Properties();
        p.load(new java.io.ByteArrayInputStream(body(get("request=capabilities&width=400&height=200"))));
        assertEquals("Sea,Land,Rivers,Roads", p.getProperty("layers"));
        assertEquals("Roads", p.getProperty("dynamicLayers"));
        assertEquals("100.0", p.getProperty("maxZoomLevel"));
        String[] z = p.getProperty("zoomLevels").split(",");
        assertEquals(3, z.length);
        assertEquals(2, Double.parseDouble(z[1]) / Double.parseDouble(z[0]), 1e-9);
        assertEquals(2, Double.parseDouble(z[2]) / Double.parseDouble(z[1]), 1e-9);
        assertTrue(p.getProperty("jsessionid").length() > 0);
    }

    /** A PNG of a rectangle at a size shows the map; a JPEG's quality sets its size. */
    @Test
    public void images() throws Exception {
        HttpURLConnection c = get("request=image&bbox=0,0,100000,100000&width=200&height=200"
                                  + "&format=png&layers=Roads&bgcolor=000000");
        BufferedImage png = image(body(c));
        assertEquals("image/png", c.getContentType());
        assertEquals(200, png.getWidth());
        // The red road runs at y = 50000, the middle row of the image; the corner is background.
        assertEquals(0xff0000, png.getRGB(100, 100) & 0xffffff);
        assertEquals(0, png.getRGB(5, 5) & 0xffffff);

        String jpeg = "request=image&width=300&height=150&format=jpeg&quality=";
        byte[] low = body(get(jpeg + "0.1"));
        byte[] high = body(get(jpeg + "0.95"));
        assertEquals(150, image(low).getHeight());
        assertTrue(low.length * 2 < high.length);
    }

    /** The second request for a tile is served from the tile cache. */
    @Test
    public void tiles() throws Exception {
        String tile = "request=tile&col=1&row=0&tilewidth=50000&size=128";
        HttpURLConnection first = get(tile);
        BufferedImage a = image(body(first));
        assertEquals("miss", first.getHeaderField("X-Tile-Cache"));
        HttpURLConnection second = get(tile);
        BufferedImage b = image(body(second));
        assertEquals("hit", second.getHeaderField("X-Tile-Cache"));
        assertEquals(128, b.getWidth());
        assertEquals(a.getRGB(64, 64), b.getRGB(64, 64), 0x0a0a0a);
    }

    /** A missing map answers 404, a bad size 400. */
    @Test
    public void errors() throws Exception {
        assertEquals(404, ((HttpURLConnection) new URL(base.replace("sample.ivl", "none.ivl")
            + "request=image&width=10&height=10").openConnection()).getResponseCode());
        assertEquals(400, get("request=image&width=0&height=10").getResponseCode());
        assertEquals(400, get("request=image&width=big&height=10").getResponseCode());
    }
}
