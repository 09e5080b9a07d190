package ilog.views.maps.projection;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.io.Serializable;

/**
 * <code>IlvHorizontalDatum</code> establishes the relationship between 
 * earth coordinates in a particular horizontal reference frame and 
 * earth surface locations as described by latitude-longitude coordinates 
 * based on an {@link ilog.views.maps.projection.IlvEllipsoid}.
 * <code>IlvHorizontalDatum</code> is abstract and
 * must be subclassed to provide a specific implementation.
 */
public abstract class IlvHorizontalDatum implements Serializable, IlvPersistentObject {
    /**
     * Creates an <code>IlvHorizontalDatum</code> with the given name of 
     * the datum and the ellipsoid.
     */
    protected IlvHorizontalDatum(String name, IlvEllipsoid ellipsoid) {
        this.name = name;
        this.ellipsoid = ellipsoid;
    }

    /**
     * The name field is optional in the stream. When it is missing, the name becomes "" so data
     * written without a name still loads.
     */
    protected IlvHorizontalDatum(IlvInputStream stream) throws IlvReadFileException {
        ellipsoid = (IlvEllipsoid) stream.readPersistentObject("ellipsoid");
        try {
            name = stream.readString("name");
        } catch(IlvFieldNotFoundException exc) {
             name = "";
         }
    }
    
    /**
     * Writes the ellipsoid and then the name, the same fields the stream constructor reads.
     */
    public void write(IlvOutputStream stream) throws IOException {
        stream.write("ellipsoid", ellipsoid);
        stream.write("name", name);
    }

    /**
     * Returns the ellipsoid that approximates the geoid.
     */
    public final IlvEllipsoid getEllipsoid() {
        return ellipsoid;
    }

    /**
      * Returns the name of the datum.
      */
    public String getName() {
        return name;
    }
    
    /**
     * Sets the name of the datum.
     */
    void setName(String name) {
        this.name = name;
    }
    
    /**
     * Checks whether a datum argument is equivalent to  
     * <code>this</code> horizontal datum.
     */
    public abstract boolean equivalent(IlvHorizontalDatum other);
    
    /**
     * Checks whether the given object is an
     * <code>IlvHorizontalDatum</code> that is semantically equivalent to 
     * <code>this</code> horizontal datum and has the same name.
     */
    public boolean equals(Object obj) {
        // Equal only when equivalent() holds and the names match. A null name matches only another
        // null name.
        if (obj == this)
            return true;
        else if ((obj instanceof IlvHorizontalDatum) && equivalent((IlvHorizontalDatum) obj))
        {
                IlvHorizontalDatum fd2 = (IlvHorizontalDatum) obj;
                if ((fd2.getName() == null) != (this.getName() == null)
                    || (fd2.getName() != null && !fd2.getName().equals(this.getName()))) 
                {
                        return false;
                }   
                return true;
        }
        return false;
    }

    /**
     * Returns a hash code consistent with {@link #equals(Object)},
     * based on the name of this datum.
     */
    public int hashCode() {
        return getName() == null ? 0 : getName().hashCode();
    }
    
    /**
     * Returns the current factory of <code>IlvHorizontalDatumConverter</code> instances. 
     */
    public static IlvHorizontalDatumConverterFactory GetConverterFactory() {
        // Creates the default factory on the first call when none has been set.
        if(converterFactory==null)
        	converterFactory = new IlvDefaultDatumConverterFactory();
        return converterFactory;
    }
    
    /**
     * Set a new factory of <code>IlvHorizontalDatumConverter</code> instances.
     * This method can be used to provide an external set of
     * horizontal datum converters, or to override the default conversions implemented
     * within the MapsModule.
     */
    public static void SetConverterFactory(IlvHorizontalDatumConverterFactory factory) {
    	// Passing null makes the next GetConverterFactory call create a new default factory.
    	converterFactory = factory;
    }
    
    public String toString() {
    	// Returns null when the datum was created with a null name.
    	return getName(); 
    }
     
    private static IlvHorizontalDatumConverterFactory converterFactory = null;
    private	String name;
    private	IlvEllipsoid ellipsoid;
}
