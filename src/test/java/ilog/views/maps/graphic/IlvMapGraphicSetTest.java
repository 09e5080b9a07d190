/*
 * Checks that an IlvMapGraphicSet hands its style to members added without one, and that a style
 * set later on the set replaces every member's style, including one that had its own. A copy
 * through a WGS84-to-World-Mercator transformation is checked to make new members that keep their
 * names, get projected points and have the copy as their bag. makeGeometry is checked to give one
 * sub-element per member. A second test shows polylines and markers taking the style current on
 * the set when they are added.
 */
package ilog.views.maps.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.graphic.IlvGraphicSet;
import ilog.views.maps.geometry.IlvMapGeometryCollection;
import ilog.views.maps.graphic.style.IlvGeneralPathStyle;
import ilog.views.maps.graphic.style.IlvPointStyle;
import ilog.views.maps.graphic.style.IlvPolylineStyle;
import ilog.views.maps.projection.IlvMercatorProjection;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.junit.Test;

/**
 * Job: a set of map graphics sharing one style, reprojected member by member and exported as a
 * geometry collection.
 */
public class IlvMapGraphicSetTest {

    @Test
    public void styleIsSharedAndCopiesAreDeep() throws Exception {
        IlvGeneralPathStyle style = new IlvGeneralPathStyle();
        IlvMapGraphicSet set = new IlvMapGraphicSet();
        set.setStyle(style);
        IlvMapGeneralPath line = new IlvMapGeneralPath(new Line2D.Float(0, 0, 10, 0));
        IlvMapGeneralPath box = new IlvMapGeneralPath(new Rectangle2D.Float(0, -20, 10, 10));
        IlvGeneralPathStyle own = new IlvGeneralPathStyle();
        box.setStyle(own);
        set.addObject(line, false);
        // Inserting at index 0 puts box before line, so line is index 1 in the set and in its
        // copy.
        set.addObjectAt(box, 0, false);
        // The name is set so the copy can be checked to keep member names.
        set.setObjectName(line, "line");
        // a member without a style takes the set's; a member with one keeps it
        assertSame(style, line.getStyle());
        assertSame(own, box.getStyle());
        assertSame(box, set.getObject(0));
        // a style set later on the set goes to every member
        IlvGeneralPathStyle other = new IlvGeneralPathStyle();
        set.setStyle(other);
        // The box's own style is replaced too.
        assertSame(other, box.getStyle());

        IlvCoordinateTransformation ct = IlvCoordinateTransformation.CreateTransformation(
            IlvGeographicCoordinateSystem.WGS84,
            new IlvProjectedCoordinateSystem("World Mercator", new IlvMercatorProjection()));
        IlvGraphicSet copy = (IlvGraphicSet) set.copy(ct);
        // The copy keeps both members in their order.
        assertEquals(2, copy.getCardinal());
        IlvGraphic lineCopy = copy.getObject(1);
        assertNotSame(line, lineCopy);
        assertEquals("line", copy.getObjectName(lineCopy));
        // 10 degrees east in World Mercator
        assertEquals(1113194.91, ((IlvMapGeneralPath) lineCopy).getPointAt(1, null).x, 1);
        // Each copied member belongs to the copy, not to the original set.
        assertSame(copy, lineCopy.getGraphicBag());

        IlvMapGeometryCollection geometry = (IlvMapGeometryCollection) set.makeGeometry();
        // Two members give two sub-elements.
        assertEquals(2, geometry.getSubElementCount());
    }

    @Test
    public void polylinesAndMarkersAddedWithoutAStyleTakeTheSets() {
        IlvMapGraphicSet set = new IlvMapGraphicSet();
        IlvPolylineStyle lines = new IlvPolylineStyle();
        set.setStyle(lines);
        IlvMapPolyline line = new IlvMapPolyline(new IlvPoint[] {new IlvPoint(0, 0), new IlvPoint(1, 1)});
        set.addObject(line, false);
        assertSame(lines, line.getStyle());
        IlvPointStyle points = new IlvPointStyle();
        // The set's style changes between the two additions, and each object takes the style
        // current when it is added.
        set.setStyle(points);
        IlvMapMarker marker = new IlvMapMarker(new IlvPoint(0, 0));
        set.addObject(marker, false);
        assertSame(points, marker.getStyle());
    }
}
