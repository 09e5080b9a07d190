package ilog.views.maps.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the web app of src/main/webapp in Jetty with Mojarra on a free port of 127.0.0.1, reads
 * the JSF page of the map components and an image of the view's controller servlet.
 */
public class IlvFacesGoogleViewServletTest {
    private static WebApp app;

    @BeforeClass
    public static void start() throws Exception {
        app = new WebApp();
    }

    @AfterClass
    public static void stop() throws Exception {
        app.stop();
    }

    private static byte[] get(String path) throws IOException {
        return WebApp.body((HttpURLConnection) new URL(app.base + path).openConnection());
    }

    /** The page writes the Google view's div, centre and servlet, and the tool bound to it. */
    @Test
    public void pageRendersComponents() throws IOException {
        String html = new String(get("index.xhtml"), "UTF-8");
        assertTrue(html, html.contains("<div style=\";width:400px;height:300px\" id=\"form_map1_div\">"));
        assertTrue(html, html.contains("var form_map1 = new IlvGoogleMapView(\"form_map1_div\");"));
        assertTrue(html, html.contains("form_map1.setCenter(48.8,2.3, 5);"));
        assertTrue(html, html.contains("form_map1.servletURL = \"/maps/ilog-maps-controller"));
        assertTrue(html, html.contains("new IlvFacesLayerVisibilityTool("));
        assertTrue(html, html.contains("form_layers.view = form_map1;"));
        assertTrue(html, html.contains("form_layers.messageBox = form_messages;"));
        // The DHTML map view: the image of its map file, drawn by the controller at its size.
        assertTrue(html, html.contains(
            "<img src=\"/maps/ilog-maps-controller?request=image&amp;map=sample.ivl&amp;width=400&amp;height=300\""));
    }

    /** The controller servlet answers an image request of the view with a JPEG. */
    @Test
    public void controllerServesImage() throws IOException {
        BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(get(
            "ilog-maps-controller?map=sample.ivl&request=image&width=200&height=150&format=jpeg")));
        assertEquals(200, image.getWidth());
        assertEquals(150, image.getHeight());
    }

    /** The layer tool's request to the page's Google view answers with the sample map's layers. */
    @Test
    public void googleViewRequestsAnswerWithTheSessionMap() throws IOException {
        String html = new String(get("index.xhtml"), "UTF-8");
        int at = html.indexOf("ilog-maps-controller;jsessionid=");
        String controller = html.substring(at, html.indexOf('"', at));
        String capabilities = new String(get(controller + "?request=capabilities&view=form_map1"),
                                         "UTF-8");
        assertTrue(capabilities, capabilities.contains("layers=Sea,Land,Rivers,Roads\n"));
    }

    /** The controller writes a dynamic image at a higher JPEG quality (1.0) than a static one. */
    @Test
    public void dynamicImageHasHigherJPEGQuality() throws IOException {
        // all layers named, as "dynamic" alone would draw only the dynamic ones
        String image = "ilog-maps-controller?map=sample.ivl&request=image&width=200&height=150"
            + "&layers=Sea,Land,Rivers,Roads";
        assertTrue(get(image).length < get(image + "&dynamic=").length);
    }
}
