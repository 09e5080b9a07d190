package ilog.views.maps;

import ilog.views.IlvNamedProperty;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

/**
 * Named property IlvFeatureAttributeProperty for the feature business data.
 */

public class IlvFeatureAttributeProperty extends IlvAttributeProperty {

	public IlvFeatureAttributeProperty(IlvAttributeInfoProperty info,
			IlvFeatureAttribute[] values) {
		super(info, values);
	}

	public IlvFeatureAttributeProperty(IlvFeatureAttributeProperty that) {
		super(that);
		// After the base copy, each non-null value is replaced by its own copy, so the new
		// property does not hold the original's attribute objects. Null entries stay null.
		int attributesCount = getInfo().getAttributesCount();
		for (int i = 0; i < attributesCount; i++) {
			IlvFeatureAttribute val = getAttribute(i);
			if (val != null) {
				// As the copy constructor is protected call
				// the copy method to instanciate a new object
				IlvFeatureAttribute copy = val.copy();
				// Stored through the unchecked setter, which skips the type check that setValue
				// makes.
				unsafeSetValue(i, copy);
			}
		}
	}

	/**
	 * Reads from the stream.
	 * 
	 * @param stream
	 *            the input stream to read from.
	 * @throws IlvReadFileException
	 *             exception if an exception occurs during reading process.
	 */
	public IlvFeatureAttributeProperty(IlvInputStream stream)
			throws IlvReadFileException {
		super(stream);
	}

	/**
	 * Returns the attribute at a specified index of the attributes table.
	 * 
	 * @param index
	 *            index of the attribute to return
	 * @return the attribute
	 * @throws NullPointerException
	 *             if the specified array with the attributes is null
	 * @throws ArrayIndexOutOfBoundsException
	 *             if index is not within the attributes array bounds
	 */
	public IlvFeatureAttribute getAttribute(int index) {
		// The cast throws ClassCastException if the stored value is not an IlvFeatureAttribute.
		return (IlvFeatureAttribute) getValue(index);
	}

	/**
	 * Returns the attribute with the specified name from the attributes table.
	 * 
	 * @param attributeName
	 *            the name of the attribute to return
	 * @return the associated attributes or null if no such name is defined
	 * @throws NullPointerException
	 *             if the list of attributes is null
	 * @throws NullPointerException
	 *             if name is null
	 */
	public IlvFeatureAttribute getAttribute(String attributeName) {
		return (IlvFeatureAttribute) getValue(attributeName);
	}

	/**
	 * Sets the attribute at a specified index of the attributes table.
	 * 
	 * @param index
	 *            index of the attribute to set
	 * @param attrib
	 *            value to assign to the specified index
	 * @throws NullPointerException
	 *             if the array of the attribute values is null
	 * @throws ArrayIndexOutOfBoundsException
	 *             if index is not within the attributes array bounds
	 * @throws ClassCastException
	 *             if the type of newValue is not compatible with the expected
	 *             one according to the attribute info property associated with
	 *             this attribute property
	 */
	public void setAttribute(int index, IlvFeatureAttribute attrib) {
		setValue(index, attrib);
	}

	/**
	 * Sets the attribute at a specified index of the attributes table without
	 * checking arguments.
	 * 
	 * @param index
	 *            index of the attribute to set
	 * @param attrib
	 *            value to assign to the specified index
	 * @throws NullPointerException
	 *             if the array of the attribute values is null
	 * @throws ArrayIndexOutOfBoundsException
	 *             if index is not within the attributes array bounds
	 */
	public void unsafeSetAttribute(int index, IlvFeatureAttribute attrib) {
		// Skips the type check that setAttribute applies, so the caller must pass a value that
		// matches the attribute info.
		unsafeSetValue(index, attrib);
	}

	/**
	 * Sets the attribute with the specified name of the attributes table.
	 * 
	 * @param attributeName
	 *            the name of the attribute to set
	 * @param attrib
	 *            value to assign to the specified attribute
	 * @throws NullPointerException
	 *             if the attribute info property is null
	 * @throws NullPointerException
	 *             if name is null
	 * @throws ClassCastException
	 *             if the type of newValue is not compatible with the expected
	 *             one according to the attribute info property associated with
	 *             this attribute property
	 * @throws IllegalArgumentException
	 *             if name does not correspond to any name in the associated
	 *             attribute info property.
	 */
	public void setAttribute(String attributeName, IlvFeatureAttribute attrib) {
		setValue(attributeName, attrib);
	}

	/**
	 * Goes through the copy constructor, so the new property does not share attribute objects with
	 * this one.
	 */
	public IlvNamedProperty copy() {
		return new IlvFeatureAttributeProperty(this);
	}
}
