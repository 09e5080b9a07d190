/*
 * Checks that the text renderer builds a label from a text rendering style. Without zoom, the
 * label comes wrapped in a fixed-size graphic that shares the label's style. With zoom enabled,
 * the plain label class is returned. The label's placement is checked through its bounding box at
 * two zoom factors.
 */
package ilog.views.maps.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.maps.graphic.IlvMapFixedGraphic;
import ilog.views.maps.graphic.IlvMapGraphicText;
import ilog.views.maps.graphic.style.IlvMapTextStyle;

import java.awt.Color;
import java.awt.Font;

import org.junit.Test;

/**
 * Job: make a styled text label, fixed-size unless zoomable.
 */
public class IlvMapTextRendererTest {

    @Test
    public void styledLabels() throws Exception {
        IlvMapTextRenderer r = new IlvMapTextRenderer();
        IlvMapTextRenderingStyle style = new IlvMapTextRenderingStyle();
        style.setFillPaint(Color.green);
        style.setFont(new Font("Dialog", Font.PLAIN, 10));
        style.setAttachment(IlvMapGraphicText.LEFT);
        style.setMaximumHeight(20);
        // The anchor is a point, and the result is unwrapped below with getObject to reach the
        // label inside.
        IlvGraphic g = r.createText(IlvMapGraphicText.class, new IlvPoint(100, 50), "Seine", style);
        IlvMapGraphicText label = (IlvMapGraphicText) ((IlvMapFixedGraphic) g).getObject();
        IlvMapTextStyle ts = (IlvMapTextStyle) label.getStyle();
        assertSame(Color.green, ts.getFillPaint());
        // The wrapper and the label hold one style object, not two equal ones.
        assertSame(ts, ((IlvMapFixedGraphic) g).getStyle());

        // attached by its left side, vertically centred on the anchor
        IlvRect box = label.boundingBox(null);
        assertEquals(100f, box.x, 0.01f);
        assertEquals(50f, box.getCenterY(), 0.01f);
        // zoomed 4 times, the 10 pt font would be 40 pixels high: the maximum height limits it
        IlvRect zoomed = label.boundingBox(new IlvTransformer(4, 0, 0, 4, 0, 0));
        assertEquals(2f * box.height, zoomed.height, 1f);

        // Once zoomable is set, createText takes a rectangle and returns the label class itself,
        // with no fixed-size wrapper.
        r.setZoomable(true);
        assertTrue(r.createText(IlvMapGraphicText.class, new IlvRect(0, 0, 50, 20), "Seine", style)
                   instanceof IlvMapGraphicText);
    }
}
