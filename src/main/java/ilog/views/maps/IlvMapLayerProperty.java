package ilog.views.maps;

import ilog.views.IlvManagerLayer;
import ilog.views.IlvNamedProperty;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.internalutil.IlvMapPropertyPersistenceManager;

import java.io.IOException;

/**
 * The property associating an IlvMapLayer with a manager layer.
 */
public class IlvMapLayerProperty extends IlvNamedProperty {
	private static final long serialVersionUID = 2293156594413032372L;
	private static final String LAYER_KEY = "layer"; //$NON-NLS-1$

	public static final String NAME = "__IlvMapLayerProperty"; //$NON-NLS-1$

	/**
	 * Transient because the map layer is saved through write and readPersistentObject under
	 * LAYER_KEY, not through Java serialization.
	 */
	private transient IlvMapLayer mapLayer;
	
	/**
	 * @param is The IlvInputStream from which the information is read
	 * @throws IlvReadFileException If IlvReadFileException has been raised
	 * during the reading process.
	 */
	public IlvMapLayerProperty(IlvInputStream is) throws IlvReadFileException {
		super(is);
		// The key must match the one used in write.
		this.mapLayer = (IlvMapLayer)is.readPersistentObject(LAYER_KEY);
	}

	@Override
	public IlvNamedProperty copy() {
		// The copy shares the same IlvMapLayer instance, because the copy constructor copies only
		// the reference.
		return new IlvMapLayerProperty(this);
	}

	public boolean isPersistent() {
		// Whether this property is saved depends on one global switch, not on this instance.
		return IlvMapPropertyPersistenceManager.isMapPropertyPersistent();
	}
	
	/**
	 * Constructor for IlvMapLayerProperty.
	 * @param mapLayer The mapLayer node
	 */
	public IlvMapLayerProperty(IlvMapLayer mapLayer) {
		super(NAME);
		this.mapLayer = mapLayer;
	}

	/**
	 * Constructor for IlvMapLayerProperty.
	 * @param property the property
	 */
	public IlvMapLayerProperty(IlvMapLayerProperty property) {
		super(property);
		this.mapLayer = property.mapLayer;
	}

	/**
	 * @param os The IlvOutputStream in which the information is written
	 * @throws IOException If IOException has been raised during the writing
	 * process, the Exception is passed to the caller.
	 */
	@Override
	public void write(IlvOutputStream os) throws IOException {
		super.write(os);
		os.write(LAYER_KEY, this.mapLayer);
	}
	
	/**
	 * Returns the mapLayer
	 * @return IlvMapLayer
	 */
	public IlvMapLayer getMapLayer() {
		return mapLayer;
	}
	
	/**
	 * Returns the mapLayer for a given layer.
	 * @param layer the manager layer
	 * @return the mapLayer or <code>null</code> if none is found
	 */
	public static IlvMapLayer getMapLayer(IlvManagerLayer layer)  {
		if (layer == null) {
			return null;
		}
		IlvMapLayerProperty property = (IlvMapLayerProperty) layer.getNamedProperty(NAME);
		if (property == null) {
			return null;
		}
		return property.getMapLayer();
	}
}
