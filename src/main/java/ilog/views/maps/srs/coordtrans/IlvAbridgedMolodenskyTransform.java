package ilog.views.maps.srs.coordtrans;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.projection.IlvHorizontalDatum;
import ilog.views.maps.projection.IlvHorizontalShiftDatum;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;

import java.io.IOException;

/**
 * This class defines the abridged Molodensky transform between two geographic coordinate systems. 
 */
public class IlvAbridgedMolodenskyTransform
    implements IlvMathTransform, IlvPersistentObject
{
    private boolean forward;
    IlvGeographicCoordinateSystem source;
    IlvGeographicCoordinateSystem target;

    /**
     * Kernel longitude difference between the two prime meridians, rebuilt by initOffset after
     * construction and after reading.
     */
    private transient double longitudeOffset;


    /**
     * Goes through the kernel system: source to KERNEL forward, then an inverted KERNEL step on
     * target, which runs from KERNEL to target.
     */
    static IlvMathTransform createTransform(IlvGeographicCoordinateSystem source,
                IlvGeographicCoordinateSystem target)
    {
	return new IlvConcatenatedTransform(new IlvAbridgedMolodenskyTransform[]{
	                new IlvAbridgedMolodenskyTransform(source),
	                new IlvAbridgedMolodenskyTransform(target, 
	                                IlvGeographicCoordinateSystem.KERNEL, 
	                                false)});
    }

    /**
     * Constructs an <code>IlvAbridgedMolodenskyTransform</code>.
     * @param source Source Coordinate System.
     */
    public IlvAbridgedMolodenskyTransform(IlvGeographicCoordinateSystem source) {
	this(source, IlvGeographicCoordinateSystem.KERNEL, true);	
    }
    
    /**
     * With forward false, points run from target to source.
     */
    IlvAbridgedMolodenskyTransform(IlvGeographicCoordinateSystem source,
	    IlvGeographicCoordinateSystem target, boolean forward) {
        this.source = source;
        this.target = target;
        this.forward = forward;
        initOffset();
    }

    public IlvAbridgedMolodenskyTransform(IlvInputStream is) 
    	throws IlvReadFileException {
	forward = is.readBoolean("forward");
	// A source or target that cannot be read is reported to the caller.
	source = (IlvGeographicCoordinateSystem)
	    is.readPersistentObject("source");
	target = (IlvGeographicCoordinateSystem)
	    is.readPersistentObject("target");
	initOffset();
    }

    private void initOffset(){
    	if (source==null || target == null)
	    return;
	double sourceLongitude = source.getPrimeMeridian().getUnit().
	    toKernel(source.getPrimeMeridian().getLongitude());
	double targetLongitude = target.getPrimeMeridian().getUnit().
	    toKernel(target.getPrimeMeridian().getLongitude());
    	// If the source meridian is at pi/2 and the target's at 0, the forward offset is pi/2 and
    	// the inverse offset is -pi/2.
    	if (forward)
    		longitudeOffset = sourceLongitude - targetLongitude;
    	else
    		longitudeOffset = targetLongitude - sourceLongitude;
    }

    public void write(IlvOutputStream os) throws IOException {
	os.write("forward", forward);
	os.write("source", source);
	os.write("target", target);
    }
    
    /**
     * Gets the source dimension. 
     * @return The source dimension.
     */
    public int getSourceDimension() {     
    	// An inverted transform swaps the roles of source and target.
    	return forward ? source.getDimension() : target.getDimension();
     }
 
    /**
     * Gets the target dimension.
     * @return The target dimension.
     */ 
    public int getTargetDimension() {
    	return forward ? target.getDimension() : source.getDimension();
    }
    
    /**
     * Tells if the transform is identity.
     * @return True if the transform is identity.
     */
    public boolean isIdentity() {
        return false;
    }

    /**
     * Gets the inverse transform.
     * @return The inverse transform.
     */
    public IlvMathTransform getInverse() {
        // Same pair of systems, opposite direction; the offset is recomputed with the opposite
        // sign.
        return new IlvAbridgedMolodenskyTransform(source, target, !forward);
    }
    
    /**
     * Transforms the coordinates. If <code>dest</code> is <code>null</code>, 
     * then the point(s) are generated and returned; otherwise, the result is copied into the points contained in <code>dest</code>.
     * @param src Input.
     * @param dest Output result of the transformation.
     * @return The transformed coordinates.
     */
     public IlvCoordinate transform(IlvCoordinate src, IlvCoordinate dest)
     throws IlvCoordinateTransformationException {

         if(dest==null)
            dest = new IlvCoordinate();
         // For the inverse, the systems are swapped locally so the steps below always run from
         // source to target.
         boolean forward = this.forward;
         IlvGeographicCoordinateSystem source;
         IlvGeographicCoordinateSystem target;
         if (forward){
        	 source=this.source;
        	 target=this.target;
         }
         else{
        	 source=this.target;
        	 target=this.source;
         }
         int sourceDim = source.getDimension();
         int targetDim = target.getDimension();
         
         // Heights are rescaled only when both systems have a third axis; otherwise z is passed
         // through unchanged.
         boolean transform3D = (sourceDim > 2 && targetDim > 2); 

         // Conversion to kernel (axis 0: longitude, 1: latitude, 2: height)
         dest.x = source.getUnit(0).toKernel(src.x);
         dest.y = source.getUnit(1).toKernel(src.y);
         if (transform3D)
        	 dest.z = source.getUnit(2).toKernel(src.z);
         else
        	 dest.z=src.z;

         // The datum shifts need Greenwich longitudes. One side is the kernel system, so the
         // prime meridian rotation comes before the shift going to the kernel (forward) and after
         // the shift coming from it.
         if (forward)
        	 rotatePrimeMeridian(dest);

         // Source transform
         if (!source.getDatum().equivalent(IlvHorizontalShiftDatum.WGS84)){
        	 applyDatumShift((IlvHorizontalShiftDatum)source.getDatum(),
        			 dest,dest,forward,transform3D);
         }

         // Target transform
         if (!target.getDatum().equivalent(IlvHorizontalShiftDatum.WGS84))
        	 applyDatumShift((IlvHorizontalShiftDatum)target.getDatum(),
        			 dest,dest,forward,transform3D);

         if (!forward)
        	 rotatePrimeMeridian(dest);

         // Rescaling to the desired units
         dest.x = target.getUnit(0).fromKernel(dest.x);
         dest.y = target.getUnit(1).fromKernel(dest.y);
         if (transform3D)
        	 dest.z= target.getUnit(2).fromKernel(dest.z);   
         return dest;
  }
     
  private void rotatePrimeMeridian(IlvCoordinate dest) {
         // Prime meridian rotation
         if (longitudeOffset != 0){
        	 // Only one 2*pi correction is applied. A longitude of 3*pi/4 shifted by pi/2 gives
        	 // 5*pi/4, which wraps to -3*pi/4.
        	 dest.x += longitudeOffset;
        	 // Coordinate has been modified, be sure to check for longitude range
        	 if (Math.abs(dest.x) > Math.PI)
        		 dest.x += (dest.x < 0 ?
        		                 +2*Math.PI : -2*Math.PI); 
         }
  }

  /**
   * Transforms the coordinates. If <code>dest</code> is <code>null</code>, 
   * then the point(s) are generated and returned; otherwise, the result is copied into the points contained in <code>dest</code>.
   */
  public IlvCoordinate[] transform(IlvCoordinate[] src, IlvCoordinate[] dest)
    throws IlvCoordinateTransformationException {

      int n = src.length;
      if(dest==null)
    	  dest = new IlvCoordinate[n];

      // Elements of a given dest are reused; dest must be at least as long as src.
      for(int i=0; i<n; i++)
    	  dest[i] = this.transform(src[i], dest[i]);
    return dest;
    }   


     /**
      * This is global: it changes the shift for every instance at once.
      */
     static boolean applyToSphere = false;
     

     public static boolean isApplyToSphere() {
		return applyToSphere;
	}

	public static void setApplyToSphere(boolean applyToSphere) {
		IlvAbridgedMolodenskyTransform.applyToSphere = applyToSphere;
	}

	private void applyDatumShift(IlvHorizontalShiftDatum datum, IlvCoordinate src, IlvCoordinate dest,
			 boolean forward, boolean to3D){

 		IlvHorizontalShiftDatum iMDatum = datum;
 		IlvHorizontalDatum mDatum = IlvHorizontalShiftDatum.WGS84;

 		double a1 = iMDatum.getEllipsoid().getA(); // semi major axis
 		// The flattening comes from the squared eccentricity: es = 0.00669438 gives f = 1 -
 		// sqrt(0.99330562), about 0.0033528.
 		double f1 = 1-Math.sqrt(1-iMDatum.getEllipsoid().getES()); // flattening
 		double es1 = iMDatum.getEllipsoid().getES(); // eccentricity ^ 2

 		// A sphere keeps its coordinates unless applyToSphere is set, so the datum's dx, dy and dz
 		// are then ignored.
 		if (!applyToSphere && es1 == 0.0 ) {
 			// eccentricity of 0.0, no need to modify the coordinates
 			dest.x = src.x;
 			dest.y = src.y;
 			if(to3D)
 				dest.z = src.z;
 			return;
 		}

 		double a2 = mDatum.getEllipsoid().getA(); // semi major axis
 		double f2 = 1-Math.sqrt(1-mDatum.getEllipsoid().getES()); // flattening


 		// This is 1 - f, the ratio of the semi-minor to the semi-major axis, not the eccentricity.
 		double e = (1 - f1);

 		double da = a2 - a1;
 		double df = f2 - f1;
 		double dx = iMDatum.getDX();
 		double dy = iMDatum.getDY();
 		double dz = iMDatum.getDZ();

 	
 		// All of src is read before dest is written, so src and dest may be the same coordinate,
 		// as transform passes them.
 		double B = src.y;
 		double L = src.x;
 		double h = src.z;

 		double sinB=Math.sin(B);
 		double cosB=Math.cos(B);
 		double sinL=Math.sin(L);
 		double cosL=Math.cos(L);

 		double w2=1-es1*sinB*sinB;
 		double w=Math.sqrt(w2);   
 	
 		// N is the prime vertical radius and M the meridian radius. At the equator w = 1, so N =
 		// a1 and M = a1*(1 - es1).
 		double N = a1 / w;   
 		double M = a1*(1-es1) /(w*w2);

 		double daao=da/a1;

 		double dl=(-dx*sinL+dy*cosL)/((N+h)*cosB);
 		double db=(-dx*sinB*cosL-dy*sinB*sinL+dz*cosB+
 				daao*N*es1*sinB*cosB+df*(M/e+N*e)*sinB*cosB)/
 				(M+h);
 		double dh=dx*cosB*cosL+dy*cosB*sinL+dz*sinB-
 				da*a1/N+df*e*N*sinB*sinB;
 		// The inverse subtracts the shift evaluated at the given point.
 		if (forward){
 			dest.x = L + dl;
 			dest.y = B + db;
 			if(to3D)
 				dest.z = h + dh;
 		}
 		else{
 			dest.x = L - dl;
 			dest.y = B - db;
 			if(to3D)
 				dest.z = h - dh;   
 		}
 	}
}
