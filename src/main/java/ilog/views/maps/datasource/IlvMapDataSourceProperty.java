package ilog.views.maps.datasource;

import ilog.views.IlvManager;
import ilog.views.IlvNamedProperty;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.internalutil.IlvMapPropertyPersistenceManager;

import java.io.IOException;

import javax.swing.tree.TreeNode;

/**
 * A named property (a manager instance of {@link ilog.views.IlvNamedProperty}).
 * It is used more precisely to store an instance of
 * {@link ilog.views.maps.datasource.IlvMapDataSourceModel} in the map.
 * 
 */
public class IlvMapDataSourceProperty extends IlvNamedProperty {
    /**
     * The name of this property.
     */
    public static final String NAME = "__IlvMapDataSourceProperty";
    private IlvMapDataSourceModel mapDataSourceModel;
    private static final String MODEL_KEY = "model";
    /**
     * Creates a named property for the given model.
     */
    public IlvMapDataSourceProperty(IlvMapDataSourceModel mapDataSourceModel) {
    	super(NAME);
    	this.mapDataSourceModel = mapDataSourceModel;
    }
    
    /**
     * Copy constructor.
     */
    public IlvMapDataSourceProperty(IlvMapDataSourceProperty other){
    	super(other);
    	// The model is shared, not copied, so properties returned by copy() refer to the same
    	// tree.
    	mapDataSourceModel = other.mapDataSourceModel;
    }
    /**
     * Constructor for use with the persistency mechanism.
     */
    public IlvMapDataSourceProperty(IlvInputStream is)throws IlvReadFileException{
    	super(is);
    	// Reading the model gives it the manager of this stream's graphic bag.
    	mapDataSourceModel = (IlvMapDataSourceModel)is.readPersistentObject(MODEL_KEY);
    }
    public IlvNamedProperty copy() {
		return new IlvMapDataSourceProperty(this);
	}
    
    /**
     * Returns true if this property is persistent when the property is added to
     * a manager.
     */
    public boolean isPersistent() {
    	// Decided by a global setting, the same for every instance.
    	return IlvMapPropertyPersistenceManager.isMapPropertyPersistent();
	}
    
    public void write(IlvOutputStream os) throws IOException {
    	super.write(os);
    	os.write(MODEL_KEY, getMapDataSourceModel());
 	}
	/**
	 * Returns the model object that is stored by this property.
	 */
	public IlvMapDataSourceModel getMapDataSourceModel() {
		return mapDataSourceModel;
	}
	
	/**
	 * Returns null for a null manager. The first call creates an empty model, sets its manager and
	 * attaches it; later calls return that same model. A different property stored under NAME
	 * causes a ClassCastException.
	 */
	public static IlvMapDataSourceModel GetMapDataSourceModel(IlvManager manager) {
		if(manager == null) return null;
		IlvMapDataSourceProperty p = (IlvMapDataSourceProperty)
			 manager.getNamedProperty(IlvMapDataSourceProperty.NAME);
		if(p == null) {
			// The cast selects the TreeNode constructor, since a bare null would match both
			// one-argument constructors.
			IlvMapDataSourceModel model = new IlvMapDataSourceModel((TreeNode) null);
			model.setManager(manager);
			p = new IlvMapDataSourceProperty(model);
		    manager.setNamedProperty(p);
		}
		return p.getMapDataSourceModel();
	}
}
