/*
 * Checks two IlvMapLayer behaviours with JUnit. The first registers a proxy labeler on a manager
 * and counts the layers handed to its addLayer method as the layer's style changes. The second
 * moves a layer whose manager layer sits in one manager over to another manager, then checks that
 * removeAllLayers drops only the layer's own reference.
 */
package ilog.views.maps.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.maps.beans.editor.IlvLabelAttributePropertyEditor;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.label.IlvMapLabeler;
import ilog.views.maps.label.IlvMapLabelerProperty;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class IlvMapLayerTest {

    /** A style whose label attribute reads "no labeling" (a copy, as read from a file) is not labelled. */
    @Test
    public void noLabelingReadFromAFileRegistersNoLabels() {
        // Holds the first argument of each addLayer call, so its size tells how many times a layer
        // was registered for labels.
        final List added = new ArrayList();
        IlvMapLabeler labeler = (IlvMapLabeler) Proxy.newProxyInstance(
            IlvMapLabeler.class.getClassLoader(), new Class[] {IlvMapLabeler.class},
            new InvocationHandler() {
                // Any labeler method reaches this handler; only addLayer is recorded, and every
                // call returns null.
                public Object invoke(Object proxy, Method m, Object[] args) {
                    if (m.getName().equals("addLayer"))
                        added.add(args[0]);
                    return null;
                }
            });
        IlvManager manager = new IlvManager();
        // The map layer reaches the labeler through this manager property, so it has to be set
        // before the styles below are applied.
        manager.setNamedProperty(new IlvMapLabelerProperty(labeler));
        IlvMapLayer towns = new IlvMapLayer();
        towns.setManager(manager);

        IlvMapStyle style = new IlvMapStyle();
        // new String gives a distinct object with the same text, so this step passes only if the
        // label attribute is compared by content rather than by identity with the constant.
        style.setLabelAttribute(new String(IlvLabelAttributePropertyEditor.NO_LABELING));
        towns.setStyle(style);
        assertEquals(0, added.size());

        IlvMapStyle named = new IlvMapStyle();
        named.setLabelAttribute("NAME");
        towns.setStyle(named);
        // A real attribute name makes the layer register once: the count goes from 0 to 1.
        assertEquals(1, added.size());
    }

    /** A manager layer held by another manager, at an index past this manager's layers, is left alone. */
    @Test
    public void removeAllLayersIgnoresALayerOutsideTheManager() {
        IlvManager other = new IlvManager(1);
        IlvManager manager = new IlvManager(1);
        IlvMapLayer layer = new IlvMapLayer();
        layer.setManager(other);
        IlvManagerLayer ml = new IlvManagerLayer();
        layer.insert(ml);
        // Inserting while the layer belongs to other places ml at index 1 there.
        assertEquals(1, ml.getIndex());
        // manager holds one layer (asserted below), so ml's index 1 is past its layers.
        layer.setManager(manager);

        layer.removeAllLayers();
        // The layer forgets its manager layer, yet other still holds ml at index 1 and manager
        // keeps its single layer.
        assertNull(layer.getManagerLayer());
        assertSame(ml, other.getManagerLayer(1));
        assertEquals(1, manager.getLayersCount());
    }
}
