/*
 * Checks map export with a recording exporter. layer() builds map layers on one shared IlvManager,
 * each fed by an IlvGraphicLayerDataSource that holds the layer's polylines. The export manager,
 * or the export dialog's Export button, must call initExport first, then exportFeature only for
 * features of the chosen layers that fall in the chosen region, then finishExport. The exporter
 * appends everything it receives to calls, so each test checks the whole call order in one list.
 * The manager is given a WGS84 coordinate system and regions are given in radians; the dialog test
 * needs a display and is skipped when headless.
 */
package ilog.views.maps.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvPoint;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.datasource.IlvGraphicLayerDataSource;
import ilog.views.maps.datasource.IlvMapDataSourceProperty;
import ilog.views.maps.graphic.IlvMapPolyline;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;

import ilog.views.IlvManagerView;
import ilog.views.maps.beans.IlvMapLayerTreeModel;
import ilog.views.maps.beans.IlvMapLayerTreeNode;
import ilog.views.maps.IlvMapLayerTreeProperty;
import ilog.views.maps.beans.editor.IlvCoordinatePanelFactory.CoordRectangleInputPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;

import org.junit.Assume;
import org.junit.Test;

public class IlvMapExportManagerTest {

    /**
     * JUnit creates a new test object for each test method, so each test starts with a fresh,
     * empty manager.
     */
    private final IlvManager manager = new IlvManager();

    /** A map layer fed by a graphic-layer data source holding the given polylines. */
    private IlvMapLayer layer(String name, IlvMapPolyline... lines) {
        // Each map layer gets its own manager layer appended at the end (index -1). Every polyline
        // is added both to that layer, without redraw, and to the data source, so the source's
        // features are the same objects as the graphics.
        IlvManagerLayer managerLayer = new IlvManagerLayer();
        manager.addLayer(managerLayer, -1);
        IlvGraphicLayerDataSource source = new IlvGraphicLayerDataSource();
        for (IlvMapPolyline line : lines) {
            manager.addObject(line, managerLayer.getIndex(), false);
            source.add(line);
        }
        IlvMapLayer mapLayer = new IlvMapLayer();
        mapLayer.setName(name);
        source.setName(name);
        // The data source is registered in the manager's data source model and then given the map
        // layer as its insertion layer. After that, the map layer is bound to the manager and
        // takes the manager layer as its own.
        IlvMapDataSourceProperty.GetMapDataSourceModel(manager).insert(source);
        source.setInsertionLayer(mapLayer);
        mapLayer.setManager(manager);
        mapLayer.insert(managerLayer);
        return mapLayer;
    }

    /**
     * A two-point polyline in manager coordinates, which these tests compare directly with regions
     * given in radians.
     */
    private static IlvMapPolyline line(float x0, float y0, float x1, float y1) {
        return new IlvMapPolyline(new IlvPoint[] { new IlvPoint(x0, y0), new IlvPoint(x1, y1) });
    }

    /**
     * Callbacks are recorded in order: "init", then the feature id and the layer of each exported
     * feature, then "finish".
     */
    private final List<Object> calls = new ArrayList<Object>();

    private final IlvMapExportManager.IlvMapExporter exporter = new IlvMapExportManager.IlvMapExporter() {
        public void exportFeature(IlvMapFeature feature, IlvMapLayer layer) {
            // The tests compare this id with the polyline itself through assertSame, so a
            // graphic-layer source is expected to use the graphic as its feature id.
            calls.add(feature.getId());
            calls.add(layer);
        }
        public void initExport(IlvMapLayer[] layers) {
            calls.add("init");
        }
        public void finishExport() {
            calls.add("finish");
        }
        // Left empty because the recorder needs no configuration.
        public void showConfigurationDialog(JDialog parent) {
        }
    };

