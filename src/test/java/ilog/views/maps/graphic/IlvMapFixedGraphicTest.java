package ilog.views.maps.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.maps.graphic.style.IlvGeneralPathStyle;
import ilog.views.maps.projection.IlvMercatorProjection;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;

import java.awt.geom.Rectangle2D;

import org.junit.Test;

/**
 * Job: a graphic kept at a fixed size on screen (a label), pinned at a map point, that takes
 * its content's style and moves to the reprojected point when copied into another coordinate
 * system.
 */
public class IlvMapFixedGraphicTest {

    @Test
    public void fixedSizeAndReprojectedCopy() throws Exception {
        IlvGeneralPathStyle style = new IlvGeneralPathStyle();
        style.setStrokeOn(false);
        IlvMapGeneralPath label = new IlvMapGeneralPath(new Rectangle2D.Float(0, -50, 20, 10));
        IlvMapFixedGraphic fixed = new IlvMapFixedGraphic(label, 16, new IlvPoint(10, -45));
        fixed.setStyle(style);
        assertSame(style, label.getStyle());

        IlvCoordinateTransformation ct = IlvCoordinateTransformation.CreateTransformation(
            IlvGeographicCoordinateSystem.WGS84,
            new IlvProjectedCoordinateSystem("World Mercator", new IlvMercatorProjection()));
        IlvMapFixedGraphic copy = (IlvMapFixedGraphic) fixed.copy(ct);
        // World Mercator (EPSG:3395) of 10 E, 45 N, drawn upward; the box is centred on it
        IlvPoint p = copy.getPoint();
        assertEquals(1113194.91, p.x, 1);
        assertEquals(-5591295.92, p.y, 1);
        IlvRect box = copy.getObject().boundingBox();
        assertEquals(p.x, box.getCenterX(), 1);
        assertEquals(p.y, box.getCenterY(), 1);
        assertEquals(20, box.width, 0.5);
        // the original stays where it was
        assertEquals(10, fixed.getPoint().x, 0);
    }
}
