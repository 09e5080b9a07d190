package ilog.views.maps.graphic;

import ilog.views.IlvGraphic;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

/**
 * This interface declares methods that the maps package requires of all graphic
 * objects that are associated with geographic data and that can be
 * updated when any change occurs in the life of the map.  As soon as
 * a graphic object should be updated with a new map projection, it is
 * initialized with the methods defined by this interface.
 */
public interface IlvMapGraphic {

	/**
	 * Gets the style of this graphic.
	 * @return The style of this graphic.
	 */
	public IlvMapStyle getStyle();

	/**
	 * Sets the style of this graphic.
	 * @param style The style.
	 */
	public void setStyle(IlvMapStyle style);

	/**
	 * Returns a new graphic whose coordinates are converted with newTransformation.
	 * IlvMapGraphicSet skips null results.
	 */
	IlvGraphic copy(IlvCoordinateTransformation newTransformation) throws IlvCoordinateTransformationException;

	/**
	 * Make a geometry out of this object.
	 * @return the geometric representation of this object
	 */
	public IlvMapGeometry makeGeometry();

}
