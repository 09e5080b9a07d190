package ilog.views.maps.datasource;

import ilog.views.IlvManagerLayer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvMapLayerTreeProperty;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.beans.IlvMapLayerTreeModel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A data source that spreads its graphics over child map layers of its
 * insertion layer, one per kind of feature, created as the kinds are met.
 */
public abstract class IlvHierarchicalDataSource extends IlvMapDataSource {
    private final Map<String, IlvMapLayer> children = new LinkedHashMap<String, IlvMapLayer>();

    protected IlvHierarchicalDataSource() {
    }

    protected IlvHierarchicalDataSource(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
    }

    /**
     * Returns the child layer named <code>name</code> made by this source, or null.
     */
    protected IlvMapLayer getChildLayer(String name) {
        return children.get(name);
    }

    /**
     * Creates the child layer <code>name</code> of the insertion layer, holding
     * <code>managerLayer</code>, in the manager's layer tree. Needs a manager.
     * A child of that name already there (read with the map) is kept, with its
     * style: its manager layer is replaced by <code>managerLayer</code>, at the
     * same place.
     */
    protected IlvMapLayer addChildLayer(String name, IlvManagerLayer managerLayer) {
        IlvMapLayer[] read = getInsertionLayer().getChildren(); // null out of a layer tree
        for (int i = 0; read != null && i < read.length; i++)
            if (read[i].getName().equals(name)) {
                if (read[i].getManagerLayer() != null) {
                    getManager().addLayer(managerLayer, read[i].getManagerLayer().getIndex());
                    read[i].removeAllLayers();
                }
                read[i].insert(managerLayer);
                children.put(name, read[i]);
                return read[i];
            }
        IlvMapLayer layer = new IlvMapLayer();
        layer.setName(name);
        layer.setManager(getManager());
        layer.insert(managerLayer);
        IlvMapLayerTreeProperty.GetMapLayerTreeModel(getManager()).addChild(getInsertionLayer(), layer);
        children.put(name, layer);
        return layer;
    }

    /**
     * Removes the child layers, with their manager layers and graphics, then the
     * graphics of the insertion layer.
     */
    public void reset() {
        IlvMapLayerTreeModel model = getManager() == null ? null
            : IlvMapLayerTreeProperty.GetMapLayerTreeModel(getManager());
        for (IlvMapLayer child : children.values()) {
            child.removeAllLayers();
            if (model != null)
                model.removeChild(child);
        }
        children.clear();
        super.reset();
    }
}
