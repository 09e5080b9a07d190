package ilog.views.maps.format;

import ilog.views.maps.IlvMapFeature;

/**
 * Describes one class of features of a data source: those to which its
 * feature filter gives a given value. A reader derived for that class returns
 * only those features.
 */
public class IlvFeatureClassInformation {
    private final IlvDefaultFeatureFilter filter;
    private final Object value;

    /**
     * The class of the features to which <code>filter</code> gives
     * <code>value</code>.
     */
    public IlvFeatureClassInformation(IlvDefaultFeatureFilter filter, Object value) {
        this.filter = filter;
        this.value = value;
    }

    /**
     * Whether <code>feature</code> belongs to this class.
     */
    public boolean accepts(IlvMapFeature feature) {
        return value.equals(filter.getValue(feature));
    }
}
