package ilog.views.maps.srs.coordtrans;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;

/**
 * This class implements a three-dimensional affine transform in the form of
 * a 4x4 matrix.
 * This transform can be used for transform of two spatial dimensions (for 
 * example, longitude-latitude to Mercator) or from three spatial dimensions to 
 * three spatial dimensions (for example, longitude-latitude-altitude, on the 
 * Earth, to Mercator - x, y, and altitude).
 * The transform can then be expressed as : <br><br>
 * For a two dimension transform:
 * <blockquote><pre>
 * {@code
 * | x'|   |m00 m01 m02| |x|
 * | y'| = |m10 m11 m12| |y|
 * | 1 |   |0   0   1  | |1|
 * }
 * In 3D:
 * |x'|   |m00 m01 m02 m03| |x|
 * |y'| = |m10 m11 m12 m13| |y|
 * |z'|   |m20 m21 m22 m23| |z|
 * |1 |   |m30 m31 m32 m33| |1|
 * }<br>
 * </blockquote></pre>
 * which is equivalent to:<br>
 * <blockquote><pre>
 * {@code
 * x' = m00 * x + m01 * y + m02 * (z) + m03,
 * y' = m10 * x + m11 * y + m12 * (z) + m13,
 * z' = m20 * x + m21 * y + m22 * (z) + m23,
 * 1  = m30 * x + m31 * y + m32 * (z) + m33,
 * }
 * </blockquote></pre>
 * The z ordinate is optional.
 */

public class IlvMapAffineTransform implements IlvMathTransform, IlvPersistentObject {

    /**
     * Row-major 4x4: row i, column j is matrix[i*4 + j]. Column 3 holds the translation and row 3
     * the homogeneous weight.
     */
    private double[] matrix;
    /**
     * When true, transform copies the point unchanged and getInverse returns this object itself.
     */
    private boolean identity = false;

    /**
     * Constructs a three dimension affine transform without translation
     * coordinates.
     */
    public IlvMapAffineTransform() {
        matrix = new double[16];
        matrix[0] = 1;
        matrix[5] = 1;
        matrix[10] = 1;
        matrix[15] = 1;
        identity = true;
    }


    /**
     * Creates an affine transform initialized with the specified
     * translation coordinates. 
     *
     * @param dx The delta value for x coordinate
     * @param dy The delta value for y coordinate
     * @param dz The delta value for z coordinate
     */
    public IlvMapAffineTransform(double dx, double dy, double dz) {
        this();
        // The translation sits in column 3 of rows 0 to 2. Example: (1, 2, 3) moves (0, 0, 0) to
        // (1, 2, 3).
        matrix[3] = dx;
        matrix[7] = dy;
        matrix[11] = dz;
        if (dx == 0 && dy == 0 && dz == 0)
            identity = true;
        else
            identity = false;
    }
    

    /**
     * Creates an affine transform defined by the specified matrix.
     * @param sourceDim The source dimension; the matrix has
     * <code>sourceDim + 1</code> columns.
     * @param targetDim The target dimension; the matrix has
     * <code>targetDim + 1</code> rows.
     * @param values The transform matrix coefficients, row-major order
     */
    public IlvMapAffineTransform(int sourceDim, int targetDim, double[] values) {
        // sourceDim and targetDim may be at most 3; larger values write past a row or past the
        // array. Cells outside the given block keep their identity values.
        int width = sourceDim + 1;
        int height = targetDim + 1;
        if (values.length != width * height) {
            throw new IllegalArgumentException("Inconsistent matrix size.");
        }
        matrix = new double[16];
        matrix[0] = 1;
        matrix[5] = 1;
        matrix[10] = 1;
        matrix[15] = 1;
        int c = 0;
        // values is read row by row. With sourceDim = targetDim = 2, values[4] (row 1, column 1)
        // lands at matrix[5].
        for (int i = 0; i < height; i++)
            for (int j = 0; j < width; j++)
                matrix[i*4 + j] = values[c++];

        // Only an exact identity sets the flag; any rounding keeps the general path in use.
        if (matrix[0] == 1 && matrix[1] == 0 && matrix[2] == 0 && matrix[3] == 0 &&
            matrix[4] == 0 && matrix[5] == 1 && matrix[6] == 0 && matrix[7] == 0 &&
            matrix[8] == 0 && matrix[9] == 0 && matrix[10] == 1 && matrix[11] == 0 &&
            matrix[12] == 0 && matrix[13] == 0 && matrix[14] == 0 && matrix[15] == 1)
            identity = true;
    }

    public IlvMapAffineTransform(IlvInputStream in) throws IlvReadFileException {
        matrix = in.readDoubleArray("matrix");
    }

