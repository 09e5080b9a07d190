/*
 * Checks IlvGraphicLayerDataSource built from the graphics of an existing manager layer. Graphics
 * are added to the source, which joins the manager's data source model with a map layer as its
 * insertion layer; the test then reads its features in add order, applies a collector to all of
 * them and then to a region once the manager has a coordinate system, and finally clears and
 * refills the manager layer with reset and start.
 */
package ilog.views.maps.datasource;

import static ilog.views.maps.datasource.DataSourceTestUtil.line;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.IlvMapApplyObject;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapReusableFeatureIterator;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.graphic.IlvMapPolyline;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class IlvGraphicLayerDataSourceTest {

    /**
     * The steps run in order: the model, the insertion layer and the manager all have to be in
     * place before mapLayer.getDataSource returns the source.
     */
    @Test
    public void aSourceWrappingTheGraphicsOfALayerServesThemAsFeatures() throws Exception {
        // A manager layer with graphics, wrapped as IlvMapInputStream does for foreign layers.
        IlvManager manager = new IlvManager();
        IlvManagerLayer layer = new IlvManagerLayer();
        manager.addLayer(layer, -1);
        IlvMapPolyline a = line("A1", 0, 0, 1, 1);
        // No name, so the feature for b has null attributes (see below).
        IlvMapPolyline b = line(null, 0, 2, 1, 3);
        manager.addObject(a, layer.getIndex(), false);
        manager.addObject(b, layer.getIndex(), false);
        IlvMapLayer mapLayer = new IlvMapLayer();
        IlvGraphicLayerDataSource source = new IlvGraphicLayerDataSource();
        // Graphics enter the source in the manager layer's order, a then b, which is the order the
        // iterator returns them.
        for (IlvGraphicEnumeration e = layer.getElements(); e.hasMoreElements();)
            source.add(e.nextElement());
        mapLayer.setName("Layer 1");
        source.setName("Layer 1");
        IlvMapDataSourceProperty.GetMapDataSourceModel(manager).insert(source);
        source.setInsertionLayer(mapLayer);
        mapLayer.setManager(manager);
        mapLayer.insert(layer);
        assertSame(source, mapLayer.getDataSource());

        // Features: the graphic as id, its attributes and geometry; the source renders them.
        IlvMapReusableFeatureIterator it = source.getFeatureIterator();
        IlvMapFeature fa = it.getNextFeature();
        assertSame(a, fa.getId());
        assertEquals("A1", fa.getAttributes().getAttribute("NAME").toString());
        assertEquals(2, ((IlvMapLineString) fa.getGeometry()).getPointCount());
        // The renderer returns the original graphic, not a new one.
        assertSame(a, source.getFeatureRenderer().makeGraphic(fa, null));
        IlvMapFeature fb = it.getNextFeature();
        assertSame(b, fb.getId());
        assertNull(fb.getAttributes());
        // null marks the end of the features.
        assertNull(it.getNextFeature());

        // Every feature goes to the layer of the source.
        final List<Object> applied = new ArrayList<Object>();
        IlvMapApplyObject collect = new IlvMapApplyObject() {
            public void apply(IlvMapFeature f, IlvMapLayer l) {
                applied.add(f.getId());
                applied.add(l);
            }
        };
        // A null region applies to every feature: two features, each adding id and layer, gives 4
        // entries.
        source.mapIntersects(null, collect);
        assertEquals(4, applied.size());
        assertSame(mapLayer, applied.get(1));
        // With a region (radians): only the line within it, once the manager is georeferenced.
        manager.setNamedProperty(new IlvCoordinateSystemProperty(IlvGeographicCoordinateSystem.WGS84));
        applied.clear();
        // The rectangle spans x from 0 to 1 degree and y from -1.5 degrees to 0, in radians; only
        // a falls inside, giving 2 entries with a first.
        source.mapIntersects(new Rectangle2D.Double(0, Math.toRadians(-1.5), Math.toRadians(1),
                                                    Math.toRadians(1.5)), collect);
        assertEquals(2, applied.size());
        assertSame(a, applied.get(0));

        // Reset then start puts the graphics back, not movable.
        source.reset();
        // reset takes both graphics out of the manager layer; start puts them back.
        assertEquals(0, layer.getCardinal());
        source.start();
        assertEquals(2, layer.getCardinal());
        assertFalse(manager.isMovable(a));
    }
}
