package ilog.views.maps.symbology.swing;

import ilog.views.IlvApplyObject;
import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.model.IlvMutableSDMNode;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.IlvResourceUtil;

import javax.swing.JOptionPane;

/**
 * Abstract implementation of the {@link
 * ilog.views.maps.symbology.swing.IlvSymbologyTreeViewActions} interface, only
 * implementing completely the group-related actions.
 * <p>
 * This abstract class should be regarded as a template to write subclasses
 * that implement the {@link ilog.views.maps.symbology.swing.IlvSymbologyTreeViewActions}
 * interface. <p>
 */
public abstract class IlvAbstractGroupTreeViewActions
    implements IlvSymbologyTreeViewActions
{
    private IlvSymbologyTreeView view;

    @Override
    public void setView(IlvSymbologyTreeView view) {
        this.view = view;
    }

    /**
     * Returns the view in which the actions are performed.
     * @return The view in which the actions are performed.
     */
    public IlvSymbologyTreeView getView() {
        return view;
    }

    /**
     * Sample implementation for creating a group.
     * <p>
     * This implementation displays a dialog box and asks for a group name, and
     * calls {@link GroupManagement#createGroup(ilog.views.sdm.IlvSDMModel)}
     * and {@link GroupManagement#setName(ilog.views.sdm.IlvSDMModel,Object,String)}.
     * @param model A model containing symbols.
     * @param selection The node corresponding to the symbol used as a template
     * or {@code null}.
     * @param onResult Not used by this implementation.
     */
    @Override
    public void createGroup(IlvSDMModel model,
                            Object selection,
                            IlvApplyObject onResult) {
        // A null name means the dialog was cancelled, and then nothing is created. Pressing OK
        // with an empty field returns an empty string, which creates a group with an empty name.
        String name = this.askGroupName(null);
        if (name != null) {
            Object group = GroupManagement.createGroup(model);
            GroupManagement.setName(model, group, name);
            // The name is set before the group is added to the model, so it is already present
            // when listeners react to the addition.
            model.addObject(group, selection, null);
        }
    }

    /**
     * Displays a dialog asking for a group name.
     * @param currentName The current group name.
     * @return The new group name or {@code null}.
     */
    protected String askGroupName(String currentName) {
        // The dialog is parented to the view; if setView was never called, JOptionPane falls back
        // to its default frame. Message (the prompt) and title come from the resource bundle for the
        // current locale, in the order showInputDialog takes them. With no selection values, a
        // text field is shown, prefilled with currentName.
        String name =
            (String)JOptionPane.
            showInputDialog(this.view,
                            IlvResourceUtil.
                            getString("IlvAbstractGroupTreeViewActions.renameGroup.message",
                                      IlvAbstractGroupTreeViewActions.class,
                                      IlvLocaleUtil.getCurrentLocale()),
                            IlvResourceUtil.
                            getString("IlvAbstractGroupTreeViewActions.renameGroup.title",
                                      IlvAbstractGroupTreeViewActions.class,
                                      IlvLocaleUtil.getCurrentLocale()),
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            null,
                            currentName);
        return name;
    }

    /**
     * Returns {@code true} by default.
     */
    @Override
    public boolean isCreateGroupEnabled(IlvSDMModel model) {
        return true;
    }

    /**
     * Sample implementation for editing a group.
     * <p>
     * This implementation displays a dialog box and asks for a group name, and
     * calls {@link GroupManagement#setName(ilog.views.sdm.IlvSDMModel,Object,String)}.
     * @param model A model containing symbols.
     * @param selection The node corresponding to the selection.
     * @param onResult Called with two arguments, {@code null} and the node
     * corresponding to the group that has just been modified.
     */
    @Override
    public void editGroup(IlvSDMModel model,
                          Object selection,
                          IlvApplyObject onResult) {
        // A selection that is not a mutable node is ignored without showing a dialog.
        if (selection instanceof IlvMutableSDMNode) {
            IlvMutableSDMNode group = (IlvMutableSDMNode)selection;
            String newName =
                askGroupName(GroupManagement.getName(model, group));
            if (newName != null) {
                GroupManagement.setName(model, group, newName);
                // onResult must not be null once a new name is accepted. It is called only after
                // the rename, never on cancel.
                onResult.apply(null, selection);
            }
        }
    }

    /**
     * Returns {@code true} by default.
     */
    @Override
     public boolean isEditGroupEnabled(IlvSDMModel model) {
        return true;
    }
}
