package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;

/**
 * The French Lambert Projection.
 * There are six possible variations obtained by setting the <code>mode</code> property.
 * <p>
 * The first four modes are the NTF Lambert Projections (Nouvelle Triangulation Francaise),
 * using the NTF ellipsoid (see {@link #GetNTFEllipsoid}) and the Paris meridian.
 * <ul>
 * <li> The Lambert I mode (Lambert zone I)
 * <li> The Lambert II mode (Lambert zone II)
 * <li> The Lambert III mode (Lambert zone III)
 * <li> The Lambert IV mode (Lambert zone IV)
 * </ul>
 * <p>
 * The next Lambert projection is the extended (see {@link #Lambert_II_extended})
 * French Lambert projection.
 * It is still based on the NTF Ellipsoid, with a different offset from the Lambert II mode.
 * <p>
 * The Lambert 93 projection (see {@link #Lambert_93}) is a Lambert Conformal Conic
 * using 2 standard parallels, and the RGF93 ellipsoid (see {@link #GetRGF93Ellipsoid RGF93}).
 */
public class IlvFrenchLambertProjection
    extends IlvLambertConformalConicProjection
{
    /**
     * The French Lambert zone I projection.
     */
    public final static int Lambert_I = 1;
    /**
     * The French Lambert zone II projection.
     */
    public final static int Lambert_II = 2;
    /**
     * The French Lambert zone III projection.
     */
    public final static int Lambert_III = 3;
    /**
     * The French Lambert zone IV projection.
     */
    public final static int Lambert_IV = 4;
    /**
     * The extended French Lambert zone II projection.
     */
    public final static int Lambert_II_extended = 5;
    /**
     * The French Lambert 93 projection.
     */
    public final static int Lambert_93 = 6;

    /**
     * In radians. Used as the central longitude for the four NTF zones and the extended mode.
     */
    private final static double parisMeridian = 0.04079234433197665;  // "Paris" Meridian is 2d 20'  14.025 r.
     
    private static final IlvEllipsoid ntfEllipsoid =
	new IlvEllipsoid(6378249.2, IlvEllipsoid.ESFromFlattening(0.0034075495234250643), "clrk80","Clarke 1880 IGN");

    private static final IlvEllipsoid rgf93Ellipsoid =
	new IlvEllipsoid (6378137.0, IlvEllipsoid.ESFromFlattening(0.003352810681182319), "GRS80", "GRS 1980(IUGG, 1980)");


    /**
     * Creates a new French Lambert Projection Projection
     * setting Lambert_II_extended mode.
     * @see #Lambert_II_extended
     */
    public IlvFrenchLambertProjection () {
	// Lambert_II_extended is a handled case, so setMode cannot reach the throwing default here.
	try {
	    setMode(Lambert_II_extended);
	} catch (IlvBadProjectionParameter ex) {
	    // NEVER happens
	}
    }

    /**
     * Creates a new French Lambert Projection Projection
     * setting the specified <code>mode</code>.
     * @exception IlvBadProjectionParameter Unknown mode
     */
    public IlvFrenchLambertProjection (int mode) throws IlvBadProjectionParameter {
	setMode(mode);
    }

     public IlvFrenchLambertProjection (IlvInputStream stream) throws IlvReadFileException {
	super (stream);
	// Read after the superclass state. setMode then overwrites the center, secants, ellipsoid and
	// offset from the mode alone, and an unknown mode becomes a read error.
	int mode = stream.readInt("mode");
	try {
	    setMode(mode);
	} catch (IlvBadProjectionParameter ex) {
	    throw new IlvReadFileException("unexpected mode for IlvFrenchLambertProjection");
	}
    } 

    public IlvFrenchLambertProjection (IlvFrenchLambertProjection lambert) {
	super(lambert);
	try {
	    setMode(lambert.mode);
	} catch (IlvBadProjectionParameter ex) {
	    // never happens
	}
    } 

     public IlvProjection copy() { 
	 return new IlvFrenchLambertProjection(this);
     }

    /**
     * Get the french lambert projection mode (see table below).
     */
    public int getMode() { return mode; }

    /**
     * The different modes of the french lambert projection.
     * <li>Lambert I     : (secants : 48D35'54.682 50D23'45.282)</li>
     * <li>Lambert II    : (secants : 45D53'56.108 47D41'45.652)</li>
     * <li>Lambert III   : (secants : 43D11'57.449 44D59'45.938)</li>
     * <li>Lambert IV    : (secants : 41D33'37.396 42D46'03.588)</li>
     * <li>Lambert II extended : (secants : 45D53'56.108 47D41'45.652)</li>
     * <li>Lambert 93 : ellipsoid: GRS80 (secants : 44D 49D)</li>
     * The default value is <code>Lambert_II_extended</code>.
     * @exception IlvBadProjectionParameter Unknown mode.
     */
    public void setMode(int mode) throws IlvBadProjectionParameter {
	double latOrigin=0.0,longMeridian=0.0;
	String latStdParallel1,latStdParallel2;
	IlvEllipsoid ellipsoid=null;
	IlvCoordinate offset = new IlvCoordinate();

	switch(mode) {
	    case Lambert_I: // French Lambert Projection Lambert Zone I
		{
		    latOrigin = 0.8639379797371932; // Lat origin is 55 grads
		    longMeridian = parisMeridian;
		    offset.x = 600000;
		    offset.y = 200000;
		    latStdParallel1 = "48D35'54.682";
		    latStdParallel2 = "50D23'45.282";
		    ellipsoid = ntfEllipsoid;
		    break;
		}
	    // Lambert II and II extended share every parameter except the false northing, which is
	    // 200000 for II and 2200000 for extended.
	    case Lambert_II_extended:
	    case Lambert_II: // French Lambert Projection Lambert Zone II
		{
		    latOrigin = 0.8168140899333463;          // Lat origin is 52 grads
		    longMeridian = parisMeridian;               
		    offset.x = 600000;
		    offset.y = mode==Lambert_II ? 200000 : 2200000;
		    latStdParallel1 = "45D53'56.108";
		    latStdParallel2 = "47D41'45.652";
		    ellipsoid = ntfEllipsoid;
		    break;
		}
	    case Lambert_III: // French Lambert Projection Lambert Zone III
		{
		    latOrigin = 0.7696902001294993;          // Lat origin is 49 grads
		    longMeridian = parisMeridian;                
		    offset.x = 600000;
		    offset.y = 200000;
		    latStdParallel1 = "43D11'57.449";
		    latStdParallel2 = "44D59'45.938";
		    ellipsoid = ntfEllipsoid;
		    break;
		}
	    case Lambert_IV: // French Lambert Projection Lambert Zone IV
		{
		    latOrigin = 0.7359180791034091;          // Lat origin is 46.85 grads
		    longMeridian = parisMeridian;             
		    offset.x = 234.358;
		    offset.y = 185861.369;
		    latStdParallel1 = "41D33'37.396";
		    latStdParallel2 = "42D46'03.588";  
		    ellipsoid = ntfEllipsoid;
		    break;
		}
	    case Lambert_93: // French Lambert 93 Projection
		{
		    // If the parse fails, latOrigin keeps its 0.0 initial value.
		    try {
			latOrigin = IlvProjectionUtil.DMSToRadian("46D30'");
		    } catch(IlvProjectionException ex) {}
		    longMeridian = IlvProjectionUtil.DegreeToRadian(3);
		    offset.x = 700000;
		    offset.y = 6600000;
		    latStdParallel1 = "44D";
		    latStdParallel2 = "49D";
		    ellipsoid = rgf93Ellipsoid;
		    break;
		}

	    default:
		throw new IlvBadProjectionParameter("invalid mode.");
	}

	// Reached only when the switch matched, so an invalid mode leaves the current settings
	// untouched.
	this.mode = mode;
	// These calls go to super because this class overrides setLLCenter and setSecantLatitudes as
	// no-ops. Unqualified calls would silently change nothing.
	super.setLLCenter( longMeridian, latOrigin);
	try {
	    IlvCoordinate sl = new IlvCoordinate();
	    sl.x = IlvProjectionUtil.DMSToRadian(latStdParallel1);
	    sl.y = IlvProjectionUtil.DMSToRadian(latStdParallel2);
	    super.setSecantLatitudes(sl);
	} catch(IlvProjectionException ex) {}
	super.setEllipsoid(ellipsoid);
	// The offset is a new object on every call, so the shared fields of one mode never leak into
	// another.
	setXYOffset(offset);
     }
    

    /**
     * This operation is not applicable for this projection.
     * @see IlvLambertConformalConicProjection#setLLCenter
     */
    public void setLLCenter(double longitude, double centralParallel) {
    }

    /**
     * This operation is not applicable for this projection.
     * @see IlvLambertConformalConicProjection#setScaleFactor
     */
    public void setScaleFactor(double factor) {
    }
    
    /**
     * This operation is not applicable for this projection.
     * @see IlvLambertConformalConicProjection#setSecantLatitudes
     */
    public void setSecantLatitudes(IlvCoordinate secantLatitudes) {
    }


    public void write(IlvOutputStream stream) throws IOException {
	// The mode is written after the superclass fields, matching the read order in the stream
	// constructor.
	super.write(stream);
	stream.write("mode", mode);
    }

    /**
     * French paris meridian
     */
    public final static double GetParisMeridian() { return parisMeridian; }
    /**
     * The NTF Ellipsoid.
     */
    public final static IlvEllipsoid GetNTFEllipsoid() { return ntfEllipsoid; }
/**
     * The RGF93 Ellipsoid.
     * <code>SemiMajorAxis</code> = 6378137.0
     * <code>Flattening</code>    = 1/298.25722210088
     */
    public final static IlvEllipsoid GetRGF93Ellipsoid() { return rgf93Ellipsoid; }

    /**
     * Get the north limit of the projection domain
     */
    public final double getNorthLimit() {return GetNorthLimit(mode);}
    /**
     * In radians. Any unknown mode returns 0.
     */
    public final static double GetNorthLimit(int mode) {
	switch(mode) {
	case Lambert_I: return 0.8874999246391164;
	case Lambert_II: return 0.8403760348352697;
	case Lambert_III: return 0.7932521450314227;
	case Lambert_IV: return 0.7508406442079605;
	case Lambert_II_extended: return 0.8874999246391164;
	case Lambert_93: return IlvProjectionUtil.DegreeToRadian(51);
	default:
	}
	return 0;
    }

    /**
     * Get the south limit of the projection domain
     */
    public final double getSouthLimit() {return GetSouthLimit(mode);}
    /**
     * In radians. Any unknown mode returns 0, as GetNorthLimit does.
     */
    public final static double GetSouthLimit(int mode) {
	switch(mode) {
	case Lambert_I: 
	    return 0.8403760348352697;
	case Lambert_II:
	    return 0.7932521450314227;
	case Lambert_III: 
	    return 0.7461282552275759;
	case Lambert_IV: 
	    return 0.7209955139988574;
	case Lambert_II_extended: 
	    return 0.7209955139988574;
	case Lambert_93:  return IlvProjectionUtil.DegreeToRadian(41);
		
	default:
	}
	return 0;
    }

    private int mode;


}
