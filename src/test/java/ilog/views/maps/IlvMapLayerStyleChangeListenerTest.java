/*
 * Tests that a map layer's style control decides whether a style change reloads the layer's data
 * source. A change the control accepts clears the layer's graphics and restarts the source; a
 * change it refuses leaves the manager as it is. A stray graphic added straight into the layer's
 * manager layer shows the difference: it survives a refused change and is gone after a reload.
 */
package ilog.views.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvManager;
import ilog.views.IlvPoint;
import ilog.views.event.NamedPropertyEvent;
import ilog.views.io.IlvOutputStream;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.datasource.IlvGraphicLayerDataSource;
import ilog.views.maps.datasource.IlvMapDataSourceProperty;
import ilog.views.maps.graphic.IlvMapPolyline;
import ilog.views.maps.graphic.style.IlvPolylineStyle;
import ilog.views.maps.graphic.style.StyleEvent;

import java.awt.Color;

import org.junit.Test;

public class IlvMapLayerStyleChangeListenerTest {

    /** Asks for a reload on style changes whose attribute is "foreground" only. */
    static class ForegroundControl implements IlvMapLayerStyleControl {
        /**
         * The constant is compared first, so a null attribute gives false instead of throwing.
         */
        public boolean mustReload(StyleEvent evt) {
            return "foreground".equals(evt.getAttribute());
        }

        /**
         * Named property changes never trigger a reload with this control.
         */
        public boolean mustReload(NamedPropertyEvent evt) {
            return false;
        }

        /**
         * Writes nothing, so this control adds no data when a map is saved.
         */
        public void write(IlvOutputStream stream) {
        }
    }

    private static IlvMapPolyline line(float y) {
        return new IlvMapPolyline(new IlvPoint[] { new IlvPoint(0, y), new IlvPoint(1, y) });
    }

    @Test
    public void aStyleChangeAskingForItReloadsTheDataSource() throws Exception {
        IlvManager manager = new IlvManager();
        IlvGraphicLayerDataSource source = new IlvGraphicLayerDataSource();
        source.setName("roads");
        IlvMapPolyline road = line(0);
        source.add(road);
        // Inserting the source into the manager's data source model is what creates its insertion
        // layer, read on the next line.
        IlvMapDataSourceProperty.GetMapDataSourceModel(manager).insert(source);
        IlvMapLayer layer = source.getInsertionLayer();
        layer.setStyleControl(new ForegroundControl());
        IlvPolylineStyle style = new IlvPolylineStyle();
        layer.setStyle(style);
        // start() loads the source's single polyline into the layer's manager layer, whose index
        // is read afterwards.
        source.start();
        int index = layer.getManagerLayer().getIndex();
        IlvMapPolyline stray = line(5);
        // Added directly to the manager, so the stray graphic is not part of the source and a
        // reload does not bring it back.
        manager.addObject(stray, index, false);

        // Not asked for: nothing is reloaded.
        style.setLineWidth(3);
        // A line width change is refused by ForegroundControl, so the stray graphic stays.
        assertTrue(manager.isManaged(stray));

        // Reload: reset removes the layer's graphics, start puts the source's back.
        style.setForeground(Color.red);
        assertFalse(manager.isManaged(stray));
        assertTrue(manager.isManaged(road));
        // Only the road is left, so the reload put it back once and not twice.
        assertEquals(1, manager.getManagerLayer(index).getCardinal());
    }
}
