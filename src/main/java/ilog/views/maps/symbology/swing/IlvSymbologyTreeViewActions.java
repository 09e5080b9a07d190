package ilog.views.maps.symbology.swing;

import ilog.views.IlvApplyObject;
import ilog.views.sdm.IlvSDMModel;

/**
 * The interface containing the actions available in an IlvSymbologyTreeView.
 *
 * @see IlvSymbologyTreeView
 */
public interface IlvSymbologyTreeViewActions 
    extends IlvPersistentSDMNodeFactory {

    /**
     * Assigns the view in which the actions are performed.
     * @param view The view in which the actions are performed.
     */
    public void setView(IlvSymbologyTreeView view);

    /**
     * This action displays a dialog to edit the whole symbology used when 
     * creating new symbols.
     * @param model A model containing symbols.
     * @param onEdited Called with no argument.
     */
    public void editSymbology(IlvSDMModel model, IlvApplyObject onEdited);

    /**
     * Evaluates whether the action to edit the whole symbology is enabled and 
     * can be performed, knowing the selection state in the view.
     * @param model A model containing symbols.
     * @return {@code true} when the action is enabled.
     */
    public boolean isEditSymbologyEnabled(IlvSDMModel model);

    /**
     * This action creates a new symbol. It is the responsibility of the 
     * implementation to add the object, depending on where the object is created, 
     * knowing that the new node should be inserted either by the insertion point 
     * of the current selection, or by the insertion point of the selected element's 
     * parent.
     * @param model A model containing symbols.
     * @param selection The node corresponding to the symbol used as a template.
     * @param onResult Called with two arguments, the selection and the node 
     * corresponding to the symbol that has just been created.
     */
    public 
    void createSymbol(IlvSDMModel model, Object selection, 
                      IlvApplyObject onResult);

    /**
     * Evaluates whether the action to create a symbol is enabled and can be 
     * performed, knowing the selection in the view. Note: it is possible to 
     * create a symbol either when the selection is null or when the selection 
     * represents a symbol or a group.
     * @param model A model containing symbols.
     * @return {@code true} when the action is enabled.
     */
    public boolean isCreateSymbolEnabled(IlvSDMModel model);

    /**
     * This action creates a new group of symbols. 
     * @param model A model containing symbols.
     * @param selection The node corresponding to the symbol used as a template 
     * or {@code null}.
     * @param onResult Called with two arguments, the selection (eventually 
     * {@code null}) and the node corresponding to the group that has just been 
     * created.
     */
    public 
    void createGroup(IlvSDMModel model, Object selection, 
                     IlvApplyObject onResult);

    /**
     * Evaluates whether the action to create a group of symbols is enabled and 
     * can be performed, knowing the selection in the view.
     * @param model A model containing symbols.
     * @return {@code true} when the action is enabled.
     */
    public boolean isCreateGroupEnabled(IlvSDMModel model);

    /**
     * This action displays a dialog to edit the selected symbol.
     * @param model A model containing symbols.
     * @param selection The node corresponding to the selection.
     * @param onResult Called with two arguments, the selection and the node 
     * corresponding to the symbol that has just been modified.
     */
    public
    void editSymbol(IlvSDMModel model, Object selection, 
                    IlvApplyObject onResult);

    /**
     * Evaluates whether the action to edit a symbol is enabled and can be 
     * performed, knowing the selection in the view.
     * @param model A model containing symbols.
     * @return {@code true} when the action is enabled.
     */
    public boolean isEditSymbolEnabled(IlvSDMModel model);

    /**
     * This action displays a dialog to edit the selected group.
     * @param model A model containing symbols.
     * @param selection The node corresponding to the selection.
     * @param onResult Called with two arguments, the selection and the node 
     * corresponding to the group that has just been modified.
     */
    public 
    void editGroup(IlvSDMModel model, Object selection, 
                   IlvApplyObject onResult);

    /**
     * Evaluates whether the action to edit a group is enabled and can be 
     * performed, knowing the selection in the view.
     * @param model A model containing symbols.
     * @return {@code true} when the action is enabled.
     */
    public boolean isEditGroupEnabled(IlvSDMModel model);

    /**
     * This action duplicates the selected symbol, with all its attributes 
     * (name, style...). The duplicated symbol is added in the model as a child of 
     * the parent of the selection. 
     * <p>
     * @param model A model containing symbols.
     * @param selection The symbol to duplicate.
     * @return The symbol (node) that has been duplicated.
     */
    public Object duplicateSymbol(IlvSDMModel model, Object selection);

    /**
     * Evaluates whether the action to duplicate a symbol is enabled and can be 
     * performed, knowing the selection in the view.
     * @param model A model containing symbols.
     * @return {@code true} when the action is enabled.
     */
    public boolean isDuplicateSymbolEnabled(IlvSDMModel model);

    /**
     * This action enables to take any changes of the symbology defined in 
     * this actions object into account. For example, this can update the text 
     * of the corresponding symbols.
     * <p>
     * Subclasses are responsible for calling this method when they know that 
     * a change occurs.
     */
    public void actOnSymbologyChanged();

    /**
     * Called as a callback when dropping a new symbol. The implementation is 
     * responsible for adding the node in the model, and possibly for updating 
     * the latitude, longitude properties of the point; knowing that the new node 
     * should be dropped after the last reference node. The object properties 
     * are not set; however the name must be set. If no exception is thrown by the
     * function, the new node will be added to the model.
     * <p>
     * @param model A model containing symbols.
     * @param selection The last reference node, which can be {@code null}. 
     * Initially {@code null} when calling from gesture; non {@code null} in case
     *  of keyboard insertion.
     * @param x The x coordinate of the drop.
     * @param y The y coordinate of the drop.
     * @return The node corresponding to the new object that is created.
     */
    public Object dropSymbolAt(IlvSDMModel model, Object selection, Double x, Double y);
}
