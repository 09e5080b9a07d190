package ilog.views.maps;

import ilog.views.maps.beans.IlvMapLayer;

/**
 * This interface can be implemented by specialized functions to be applied to
 * map features.
 * @see IlvMapFeature
 */
public interface IlvMapApplyObject {

    /**
     * Applies this function to the specified map feature of the specified layer.
     */
    public abstract void apply(IlvMapFeature mapfeature, IlvMapLayer ilvmaplayer);
}
