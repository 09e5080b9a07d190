package ilog.views.maps;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.util.IlvResourceUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;

/**
 * The <code>IlvUnit</code> class is an abstract base class for the classes
 * that represent units for measuring such quantities as angle or length.
 * Instances of subclasses of this class are used to represent a
 * variety of standard units.
 */
public abstract class IlvUnit implements IlvPersistentObject {

    private String name;
    private String abbreviation;

    /**
     * Either argument may be null. write(), toString() and equals() all handle a null name or
     * abbreviation.
     */
    protected IlvUnit(String name, String abbreviation){
        this.name = name;
        this.abbreviation = abbreviation;
    }

    protected IlvUnit(IlvUnit unit){
	name = unit.getName();
	abbreviation = unit.getAbbreviation();
    }

    /**
     * Both fields are optional in the stream. A missing field leaves it null, matching write(),
     * which omits null fields.
     */
    protected IlvUnit(IlvInputStream stream) throws IlvReadFileException {
	this.name = null;
	this.abbreviation = null;

        try {
	    this.name = stream.readString("name");
        } catch(IlvFieldNotFoundException ex){
        }
        try {
	    this.abbreviation = stream.readString("abbreviation");
        } catch(IlvFieldNotFoundException ex){
        }
    }

    /**
     * Saves the current <code>IlvUnit</code> into the specified
     * <code>IlvOutputStream</code>.
     * @param outputStream   The output stream where this
     *                   <code>IlvUnit</code> must be saved.
     */
    public void write(IlvOutputStream outputStream) throws IOException {
	if(getName() != null){
            outputStream.write("name", getName());
	}
	if(getAbbreviation() != null){
            outputStream.write("abbreviation", getAbbreviation());
	}
    }

    /**
     * Returns the full name for this unit.
     * @see #getAbbreviation()
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the string representation of this unit in the specified locale.
     * @param locale the locale to be used.
     * @see #getName()
     * @see #getAbbreviation()
     */
    public String getLocalizedName(Locale locale) {
	// The abbreviation takes precedence as the resource key. The name is used only when there is
	// no abbreviation.
	if (getAbbreviation() != null) {
	    // there might be spaces in this abbreviation, but there can't be
	    // in the message keys, so we remove them
	    String abbreviationNoSpaces = getAbbreviation().replaceAll(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
	    return IlvResourceUtil.getSafeString("IlvUnit." + abbreviationNoSpaces, "units", IlvUnit.class, locale); //$NON-NLS-1$ //$NON-NLS-2$
	}
	else
	    return IlvResourceUtil.getSafeString("IlvUnit." + this.name, "units", IlvUnit.class, locale); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns the abbreviation for this unit.
     * @see #getName()
     */
    public String getAbbreviation() {
        return abbreviation;
    }

    /**
     * Returns the string representation of this unit.
     * If the unit has a non <code>null</code> abbreviation, it is returned.
     * Otherwise, the empty string is returned.
     * @see #getName()
     * @see #getAbbreviation()
     */
    public String toString(){
        if(getAbbreviation() == null){
            return "";
        } else {
            return getAbbreviation();
        }
    }

    /**
     * Converts a value from this unit in the corresponding kernel.
     * @param value The value.
     * @return The converted value.
     */
    public abstract double toKernel(double value);

    /**
     * Converts a value from the corresponding kernel into this unit.
     * @param value The value.
     * @return The converted value.
     */
    public abstract double fromKernel(double value);


    /**
     * Checks if this unit is equivalent to the given one.
     * This method is called by the {@link #equals(Object)} method.
     * @param anotherUnit Another unit.
     * @return  <code>true</code> if the two units are equivalent,
     * otherwise <code>false</code>.
     * @see #equals(Object)
     */
    public abstract boolean equivalent(IlvUnit anotherUnit) ;


    /**
     * Checks if this unit is equal to the given object.
     * The given object is equal if it is an <code>IlvUnit</code>
     * equivalent (as indicated by {@link #equivalent(IlvUnit)}) with
     * the same name and abbreviation.
     * @param anotherUnit    Another unit.
     * @return  <code>true</code> if the two units are equal,
     *   otherwise <code>false</code>.
     */
    public boolean equals(Object anotherUnit) {
        // This also rejects null.
        if(!(anotherUnit instanceof IlvUnit)){
            return false;
        }
        IlvUnit unit = (IlvUnit)anotherUnit;
        // The subclass check runs first. Name and abbreviation must then both match, where two
        // nulls count as equal.
        if(!equivalent(unit)){
            return false;
        }
        boolean	b1 = false;
        if(unit.getName() == null && getName() == null){
        	b1 = true;
        } else if(unit.getName() != null && getName() != null && unit.getName().equals(getName())){
        	b1 = true;
        }
        if(!b1){
        	return false;
        }
        boolean	b2 = false;
        if(unit.getAbbreviation() == null && getAbbreviation() == null){
        	b2 = true;
        } else if(unit.getAbbreviation() != null && getAbbreviation() != null && unit.getAbbreviation().equals(getAbbreviation())){
        	b2 = true;
        }
        if(!b2){
        	return false;
        }
        return true;
    }

    /**
     * Returns a hash code consistent with {@link #equals(Object)},
     * based on the name and abbreviation of this unit.
     * @return The hash code.
     */
    public int hashCode() {
        int h = getName() == null ? 0 : getName().hashCode();
        return 31 * h + (getAbbreviation() == null ? 0 : getAbbreviation().hashCode());
    }

    /**
     * Gets a registered unit corresponding to a specified name.
     * @param unitName The unit name (or abbreviation).
     * @return  The corresponding registered unit,
     *   or <code>null</code> if not found.
     */
    public static IlvUnit GetRegisteredUnit(String unitName) {
        return getUnitCollection().getUnit(unitName);
    }

    /**
     * Gets the list of currently registered units.
     * @return  The list of units registered.
     */
    public static Enumeration GetRegisteredUnits() {
        return getUnitCollection().getUnits();
    }

    private  static _UnitCollection registry = null;

    private static _UnitCollection getUnitCollection() {
        // The class lock makes lazy creation happen once, even when several threads call this
        // first.
        synchronized(IlvUnit.class) {
            if (registry == null) {
                registry = new _UnitCollection();
            }
            return registry;
        }
    }

}
