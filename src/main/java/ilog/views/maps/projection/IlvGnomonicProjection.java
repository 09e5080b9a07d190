/*
 * Maps longitude and latitude in radians to a plane projected from the sphere's centre, and back,
 * through the sForward and sInverse overrides. initAspect classifies the central parallel as
 * polar, equatorial or oblique and caches its sine and cosine; both transforms switch on that
 * aspect. The constructors and setLLCenter therefore re-derive it whenever the centre can change,
 * while the copy constructor copies the cached values directly. Points 90° or more from the centre
 * have no image and raise a tolerance exception.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

/**
 * The Gnomonic projection.
 * 
 * Point of projection = centre of earth.
 * Great circles are straight lines.
 * Can only portray less than a hemisphere at a time.
 */
public class IlvGnomonicProjection extends IlvProjection
{
    public IlvGnomonicProjection () {
	super(false,true,0);
	initAspect();
    }
    
    public IlvGnomonicProjection (IlvGnomonicProjection proj) {
	super(proj);
	aspect = proj.aspect;
	sinCenter = proj.sinCenter;
	cosCenter = proj.cosCenter;
    }
    
    IlvGnomonicProjection (Properties p) throws IlvBadProjectionParameter {
	super(false,true,0, p);
	initAspect();
    }

    public IlvProjection copy() {
	return new IlvGnomonicProjection(this);
    }

    public IlvGnomonicProjection(IlvInputStream stream) throws IlvReadFileException {
	super(stream);
	initAspect();
    }

    /**
     * The aspect and cached sine and cosine are not written; the stream constructor rebuilds them
     * from the central parallel through initAspect.
     */
    public void write(IlvOutputStream stream) throws IOException {
	super.write(stream);
    }

	
    /**
     * The base call must update the central parallel first, because initAspect reads it; the
     * reverse order would keep the aspect of the old centre.
     */
    public void setLLCenter(double centralMeridian, double centralParallel) {
	super.setLLCenter(centralMeridian,centralParallel);
	initAspect();
    }

    protected void sForward(IlvCoordinate c) throws IlvToleranceConditionException {

	double cosphi;
	double coslam,sinlam;
	double x,y;
	double longitude = c.x;
	double latitude = c.y;

	double sinphi = Math.sin(latitude);
	cosphi = Math.cos(latitude);
	coslam = Math.cos(longitude);
	switch(aspect) {
	case NORTH_POLE_MODE:
	    y = sinphi;
	    break;
	case SOUTH_POLE_MODE:
	    y = - sinphi;
	    break;
	case EQUATORIAL_MODE:
	    y = cosphi * coslam;
	    break;
	case OBLIQUE_MODE:
	    y = sinCenter * sinphi + cosCenter * cosphi * coslam;
	    break;
	default:
	    y = latitude;
	}
	// tolerance condition
	if(y <= 1e-10) throw new IlvToleranceConditionException();
	    
	// y is the cosine of the angular distance from the centre, already checked to be above 1e-10,
	// so the division is bounded. Example, equatorial mode, longitude 0, latitude π/4: y = 0.7071
	// becomes 1.4142, x = 0, and the next switch gives y = 1.4142·sin(π/4) = 1.0.
	y = 1/y;
	x = y * cosphi * Math.sin(longitude);
	switch(aspect) {
	case EQUATORIAL_MODE:
	    y *= sinphi;
	    break;
	case OBLIQUE_MODE:
	    y *= (cosCenter * sinphi -
		  sinCenter * cosphi * coslam);
	    break;
	case NORTH_POLE_MODE:
	    // The north-pole view negates cos λ and then shares the south-pole formula.
	    coslam = - coslam;
	    // fall through
	case SOUTH_POLE_MODE:
	    y *= (cosphi * coslam);
	    break;
	default:
	    break;
	}
	
	c.x = x;
	c.y = y;
	
    } 

    protected void sInverse(IlvCoordinate c) {

	double rh;
	double sinz,cosz;
	double z,longitude,latitude;
	double x = c.x;
	double y = c.y;

	// rh is the planar distance from the centre and z = atan(rh) its angular distance, which lies
	// in [0, π/2), so the cosine taken from sinz is non-negative.
	rh = Math.sqrt(x * x + y * y);
	z = Math.atan(rh);
	sinz = Math.sin(z);
	// assert cosz > 0
	cosz = Math.sqrt(1-sinz*sinz);

	// At the centre the direction is undefined, so the result is the central parallel with
	// longitude 0.
	if( Math.abs(rh) <= 1e-10 ) {
	    latitude = getCentralParallel();
	    longitude = 0;
	}
	else {
	    switch(aspect) {
	    case EQUATORIAL_MODE:
		latitude = y * sinz / rh;
		// Rounding can push the sine slightly past ±1; clamping to the pole keeps asin from
		// returning NaN.
		if(Math.abs(latitude) >=1) {
		    latitude = (latitude > 0 ? Math.PI/2 : -Math.PI/2);
		}
		else {
		    latitude = Math.asin(latitude);
		}
		y = cosz * rh;
		x *= sinz;
		break;
	    case SOUTH_POLE_MODE:
		latitude = z - Math.PI/2;
		break;
	    case NORTH_POLE_MODE:
		latitude = Math.PI/2 - z;
		y = -y;
		break;
	    case OBLIQUE_MODE:
		latitude = cosz * sinCenter +
		    y * sinz * cosCenter / rh;
		if( Math.abs(latitude) >= 1) {
		    latitude = (latitude > 0 ? Math.PI/2 : -Math.PI/2);
		}
		else {
		    latitude = Math.asin(latitude);
		}
		y = (cosz - sinCenter * Math.sin(latitude)) * rh;
		x *= sinz * cosCenter;
		break;
	    default:
		latitude = z;
		break;
	    }
	// Example, equatorial inverse of (0, 1): rh = 1, z = π/4, latitude = asin(0.7071) = π/4, y =
	// 0.7071, x = 0, so longitude = atan2(0, 0.7071) = 0.
	longitude = Math.atan2(x,y);
	}
	
	c.x = longitude;
	c.y = latitude;
    }

    private double sinCenter, cosCenter;
    private int aspect; //aspect

    private static final
    int SOUTH_POLE_MODE = 0,
        NORTH_POLE_MODE = 1,
	OBLIQUE_MODE = 2,
	EQUATORIAL_MODE = 3;

    private void initAspect() {
	double phi = getCentralParallel();
	// A tolerance of 1e-10 radians selects the pole or equator cases. sinCenter and cosCenter are
	// set only in oblique mode, and only the oblique branches read them.
	if(Math.abs(Math.abs(phi)-Math.PI/2) < 1e-10)
	    aspect = phi < 0 ? SOUTH_POLE_MODE : NORTH_POLE_MODE;
	else if(Math.abs(phi) < 1e-10)
	    aspect = EQUATORIAL_MODE;
	else
	    {
		aspect = OBLIQUE_MODE;
		sinCenter = Math.sin(phi);
		cosCenter = Math.cos(phi);
	    }
    }


    public String toString() {
	StringBuffer sb = new StringBuffer();
	sb.append("+proj=gnom  ");
	super.addDescription(sb);
	return sb.toString();
    }





}
