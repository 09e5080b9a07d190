package ilog.views.maps.label;

import ilog.views.IlvManagerView;
import ilog.views.io.IlvPersistentObject;
import ilog.views.maps.beans.IlvMapLayer;

/**
 * A labeler draws the text of an attribute on the graphics of the map layers of a view. It is
 * attached to a manager through an {@link IlvMapLabelerProperty} and saved with it.
 * @see IlvMapDefaultLabeler
 */
public interface IlvMapLabeler extends IlvPersistentObject {

    /**
     * Sets the view whose map layers are labeled.
     * @param view the view, or null to detach the labeler.
     */
    void setView(IlvManagerView view);

    /**
     * Returns the view whose map layers are labeled, or null.
     */
    IlvManagerView getView();

    /**
     * Computes and displays the labels again.
     */
    void performLabeling();

    /**
     * Starts labeling the graphics of <code>layer</code>.
     */
    void addLayer(IlvMapLayer layer);

    /**
     * Stops labeling the graphics of <code>layer</code>.
     */
    void removeLayer(IlvMapLayer layer);

    /**
     * Returns the map layer holding the labels of <code>layer</code>, or null.
     */
    IlvMapLayer getLabelLayer(IlvMapLayer layer);
}
