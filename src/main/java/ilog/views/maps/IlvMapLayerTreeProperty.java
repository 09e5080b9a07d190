package ilog.views.maps;

import ilog.views.IlvManager;
import ilog.views.IlvNamedProperty;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.beans.IlvMapLayerTreeModel;
import ilog.views.maps.internalutil.IlvMapPropertyPersistenceManager;

import java.io.IOException;

/**
 * Holds the layer tree model of a manager, stored under NAME.
 */
public class IlvMapLayerTreeProperty extends IlvNamedProperty {
	private static final long serialVersionUID = -7837875900161962966L;
	private static final String MODEL_KEY = "model";

	public static final String NAME = "__IlvMapLayerTreeProperty";
	
	private IlvMapLayerTreeModel mapLayerTreeModel;

	/**
	 * Constructor for IlvMapLayerTreeProperty.
	 * 
	 * @param model
	 *            The mapLayerTree model
	 */
	public IlvMapLayerTreeProperty(IlvMapLayerTreeModel model) {
		super(NAME);
		this.mapLayerTreeModel = model;
	}

	/**
	 * Constructor for IlvMapLayerTreeProperty.
	 * 
	 * @param property
	 *            the property
	 */
	public IlvMapLayerTreeProperty(IlvMapLayerTreeProperty property) {
		super(property);
		// The copy shares the same model instance instead of duplicating it.
		this.mapLayerTreeModel = property.mapLayerTreeModel;
	}

	/**
	 * @param is
	 *            The IlvInputStream from which the information is read
	 * @throws IlvReadFileException
	 *             If IlvReadFileException has been raised during the reading
	 *             process.
	 */
	public IlvMapLayerTreeProperty(IlvInputStream is)
			throws IlvReadFileException {
		super(is);
		// The key must match MODEL_KEY as used in write.
		this.mapLayerTreeModel = (IlvMapLayerTreeModel) is
				.readPersistentObject(MODEL_KEY);
	}

	@Override
	public IlvNamedProperty copy() {
		return new IlvMapLayerTreeProperty(this);
	}

	/**
	 * @see ilog.views.io.IlvPersistentObject#isPersistent()
	 */
	public boolean isPersistent() {
		// Whether this property is saved depends on one global switch, not on this instance.
		return IlvMapPropertyPersistenceManager.isMapPropertyPersistent();
	}

	/**
	 * @param os
	 *            The IlvOutputStream in which the information is written
	 * @throws IOException
	 *             If IOException has been raised during the writing process,
	 *             the Exception is passed to the caller.
	 */
	@Override
	public void write(IlvOutputStream os) throws IOException {
		super.write(os);
		os.write(MODEL_KEY, this.mapLayerTreeModel);
	}

	/**
	 * Returns the mapLayerTreeModel
	 * 
	 * @return IlvMapLayerTreeModel
	 */
	public IlvMapLayerTreeModel getMapLayerTreeModel() {
		return mapLayerTreeModel;
	}

	/**
	 * Returns the mapLayer tree model for a given manager, creating and
	 * registering one if none is found
	 * 
	 * @param manager
	 *            the manager
	 * @return the mapLayer tree model or <code>null</code> if the manager is
	 *         <code>null</code>
	 */
	public static IlvMapLayerTreeModel GetMapLayerTreeModel(IlvManager manager) {
		// Null only for a null manager. Otherwise the first call creates a model, binds it to the
		// manager and registers it, and later calls return that same model. IlvMapInputStream.read
		// relies on getting a model back.
		if (manager == null) {
			return null;
		}
		IlvMapLayerTreeProperty property = (IlvMapLayerTreeProperty) manager
				.getNamedProperty(NAME);
		if (property == null) {
			IlvMapLayerTreeModel model = new IlvMapLayerTreeModel();
			model.setManager(manager);
			property = new IlvMapLayerTreeProperty(model);
			manager.setNamedProperty(property);
		}
		return property.getMapLayerTreeModel();
	}
}
