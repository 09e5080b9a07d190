package ilog.views.maps.srs.coordtrans;

import ilog.views.maps.IlvCoordinate;

/**
 * This interface represents a mathematical transformation from one
 * coordinate system to another.
 * <p>
 * Coordinate systems considered in this package are
 * <a href=../coordsys/package-summary.html#geographiccs>geographic</a> and
 * <a href=../coordsys/package-summary.html#projectedcs>projected</a>
 * coordinate systems (these are instances of the abstract class 
 * {@link ilog.views.maps.srs.coordsys.IlvCoordinateSystem}). 
 * <p><b>Geographic coordinate systems</b> are based on a datum and are
 * specified in terms of longitude and latitude.
 * These transforms can operate on various dimensions.
 * <p><b>Projected coordinate systems</b> are based on a geographic system, a
 * projection, and a specific parameter.
 * Such systems have a dimension of 2 or 3.
 * <p> When a projection is defined a conversion is implicit between the
 * projected coordinate system and the original geographic system.
 * The corresponding transform, which is the inverse projection, from projected
 * to geographic is
 * invoked whenever a coordinate transform is called to convert from a projected
 * system.
 * @see IlvProjectionTransform
 */
public interface IlvMathTransform {

    /** 
     * The dimension of the source coordinate system.
     */
    public int getSourceDimension();

    /** 
     * The dimension of the target coordinate system.
     */
    public int getTargetDimension();

    /**
     * Transforms the <code>src</code> coordinate to an output coordinate.
     * The result will be stored in <code>dst</code> and
     * <code>dst</code> will be return.
     * If <code>dst</code> is null, a new coordinate will be allocated and
     * returned.
     * <code>dst</code> must be of size {@link #getTargetDimension()} or higher.
     * @param src the point to transform.
     * @param dst the point into which to store the result.
     * @return dst.
     */
    public IlvCoordinate transform(IlvCoordinate src, IlvCoordinate dst)
        throws IlvCoordinateTransformationException;

    /**
     * Transforms one or several coordinates into <code>dstPts</code>.
     * This method may be faster than multiple calls to 
     * <code>transform(IlvCoordinate, IlvCoordinate)</code>.
     * @param srcPts The source coordinates.
     * @param dstPts The destination coordinates. 
     */
    public IlvCoordinate[] transform(IlvCoordinate[] srcPts,
                                     IlvCoordinate[] dstPts) 
        throws IlvCoordinateTransformationException;

    /**
     * Returns the inverse transformation of this transformation, if any; 
     * <code>null</code> otherwise.
     * @return The inverse transform.
     */
    public IlvMathTransform getInverse();

    /**
     * Indicates if this transform does not change the src coordinates.
     * @return a boolean to indicates if it is an identity transform or not.
     */
    public boolean isIdentity();
}
