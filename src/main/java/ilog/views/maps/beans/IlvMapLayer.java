package ilog.views.maps.beans;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.interactor.IlvManagerMagViewInteractor;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvMapLayerProperty;
import ilog.views.maps.IlvMapLayerStyleChangeListener;
import ilog.views.maps.IlvMapLayerStyleControl;
import ilog.views.maps.IlvMapLayerTreeProperty;
import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.beans.editor.IlvLabelAttributePropertyEditor;
import ilog.views.maps.datasource.IlvMapDataSource;
import ilog.views.maps.graphic.IlvMapGraphic;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.graphic.style.StyleEvent;
import ilog.views.maps.graphic.style.StyleListener;
import ilog.views.maps.label.IlvMapLabelerProperty;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * IlvMapLayer instances are used to organize data in the map.
 * <p>Map layers are assembled into layer hierarchies through
 * {@link IlvMapLayerTreeNode layer tree nodes}; each layer tree node
 * is associated with an {@link IlvMapLayer}.
 *
 * <ul>
 * <li>The {@link IlvMapLayerStyleChangeListener style change listener} associated with a
 *  layer is notified when the style of the layer is changed, and forwards
 *  the change to the data source associated with the layer.
 * <li>Several utility methods exist on a layer to process its children
 *  recursively. For instance, the graphics of a layer and of all its
 *  children can be removed or selected.
 * </ul>
 *
 * <p>A data source can be associated with an {@link IlvMapLayer}.
 * The graphics of a layer are stored in an {@link IlvManagerLayer} of the manager.
 * It is also possible to
 * {@link #selectAll(boolean) select all graphics} that belong to
 * this layer and its sub-layers.
 *
 * <p> {@link IlvMapLayer#setStyle(IlvMapStyle) setStyle} and
 * {@link IlvMapLayer#setStyleControl(IlvMapLayerStyleControl)
 * setStyleControl} are concerned with the
 * {@link IlvMapLayerStyleChangeListener style change listener} associated with
 * the layer.
 *
 * @see IlvMapLayerTreeNode
 */
public class IlvMapLayer
    implements IlvPersistentObject
{


    /**
     * Field keys shared by write and the stream constructor; changing one stops older streams from
     * being read back into that field.
     */
    private static final String styleKey = "style";
    private static final String dataSourceKey = "dataSource";
    private static final String nameKey = "name";
    private static final String styleControlKey = "styleControl";
    private static final String allowMoveKey = "allowMove";

    /**
     * Name of the property fired when the style of the layer is changed.
     */
    public static final String stylePropertyName = "_IlvLayerStylePropertyName";

    /**
     * Name of the property fired when the name of the layer is changed.
     */
    public static final String namePropertyName = "_IlvLayerNamePropertyname";

    /**
     * Name of the property fired when the manager layer of the layer is changed.
     */
    public static final String managerLayerPropertyName =
        "_IlvLayerManagerLayer";

    private IlvManagerLayer  managerLayer;
    private IlvMapDataSource dataSource;
    private String           name;
    private IlvMapStyle      style;
    private IlvMapLayerTreeNode node;
    private IlvManager         manager;
    private boolean          allowMoving;
    private StyleListener mapLayerStyleListener = null;
    // Forwards style changes to the data source through the style control.
    private IlvMapLayerStyleChangeListener styleChangeListener = null;
    private IlvMapLayerStyleControl styleControl = null;
    private PropertyChangeSupport propertyChangeSupport = null;
    private static final boolean debugFlag = false;

    private static final String refNameKey = "refName";
    private String reference = null;

    /**
     * Set the reference name for this layer.
     * @param reference The reference name for this map layer
     * @see #getReference()
     */
    public void setReference(String reference) {
	this.reference = reference;
    }

    /**
     * Returns the reference name for this map layer object, or the name
     * of the layer if no reference name is set.
     * @return The reference name
     * @see #setReference
     */
    public String getReference() {
	// A null reference falls back to the layer name.
	return reference != null ? reference : getName();
    }

    /**
     * Constructs an IlvMapLayer from a stream.
     * <br>After reading all the fields of the IlvMapLayer, the manager is set,
     * the style listener is created and the visibility is updated.
     * @param is the input stream
     * @exception IlvReadFileException if the layer cannot be read
     * @see #IlvMapLayer()
     */
    public IlvMapLayer(IlvInputStream is)
        throws IlvReadFileException {

        try {
            dataSource = (IlvMapDataSource)is.readPersistentObject(dataSourceKey);
            // Points the data source back at this layer so it inserts its graphics here.
            dataSource.setInsertionLayer(this);
        } catch(IlvFieldNotFoundException e) {}
        try {
            name = is.readString(nameKey);
        } catch(IlvFieldNotFoundException e) {}
        try {
            style = (IlvMapStyle)is.readPersistentObject(styleKey);
        } catch(IlvFieldNotFoundException e) {}
        try {
            styleControl = (IlvMapLayerStyleControl)is.readPersistentObject(styleControlKey);
        } catch(IlvFieldNotFoundException e) {}
        try {
            allowMoving = is.readBoolean(allowMoveKey);
        } catch(IlvFieldNotFoundException e) {}
        try {
            reference = is.readString(refNameKey);
        } catch(IlvFieldNotFoundException e) {}
        // Runs before any style change listener exists, so setManager registers nothing on the
        // manager at this point.
        setManager((IlvManager)is.getGraphicBag());
        // The listener must exist before it is registered on the style just read. Calling
        // setStyleControl with the value it already holds still builds the style change listener,
        // since that listener is null here and its removal branch is skipped.
        createStyleListener(); // after read fields
        if (style!=null) {
            style.addWeakStyleListener(mapLayerStyleListener);
        }
        setStyleControl(styleControl);
        updateVisibility();
        updateOverviewVisibility();
    }

    /**
     * Sets the IlvMapLayerStyleControl used to forward the style changes
     * of this layer to its data source.
     * @param nstyleControl the new style control
     */
    public void setStyleControl(IlvMapLayerStyleControl nstyleControl) {

        if(styleChangeListener!=null && style!=null) {
            style.removeStyleListener(styleChangeListener);
            if(dataSource!=null && dataSource.getManager()!=null)
                dataSource.getManager().removeNamedPropertyListener(styleChangeListener);
        }

        styleControl = nstyleControl;
        styleChangeListener = null;
        if(style!=null && dataSource!=null && styleControl!=null) {
            styleChangeListener = new IlvMapLayerStyleChangeListener(dataSource, styleControl);
            style.addWeakStyleListener(styleChangeListener);
            if(dataSource.getManager()!=null)
                dataSource.getManager().addNamedPropertyListener(styleChangeListener);
        }
    }

    /**
     * Saves this layer on an output stream.
     * @param os the output stream
     */
    public void write(IlvOutputStream os) throws java.io.IOException {

        // Only non-null fields are written; the stream constructor leaves a missing field at its
        // default.
        if(dataSource!=null) {
            os.write(dataSourceKey, dataSource);
        }
        if(name!=null) {
            os.write(nameKey, name);
        }
        if(style!=null) {
            os.write(styleKey, style);
        }

        if(styleControl!=null) {
            os.write(styleControlKey, styleControl);
        }

        // Written only when true; a missing field reads back as false.
        if(allowMoving) {
            os.write(allowMoveKey, allowMoving);
        }

	if (reference != null) {
	    os.write(refNameKey, reference);
	}
    }

    /**
     * Builds an empty map layer (no style, no name or default name, no
     * data source...).
     */
    public IlvMapLayer() {
        createStyleListener();
    }

    private void createStyleListener() {
        mapLayerStyleListener = new MapLayerStyleListener(this);
    }

    /**
     * Returns the name of the layer.
     * This is the value used when this layer is displayed in a layer tree.
     * If the name is not set, a default name built from the hashcode will be returned.
     * @return the name of the layer
     */
    public String getName(){
        if (this.name==null) {
            // The generated default name is cached in the field, so it stays stable, is written by
            // write, and is returned by getReference when no reference is set.
            name = IlvMapUtil.getString(IlvMapLayer.class,
                                        "IlvMapLayer.defaultName")+hashCode();
        }
        return this.name;
    }

    /**
     * Sets the name of the layer.
     * If the <code>managerLayer</code> field is not null, it will modify the name of
     * that manager layer.
     * @param name the name for this layer
     * @see #getName()
     */
    public void setName(String name){
	String oldName = this.name;
	this.name = name;
	if (managerLayer!=null) {
	    managerLayer.setName(name);
	}
	// Updates the tree UI
	IlvMapLayerTreeNode node = getNode();
	DefaultTreeModel model =
	    IlvMapLayerTreeProperty.GetMapLayerTreeModel(getManager());
	// Listeners are notified only when the layer is shown in a layer tree; otherwise the name
	// changes silently.
	if (node != null && model != null) {
	    model.nodeChanged(node);
	    fireProperty(namePropertyName, oldName, this.name);
	}
    }

    /**
     * Sets the <code>IlvMapLayerTreeNode</code> used to represent this layer in a tree.
     * @param anode the node representing this layer in a tree
     */
    public void setNode(IlvMapLayerTreeNode anode) {
        node = anode;
    }

    /**
     * Returns the <code>IlvMapLayerTreeNode</code> used to represent this layer in a tree.
     * @return the node representing this map layer in a tree
     */
    public IlvMapLayerTreeNode getNode() {
        return node;
    }
    /**
     * Associates a manager layer with this map layer, and adds it to the
     * manager of this layer if it is not yet part of it.
     * @param mlayer the managerlayer to be inserted
     */
    public void insert(IlvManagerLayer mlayer) {

	IlvManagerLayer oldMLayer = this.managerLayer;
        managerLayer = mlayer;
        // mlayer must not be null; its name is replaced by this layer's name, including a
        // generated default.
        mlayer.setName(getName());

        // Links the manager layer back to this map layer so that get(IlvManagerLayer) can find it.
        mlayer.setNamedProperty(new IlvMapLayerProperty(this));

        if(manager!=null) {
            // An index of -1 means the manager layer is not yet in a manager, so it is appended as
            // the last layer.
            if(managerLayer.getIndex()==-1)
                manager.addLayer(managerLayer, -1);
            setLayerAlpha(getEffectiveAlpha());
            updateVisibility();
            updateOverviewVisibility();
	    // Fired only when a manager is set; otherwise the change is silent.
	    fireProperty(managerLayerPropertyName, oldMLayer, mlayer);
        }

    }

    float getEffectiveAlpha() {

        // The style's alpha wins; with no style the manager layer's own alpha is kept, and with
        // neither the layer is opaque (1).
        IlvMapStyle style = getStyle();
        if (style == null) {
            IlvManagerLayer layer = getManagerLayer();
            return (layer != null) ? layer.getAlpha() : 1f;
        }
        else
            return style.getAlpha();
    }

    /**
     * Removes the manager layer of this map layer from the manager.
     */
    public void removeAllLayers(){
        IlvManagerLayer layer = this.managerLayer;
        if(manager!=null)
            synchronized(manager.getTreeLock()) {
		// The layer is removed only while the manager still holds this exact object at its index,
		// so a stale index cannot remove another layer.
		if (layer != null
		    && layer.getIndex() != -1
		    && layer.getIndex() < manager.getLayersCount()
		    && layer ==
			manager.getManagerLayer(layer.getIndex()))
		    manager.removeLayer(layer.getIndex(), false);
            }
        // Cleared even when no manager is set or nothing was removed.
        this.managerLayer = null;
    }

    /**
     * Sets a data source to generate a view associated to this layer.
     * @param source the specified data source
     * @see #removeDataSource(IlvMapDataSource)
     */
    public void setDataSource(IlvMapDataSource source){
        // Moves the style change listener's registration from the old data source's manager to the
        // new one.
        if(styleChangeListener!=null && dataSource!=null && dataSource.getManager()!=null)
            dataSource.getManager().removeNamedPropertyListener(styleChangeListener);

        dataSource = source;
        if(styleChangeListener!=null && dataSource!=null && dataSource.getManager()!=null)
            dataSource.getManager().addNamedPropertyListener(styleChangeListener);
    }

    /**
     * Removes a data source that has been associated to this layer.
     * @param source specified data source
     * @see #setDataSource(IlvMapDataSource)
     */
    public void removeDataSource(IlvMapDataSource source){
        // source must not be null. The stored data source is cleared even if it is a different
        // object from source.
        source.setInsertionLayer(null);
        if(styleChangeListener!=null && dataSource!=null && dataSource.getManager()!=null)
            dataSource.getManager().removeNamedPropertyListener(styleChangeListener);

        dataSource = null;
    }

    /**
     * Returns the data source associated to this layer.
     * @return the specified data source
     * @see #setDataSource(IlvMapDataSource)
     */
    public IlvMapDataSource getDataSource(){
        return dataSource;
    }

    // Inherits the parent style to the styles of the children.
    // Note, though, that the parent style of a child can be set to another
    // value afterwards than the parent style of the parent.
    private void inheritParentStyle(){
        IlvMapStyle style = getStyle();
        if(getParent()!=null && style!=null)
            style.setParent(getParent().getStyle());

        IlvMapLayer[] children = getChildren();
        if(children!=null){
            for(int i=0; i<children.length; i++)
                children[i].inheritParentStyle();
        }
    }

    /**
     * Sets the style associated with this layer.
     * <p>Note that the style set on a layer will be inherited by all children layers that have no specific style.
     * @param style the new style to be set
     */
    public void setStyle(IlvMapStyle style) {

	IlvMapStyle oldStyle = null;

        if(this.style!=null) {

	    oldStyle = this.style;
            this.style.removeStyleListener(mapLayerStyleListener);
            if(styleChangeListener!=null) {
                this.style.removeStyleListener(styleChangeListener);
                if(dataSource!=null && dataSource.getManager()!=null)
                    dataSource.getManager().removeNamedPropertyListener(styleChangeListener);

                styleChangeListener = null;
            }
            // Detaches the old style from its parent so it no longer inherits from this layer's
            // ancestors.
            this.style.setParent(null);
        }

        this.style = style;
        // The style change listener is rebuilt only when a style, a style control and a data
        // source are all present.
        styleChangeListener = null;
        if(this.style!=null) {
            this.style.addWeakStyleListener(mapLayerStyleListener);
            if(styleControl!=null && dataSource!=null) {
                styleChangeListener = new IlvMapLayerStyleChangeListener(dataSource, styleControl);
                style.addWeakStyleListener(styleChangeListener);
                if(dataSource.getManager()!=null)
                    dataSource.getManager().addNamedPropertyListener(styleChangeListener);
            }
        }

        // Must run before applyAlpha below: once the parent style is linked, an alpha this style
        // inherits resolves through getEffectiveAlpha to the parent's value.
        inheritParentStyle();
        IlvMapStyle newStyle = this.style;
	IlvManagerLayer layer = getManagerLayer();
	if (layer != null) {
	    // Locks on the manager's tree lock when one is known, else on the manager layer's own
	    // manager, and only as a last resort on the manager layer itself.
	    Object lock = null;
	    if (manager != null) {
		lock = manager.getTreeLock();
	    } else if (layer.getManager() != null) {
		lock = layer.getManager().getTreeLock();
	    } else {
		lock = layer;
	    }
	    synchronized(lock) {
		IlvGraphicEnumeration enm = layer.getElements();
		while(enm.hasMoreElements()) {
		    IlvGraphic graphic = enm.nextElement();
		    // Every map graphic in the manager layer takes the new style, including null when the
		    // style is cleared.
		    if(graphic instanceof IlvMapGraphic) {
			((IlvMapGraphic)graphic).setStyle(style);
		    }
		}
	    }
        }

        applyAlpha(this, getEffectiveAlpha());
        updateVisibility();
        updateOverviewVisibility();
        registerLabeler();
        fireProperty(stylePropertyName, oldStyle, newStyle);
    }

    void registerLabeler() {
        IlvManager manager = getManager();
        if(manager==null)
            return;

        IlvMapStyle style = getStyle();
        if(style==null)
            return;

        // Labeling is registered only with a manager, a style, a label attribute other than
        // NO_LABELING, and a labeler property on the manager.
        if(style.getLabelAttribute()==null)
            return;
        else if(IlvLabelAttributePropertyEditor.NO_LABELING.equals(style.getLabelAttribute()))
            return;

        IlvMapLabelerProperty mlp = (IlvMapLabelerProperty)
	    manager.getNamedProperty("__IlvMapLabelerProperty");
        if(mlp==null)
            return;
        mlp.getMapLabeler().addLayer(this);
    }

    // This method synchronizes the map layer style attribute "visibleInOverview" with
    // the visibility of the layer in the  view named "__IlvMapsOverviewViewname".
    void updateOverviewVisibility(){
        boolean doIt = true;
        // With no style the layer is shown in the overview.
        if(style!=null)
            doIt = style.isVisibleInOverview();
        IlvManagerView view = findOverviewView();
        if(view!=null)
            setVisibleInView(view, doIt);
    }

    static void propagateAlpha(IlvMapLayer layer) {

        applyAlpha(layer, layer.getEffectiveAlpha());
    }

    // Applies the alpha to the layer and to the children that inherit it.
    static void applyAlpha(IlvMapLayer layer, float alpha) {
        layer.setLayerAlpha(alpha);

        IlvMapLayer children[] = layer.getChildren();
        if (children != null) {

            for (int i = 0; i < children.length; i++) {
                IlvMapLayer child = children[i];
                IlvMapStyle childStyle = child.getStyle();
                // Children without a style, or whose style sets its own alpha, are skipped along
                // with their whole sub-tree.
                if (childStyle != null && childStyle.isInherited("alpha"))
                    applyAlpha(child, alpha);
            }
        }
    }

    // Synchronizes the map layer style attribute "visibleInView" with
    // the visibility of the layer in all views.
    // The layer, as well as its parents, must be checked in the layer tree
    // to be visible.
    void updateVisibility(){
        IlvMapLayerTreeNode node = getNode();
        boolean doIt = true;
        if(style!=null)
            doIt = style.isVisibleInView();

        // The node is checked before processVisibility runs, so the path check below sees the new
        // state of this node.
        if(node!=null)
            node.setChecked(doIt);
        IlvManagerView[] mainViews = getMainViews();
        if(mainViews!=null) {
            for(int i=0; i<mainViews.length; i++) {
                // With a tree node, visibility comes from the whole checked path to the root,
                // applied to leaves only; without a node, the style flag is applied directly.
                if(node!=null)
                    processVisibility(node, mainViews[i]);
                else
                    setVisibleInView(mainViews[i], doIt);
            }
        }
    }

    /**
     * Returns the style of the layer.
     * <br>{@link #setStyle(IlvMapStyle)}.
     * @return the style associated with the layer
     */
    public IlvMapStyle getStyle(){
        return this.style;
    }

    /**
     * Counts this layer's manager layer, if any, plus those of all real descendants. For a layer
     * with one manager layer and two children holding one each, the result is 3.
     */
    private static int countManagerLayers(IlvMapLayer layer, int count){
        if(layer.managerLayer!=null)
            count++;
        IlvMapLayerTreeNode node = layer.getNode();
        if(node!=null){
            for(int k=0; k<node.getRealChildCount(); k++){
                IlvMapLayerTreeNode child =
                    (IlvMapLayerTreeNode)node.getRealChildAt(k);
                count = countManagerLayers((IlvMapLayer)child.getUserObject(),
                                           count);
            }
        }
        return count;
    }

    private static int collectManagerLayers(IlvMapLayer layer,
                                            IlvManagerLayer[] layers,
                                            int index){
        if(layer.managerLayer!=null)
            layers[index++] = layer.managerLayer;
        IlvMapLayerTreeNode node = layer.getNode();
        if(node!=null){
            for(int k=0; k<node.getRealChildCount(); k++){
                IlvMapLayerTreeNode child =
                    (IlvMapLayerTreeNode)node.getRealChildAt(k);
                index = collectManagerLayers((IlvMapLayer)child.getUserObject(),
                                             layers, index);
            }
        }
        return index;
    }

    /**
     * Returns the main manager layer that belongs to this map layer.
     * @return the main manager layer associated with this map layer
     * @see #getManagerLayers()
     */
    public IlvManagerLayer getManagerLayer(){
        return managerLayer;
    }

    /**
     * Returns all manager layers that belong to this map layer and its sub-layers.
     * @return all manager layers that belong to a map layer
     */
    public IlvManagerLayer[] getManagerLayers(){
        int count = countManagerLayers(this, 0);
        if(count==0)
            return new IlvManagerLayer[0];
        IlvManagerLayer[] layers = new IlvManagerLayer[count];
        // Uses the same pre-order walk as countManagerLayers, so the array is filled exactly; the
        // two walks must stay in step.
        collectManagerLayers(this, layers, 0);
        return layers;
    }

    /**
     * Returns the number of the manager layers that belong to this map layer.
     * @return the number of manager layers associated with this map layer
     */
    public int getManagerLayersCount(){
        return countManagerLayers(this, 0);
    }

    /**
     * Returns a manager layer that belongs to this map layer.
     * @return a manager layer associated with this map layer
     * @param index the index of the manager layer to be retrieved
     */
    public IlvManagerLayer getManagerLayer(int index){
        // The index follows the pre-order order of getManagerLayers: this layer first, then each
        // sub-tree in child order. The whole array is rebuilt on each call, and an index out of
        // range throws ArrayIndexOutOfBoundsException.
        return getManagerLayers()[index];
    }

    private void applyVisibility(IlvManagerView mainView, boolean isVisible) {
        // Does nothing while there is no manager layer or it is not in a manager (index -1).
        if(isValidLayer(mainView, managerLayer)) {
	    mainView.getManager().setVisible(mainView, 
					     managerLayer.getIndex(), 
					     isVisible, false);
	}
    }

    boolean isValidLayer(IlvManagerView view, IlvManagerLayer mgrLayer){
        if(mgrLayer==null)
            return false;
        else if(mgrLayer.getIndex()==-1)
            return false;
        return true;
    }
    static boolean isOverviewView(IlvManagerView view){
        // A view counts as an overview if it uses a magnifying interactor or carries the overview
        // name.
        if(view.getInteractor() instanceof IlvManagerMagViewInteractor)
            return true;

        if("__IlvMapsOverviewViewname".equals(view.getName()))
            return true;
        return false;
    }
    /**
     * Sets whether the manager layer of this map layer is visible in the
     * specified view.
     * @param mainView the specified main view
     * @param isVisible <code>true</code> if the layer associated with this map
     * layer will be visible in that view
     */
    public void setVisibleInView(IlvManagerView mainView, boolean isVisible){
        applyVisibility(mainView, isVisible);
    }

    /**
     * Checks if this specified layer is the manager layer of this map layer.
     * @param mgrLayer the specified layer
     * @return <code>true</code> if the specified layer belongs to this map
     * layer, otherwise returns <code>false</code>
     */
    public boolean contains(IlvManagerLayer mgrLayer){
        return mgrLayer==managerLayer;
    }

    // Sets the alpha of the manager layer of this map layer.
    void setLayerAlpha(float alpha) {
        if(getManagerLayer() != null)
            getManagerLayer().setAlpha(alpha);
    }

    /**
     * Removes all the graphic objects associated to this map layer in the manager of this layer.
     * <br>(see {@link IlvMapLayer}).
     * <br>Note: The *style* and *DataSource* associated to this layer are still valid.
     */
    public void removeAllObjects() {
        if(managerLayer!=null){
            if(managerLayer.getManager()==null)
                return;

            // Returns without deleting when the manager layer's index is not below the manager's
            // layer count.
            if(managerLayer.getIndex() >=
               managerLayer.getManager().getLayersCount())
                return;

            managerLayer.getManager().deleteAll(managerLayer.getIndex(),
                                                false);
            // Checked again because the manager layer may have been detached while its objects
            // were deleted.
            if(managerLayer.getManager()==null)
                return;

            Enumeration enm = managerLayer.getManager().getViews();
            while(enm.hasMoreElements()){
                IlvManagerView view = (IlvManagerView)enm.nextElement();
                // Triple-buffered views are invalidated so deleted objects do not remain drawn
                // from the cached buffer.
                if(view.getTripleBufferedLayerCount()>0)
                    view.invalidateTripleBuffer(false);
            }
        }
    }
    /**
     * Returns the map layer associated with a graphic object.
     * @return the map layer associated with the graphic object
     * @param graphic the specified graphic object
     */
    public static IlvMapLayer get(IlvGraphic graphic){
	// The graphic's top-level bag must be an IlvManager that holds it.
	IlvManager manager = (IlvManager)graphic.getTopLevelGraphicBag();
	IlvManagerLayer mlayer = manager.getManagerLayer(graphic);
        return get(mlayer);
    }

    /**
     * Returns the map layer associated with a manager layer.
     * @return the map layer associated with the manager layer
     * @param mlayer the specified manager layer
     */
    public static IlvMapLayer get(IlvManagerLayer mlayer){
        return IlvMapLayerProperty.getMapLayer(mlayer);
    }

    /**
     * Indicates whether the graphic objects belonging to this map layer are allowed to move.
     * @return <code>true</code> if the map graphic objects belonging to this layer are allowed to be moved interactively,
     * otherwise false
     */
    public boolean isAllowingMoveObjects(){
        return allowMoving;
    }

    /**
     * The allowing flag is used to provide the interactive move of the map layer map graphics.
     * By default this flag is set to false. You must explicitly set it to true.
     * @param allow the moving allowing flag
     * @see #isAllowingMoveObjects()
     */
    public void setAllowingMoveObjects(boolean allow){
        // Unchanged values return early; otherwise only graphics already in a manager layer of the
        // manager are updated.
        if(allow==allowMoving)
            return;

        allowMoving = allow;
        if(manager!=null && managerLayer!=null && managerLayer.getIndex()!=-1){
            IlvGraphicEnumeration enm = managerLayer.getElements();
            while(enm.hasMoreElements())
                manager.setMovable(enm.nextElement(), allow);
        }
    }

    /**
     * Sets the manager of this layer.
     * @param manager the manager
     */
    public void setManager (IlvManager manager) {
        // Moves the style change listener's named property registration from the previous manager
        // to the new one.
        if(styleChangeListener!=null && this.manager!=null)
            this.manager.removeNamedPropertyListener(styleChangeListener);
        this.manager = manager;
        if(styleChangeListener!=null && this.manager!=null)
            this.manager.addNamedPropertyListener(styleChangeListener);

        if(managerLayer!=null) {
            // A manager layer not yet in any manager (index -1) is appended; a manager layer is
            // set, so manager must not be null here.
            if(managerLayer.getIndex()==-1)
                manager.addLayer(managerLayer, -1);
            setLayerAlpha(getEffectiveAlpha());
            managerLayer.setNamedProperty(new IlvMapLayerProperty(this));
            updateVisibility();
            updateOverviewVisibility();
	    // The old value is always reported as null.
	    fireProperty(managerLayerPropertyName, null, managerLayer);
	}
    }
    public IlvManager getManager(){
        return manager;
    }
    /**
     * Removes all the graphics associated with the layer and all its sub-layers.
     */
    public void removeAll() {
        IlvManagerLayer[] managerLayers= getManagerLayers();
	for (int i = 0; i < managerLayers.length; i++) {
	    int index = managerLayers[i].getIndex();
	    if (index >= 0 &&
		managerLayers[i].getManager() != null &&
		index < managerLayers[i].getManager().getLayersCount())
		managerLayers[i].getManager().deleteAll(managerLayers[i].getIndex(), false);
	}
    }

    /**
     * Selects all the graphics associated with the layer and all its sub-layers.
     * @param selected if true, select the objects otherwise unselect them
     */
    public void selectAll(boolean selected) {
        // Selection adjusting brackets the whole batch of selection changes; manager must not be
        // null.
        manager.setSelectionAdjusting(true);
        IlvManagerLayer[] mgrLayers = getManagerLayers();
        for(int j=0 ; j<mgrLayers.length ; j++) {
            IlvGraphicEnumeration enm = mgrLayers[j].getElements();
            while(enm.hasMoreElements()) {
                IlvGraphic gr = enm.nextElement();
                manager.setSelected(gr,selected, false);
            }
        }
        manager.setSelectionAdjusting(false);
    }


    /**
     * Returns the parent of this layer.
     * @return the parent of this layer
     * @see #getChildren()
     */
    public IlvMapLayer getParent(){
        javax.swing.tree.DefaultMutableTreeNode node = getNode();
        if(node==null)
            return null;

        javax.swing.tree.DefaultMutableTreeNode parentTreeNode =
            (javax.swing.tree.DefaultMutableTreeNode)node.getParent();
        // Returns null for a node whose parent holds no map layer, such as the tree root.
        if(parentTreeNode!=null &&
           parentTreeNode.getUserObject() instanceof IlvMapLayer)
            return (IlvMapLayer)parentTreeNode.getUserObject();
        return null;
    }

    /**
     * Returns the children map layers nested under the layer in a layer tree.
     * @return the children map layers nested under this layer in a layer tree
     * @see #getParent()
     */
    public IlvMapLayer[] getChildren(){
        IlvMapLayerTreeNode node = getNode();
        // Null when the layer is not in a tree, an empty array when it has no real children; each
        // real child must hold an IlvMapLayer.
        if(node==null)
            return null;

        int cnt = node.getRealChildCount();
        IlvMapLayer[] children = new IlvMapLayer[cnt];
        for(int j=0; j<cnt; j++){
            DefaultMutableTreeNode childNode =
                (javax.swing.tree.DefaultMutableTreeNode)node.getRealChildAt(j);
            children[j] = (IlvMapLayer)childNode.getUserObject();
        }
        return children;
    }

    // Finds the IlvManagerView instance whose name is "__IlvMapsOverviewViewname",
    // among the views of the manager.
    IlvManagerView findOverviewView(){
        IlvManager manager = getManager();
        if(manager==null)
            return null;

        Enumeration enm = manager.getViews();
        while(enm.hasMoreElements()){
            IlvManagerView view = (IlvManagerView)enm.nextElement();
            String name = view.getName();
            if(name!=null && "__IlvMapsOverviewViewname".equals(name))
                return view;
        }
        return null;
    }

    /**
     * Returns an array of all the main views of the manager of this
     * layer (ie., all views except the overview).
     * @return an array of all main views
     */
    public IlvManagerView[] getMainViews(){
        IlvManager manager = getManager();
        if(manager==null)
            return null;

        ArrayList list = new ArrayList(1);
        Enumeration enm = manager.getViews();
        while(enm.hasMoreElements()) {
            IlvManagerView view = (IlvManagerView)enm.nextElement();
            String name = view.getName();
            // Views with no name count as main views; only the overview name is excluded here, not
            // magnifier views.
            if(name==null)
                list.add(view);
            else if(!"__IlvMapsOverviewViewname".equals(name))
                list.add(view);
        }

        IlvManagerView[] mviews = (IlvManagerView[])
            list.toArray(new IlvManagerView[0]);
        return mviews;
    }

    // Checks if the specified node and all its parents are checked in the tree .
    static boolean isNodeVisibleInViewPath(IlvMapLayerTreeNode node){
        if(!isNodeCheckedInView(node))
            return false;
        IlvMapLayerTreeNode pNode =
            (IlvMapLayerTreeNode)node.getParent();
        while(pNode!=null){
            // The root is never tested, so a node directly under the root depends only on its own
            // state.
            if(pNode.isRoot())
                return true;

            if(!isNodeCheckedInView(pNode))
                return false;
            pNode = (IlvMapLayerTreeNode)pNode.getParent();
        }
        return true;
    }

    // Checks if the specified node is checked in the tree.
    //
    static boolean isNodeCheckedInView(IlvMapLayerTreeNode node){
        Object data = node.getUserObject();
        if(data instanceof IlvMapLayer) {
            IlvMapStyle stl = ((IlvMapLayer)data).getStyle();
            // A style with visibleInView set counts as checked whatever the node's own check box
            // says.
            if(stl!=null && stl.isVisibleInView())
                return true;
        }
        return node.isChecked();
    }

    // Recursively loops through all tree children and propagates the visibility
    // to the associated manager layers.
    public static void processVisibility(IlvMapLayerTreeNode node, IlvManagerView mainView){
        // Only leaves set view visibility, so the manager layer of a node that has children is not
        // changed here.
        if(node.isReallyLeaf()){
            boolean ok = isNodeVisibleInViewPath(node);
            IlvMapLayer layer = (IlvMapLayer)node.getUserObject();
            layer.setVisibleInView(mainView, ok);
            return;
        }
        for(int k=0; k<node.getRealChildCount(); k++){
            IlvMapLayerTreeNode child = (IlvMapLayerTreeNode)
                node.getRealChildAt(k);
            processVisibility(child, mainView);
        }
    }

    // Checks if the style of the specified node is visible in the overview.
    //
    static boolean isNodeVisibleInOverview(IlvMapLayerTreeNode node){
        Object data = node.getUserObject();
        // With no style, or a user object that is not a layer, the node counts as visible.
        boolean flag = true;
        if(data instanceof IlvMapLayer){
            IlvMapStyle stl = ((IlvMapLayer)data).getStyle();
            if(stl!=null)
                flag = stl.isVisibleInOverview();
        }
        return flag;
    }

    // Checks if the specified node and all its parents are visible in the overview.
    static boolean isNodeVisibleInOverviewPath(IlvMapLayerTreeNode node){
        if(!isNodeVisibleInOverview(node))
            return false;
        IlvMapLayerTreeNode pNode =
            (IlvMapLayerTreeNode)node.getParent();
        while(pNode!=null){
            if(pNode.isRoot())
                return true;

            if(!isNodeVisibleInOverview(pNode))
                return false;
            pNode = (IlvMapLayerTreeNode)pNode.getParent();
        }
        return true;
    }

    // Recursively loops through all tree children and propagates the overview
    // visibility to the associated manager layers.
    static void updateNodeVisibility(IlvMapLayerTreeNode node, IlvManagerView mainView){
        // Same leaf-only walk as processVisibility, but driven by the overview flags of the path.
        if(node.isReallyLeaf()){
            boolean ok = isNodeVisibleInOverviewPath(node);
            IlvMapLayer layer = (IlvMapLayer)node.getUserObject();
            layer.setVisibleInView(mainView, ok);
            return;
        }
        for(int k=0; k<node.getRealChildCount(); k++){
            IlvMapLayerTreeNode child = (IlvMapLayerTreeNode)
                node.getRealChildAt(k);
            updateNodeVisibility(child, mainView);
        }
    }

    /**
     * Adds a property change listener to the layer.
     * @param listener a property change listener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
	if (listener == null) {
	    return;
	}
	// Created lazily; while no listener was ever added, fireProperty does nothing.
	if (propertyChangeSupport == null) {
	    propertyChangeSupport = new PropertyChangeSupport(this);
	}
	propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Removes a property change listener from the layer.
     * @param listener a property change listener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
	if (listener == null) {
	    return;
	}
	if (propertyChangeSupport == null) {
	    return;
	}
	propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Returns true if the specified property change listener has been added to the layer.
     * @param listener a property change listener
     * @return <code>true</code> if the listener has been added to the layer,
     * otherwise <code>false</code>
     */
    public boolean hasPropertyListener(PropertyChangeListener listener) {
	if (propertyChangeSupport == null) return false;
        PropertyChangeListener listeners[] =
	    propertyChangeSupport.getPropertyChangeListeners();
        for (int i = 0; i < listeners.length; i++) {
            // Compares by identity, not equals.
            if (listeners[i] == listener)
                return true;
        }
        return false;

    }

    private void fireProperty(String propertyName, Object oldvalue, Object newvalue) {
	if (propertyChangeSupport == null) {
	    return;
	}
	propertyChangeSupport.firePropertyChange(propertyName, oldvalue, newvalue);
    }

    /**
     * Releases all references held by this map layer.
     */
    public void dispose() {
        if (style!=null) {
            style.removeStyleListener(mapLayerStyleListener);
            style.setParent(null);
        }
        // Removes the style change listener from the style and from the data source's manager.
        setStyleControl(null);
    }

    /**
     * StyleListener for synchronizing the map layer with the changes of its style.
     */
    public static final class MapLayerStyleListener implements StyleListener {

        final IlvMapLayer layer;

        MapLayerStyleListener(IlvMapLayer layer) {
            this.layer = layer;
        }

        public IlvMapLayer getMapLayer() {
            return layer;
        }

        public void styleChanged(StyleEvent sev) {

            Object newValue = sev.getNewValue();
            String attribute = sev.getAttribute();
            if ("parent".equals(attribute)) {
                // A new parent can change the alpha this style inherits, so the effective alpha is
                // recomputed and pushed down to inheriting children.
                propagateAlpha(layer);
            } else if ("alpha".equals(attribute)) {
                float value = ((Float)newValue).floatValue();
                applyAlpha(layer, value);
            } else if ("visibleInOverview".equals(attribute)) {
                boolean doIt = ((Boolean)newValue).booleanValue();
                IlvManagerView overView = layer.findOverviewView();
                if(overView!=null)
                    layer.setVisibleInView(overView, doIt);
            } else if ("visibleInView".equals(attribute)) {
                // Only events whose source is this layer's current style are acted on; an event
                // from any other style object leaves the check state and view visibility
                // unchanged.
                if (sev.getSource() != layer.getStyle()) return;
                // A null new value is treated as hidden.
                boolean doIt = newValue != null && ((Boolean)newValue).booleanValue();
                IlvMapLayerTreeNode node = layer.getNode();
                IlvManagerView[] mainViews = layer.getMainViews();
                if (mainViews != null) {
                    for (int i = 0; i < mainViews.length; i++) {

                        if(node!=null) {
                            node.setChecked(doIt);
                            IlvMapLayer.processVisibility(node, mainViews[i]);
                        } else
                            layer.setVisibleInView(mainViews[i], doIt);
                    }
                }
            } else if ("visibleInTree".equals(attribute)) {
                // Same source filter as for visibleInView: only this layer's own style may change
                // its tree visibility.
                if (sev.getSource() != layer.getStyle()) return;
                boolean doIt = newValue != null && ((Boolean)newValue).booleanValue();
                IlvMapLayerTreeNode node = layer.getNode();
                if(node != null) {
                    node.setVisibleInTree(doIt);
                }
            }
        }
    }
}
