package ilog.views.maps;

import ilog.views.IlvNamedProperty;

/**
 * Manager property telling that the altitudes shown on the map come from its
 * raster data. Setting it again on the manager notifies listeners that the
 * altitudes changed.
 */
public class IlvAltitudeProviderProperty extends IlvNamedProperty {
    /** The name of this property. */
    public static final String NAME = "__IlvAltitudeProviderProperty";

    /** Creates the property. */
    public IlvAltitudeProviderProperty() {
        super(NAME);
    }

    /** The property is rebuilt from the data, so it is not saved. */
    public boolean isPersistent() {
        return false;
    }

    public IlvNamedProperty copy() {
        return new IlvAltitudeProviderProperty();
    }
}
