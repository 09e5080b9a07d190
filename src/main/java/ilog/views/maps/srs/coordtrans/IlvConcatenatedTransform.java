package ilog.views.maps.srs.coordtrans;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;

/**
 * This class defines a concatenated transformation composed of two or more transformation objects.
 */
public class IlvConcatenatedTransform
    implements IlvMathTransform, IlvPersistentObject
{
    /**
     * Applied in order: the output of each transform is the input of the next.
     */
    private IlvMathTransform[] transforms;

    /**
     * Constructs a concatenated transformation.
     * @param transforms Array of transforms used to build the concatenated transform.
     */ 
    public IlvConcatenatedTransform(IlvMathTransform[] transforms) {
        // Only the array is copied, so later changes to the caller's array do not affect this
        // transform. An empty array is accepted here, but transform and the dimension getters then
        // index past its end.
        this.transforms = new IlvMathTransform[transforms.length];
        System.arraycopy(transforms, 0, this.transforms,
                0, transforms.length);
    }

    public IlvConcatenatedTransform(IlvInputStream is) 
    	throws IlvReadFileException {
	// Every stored element must be an IlvMathTransform, and on writing every transform must be an
	// IlvPersistentObject, or the cast fails.
	IlvPersistentObject[] pos = is.readPersistentObjects("mt");
	transforms = new IlvMathTransform[pos.length];
	for (int i = 0; i< transforms.length; i++)
		transforms[i] = (IlvMathTransform)pos[i];
    }

    public void write(IlvOutputStream os) throws IOException {
	IlvPersistentObject[] pos = 
	    new IlvPersistentObject[transforms.length];
	for (int i = 0; i< transforms.length; i++)
	    pos[i] = (IlvPersistentObject)transforms[i];
	os.write("mt", pos);
    }

    /**
     * Gets the dimension of input points.
     * @return The dimension of input points.
     */
    public int getSourceDimension() {
        return transforms[0].getSourceDimension();
    }
    
    /**
     * Gets the dimension of output points.
     * @return The dimension of output points.
     */
    public int getTargetDimension() {
        return transforms[transforms.length-1].
            getTargetDimension();
    }
    
    /**
     * Transforms a coordinate. If <code>dst</code> is <code>null</code>, 
     * then a <code>Coordinate</code> is generated and returned.
     * Otherwise, the result is copied into the <code>IlvCoordinate</code> object 
     * pointed to by <code>dst</code>.
     * @param src Source coordinate.
     * @param dst Result of the transformation.
     * @return The transformed coordinate.
     */
    public IlvCoordinate transform(IlvCoordinate src, 
             IlvCoordinate dst) 
    	throws IlvCoordinateTransformationException {
        int count = transforms.length-1; 
        IlvCoordinate tempSrc = src;
        // A null destination makes each intermediate step allocate a new coordinate, so src is
        // never written. With one transform the loop does not run.
        IlvCoordinate tempDst = null;
        for (int i = 0; i < count; i++) {
            tempSrc = 
                transforms[i].transform(tempSrc, tempDst);
        }
        IlvMathTransform lastTransform = 
            transforms[transforms.length-1];
        // Only the last step writes into the caller's dst.
        if(dst==null)
            dst = new IlvCoordinate();
        return lastTransform.transform(tempSrc, dst);
    }
    
    /**
     * Transforms an array of coordinates. If <code>dst</code> 
     * is <code>null</code>, then an array of <code>IlvCoordinate</code> is generated and returned.
     * Otherwise, the result is copied into the <code>IlvCoordinate</code> objects 
     * pointed to by <code>dst</code>.
     * @param src Source coordinates.
     * @param dst Result of the transformation.
     * @return The transformed coordinates.
     */
    public IlvCoordinate[] transform(IlvCoordinate[] src, 
            	IlvCoordinate[] dst) 
    	throws IlvCoordinateTransformationException {

       int n = src.length;
        if(dst==null)
            dst = new IlvCoordinate[n];

        for(int i=0; i<n; i++)
            dst[i] = transform(src[i], dst[i]);

        return dst;
    }   

    /**
     * Gets the inverse transform.
     * @return The inverse transform.
     */ 
    public IlvMathTransform getInverse() {
    	int l = transforms.length;
        IlvMathTransform[] inverseTransforms = 
                new IlvMathTransform[l];
        // The inverse of A then B is B inverse then A inverse. With two transforms, the inverse of
        // element 0 goes to position 1.
        for(int i=0; i<l; i++)
            inverseTransforms[l-i-1] = 
                transforms[i].getInverse();
        return new IlvConcatenatedTransform(inverseTransforms);
    }
    
    /**
     * Tells if the transform is identity.
     * @return True if the transform is identity.
     */
    public boolean isIdentity() {
        // Always false, even when every component is an identity.
        return false;
    }
    
    /**
     * Returns whether this object is equal to <code> object </code>.
     * @param object The other object to be tested.
     * @return True iff the two objects are equal.
     */
    @Override
    public boolean equals(Object object) {
        // Order matters: the same transforms in a different order are not equal.
        if (object instanceof IlvConcatenatedTransform) {
            IlvConcatenatedTransform t = 
                (IlvConcatenatedTransform)object;

            if (transforms.length != t.transforms.length)
                return false;

            for (int i=0; i<transforms.length; i++)
                if (! transforms[i].equals(t.transforms[i]))
                    return false;

            return true;
        }
        else
            return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        for (int i=0; i<transforms.length; i++)
            h = 31 * h + transforms[i].hashCode();
        return h;
    }
}
