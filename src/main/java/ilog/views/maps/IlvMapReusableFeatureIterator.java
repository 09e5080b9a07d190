package ilog.views.maps;

/**
 * This interface represents an iterator on features that also has a method
 * to reset the position of the iterator to the beginning.
 */
public interface IlvMapReusableFeatureIterator extends IlvMapFeatureIterator {
    /**
     * This method restores the iterator to its initial state, in order to 
     * iterate on the features from the beginning.
     */
    public void restart();
}
