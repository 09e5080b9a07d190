package ilog.views.maps.label;

import ilog.views.IlvGraphic;

/**
 * This interface specifies the service that has to be  provided for each
 * class needing to describe its labels with the labeling framework.
 */
public interface IlvMapLabelFactory {
	/**
	 * Returns the set of labels for this {@link IlvGraphic} instance. 
	 */
	IlvMapLabelingLabel[] getGisLabel(IlvGraphic obj);
}
