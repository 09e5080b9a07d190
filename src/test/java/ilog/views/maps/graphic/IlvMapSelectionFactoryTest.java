/*
 * Checks IlvMapSelectionFactory by drawing selections and reading pixel colours. A plain polyline
 * gets an IlvMapSelection whose handles skip points too close to the last kept one. Once marked
 * editable through the static flag, the polyline gets an IlvPolyPointsSelection naming the point
 * editing interactor, while an editable general path gets a draw selection without point editing.
 */
package ilog.views.maps.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import ilog.views.IlvDrawSelection;
import ilog.views.IlvPoint;
import ilog.views.IlvPolyPointsSelection;
import ilog.views.IlvSelection;
import ilog.views.IlvTransformer;

import java.awt.Color;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Job: light selection handles, thinned to points more than 8 pixels apart, for map graphics;
 * graphics made editable get point editing instead.
 */
public class IlvMapSelectionFactoryTest {

    @Test
    public void handlesAreThinnedAndEditableGraphicsGetPointEditing() {
        IlvMapSelectionFactory factory = new IlvMapSelectionFactory();
        IlvMapPolyline line = new IlvMapPolyline(new IlvPoint[] {
            new IlvPoint(10, 10), new IlvPoint(14, 10), new IlvPoint(20, 10), new IlvPoint(30, 10)});

        IlvSelection selection = factory.makeSelection(line);
        assertTrue(selection instanceof IlvMapSelection);
        BufferedImage img = IlvMapGeneralPathTest.draw(selection, new IlvTransformer(), 40, 20);
        // The handle colour is red darkened twice; pixels are compared against it.
        int handle = Color.red.darker().darker().getRGB();
        // 14 is only 4 pixels from the kept point 10: no handle there
        assertEquals(handle, img.getRGB(10, 10));
        assertEquals(0, img.getRGB(14, 10));
        assertEquals(handle, img.getRGB(20, 10));
        // 30 is 10 pixels from the kept point 20, so it gets a handle.
        assertEquals(handle, img.getRGB(30, 10));

        IlvMapSelectionFactory.setEditable(line, true);
        assertTrue(IlvMapSelectionFactory.isEditable(line));
        selection = factory.makeSelection(line);
        assertTrue(selection instanceof IlvPolyPointsSelection);
        assertEquals("ilog.views.maps.graphic.IlvMapPolyPointEdition",
                     selection.getDefaultInteractor());
        factory.setDefaultInteractorString("other");
        // The selection made before the change reports the new string, so it reads the factory's
        // value when asked.
        assertEquals("other", selection.getDefaultInteractor());

        IlvMapGeneralPath path = new IlvMapGeneralPath(new Line2D.Float(0, 0, 10, 0));
        IlvMapSelectionFactory.setEditable(path, true);
        selection = factory.makeSelection(path);
        assertTrue(selection instanceof IlvDrawSelection);
        assertFalse(selection instanceof IlvPolyPointsSelection);
        IlvMapSelectionFactory.setEditable(path, false);
        // Clearing the flag brings back the light selection.
        assertTrue(factory.makeSelection(path) instanceof IlvMapSelection);
    }
}