    public void write(IlvOutputStream out) throws IOException {
        out.write("matrix", matrix);
    }

    /**
     * Returns the inverse transformation of this transformation, if any; <code> null</code>
     * otherwise.
     */
    public IlvMathTransform getInverse() {
        if (identity) {
            // The same object is returned, so a later concatenate through either reference changes
            // both.
            return this;
        } else {
            try {
                int n = 4;
                double[] rwmx = new double[n*n];
                double[] mat_a = new double[n*n];
                // The decomposition runs on a copy, so this matrix stays unchanged.
                System.arraycopy(matrix, 0, mat_a, 0, mat_a.length);

                int indx[] = new int[n];
                double col[] = new double[n];
                // The parity result is not needed to build the inverse.
                luDecompose(n, mat_a, indx);
                // Solving against each unit vector e_j yields column j of the inverse, which is
                // stored back in row-major order.
                for (int j=0; j<n; j++) {
                    for (int i=0; i<n; i++)
                        col[i] = 0.0;
                    col[j] = 1.0;
                    luSolve(n, mat_a, indx, col);
                    for (int i=0; i<n; i++)
                        rwmx[i*n+j] = col[i];
                }

                return new IlvMapAffineTransform(3, 3, rwmx);
            } catch (UnsupportedOperationException ex) {
                // luDecompose and luSolve both report a singular matrix with this exception, which
                // becomes the null result.
                return null;
            }
        }
    }

    /** Returns the transform coefficient at the specified position.
     * @param j column index
     * @param i row index
     */
    public double getValue(int j , int i) {
        // Note the argument order: column first, then row.
        return matrix[j + i*4];
    }

    public int getSourceDimension() {
        return 3;
    }

    public int getTargetDimension() {
        return 3;
    }

    public boolean isIdentity() {
        return identity;
    }

    /**
     * Concatenates an affine transform to this affine transform.
     * @param src an affine transform
     */
    public void concatenate(IlvMapAffineTransform src) {
        if (src.isIdentity())
            return;
        // The flag is cleared even if the product turns out to be the identity.
        identity = false;
        double[] newmx = new double[16];
        // newmx = src × this, so the result applies this transform first and src second.
        for (int i=0; i<4; i++)
            for (int j=0; j<4; j++) {
                double val = 0.0;
                for (int k=0; k<4; k++)
                    val += src.getValue(k,i) * getValue(j,k);
                newmx[j + i*4] = val;
            }
        System.arraycopy(newmx, 0, matrix, 0, newmx.length);
    }


    public IlvCoordinate transform(IlvCoordinate src, IlvCoordinate dst)
        throws IlvCoordinateTransformationException {
        if (dst == null) {
            dst = new IlvCoordinate();
        }
        if (identity) {
            dst.x = src.x;
            dst.y = src.y;
            dst.z = src.z;
            return dst;
        }
        double x = src.x;
        double y = src.y;
        double z = src.z;
        dst.x = matrix[0] * x + matrix[1] * y + matrix[2] * (z) + matrix[3];
        dst.y = matrix[4] * x + matrix[5] * y + matrix[6] * (z) + matrix[7];
        dst.z = matrix[8] * x + matrix[9] * y + matrix[10] * (z) + matrix[11];
        // lw is the homogeneous weight. For a bottom row of (0, 0, 0, 1) it is 1 and the divide is
        // skipped; a weight of 0 gives infinite or NaN results.
        double lw = matrix[12] * x + matrix[13] * y + matrix[14] * (z)
                + matrix[15];
        if (lw != 1) {
            dst.x /= lw;
            dst.y /= lw;
            dst.z /= lw;
        }

        return dst;
    }

