/*
 * Saves a grapher whose engine carries the persistent SDM model property into an in-memory map
 * file, then reads that file into fresh engines. The first engine gets a group holding a hidden
 * symbol with properties, plus a top-level symbol, and a named context. The reading side checks
 * the structure, the properties, the skipped property and the context as they come back. A last
 * engine, set up before reading, checks the model is also filled when the read happens through the
 * EDT.
 */
package ilog.views.maps.symbology.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import ilog.views.IlvGrapher;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvSingleValueNamedProperty;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.model.IlvSDMNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class IlvPersistentSDMModelPropertyTest {
    @Test
    public void symbolsAreSavedInMapFileAndReadBack() throws Exception {
        SymbologyTestActions factory = new SymbologyTestActions();
        // The context has to come back through setPersistentContext on the reading side's actions.
        factory.context = new IlvSingleValueNamedProperty("symbology", "red circles");
        IlvSDMEngine engine = new IlvSDMEngine(new IlvGrapher(), new IlvSDMModel());
        IlvPersistentSDMModelProperty.GetPersistentSDMModel(engine, factory, false);
        IlvSDMModel model = engine.getModel();
        // A name with an accented letter checks that non-ASCII text survives the file.
        Object cities = SymbologyTestActions.add(model, GroupManagement.GROUPTAG, "Cités", null);
        Object paris = SymbologyTestActions.add(model, "city", "Paris", cities);
        GroupManagement.setVisible(model, paris, false);
        model.setObjectProperty(paris, "population", Integer.valueOf(2100000));
        // SymbologyTestActions reports "ignored" as ignored, so this value must be missing after
        // reading.
        model.setObjectProperty(paris, "ignored", "not saved");
        SymbologyTestActions.add(model, "monument", "Tower", null);

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        new IlvOutputStream(file, false).write(engine.getGrapher(), true);

        SymbologyTestActions factory2 = new SymbologyTestActions();
        IlvSDMEngine engine2 = new IlvSDMEngine(new IlvGrapher(), new IlvSDMModel());
        // The file is read first; obtaining the property afterwards on engine2 is what fills its
        // model and hands the saved context to factory2.
        new IlvInputStream(new ByteArrayInputStream(file.toByteArray())).read(engine2.getGrapher());
        IlvPersistentSDMModelProperty property =
            IlvPersistentSDMModelProperty.GetPersistentSDMModel(engine2, factory2, false);
        assertTrue(property.isPersistent());
        assertEquals("red circles",
                     ((IlvSingleValueNamedProperty) factory2.context).getValue());

        IlvSDMModel read = engine2.getModel();
        List<Object> top = Collections.list(read.getObjects());
        // The indexes below rely on getObjects listing each parent before its child, in the order
        // they were added.
        assertEquals(3, top.size()); // Cités, Paris in it, Tower
        Object cities2 = top.get(0), paris2 = top.get(1);
        assertEquals("Cités", GroupManagement.getName(read, cities2));
        assertTrue(GroupManagement.isGroup(read, cities2));
        assertSame(cities2, read.getParent(paris2));
        assertEquals("city", ((IlvSDMNode) paris2).getTag());
        // Visibility is kept as the Boolean property "visible", so the hidden flag set with
        // setVisible is read back as Boolean.FALSE.
        assertEquals(Boolean.FALSE, read.getObjectProperty(paris2, "visible"));
        assertEquals(Integer.valueOf(2100000), read.getObjectProperty(paris2, "population"));
        assertNull(read.getObjectProperty(paris2, "ignored"));
        assertEquals("Tower", GroupManagement.getName(read, top.get(2)));
        assertNull(read.getParent(top.get(2)));

        // a map file read into a grapher whose engine tracks the property: read on the EDT
        IlvSDMEngine engine3 = new IlvSDMEngine(new IlvGrapher(), new IlvSDMModel());
        IlvPersistentSDMModelProperty.GetPersistentSDMModel(engine3, new SymbologyTestActions(), true);
        new IlvInputStream(new ByteArrayInputStream(file.toByteArray())).read(engine3.getGrapher());
        // An empty task run with invokeAndWait returns only after the events queued before it on
        // the EDT have run, so the model is filled before it is counted.
        SwingUtilities.invokeAndWait(new Runnable() {
                public void run() { }
            });
        assertEquals(3, Collections.list(engine3.getModel().getObjects()).size());
    }
}
