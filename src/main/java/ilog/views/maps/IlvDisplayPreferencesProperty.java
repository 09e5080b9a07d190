package ilog.views.maps;

import ilog.views.IlvManager;
import ilog.views.IlvNamedProperty;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.internalutil.IlvMapPropertyPersistenceManager;

import java.io.IOException;

/**
 * Named property persisting the display preferences along with a map.
 * 
 * @see IlvDisplayPreferences
 */
@SuppressWarnings("serial")
public class IlvDisplayPreferencesProperty extends IlvNamedProperty {
	/**
	 * Standard ID for this class.
	 */
	private static final long serialVersionUID = 3904699571285891484L;
	/**
	 * Property name that shall be used in managers and projectors.
	 */
	public final static String NAME = "__IlvDisplayPreferencesProperty";
	// field of the class
	private transient IlvDisplayPreferences displayPreferences;

	/**
	 * Constructor with display preferences.
	 * 
	 * @param displayPreferences
	 *            the display preferences to copy for this property.
	 */
	public IlvDisplayPreferencesProperty(
			IlvDisplayPreferences displayPreferences) {
		super(IlvDisplayPreferencesProperty.NAME);
		// The preferences are copied, so later changes to the caller's instance do not reach this
		// property.
		this.displayPreferences = displayPreferences.copy();
	}

	/**
	 * Constructor for cloning purpose.
	 */
	public IlvDisplayPreferencesProperty(IlvDisplayPreferencesProperty that) {
		super(that);
		// Each clone gets its own copy of the preferences.
		this.displayPreferences = that.getDisplayPreferences().copy();
	}

	/**
	 * Constructor from a stream.
	 * 
	 * @param input
	 *            the stream with persistent data.
	 * @throws IlvReadFileException
	 *             if the stream does not contain valid persistent data.
	 */
	public IlvDisplayPreferencesProperty(IlvInputStream input)
			throws IlvReadFileException {
		super(input);
		this.displayPreferences = (IlvDisplayPreferences) input
				.readPersistentObject("DisplayPreferences");
	}

	public void write(IlvOutputStream output) throws IOException {
		super.write(output);
		output.write("DisplayPreferences", displayPreferences);
	}

	public IlvNamedProperty copy() {
		return new IlvDisplayPreferencesProperty(this);
	}

	/**
	 * Persistence follows the global map property setting rather than anything in this instance.
	 */
	public boolean isPersistent() {
		return IlvMapPropertyPersistenceManager.isMapPropertyPersistent();
	}

	/**
	 * The display preferences persisted.
	 * 
	 * @return the display preferences persisted.
	 */
	public IlvDisplayPreferences getDisplayPreferences() {
		return displayPreferences;
	}

	/**
	 * Static getter for the display preferences for a given manager.
	 * 
	 * Forces the creation and adding of a new instance with the default formats
	 * in case no instance is already associated with the manager.
	 * 
	 * @param m
	 *            the manager hosting the display preferences.
	 * @return the display preferences.
	 */
	public static IlvDisplayPreferences GetDisplayPreferences(IlvManager m) {
		// Returns the stored instance itself, not a copy, so changes made through it apply to the
		// manager's preferences. When no property exists yet, a default one is attached first.
		IlvDisplayPreferencesProperty property = (IlvDisplayPreferencesProperty) m
				.getNamedProperty(NAME);
		if (property == null) {
			property = new IlvDisplayPreferencesProperty(
					new IlvDisplayPreferences());
			m.setNamedProperty(property);
		}
		return property.getDisplayPreferences();
	}
}