    @Test
    public void exportsTheChosenLayersWithinTheRegion() {
        manager.setNamedProperty(new IlvCoordinateSystemProperty(IlvGeographicCoordinateSystem.WGS84));
        IlvMapPolyline inside = line(0, 0, 1, 1);
        IlvMapPolyline outside = line(40, 40, 41, 41);
        IlvMapLayer roads = layer("Roads", inside, outside);
        // Rivers is registered with the manager but not passed to exportMapLayers, so none of its
        // features may be reported.
        layer("Rivers", line(0, 0, 1, 0));

        IlvMapExportManager export = new IlvMapExportManager();
        export.setVectorialExporter(exporter);
        // Region in radians around the first line only (manager y is the negated latitude).
        export.setExportRegion(0, Math.toRadians(-1.5), Math.toRadians(1), Math.toRadians(1.5));
        export.exportMapLayers(new IlvMapLayer[] { roads });

        // The region covers longitude 0 to 1 and latitude -1.5 to 1.5 radians. The line from (0,0)
        // to (1,1) lies inside it and the line near (40,40) lies far outside, so exactly one
        // feature is exported and four calls are recorded.
        assertEquals(4, calls.size());
        assertEquals("init", calls.get(0));
        assertSame(inside, calls.get(1));
        assertSame(roads, calls.get(2));
        assertEquals("finish", calls.get(3));
    }

    /**
     * Searches the tree depth first, in child order, and returns the first component of the given
     * type, or null if there is none. A child is tested before its own descendants, and a whole
     * subtree is searched before the next sibling.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
            T found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Job "pick the layers, region and exporters in a dialog": the chosen exporter, region and
     * layer of the dialog are exported by its Export button, which then hides it.
     */
    @Test
    public void dialogExportsTheChosenLayerWithinTheRegion() {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        manager.setNamedProperty(new IlvCoordinateSystemProperty(IlvGeographicCoordinateSystem.WGS84));
        IlvMapPolyline inside = line(0, 0, 1, 1);
        IlvMapLayer roads = layer("Roads", inside, line(40, 40, 41, 41));
        IlvMapLayer rivers = layer("Rivers", line(0, 0, 1, 0));
        // Both layers are added at the root of the manager's layer tree (null parent), in this
        // order, and the dialog's tree is expected to show Roads in its first row.
        IlvMapLayerTreeModel tree = IlvMapLayerTreeProperty.GetMapLayerTreeModel(manager);
        tree.addChild(null, roads);
        tree.addChild(null, rivers);

        IlvMapExportDialog dialog = new IlvMapExportDialog(new IlvManagerView(manager));
        dialog.registerVectorExporter(exporter);
        // Picking the recorder in the dialog's first combo box makes it the exporter that the
        // Export button is expected to use.
        find(dialog.getContentPane(), JComboBox.class).setSelectedItem(exporter);
        CoordRectangleInputPanel region = find(dialog.getContentPane(), CoordRectangleInputPanel.class);
        // The minimum and maximum are given as latitude then longitude, which gives the same
        // region as the test without the dialog.
        region.setLatLonMin(Math.toRadians(-1.5), 0);
        region.setLatLonMax(Math.toRadians(1.5), Math.toRadians(1));
        JTree layers = find(dialog.getContentPane(), JTree.class);
        assertEquals("Roads", layers.convertValueToText(layers.getPathForRow(0).getLastPathComponent(),
                                                        false, false, true, 0, false));
        // The tree row that holds roads is found by comparing each node's user object with roads,
        // rather than by assuming a row index.
        for (int i = 0; i < layers.getRowCount(); i++)
            if (((IlvMapLayerTreeNode) layers.getPathForRow(i).getLastPathComponent()).getUserObject() == roads)
                layers.setSelectionRow(i);
        dialog.setVisible(true);
        // The content pane is expected to be a JOptionPane whose first option is Export. Setting
        // its value to that option acts as pressing the button.
        JOptionPane pane = (JOptionPane) dialog.getContentPane();
        pane.setValue(pane.getOptions()[0]);

        assertEquals(Arrays.asList("init", inside, roads, "finish"), calls);
        assertFalse(dialog.isVisible());
        // Releases the dialog's window resources.
        dialog.dispose();
    }
}
