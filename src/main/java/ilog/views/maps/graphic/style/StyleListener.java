package ilog.views.maps.graphic.style;

/**
 * The StyleListener class recieves changes notifications on a map style.
 */
public interface StyleListener {

	/**
	 * Called when an attribute changes.
	 */
	public void styleChanged(StyleEvent event);
}
