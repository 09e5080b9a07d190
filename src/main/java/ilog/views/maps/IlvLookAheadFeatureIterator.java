package ilog.views.maps;

import java.io.IOException;

/**
 * A feature iterator that can tell the id of the next feature and skip it
 * without reading it.
 */
public interface IlvLookAheadFeatureIterator extends IlvMapFeatureIterator {

    /**
     * Returns the id of the next feature without moving on, or null at the end.
     */
    public Object getNextFeatureId() throws IOException;

    /**
     * Moves past the next feature without reading it.
     * @return false when there was no feature left.
     */
    public boolean skipNextFeature() throws IOException;
}
