/*
 * Checks that an IlvColorAttributeFilter on one polyline style gives each graphic the colour that
 * its own attribute maps to through a colour model. The road helper builds a two-point polyline
 * that carries one named attribute. The drawnColor helper draws it into a small off-screen image
 * and then reads back its foreground, so the filter is expected to set the colour during draw. The
 * tests cover an interval model and an enumeration model, and they check the colour table and the
 * transparent pixel of a recoloured enumeration model.
 */
package ilog.views.maps.graphic.style;

import static org.junit.Assert.assertEquals;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvFeatureAttribute;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.attribute.IlvDoubleAttribute;
import ilog.views.maps.attribute.IlvStringAttribute;
import ilog.views.maps.graphic.IlvMapPolyline;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * Job: colour graphics by an attribute value through a colour model.
 */
public class IlvColorAttributeFilterTest {

    static IlvMapPolyline road(String name, IlvFeatureAttribute value) {
        IlvMapPolyline p = new IlvMapPolyline(new IlvPoint[] { new IlvPoint(0, 0), new IlvPoint(10, 0) });
        // The attribute info lists one name, the runtime class of the value and one false flag,
        // and the property holds the value at the same index, so the filter can find the value by
        // the name.
        IlvAttributeInfoProperty info = new IlvAttributeInfoProperty(new String[] { name },
            new Class[] { value.getClass() }, new boolean[] { false });
        p.setNamedProperty(new IlvFeatureAttributeProperty(info, new IlvFeatureAttribute[] { value }));
        return p;
    }

    static Color drawnColor(IlvMapPolyline p) {
        // The 20 by 20 image only supplies a Graphics2D and its pixels are never read; draw runs
        // before the foreground is read, so the filter has acted by then.
        Graphics2D g = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB).createGraphics();
        p.draw(g, new IlvTransformer());
        g.dispose();
        return p.getForeground();
    }

    @Test
    public void sharedStyleColoursEachGraphicByItsAttribute() {
        IlvPolylineStyle style = new IlvPolylineStyle();
        // from white at 0 to black at 100
        style.setAttributeFilter(new IlvColorAttributeFilter("height",
            new IlvDoubleIntervalColorModel(0, 100)));
        IlvMapPolyline low = road("height", new IlvDoubleAttribute(0));
        IlvMapPolyline high = road("height", new IlvDoubleAttribute(100));
        low.setStyle(style);
        high.setStyle(style);
        assertEquals(Color.white, drawnColor(low));
        assertEquals(Color.black, drawnColor(high));
        // Drawing low again after high checks that the shared style does not keep the colour of
        // the graphic drawn last.
        assertEquals(Color.white, drawnColor(low));
    }

    @Test
    public void enumerationColours() {
        IlvEnumerationColorModel model = IlvEnumerationColorModel.makeModel(
            new ArrayList(Arrays.asList(new String[] { "road", "rail", "river", "canal" })));
        IlvPolylineStyle style = new IlvPolylineStyle();
        style.setAttributeFilter(new IlvColorAttributeFilter("kind", model));
        IlvMapPolyline rail = road("kind", new IlvStringAttribute("rail"));
        rail.setStyle(style);
        // The colour of model index 1 (rail is second in the list) is compared with its alpha
        // forced to 0xff by the OR, because the drawn colour is expected to be opaque.
        assertEquals(model.getRGB(1) | 0xff000000, drawnColor(rail).getRGB());

        // recoloured models keep every value visible: no index is the transparent pixel
        int[] colors = { 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffff00 };
        // The four colours replace the colours of model index for index, and each of them already
        // has alpha 0xff.
        IlvEnumerationColorModel recoloured = new IlvEnumerationColorModel(colors, model);
        for (int i = 0; i < colors.length; i++)
            assertEquals(colors[i], recoloured.getRGB(i));
        assertEquals(-1, recoloured.getTransparentPixel());
    }
}
