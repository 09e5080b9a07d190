package ilog.views.maps.symbology.swing;

import ilog.views.IlvApplyObject;
import ilog.views.io.IlvPersistentObject;
import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.model.IlvMutableSDMNode;

import java.util.LinkedList;

/**
 * Actions of the symbology tests: group actions as the first commit writes them, group names
 * answered from a queue (when not empty) instead of a dialog, symbols as plain nodes whose property "ignored" is
 * never read back, and a persistent context kept as given.
 */
class SymbologyTestActions extends IlvAbstractGroupTreeViewActions {
    final LinkedList<String> answers = new LinkedList<String>();
    IlvPersistentObject context;

    /** The next queued answer (null: cancelled), or the dialog when none is queued. */
    @Override
    protected String askGroupName(String currentName) {
        return answers.isEmpty() ? super.askGroupName(currentName) : answers.poll();
    }

    public Object newSymbol(String tag) {
        return new IlvMutableSDMNode(tag);
    }

    public boolean isPropertyIgnored(IlvSDMModel model, Object object, String property) {
        return property.equals("ignored");
    }

    public IlvPersistentObject getPersistentContext() {
        return context;
    }

    public void setPersistentContext(IlvPersistentObject context) {
        this.context = context;
    }

    public void editSymbology(IlvSDMModel model, IlvApplyObject onEdited) { }
    public boolean isEditSymbologyEnabled(IlvSDMModel model) { return false; }
    public void createSymbol(IlvSDMModel model, Object selection, IlvApplyObject onResult) { }
    public boolean isCreateSymbolEnabled(IlvSDMModel model) { return false; }
    public void editSymbol(IlvSDMModel model, Object selection, IlvApplyObject onResult) { }
    public boolean isEditSymbolEnabled(IlvSDMModel model) { return false; }
    public Object duplicateSymbol(IlvSDMModel model, Object selection) { return null; }
    public boolean isDuplicateSymbolEnabled(IlvSDMModel model) { return false; }
    public void actOnSymbologyChanged() { }
    public Object dropSymbolAt(IlvSDMModel model, Object selection, Double x, Double y) {
        return null;
    }

    /** Adds a node of the given tag and name to <code>model</code> under <code>parent</code>. */
    static Object add(IlvSDMModel model, String tag, String name, Object parent) {
        Object node = model.createNode(tag);
        GroupManagement.setName(model, node, name);
        model.addObject(node, parent, null);
        return node;
    }
}
