package ilog.views.maps.beans;

/**
 * A listener for tree edition events.
 */
public interface TreeEditionListener {

    /**
     * Called when an edition has been performed
     * @param evt The edition event
     * @return <code>true</code> if this edition has been acknowledged,
     * <code>false</code> otherwise.
     */
    public boolean editionPerformed (TreeEditionEvent evt);

}
