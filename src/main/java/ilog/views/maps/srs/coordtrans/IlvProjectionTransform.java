package ilog.views.maps.srs.coordtrans;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;

import java.io.IOException;

/**
 * This class implements a transform that invokes the 
 * {@link IlvProjection#forward(IlvCoordinate) forward()} and 
 * {@link IlvProjection#inverse(IlvCoordinate) inverse()} methods of 
 * the projection of an {@link IlvProjectedCoordinateSystem} to convert
 * from and to a projected coordinate system.
 * @see IlvMathTransform
 */


public class IlvProjectionTransform implements IlvMathTransform, IlvPersistentObject {

    private IlvProjectedCoordinateSystem pcs;
    /**
     * true maps geographic to projected through IlvProjection.forward; false maps back through
     * inverse.
     */
    private boolean forward;

    /**
     * Creates a <code>ProjectionTransform</code>.
     * @param pcs The <code>ProjectedCoordinateSystem</code> to convert from and
     * to.
     */
    public IlvProjectionTransform(IlvProjectedCoordinateSystem pcs) {
        this(pcs, true);
    }

    IlvProjectionTransform(IlvProjectedCoordinateSystem pcs, boolean forward) {
        this.pcs = pcs;
        this.forward = forward;
    }

    public IlvProjectionTransform(IlvInputStream in)
        throws IlvReadFileException {
        // Reads the keys that write emits: forward first, then pcs.
        forward = in.readBoolean("forward");
        pcs = (IlvProjectedCoordinateSystem)in.readPersistentObject("pcs");
    }

    public void write(final IlvOutputStream out) throws IOException {
        out.write("forward", forward);
        out.write("pcs", pcs);
    }

    /**
     * Returns the inverse transformation of this transform.
     * @return The inverse transform.
     */
    public IlvMathTransform getInverse() {
        // The inverse shares the same coordinate system and flips only the direction, so inverting
        // twice gives an equal transform.
        return new IlvProjectionTransform(pcs, !forward);
    }

    /**
     * Transforms the <code>src</code> coordinate to a destination coordinate.
     * The result will be store in <code>dst</code> and <code>dst</code> will be
     * returned.<br>
     * If <code>null</code> a new coordinate will be allocated and returned.
     * <code>dst</code> must be of size {@link #getTargetDimension()} or higher.
     * @param src The point to transform.
     * @param dst The point into which to store the result.
     * @return dst.
     * @exception IlvCoordinateTransformationException.
     */
    public IlvCoordinate transform(IlvCoordinate src, IlvCoordinate dst)
        throws IlvCoordinateTransformationException {
        if (dst == null)
            dst = new IlvCoordinate();
        IlvProjection proj = pcs.getProjection();
        // Only the geographic side is converted between units; projected x and y go to and from
        // the projection unchanged.
        IlvCoordinateSystem cs = pcs.getGeographicCoordinateSystem();
        // Geographic to projected: forward projection.
        if (forward) {
            dst.x = cs.getUnit(0).toKernel(src.x);
            dst.y = cs.getUnit(1).toKernel(src.y);
            // z passes through untouched in both directions.
            dst.z = src.z;
            // The result is read back from dst, so the projection must work in place on it.
            proj.forward(dst);
        } else {
            // Projected to geographic: inverse projection.
            dst.x = src.x;
            dst.y = src.y;
            dst.z = src.z;
            proj.inverse(dst);
            dst.x = cs.getUnit(0).fromKernel(dst.x);
            dst.y = cs.getUnit(1).fromKernel(dst.y);
        }

        return dst;
    }

   /**
     * Transforms one or several coordinates into <code>dstPts</code>.
     * This method may be faster than multiple calls to 
     * <code>transform(IlvCoordinate, IlvCoordinate)</code>.
     * @param srcPts The source coordinates.
     * @param dstPts The destination coordinates.
     * @exception IlvCoordinateTransformationException.
     */
    public IlvCoordinate[] transform(IlvCoordinate[] srcPts,
                                     IlvCoordinate[] dstPts)
        throws IlvCoordinateTransformationException {
        // A null dstPts gets a new array of srcPts.length. A non-null one must be at least that
        // long, and its slots are reused or filled if null.
        if(dstPts == null) {
            dstPts = new IlvCoordinate[srcPts.length];
        }
        for(int i = 0; i < srcPts.length; i++) {
            dstPts[i] = transform(srcPts[i], dstPts[i]);
        }
        return dstPts;
    }

    /**
     * This is 2 in both directions; z is carried along but not counted.
     */
    public int getSourceDimension() { return 2; }
    
    public int getTargetDimension() { return 2; }

    public boolean isIdentity() { return false; }

    public boolean equals(Object obj) {
        if (obj instanceof IlvProjectionTransform) {
            boolean result = true;
            IlvProjectionTransform other = (IlvProjectionTransform)obj;
            if (forward != other.forward)
                result = false;
            if (!pcs.equals(other.pcs))
                result = false;
            if (!result)
                System.out.println("IlvProjectionTransform not equal: " + this + " and " + obj);
            return result;
        } else
            return false;
    }

    public int hashCode() {
        return 31 * pcs.hashCode() + (forward ? 1 : 0);
    }
}
