package ilog.views.maps.format;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.IlvMapFeature;

import java.io.IOException;

/**
 * Groups the features of an {@link IlvDefaultTilableDataSource} into layers by
 * the value of one of their attributes: features with the same value go to the
 * same layer.
 */
public class IlvDefaultFeatureFilter implements IlvPersistentObject {
    private static final String ATTRIBUTE_KEY = "attribute";

    private final String attributeName;
    IlvDefaultTilableDataSource source;

    /**
     * Creates a filter on the attribute <code>attributeName</code> of the features
     * of <code>source</code>.
     */
    public IlvDefaultFeatureFilter(String attributeName, IlvDefaultTilableDataSource source) {
        this.attributeName = attributeName;
        this.source = source;
    }

    /**
     * Reads a filter written by {@link #write}; its source sets itself when it
     * reads the filter.
     */
    public IlvDefaultFeatureFilter(IlvInputStream stream) throws IlvReadFileException {
        attributeName = stream.readString(ATTRIBUTE_KEY);
    }

    public void write(IlvOutputStream stream) throws IOException {
        stream.write(ATTRIBUTE_KEY, attributeName);
    }

    /**
     * Returns the data source of the features.
     */
    public IlvDefaultTilableDataSource getSource() {
        return source;
    }

    /**
     * Returns what the features are grouped by: the attribute name.
     */
    public String getCriterionDescription() {
        return attributeName;
    }

    /**
     * Returns the group of <code>feature</code>: the name the source gives to the
     * value (the code) of the attribute, or null when the feature has no such
     * attribute or the source does not accept the code.
     */
    public Object getValue(IlvMapFeature feature) {
        IlvFeatureAttributeProperty attributes = feature.getAttributes();
        if (attributes == null)
            return null;
        Object value;
        try {
            value = attributes.getAttribute(attributeName);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (value == null || !source.acceptsCode(value.toString()))
            return null;
        return source.getFeatureName(value.toString());
    }
}
