/*
 * Checks the style controller that gives a map layer a different style depending on the view
 * scale. The first test attaches a controller to a manager, adds two scale themes to one layer,
 * zooms the view to several scales, and checks the layer's style, the listener events and the
 * theme lookups. The second writes a controller with two themes to a stream and reads it back,
 * checking names, scales and lookups. Scales are passed as 1/denominator throughout.
 */
package ilog.views.maps.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.graphic.style.IlvMapStyle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class IlvMapStyleControllerTest {

    // Zooms the view to 1/denominator (identity is 1/4000 with 0.25 mm pixels and meters).
    static void setScale(IlvManagerView view, double denominator) {
        // For 1/500000 the zoom is 4000 / 500000 = 0.008; a larger denominator gives a smaller
        // zoom.
        double zoom = 4000 / denominator;
        view.setTransformer(new IlvTransformer(zoom, 0, 0, zoom, 0, 0));
    }

    /** The layer takes the theme of the view scale, and its default style where none applies. */
    @Test
    public void layerStyleFollowsTheViewScale() {
        IlvManager manager = new IlvManager();
        IlvManagerView view = new IlvManagerView(manager);
        view.setSize(400, 300);
        IlvMapLayer layer = new IlvMapLayer();
        layer.setManager(manager);
        layer.insert(new IlvManagerLayer());
        layer.setStyle(new IlvMapStyle());

        // The controller is kept on the manager, so asking twice returns the same object.
        IlvMapStyleController controller = IlvMapStyleControllerProperty.GetMapStyleController(manager);
        assertSame(controller, IlvMapStyleControllerProperty.GetMapStyleController(manager));
        controller.setView(view);
        final List events = new ArrayList();
        controller.addDynamicStyleListener(new DynamicStyleListener() {
            public void dynamicStyleChanged(DynamicStyleEvent e) {
                events.add(e);
            }
        });
        // Added with the larger scale first, but getThemes returns them by ascending scale:
        // national (1/1000000) before regional (1/100000).
        controller.addTheme(1 / 100000., layer, "regional");
        controller.addTheme(1 / 1000000., layer, "national");
        IlvMapDynamicStyle[] themes = controller.getThemes(layer);
        assertEquals("national", themes[0].getName());
        assertEquals("regional", themes[1].getName());

        // At 2e-6 only regional's 1e-5 bound is not below the view scale, so regional is applied;
        // at 1/2000000 both qualify and the smaller bound, national, wins.
        setScale(view, 500000);
        assertEquals(500000, IlvMapUtil.computeViewScale(view), 1e-6);
        assertSame(themes[1].getStyle(), layer.getStyle());
        // The last event names the theme that was applied, the layer, and the style now set on it.
        DynamicStyleEvent e = (DynamicStyleEvent) events.get(events.size() - 1);
        assertSame(themes[1], e.getTheme());
        assertSame(layer, e.getLayer());
        assertSame(themes[1].getStyle(), e.getNewStyle());

        setScale(view, 2000000);
        assertSame(themes[0].getStyle(), layer.getStyle());
        // 1/50000 is 2e-5, above both bounds, so no theme applies at that scale.
        assertNull(controller.getTheme(layer, 1 / 50000.));

        setScale(view, 50000);
        // Where no theme applies, the layer gets a default style that is none of the theme styles,
        // and the last event carries no theme.
        IlvMapStyle defaultStyle = controller.getStyle(layer, 1 / 50000.);
        assertSame(defaultStyle, layer.getStyle());
        assertNotSame(themes[0].getStyle(), defaultStyle);
        assertNull(((DynamicStyleEvent) events.get(events.size() - 1)).getTheme());

        // With national gone, regional also covers 1/2000000.
        controller.removeTheme(layer, themes[0]);
        assertSame(themes[1], controller.getTheme(layer, 1 / 2000000.));
    }

    /** The themes of a layer are saved with the controller and read back in scale order. */
    @Test
    public void themesAreSavedAndReadBack() throws Exception {
        IlvMapLayer layer = new IlvMapLayer();
        layer.setName("roads");
        layer.setStyle(new IlvMapStyle());
        IlvMapStyleController controller = new IlvMapStyleController();
        // The layer has only a name and a style and no manager, since this test needs only the
        // controller.
        controller.addTheme(1 / 1000000., layer, "national");
        controller.addTheme(1 / 5000000., layer, "continental");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IlvOutputStream out = new IlvOutputStream(bytes, false);
        // The controller is written under a name and flushed before the bytes are taken, and it is
        // read back by the same name.
        out.write("controller", controller);
        out.flush();
        IlvMapStyleController read = (IlvMapStyleController) new IlvInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readPersistentObject("controller");
        // The controller reads back a new layer object, so the only key of its style sets is found
        // by iterating and checked by name.
        IlvMapLayer layer2 = (IlvMapLayer) read.getLayerStyleSets().keySet().iterator().next();
        IlvMapDynamicStyle[] themes = read.getThemes(layer2);
        assertEquals("roads", layer2.getName());
        assertEquals(2, themes.length);
        // Continental (1/5000000) comes first after reading even though it was added second, and
        // 1/2000000 falls to national, whose bound is the smallest not below it.
        assertEquals("continental", themes[0].getName());
        assertEquals(1 / 1000000., themes[1].getScale(), 0);
        assertSame(themes[1], read.getTheme(layer2, 1 / 2000000.));
    }
}
