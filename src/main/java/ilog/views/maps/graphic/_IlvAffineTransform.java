/*
 * Wraps java.awt.geom.AffineTransform so map graphics can move between IlvTransformer and Java2D
 * matrices. The constructors and setTransformer copy an IlvTransformer's x11, x21, x12, x22, x0
 * and y0 into the scale, shear and translate slots, and asTransformer and toTransformer read them
 * back. The pre/concatenate helpers reuse one static scratch transform under the class lock. The
 * static converters hand back shared scratch objects, so their results hold only until the next
 * such call. computeRectTransform builds the scale-and-translate matrix that maps one rectangle
 * onto another.
 */
package ilog.views.maps.graphic;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.geom.AffineTransform;

/**
 * Utility class to handle transformations with Java2D.
 */
final class _IlvAffineTransform extends AffineTransform
{
    _IlvAffineTransform() {
        super();
    }

    _IlvAffineTransform(double m00,
                        double m10,
                        double m01,
                        double m11,
                        double m02,
                        double m12) {
        super(m00, m10, m01, m11, m02, m12);
    }
    
    _IlvAffineTransform(_IlvAffineTransform tx) {
        // Copies the six matrix entries in AffineTransform's constructor order: m00, m10, m01,
        // m11, m02, m12.
        super(tx.getScaleX(),
              tx.getShearY(),
              tx.getShearX(),
              tx.getScaleY(),
              tx.getTranslateX(),
              tx.getTranslateY());
    }
    
    _IlvAffineTransform(IlvTransformer trans) {
        // x21 goes into the shear-Y slot (m10) and x12 into shear-X (m01); setTransformer below
        // uses the same mapping.
        super(trans.getx11(),
              trans.getx21(),
              trans.getx12(),
              trans.getx22(),
              trans.getx0(),
              trans.gety0());
    }

    void setTransformer(IlvTransformer trans) {
        setTransform(trans.getx11(),
                     trans.getx21(),
                     trans.getx12(),
                     trans.getx22(),
                     trans.getx0(),
                     trans.gety0());
    }
    
    /**
     * With concatenate, tx acts on points before this transform; preConcatenate2 below makes tx
     * act after it.
     */
    void concatenate2(_IlvAffineTransform tx) {
        super.concatenate(tx);
    }
    
    void preConcatenate2(_IlvAffineTransform tx) {
        super.preConcatenate(tx);
    }
    
    // temporay transform to avoid allocations
    private static _IlvAffineTransform tempTransform = new _IlvAffineTransform();
    // temporay transoformer to avoid allocations
    private static IlvTransformer tempTransformer = new IlvTransformer();
    
    /**
     * Locks this instance and then the class, because tempTransform is one static object shared by
     * every instance and by fromTransformer.
     */
    synchronized void preTranslate(double tx, double ty) {
        synchronized (_IlvAffineTransform.class) {
            tempTransform.setToTranslation(tx, ty);
            preConcatenate(tempTransform);
        }
    }
    
    synchronized void preConcatenateTransformer(IlvTransformer trans) {
        synchronized (_IlvAffineTransform.class) {
            tempTransform.setTransformer(trans);
            preConcatenate(tempTransform);
        }
    }
    
    synchronized void concatenateTransformer(IlvTransformer trans) {
        synchronized (_IlvAffineTransform.class) {
            tempTransform.setTransformer(trans);
            concatenate(tempTransform);
        }
    }
    
    IlvTransformer asTransformer() {
        // The arguments here put shear X before shear Y, the reverse of AffineTransform's
        // constructor; this returns a new object, unlike toTransformer.
        return new IlvTransformer(getScaleX(),
                                  getShearX(),
                                  getShearY(),
                                  getScaleY(),
                                  getTranslateX(),
                                  getTranslateY());
    }


        // convert IlvTransformer -> _IlvAffineTransform
    synchronized static _IlvAffineTransform fromTransformer(IlvTransformer trans) {
        // Returns the shared scratch transform itself, so a later call to this method or to the
        // pre/concatenate helpers overwrites what the caller holds.
        tempTransform.setTransformer(trans);
        return tempTransform;
    }
    
    synchronized static IlvTransformer toTransformer(_IlvAffineTransform trans) {
        tempTransformer.setValues(trans.getScaleX(),
                                  trans.getShearX(),
                                  trans.getShearY(),
                                  trans.getScaleY(),
                                  trans.getTranslateX(),
                                  trans.getTranslateY());
        // The returned object is shared too, so copy its values before the next call.
        return tempTransformer;
    }
    
    static _IlvAffineTransform computeRectTransform(IlvRect src,
                                                                   IlvRect target,
                                                                   _IlvAffineTransform trans) {
        // Example: src (0,0,10,20) and target (100,50,30,40) give xs 3, ys 2 and offsets 100 and
        // 50, so src corner (10,20) maps to (130,90), the far target corner. A zero src width or
        // height yields an infinite or NaN scale.
        double xs = (double) target.width / src.width;
        double ys = (double) target.height / src.height;
        // A non-null trans is overwritten and returned, which avoids an allocation.
        if (trans != null) {
            trans.setTransform(xs,
                               0,
                               0,
                               ys,
                               target.x - xs * src.x,
                               target.y - ys * src.y);
        } else {
            trans = new _IlvAffineTransform(xs,
                                            0,
                                            0,
                                            ys,
                                            target.x - xs * src.x,
                                            target.y - ys * src.y);
        }
        return trans;
    }
}
