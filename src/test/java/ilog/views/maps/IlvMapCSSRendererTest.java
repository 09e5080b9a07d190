/*
 * Tests IlvMapCSSRenderer choosing and customising a renderer per feature from a style sheet
 * written to a temporary file. The ROAD rule selects a curve renderer, a rule on the highway
 * attribute turns on general paths, and a ferry rule selects an area renderer. Features come from
 * road(), which builds a line feature with two string attributes.
 */
package ilog.views.maps;

import static org.junit.Assert.assertTrue;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.graphic.IlvPolyline;
import ilog.views.maps.attribute.IlvStringAttribute;
import ilog.views.maps.rendering.IlvDefaultAreaRenderer;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/**
 * Job: pick and customise a renderer per feature from a CSS style sheet.
 */
public class IlvMapCSSRendererTest {

    /**
     * Uses the line geometry from IlvDefaultFeatureRendererTest; a null highway stores a null
     * attribute, which the ROAD[highway] selector then does not match.
     */
    static IlvMapFeature road(String highway, String kind) {
        IlvMapFeature f = new IlvMapFeature();
        f.setGeometry(IlvDefaultFeatureRendererTest.line(0, 0, 10, 10));
        IlvAttributeInfoProperty info = new IlvAttributeInfoProperty(
            new String[] { "highway", "kind" },
            new Class[] { IlvStringAttribute.class, IlvStringAttribute.class },
            new boolean[] { true, true });
        f.setAttributeInfo(info);
        f.setAttributes(new IlvFeatureAttributeProperty(info, new IlvFeatureAttribute[] {
            highway == null ? null : new IlvStringAttribute(highway),
            new IlvStringAttribute(kind) }));
        return f;
    }

    @Test
    public void renderersChosenAndCustomisedByStyleSheet() throws Exception {
        File css = File.createTempFile("roads", ".css");
        css.deleteOnExit();
        FileWriter w = new FileWriter(css);
        w.write("// all roads are curves\n"
                + "ROAD { class: ilog.views.maps.rendering.IlvDefaultCurveRenderer; }\n"
                + "/* highways as general paths */\n"
                + "ROAD[highway] { usingGeneralPath: true; }\n"
                + "ROAD[kind=\"ferry\"] { class: ilog.views.maps.rendering.IlvDefaultAreaRenderer;"
                + " usingGeneralPath: true }\n");
        w.close();
        // "ROAD" is the type name the selectors match; the array lists the paths of the style
        // sheets to load.
        IlvMapCSSRenderer r = new IlvMapCSSRenderer(null, "ROAD", new String[] { css.getPath() });

        // A road with a highway picks up usingGeneralPath and yields an IlvGeneralPath. The
        // following road without a highway must yield a polyline again, which shows the setting
        // did not stick to the shared curve renderer.
        assertTrue(r.makeGraphic(road("A6", "road"), null) instanceof IlvGeneralPath);
        // the shared renderer was put back after the highway
        assertTrue(r.makeGraphic(road(null, "road"), null) instanceof IlvPolyline);

        // getCustomizedRenderer returns the renderer configured for the feature without making a
        // graphic; for a ferry it is the area renderer with general paths on.
        IlvFeatureRenderer ferry = r.getCustomizedRenderer(road(null, "ferry"));
        assertTrue(((IlvDefaultAreaRenderer) ferry).isUsingGeneralPath());
    }
}
