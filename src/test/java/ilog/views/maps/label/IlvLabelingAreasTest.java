package ilog.views.maps.label;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;

import org.junit.Test;

public class IlvLabelingAreasTest {

    @Test
    public void findsPlacedRectanglesOnEitherSideOfTheCentre() {
        // the centre line is x = 100
        IlvLabelingAreas areas = new IlvLabelingAreas(new Rectangle(0, 0, 200, 100));
        areas.add(new Rectangle(10, 10, 20, 10));   // left
        areas.add(new Rectangle(150, 10, 20, 10));  // right
        areas.add(new Rectangle(90, 60, 20, 10));   // across the centre

        assertTrue(areas.intersects(new Rectangle(25, 15, 10, 10)));
        assertTrue(areas.intersects(new Rectangle(160, 5, 10, 10)));
        // a rectangle across the centre meets those of both halves
        assertTrue(areas.intersects(new Rectangle(20, 15, 140, 2)));
        assertTrue(areas.intersects(new Rectangle(95, 18, 60, 2)));
        // the one across the centre is found from either half
        assertTrue(areas.intersects(new Rectangle(85, 65, 10, 2)));
        assertTrue(areas.intersects(new Rectangle(105, 65, 10, 2)));
        assertFalse(areas.intersects(new Rectangle(40, 30, 100, 20)));
        assertFalse(areas.intersects(new Rectangle(120, 60, 70, 30)));
    }
}
