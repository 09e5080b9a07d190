/*
 * Checks that decode turns Oracle SDO_GEOMETRY parts (geometry type, element info triplets and a
 * flat ordinate array) into map geometries. The cases are a polygon with a rectangle hole, then
 * one pair of line strings read as a multi-curve or as a collection depending only on the geometry
 * type.
 */
package ilog.views.maps.format.oracle.objectmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.geometry.IlvMapGeometryCollection;
import ilog.views.maps.geometry.IlvMapMultiCurve;
import ilog.views.maps.geometry.IlvMapPolygon;

import java.awt.geom.Rectangle2D;

import org.junit.Test;

public class IlvObjectSDOFeatureIteratorTest {

    @Test
    public void decodesPolygonWithRectangleHole() throws Exception {
        double[] ords = {0, 0, 10, 0, 10, 10, 0, 10, 0, 0, 2, 2, 4, 4};
        // The triplets (1, 1003, 1) and (11, 2003, 3) give an exterior ring of straight lines from
        // ordinate 1, and an interior rectangle from its two corners at ordinate 11, which are (2,
        // 2) and (4, 4).
        IlvMapGeometry g = IlvObjectSDOFeatureIterator.decode(2003, null,
            new int[] {1, 1003, 1, 11, 2003, 3}, ords);
        IlvMapPolygon poly = (IlvMapPolygon) g;
        assertEquals(1, poly.getInteriorRingCount());
        Rectangle2D b = poly.getBounds(null);
        // The width of 10 comes from the outer square alone.
        assertEquals(10, b.getWidth(), 1e-9);
    }

    @Test
    public void decodesMultiLineAndCollection() throws Exception {
        double[] ords = {0, 0, 1, 1, 5, 5, 6, 6};
        // Two line strings start at ordinates 1 and 5: (0, 0)-(1, 1) and (5, 5)-(6, 6).
        int[] info = {1, 2, 1, 5, 2, 1};
        assertTrue(IlvObjectSDOFeatureIterator.decode(2006, null, info, ords)
                   instanceof IlvMapMultiCurve);
        assertTrue(IlvObjectSDOFeatureIterator.decode(2004, null, info, ords)
                   instanceof IlvMapGeometryCollection);
    }
}
