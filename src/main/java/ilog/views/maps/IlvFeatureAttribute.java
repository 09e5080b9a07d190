package ilog.views.maps;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * The abstract class IlvFeatureAttribute represents any business data for one
 * feature.
 */
public abstract class IlvFeatureAttribute implements IlvPersistentObject {

	/** Default constructor. */
	protected IlvFeatureAttribute() {
	}

	/**
	 * Access constructor.
	 * 
	 * @param source
	 *            the source feature attribute to copy.
	 */
	protected IlvFeatureAttribute(IlvFeatureAttribute source) {
	}

	/**
	 * Reads from the stream.
	 * 
	 * @param stream
	 *            the input stream to read from.
	 * @throws IlvReadFileException
	 *             exception if an exception occurs during reading process.
	 */
	protected IlvFeatureAttribute(IlvInputStream stream)
			throws IlvReadFileException {

	}

	/**
	 * Writes nothing, and the stream constructor reads nothing; subclasses persist their own data.
	 * IlvFeatureAttributeProperty duplicates values through the abstract copy method.
	 */
	public void write(IlvOutputStream stream) throws IOException {
	}

	/**
	 * Returns a new instance of this feature attribute which is a copy from
	 * original.
	 * 
	 * @return a new instance of the feature attribute as a copy of this one.
	 */
	public abstract IlvFeatureAttribute copy();
}
