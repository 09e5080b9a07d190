package ilog.views.maps;

import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A map feature represents a piece of data on a map. Feature objects contains
 * geometry, attributes and other information that are not usually rendered.
 * Several features can be part of the same feature collection, but not
 * necessarily.
 */
@SuppressWarnings("unchecked")
public class IlvMapFeature {

	// The feature geometry.
	private IlvMapGeometry						geometry	= null;
	// The feature attribute information.
	private IlvAttributeInfoProperty			attributeInfo	= null;
	// The feature attributes.
	private IlvFeatureAttributeProperty			attributes	= null;
	// The feature coordinate system.
	private IlvCoordinateSystem					coordinateSystem	= null;
	// The feature id.
	private Object								featureId	= null;
	// The user defined properties for a feature
	private Hashtable							properties	= null;

	/**
	 * Constructs a new map feature
	 */
	public IlvMapFeature() {
	}

	/**
	 * Sets the feature's geometry.
	 */
	public final void setGeometry(IlvMapGeometry geometry) {
		// The geometry is stored by reference. IlvMapCSSRenderer swaps it temporarily while
		// rendering collections.
		this.geometry = geometry;
	}

	/**
	 * Gets the feature's geometry. This method returns null if no geometry has
	 * been assigned to the feature.
	 * @see #setGeometry(IlvMapGeometry)
	 * @return The feature's geometry or <code>null</code>.
	 */
	public final IlvMapGeometry getGeometry() {
		return geometry;
	}

	/**
	 * Associates an IlvAttributeInfoProperty to the current feature according
	 * to its target feature renderer.
	 * @param attributeInfo The information instance to attach to the feature.
	 */
	public final void setAttributeInfo(IlvAttributeInfoProperty attributeInfo) {
		this.attributeInfo = attributeInfo;
	}

	/**
	 * Returns the information on a feature's attributes.
	 * @see #setAttributeInfo(IlvAttributeInfoProperty)
	 * @return The attribute information.
	 */
	public final IlvAttributeInfoProperty getAttributeInfo() {
		return attributeInfo;
	}

	/**
	 * Sets the feature's attributes.
	 */
	public final void setAttributes(IlvFeatureAttributeProperty attributes) {
		this.attributes = attributes;
	}

	/**
	 * Gets the feature's attributes. This method returns null if no attributes
	 * have been assigned to the feature.
	 * @see #setAttributes(IlvFeatureAttributeProperty)
	 */
	public final IlvFeatureAttributeProperty getAttributes() {
		return attributes;
	}

	/**
	 * Sets the feature's coordinate system.
	 */
	public final void setCoordinateSystem(IlvCoordinateSystem coordinateSystem)
	{
		this.coordinateSystem = coordinateSystem;
	}

	/**
	 * Gets the feature's coordinate system. This method returns null if no
	 * coordinate system has been assigned to the feature.
	 * @see #setCoordinateSystem(IlvCoordinateSystem)
	 * @return The feature's coordinate system or <code>null</code>.
	 */
	public final IlvCoordinateSystem getCoordinateSystem() {
		return coordinateSystem;
	}

	/**
	 * Sets the feature Id.
	 */
	public final void setId(Object id) {
		this.featureId = id;
	}

	/**
	 * Gets the feature Id.
	 * @see #setId(Object)
	 * @return The feature's Id or <code>null</code>.
	 */
	public final Object getId() {
		return featureId;
	}

	// User defined properties for a feature

	/**
	 * Returns, if any, the list of user defined properties that are attached to
	 * this feature. If no property is defined on this feature, then this method
	 * returns null.
	 * @return The list of properties that are attached to
	 * this feature.
	 */
	public final Enumeration propertyKeys() {
		// Null until a property has been set; after removeAllProperties the table is kept, so this
		// returns an empty enumeration instead.
		return (properties == null) ? null : properties.keys();
	}

	/**
	 * Associates a user property to this feature.
	 * Returns the previous value assigned to the property.
	 * The convention is to start property names with the
	 * namespace followed by a collon ':', followed by the local property name,
	 * for example "ilogMaps:JoinIcon".
	 */
	public final Object setProperty(String name, Object value) {
		// A null value removes the property, since a Hashtable cannot hold null values. The table
		// is created lazily with an initial capacity of 5.
		if (value != null) {
			if (properties == null) {
				properties = new Hashtable(5);
			}
			return properties.put(name, value);
		} else
			return removeProperty(name);
	}

	/**
	 * Removes a user defined property on this object.
	 * Returns the previous value assigned to the property.
	 */
	public final Object removeProperty(String name) {
		// Returns null both when the property was absent and when no property was ever set.
		return (properties == null) ? null : properties.remove(name);
	}

	/**
	 * Gets a user defined property from this object, or <code>null</code>
	 * if the property has never been set.
	 */
	public final Object getProperty(String name) {
		return (properties == null) ? null : properties.get(name);
	}

	/**
	 * Removes all user defined properties on this object.
	 */
	public final void removeAllProperties() {
		// The table is emptied, not discarded, so later puts reuse it.
		if (properties != null) {
			properties.clear();
		}
	}
}
