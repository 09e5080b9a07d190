/*
 * Models a projected coordinate system with two linear axes, a related geographic coordinate
 * system and a projection held by this object. The constructors bring the projection's ellipsoid
 * in line with the geographic datum's ellipsoid, and use a sphere from that ellipsoid when the
 * projection cannot take an ellipsoid. Persistence writes and reads the base fields, then the
 * geographic system, then the projection, in that order. Equality checks the base fields, the
 * projection and the geographic system.
 */
package ilog.views.maps.srs.coordsys;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvAngularUnit;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.projection.IlvEllipsoid;
import ilog.views.maps.projection.IlvHorizontalShiftDatum;
import ilog.views.maps.projection.IlvProjection;

import java.io.IOException;

public class IlvProjectedCoordinateSystem extends IlvCoordinateSystem{
	IlvGeographicCoordinateSystem geographicCoordinateSystem;
	IlvProjection projection;
	
	public IlvProjectedCoordinateSystem
	    (String name,
	     IlvProjection projection){
		// With no datum on the projection, a geographic system is built from a zero-shift datum on
		// the projection's ellipsoid and a meridian at longitude 0 radians. The axes are named X
		// and Y and use the projection's unit.
		this(name,projection.getDatum()
		     == null?new IlvGeographicCoordinateSystem
		     (new IlvHorizontalShiftDatum
		      ("","",projection.getEllipsoid(),0,0,0),
		      new IlvMeridian 
		      ("",0,IlvAngularUnit.RADIAN)):
			new IlvGeographicCoordinateSystem
		     (projection.getDatum(),
		      new IlvMeridian("",0,IlvAngularUnit.RADIAN)),
			 projection,projection.getUnit(),"X","Y");
	}

	public IlvProjectedCoordinateSystem
	    (String name,
	     IlvGeographicCoordinateSystem geographicCoordinateSystem,
		 IlvProjection projection,IlvLinearUnit unit,
	     String axisName1,String axisName2){
		super(name,
			  IlvCoordSysUtil.createUnitArray(2,unit),
	      createAxisNames(axisName1,axisName2));
		this.geographicCoordinateSystem = geographicCoordinateSystem;
		// The ellipsoid changes below go to this.projection, not to the projection passed in.
		this.projection = projection.copy();
        IlvEllipsoid ellipsoid =geographicCoordinateSystem.getDatum().getEllipsoid();
        IlvEllipsoid projEllipsoid =projection.getEllipsoid();
        // Both ellipsoids are needed for the comparison that follows, so a missing one is
        // rejected.
        if ((ellipsoid==null)||(projEllipsoid==null))
        	throw new IllegalArgumentException("Wrong ellipsoid");
        // Equivalent ellipsoids leave the projection as it is. Otherwise a sphere, or a projection
        // with ellipsoids enabled, takes the datum ellipsoid directly, and any other projection
        // gets a sphere derived from that ellipsoid.
        if (!ellipsoid.equivalent(projEllipsoid)){
        	if (ellipsoid.isSphere()||this.projection.isEllipsoidEnabled())
        		this.projection.setEllipsoid(ellipsoid);
        	else
        		this.projection.setEllipsoid(ellipsoid.getASphere());
        }
	}

	public IlvProjectedCoordinateSystem(IlvProjectedCoordinateSystem pcs){
		super(pcs);
		// The geographic system is shared by reference with pcs, while the projection goes through
		// copy().
		geographicCoordinateSystem=pcs.getGeographicCoordinateSystem();
		projection=pcs.getProjection().copy();
	}

	/**
	 * <code>IlvProjectedCoordinateSystem</code> persistence constructor.
	 * @param is the input stream
	 */
	public IlvProjectedCoordinateSystem(IlvInputStream is) throws IlvReadFileException{
		// The reads must follow the order of write(): base fields, then "gcs", then "projection".
		super(is);
		geographicCoordinateSystem = 
			(IlvGeographicCoordinateSystem)is.readPersistentObject("gcs");
		projection =(IlvProjection)is.readPersistentObject("projection");
	}

	/**
	 * Writes the coordinate system to the output stream <code>os</code>.
	 * @param os the output stream
	 */
	@Override
	public void write(IlvOutputStream os) throws IOException{
		super.write(os);
		os.write("gcs",getGeographicCoordinateSystem());
		os.write("projection",getProjection());
	}


	/**
	 * Returns the geographic coordinate system to which this projected coordinate system is related.
	 */
	public IlvGeographicCoordinateSystem getGeographicCoordinateSystem(){
		return geographicCoordinateSystem;
	}

	/**
	 * Returns the projection itself.
	 */
	public IlvProjection getProjection(){
		return projection;
	}

	/**
	 * Returns the linear unit which is the single unit along both axes.
	 */
	public IlvLinearUnit getLinearUnit(){
		// Both axes get the same unit from createUnitArray(2, unit), so axis 0 stands for both.
		return (IlvLinearUnit)getUnit(0);
	}

	@Override
	public String toString(){
		return "IlvProjectedCS(\""+getName()+"\", "+getProjection().toString()+", geogcs = "+getGeographicCoordinateSystem().toString()+", linear unit = "+getLinearUnit()+")";
	}
	
	@Override
	public IlvCoordinateSystem copy(){

		 return new IlvProjectedCoordinateSystem(this);
	}

	/**
	 * Returns true, if some instance of <code>Object</code> is a <code>IlvProjectedCoordinateSystem</code> and if its
	 * <code>IlvGeographicCoordinateSystem</code> and its <code>IlvProjection</code> are equals to the instance of this class.
	 * @param obj the instance of object <code>obj</code>
	 */
	@Override
	public boolean equals(Object obj){
		// The projection is compared before the geographic system, and true is returned only when
		// the type, the base fields and both of these match.
		boolean result = (obj instanceof IlvProjectedCoordinateSystem) && (super.equals(obj));
		if(result){
			IlvProjectedCoordinateSystem projCS = (IlvProjectedCoordinateSystem)obj;
			if(!getProjection().equals(projCS.getProjection()))
				return false;
			else if(!getGeographicCoordinateSystem().equals(projCS.getGeographicCoordinateSystem()))
				return false;
		}
		return result;
	}

	  private static String[] createAxisNames(String first, String second) {
	    String[] temp = new String[2];
	    temp[0] = first;
	    temp[1] = second;
	    return temp;
	   }



}
