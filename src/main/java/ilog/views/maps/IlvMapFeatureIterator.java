package ilog.views.maps;

import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;

import java.io.IOException;

/**
 * An iterator used to access features stored in an IlvMapFeatureCollection.
 *  Using such an iterator to browse a feature source is the most flexible way
 * to access and process each and every feature. 
 * @see IlvMapFeatureCollection
 * @see IlvMapFeature
 */
@SuppressWarnings("unchecked")
public interface IlvMapFeatureIterator {

	/**
	 * Returns the next feature for this iterator. This method returns null
	 * when iteration is finished.
	 * @throws IOException If the feature source cannot be read.
	 */
	public IlvMapFeature getNextFeature() throws IOException;

	/**
	 * Returns true if the feature source can be coordinate referenced.
	 * If such is the case, getCoordinateSystem(), as well as the two
	 * corners coordinates can be invoked without throwing NullPointerExceptions.
	 * @return true if the feature source is georeferenced
	 */
	public boolean isGeoreferenced();

	/**
	 * Returns the coordinate system of the feature source.
	 * @return The coordinate system of the feature
	 * source.
	 */
	public IlvCoordinateSystem getCoordinateSystem();

	/**
	 * Returns the coordinates of the Upper Left corner of this collection.
	 * @return The coordinates of the Upper Left corner of
	 * the feature source.
	 */
	public IlvCoordinate getUpperLeftCorner();

	/**
	 * Returns the coordinates of the Lower Right corner of this collection.
	 * @return The coordinates of the Lower Right corner of
	 * the feature source.
	 */
	public IlvCoordinate getLowerRightCorner();

	/**
	 * Returns the default FeatureRenderer of this feature source. This should
	 * be the most appropriate rendered for the features returned
	 * by this iterator.
	 * @return The default feature renderer of the feature
	 * source.
	 */
	public IlvFeatureRenderer getDefaultFeatureRenderer();

	/**
	 * Enable a feature iterator to release all the resources it owns.
	 * Typically, database connections or open files would be closed.
	 * Once dispose() has been called on an IlvMapFeatureIterator instance, any call
	 * to getNextFeature() should return null.
	 */
	public void dispose();
}