    /**
     * Diagnostic output to standard error, with values cast to float.
     */
    final void printMatrix() {
        for (int i=0; i<4; i++) {
            System.err.print("| ");
            for (int j=0; j<4; j++) {
                System.err.print((float)(getValue(j, i)));
                if (j != 3)
                    System.err.print(" ; ");
            }
            System.err.println(" |");
        }
    }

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
     * LU decomposition with partial pivoting, done in place on a
     * row-major square matrix. The row permutation is stored in
     * <code>ix</code>.
     */
    static private boolean luDecompose(int size, double mx[], int ix[]) {
        int i,j,k;
        int tmpidx;
        double big, dum, sum, tmp;
        double vv[] = new double[size];
        
        boolean parity = true;

        // Get the implicit scaling of each row.
        for (i=0; i<size; i++) {
            tmp = 0.0;
            for (j=0; j<size; j++) {
                dum = Math.abs(mx[i*size+j]);
                if (dum > tmp)
                    tmp = dum;
            }
            // A row of zeros can never supply a pivot, so it is reported as singular before any
            // elimination.
            if (tmp == 0.0) {
                throw new UnsupportedOperationException("singular matrix");
            }
            // vv[i] is the reciprocal of the largest entry in row i, so pivots are chosen by
            // relative rather than absolute size.
            vv[i] = 1.0 / tmp;
        }

        // Start Crout's method.
        for (j=0; j<size; j++) {
            for (i=0; i<=j-1; i++) {
                sum = mx[i*size+j];
                for(k=0; k<=i-1; k++)
                    sum -= (mx[i*size+k] * mx[k*size+j]);
                mx[i*size+j] = sum;
            }
            big = 0.0;
            tmpidx = j;
            for (i=j; i<size; i++) {
                sum = mx[i*size+j];
                for (k=0; k<=j-1; k++)
                    sum -= (mx[i*size+k] * mx[k*size+j]);
                mx[i*size+j] = sum;
                // The pivot row has the largest scaled magnitude; >= picks the last of equal
                // candidates.
                if ((dum = vv[i] * Math.abs(sum)) >= big) {
                    big = dum;
                    tmpidx = i;
                }
            }
            if (j != tmpidx) {
                for (k=0; k<size; k++) {
                    dum = mx[tmpidx*size+k];
                    mx[tmpidx*size+k] = mx[j*size+k];
                    mx[j*size+k] = dum;
                }
                
                parity = !parity;
                // The scale factor follows its row. vv[j] is left alone because row j is never
                // searched again.
                vv[tmpidx] = vv[j];
            }
            // ix[j] records the swap made at step j; luSolve replays the swaps in the same order.
            ix[j] = tmpidx;
            if (mx[j*size+j] == 0.0) {
                // A zero pivot becomes LUDECOMPOSE_TINY so the division below stays finite;
                // luSolve then rejects any diagonal this small as singular.
                mx[j*size+j] = LUDECOMPOSE_TINY;
            }
            if (j != (size-1)) {
                dum = 1.0 / mx[j*size+j];
                for (i=(j+1); i<size; i++) {
                    mx[i*size+j] = mx[i*size+j] * dum;
                }
            }
        }
        return parity;
    }

    static private void luSolve(int size, double mx[], int ix[], double col[]) {
        int i,j;
        int ii, ll;
        double sum;

        // Rejects a singular decomposition, including pivots that luDecompose replaced with
        // LUDECOMPOSE_TINY.
        for (i=0; i<size; i++) {
            if (Math.abs(mx[i*size+i]) <= LUDECOMPOSE_TINY)
                throw new UnsupportedOperationException("singular matrix");
        }
        // ii marks the first nonzero right-hand entry, so the forward sums skip the leading zeros.
        ii = -1;
        for (i=0; i<size; i++) {
            ll = ix[i];
            
            sum = col[ll];
            // Applies the recorded row swap to the right-hand side during forward substitution.
            col[ll] = col[i];
            if (ii != -1) {
                for (j=ii; j<=(i-1); j++) {
                    sum -= (mx[i*size+j] * col[j]);
                }
            } else if (sum != 0.0) {
                ii = i;
            }
            col[i] = sum;
        }

        // Back substitution with the upper triangle; afterwards col holds the solution.
        for (i=(size-1); i>=0; i--) {
            sum = col[i];
            if (i < (size-1)) {
                for (j=(i+1); j<size; j++) {
                    sum -= (mx[i*size+j] * col[j]);
                }
            }
            col[i] = sum / mx[i*size+i];
        }
    }
    
    /**
     * Shared threshold: luDecompose inserts it for a zero pivot, and luSolve treats any diagonal
     * at or below it as singular.
     */
    private static final double LUDECOMPOSE_TINY = 1.0e-20;

    @Override
    public boolean equals(Object o) {
        // Entries are compared exactly and the identity flag is ignored. 0.0 and -0.0 compare
        // equal, and a NaN entry makes a transform unequal even to itself.
        if (o instanceof IlvMapAffineTransform) {
            IlvMapAffineTransform other = (IlvMapAffineTransform)o;
            int len = matrix.length;
            if (len != other.matrix.length) {
                return false;
            }
            for (int i = 0; i < len; i++) {
                if (matrix[i] != other.matrix[i]) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Adding 0.0 maps -0.0 to 0.0, so entries that equals treats as equal hash alike.
        int h = 1;
        for (int i = 0; i < matrix.length; i++) {
            long bits = Double.doubleToLongBits(matrix[i] + 0.0);
            h = 31 * h + (int)(bits ^ (bits >>> 32));
        }
        return h;
    }
}
