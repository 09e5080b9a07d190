/*
 * Tests IlvMapLayerTreeProperty and IlvMapLayerProperty. The first lookup creates one tree model
 * per manager, and adding a map layer to that model puts its manager layer into the manager. The
 * map layer can then be found from its manager layer, also after the manager is written and read
 * back. The work runs on the Swing event thread through invokeAndWait, and any exception is
 * carried back to the JUnit thread.
 */
package ilog.views.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.beans.IlvMapLayerTreeModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class IlvMapLayerTreePropertyTest {

    /**
     * The tree model is created once per manager; a map layer added to it puts its manager layer
     * in the manager, where IlvMapLayerProperty finds the map layer again, also after the
     * manager is saved and read back. The model updates the manager on the Swing thread.
     */
    @Test
    public void bindsTreeModelAndMapLayersToTheManager() throws Exception {
        // A one-slot array, because the anonymous Runnable cannot assign a local variable of the
        // enclosing method.
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    // Failed assertions are Errors, not Exceptions, so they do not land in the
                    // array; invokeAndWait hands them back wrapped in an
                    // InvocationTargetException.
                    bind();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        // Rethrown here so that an exception from bind fails the test on the test thread.
        if (failure[0] != null)
            throw failure[0];
    }

    private void bind() throws Exception {
        IlvManager manager = new IlvManager();
        IlvMapLayerTreeModel model = IlvMapLayerTreeProperty.GetMapLayerTreeModel(manager);
        assertSame(model, IlvMapLayerTreeProperty.GetMapLayerTreeModel(manager));
        assertSame(manager, model.getManager());
        // A null manager gives null rather than a model.
        assertNull(IlvMapLayerTreeProperty.GetMapLayerTreeModel(null));

        IlvMapLayer layer = new IlvMapLayer();
        layer.setName("roads");
        IlvManagerLayer managerLayer = new IlvManagerLayer();
        layer.insert(managerLayer);
        // A null parent puts the layer at the root of the tree.
        model.addChild(null, layer);
        assertSame(manager, managerLayer.getManager());
        assertSame(layer, IlvMapLayerProperty.getMapLayer(managerLayer));
        // Layer 0 is the manager's own first layer, which has no map layer attached.
        assertNull(IlvMapLayerProperty.getMapLayer(manager.getManagerLayer(0)));
        assertNull(IlvMapLayerProperty.getMapLayer(null));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new IlvOutputStream(bytes, false).write(manager, true);
        IlvManager read = new IlvManager();
        // The new manager's default layer is removed so the read layers keep their saved indices;
        // index 1 is then the roads layer, after the saved layer 0.
        read.removeLayer(0, false);
        new IlvInputStream(new ByteArrayInputStream(bytes.toByteArray())).read(read);

        IlvMapLayer readLayer = IlvMapLayerProperty.getMapLayer(read.getManagerLayer(1));
        assertNotNull(readLayer);
        assertEquals("roads", readLayer.getName());
        // The read manager's tree model is rebuilt from the stream with a single root child.
        IlvMapLayerTreeModel readModel = IlvMapLayerTreeProperty.GetMapLayerTreeModel(read);
        Object root = readModel.getRoot();
        assertEquals(1, readModel.getChildCount(root));
        assertSame(readLayer, readModel.getMapLayer(readModel.getChild(root, 0)));
    }
}
