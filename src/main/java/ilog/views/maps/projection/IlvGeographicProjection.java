package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvLinearUnit;

import java.util.Properties;

/**
 *  The Geographic projection. This class computes an identity transformation, which 
 *  performs only the scaling defined by <code>unit</code>. The default is degrees to meters
 *  along the equator, so the default identity XY = degrees.
 */
public class IlvGeographicProjection
    extends IlvProjection
{ 
    /**
     * Constructor.
     */
    public IlvGeographicProjection() {
	super(false,true, 0);
	initSphere();
    }

    IlvGeographicProjection(Properties p) throws IlvBadProjectionParameter {
	super(false,true,0, p);
	initSphere();
    }

     public IlvGeographicProjection (IlvInputStream stream) throws IlvReadFileException {
	 super(stream);
	 initSphere();
     }

    public IlvGeographicProjection (IlvGeographicProjection lambert) {
	super(lambert);
	initSphere();
    }
    
     public IlvProjection copy() {
	 return new IlvGeographicProjection(this);
     }

    protected void sForward(IlvCoordinate c) {
	// Latitude is clamped to ±π/2, and longitude is left as is.
	if(c.y > Math.PI/2)  c.y = Math.PI/2;
	if(c.y < -Math.PI/2) c.y = -Math.PI/2;
    }

    protected void sInverse(IlvCoordinate c) {
	if(c.y > Math.PI/2)  c.y = Math.PI/2;
	if(c.y < -Math.PI/2) c.y = -Math.PI/2;
    }

    /**
     * Unsupported operation.
     * @see IlvProjection#setUnit
     */
    public void setUnit(IlvLinearUnit unit) {

    }

    /**
     * Not supported by the geographic projection.
     * @param centralMeridian The longitude of the central meridian
     * @param centralParallel The latitude of the central parallel
     */
    public void setLLCenter(double centralMeridian, double centralParallel) {
    }

    /**
     * @see IlvProjection#setEllipsoid
     */
    public void setEllipsoid(IlvEllipsoid ellipsoid) {
	// One unit stays one degree of arc along the equator of the new ellipsoid, which is a·π/180
	// meters. For example, a = 6378137 gives about 111319.5 m per unit.
	super.setEllipsoid(ellipsoid);
	// reset unit with mode.
	super.setUnit(
		      new IlvLinearUnit(
					getEllipsoid().getA()*Math.PI/180,
					"D",
					"Degrees"));
	
    }

    public String toString() {
	return "+proj=longlat";
    }

    private void initSphere() {
	// Called by every constructor, so any ellipsoid or unit taken from Properties or a stream is
	// replaced by the sphere in degrees.
	super.setEllipsoid(IlvEllipsoid.SPHERE);
	// reset unit with mode.
	super.setUnit(
		      new IlvLinearUnit(getEllipsoid().getA()*Math.PI/180,
					"D",
					"Degrees to meters (at equator)"));
    }
}
