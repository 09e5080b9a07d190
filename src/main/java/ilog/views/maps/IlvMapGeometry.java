package ilog.views.maps;

import java.awt.geom.Rectangle2D;

/**
 * Base class for geometries supported in the JViews Maps framework.
 * This class can be extended to support other geometry types.
 */
@SuppressWarnings("unchecked")
public abstract class IlvMapGeometry {

	/**
	 * Protected, so only subclasses create geometries; they supply getBounds.
	 */
	protected IlvMapGeometry() {
	}

	/**
	 * Returns the bounding box of the current geometry in the specified rectangle.
	 * @param r A rectangle instance that will be used to
	 * store the result in this method. Can be null, in which case a new rectangle
	 * will be created.
	 * @return The specified rectangle containing the result
	 * of the operation, or a new rectangle if null was specified as rectangle
	 * input.
	 */
	public abstract Rectangle2D getBounds(Rectangle2D r);
}
