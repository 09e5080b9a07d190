/*
 * Tests IlvMapFreeTile. Graphics added to a tile of a free-tiling IlvTiledLayer that sits under an
 * IlvMapLayer take that map layer's style. They are placed in the tiled layer of the manager,
 * cannot be moved, and leave the manager when removed from the tile. The map layer gets its
 * manager and the tiled layer before the tile, built on the same controller, is registered and
 * filled.
 */
package ilog.views.maps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvManager;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.maps.attribute.IlvStringAttribute;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.graphic.IlvMapPolyline;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.graphic.style.IlvPolylineStyle;
import ilog.views.tiling.IlvTiledLayer;

import java.awt.geom.Point2D;

import org.junit.Test;

public class IlvMapFreeTileTest {

    @Test
    public void graphicsAddedToATileShareTheLayerStyleAndAreNotMovable() {
        IlvManager manager = new IlvManager();
        // In free tiling the test makes the tile itself and hands it to this layer's tile
        // controller.
        IlvTiledLayer tiled = new IlvTiledLayer(new IlvRect(), null, IlvTiledLayer.FREE_TILING);
        IlvMapLayer mapLayer = new IlvMapLayer();
        mapLayer.setName("Roads");
        mapLayer.setManager(manager);
        mapLayer.insert(tiled);
        IlvMapFreeTile tile = new IlvMapFreeTile(new Point2D.Double(0, 0), new Point2D.Double(10, 10),
                                                 tiled.getTileController());
        tiled.getTileController().addTile(tile);

        // Only the first polyline carries attribute values; the layer style records their info.
        IlvAttributeInfoProperty info = new IlvAttributeInfoProperty(new String[] { "NAME" },
            new Class[] { IlvStringAttribute.class }, new boolean[] { true });
        IlvMapPolyline first = new IlvMapPolyline(new IlvPoint[] { new IlvPoint(1, 1), new IlvPoint(2, 2) });
        first.setNamedProperty(new IlvFeatureAttributeProperty(info,
            new IlvFeatureAttribute[] { new IlvStringAttribute("Main St") }));
        IlvMapPolyline second = new IlvMapPolyline(new IlvPoint[] { new IlvPoint(3, 3), new IlvPoint(4, 4) });
        // The first addObject finds no layer style yet, so one is created from this graphic's
        // class, and the second graphic reuses it.
        tile.addObject(first, null);
        tile.addObject(second, null);

        // The first graphic creates the layer style from its class; both share it.
        IlvMapStyle style = mapLayer.getStyle();
        // A polyline style, because the first graphic was an IlvMapPolyline.
        assertTrue(style instanceof IlvPolylineStyle);
        assertSame(style, first.getStyle());
        assertSame(style, second.getStyle());
        // The style takes its attribute info from the IlvFeatureAttributeProperty of the first
        // graphic.
        assertSame(info, style.getAttributeInfo());
        // The graphic lands in the tiled layer, the manager layer that the map layer holds.
        assertSame(tiled, manager.getManagerLayer(first));
        assertFalse(manager.isMovable(first));
        assertFalse(manager.isMovable(second));

        // Removing the graphic from the tile also removes it from the manager.
        tile.removeObject(first);
        assertFalse(manager.isManaged(first));
    }
}
