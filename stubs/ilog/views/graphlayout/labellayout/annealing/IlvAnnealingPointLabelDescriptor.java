/*
 * Stand-in for the framework class
 * ilog.views.graphlayout.labellayout.annealing.IlvAnnealingPointLabelDescriptor, which can't be
 * had here. Written from its one caller in this project (IlvMapLabeler): it tells the label
 * layout around what a label is placed (a reference graphic, or else a reference point), the
 * shape and half size of the path around that reference along which the label may slide, how
 * far from the path it may go and prefers to be, and on which side it prefers to be.
 */
package ilog.views.graphlayout.labellayout.annealing;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

public class IlvAnnealingPointLabelDescriptor {
    /** The path around the reference is an ellipse. */
    public static final int ELLIPTIC = 0;
    /** The path around the reference is a rectangle. */
    public static final int RECTANGULAR = 1;

    final IlvGraphic reference;
    final IlvPoint point;
    final int shape;
    final float halfWidth;
    final float halfHeight;
    final float maxDist;
    final float prefDist;
    final int direction;

    /**
     * Creates a descriptor.
     * @param label the label described.
     * @param ref the reference graphic, or null to use <code>pt</code>.
     * @param pt the reference point in manager coordinates (copied), used when ref is null.
     * @param shape {@link #ELLIPTIC} or {@link #RECTANGULAR}.
     * @param hw the half width the path adds around the reference.
     * @param hh the half height the path adds around the reference.
     * @param maxDist the largest distance of the label from the path.
     * @param prefDist the preferred distance of the label from the path.
     * @param dir the preferred side: 1 left, 2 right, 4 top, 8 bottom.
     */
    public IlvAnnealingPointLabelDescriptor(Object label, IlvGraphic ref, IlvPoint pt, int shape,
                                            float hw, float hh, float maxDist, float prefDist,
                                            int dir) {
        this.reference = ref;
        this.point = pt == null ? null : new IlvPoint(pt);
        this.shape = shape;
        this.halfWidth = hw;
        this.halfHeight = hh;
        this.maxDist = maxDist;
        this.prefDist = prefDist;
        this.direction = dir;
    }

    /** The path box: the reference (through t) grown by the half sizes. */
    IlvRect pathBox(IlvTransformer t) {
        IlvRect r;
        if (reference != null) {
            r = new IlvRect(reference.boundingBox(t));
        } else {
            IlvPoint p = new IlvPoint(point);
            if (t != null)
                t.apply(p);
            r = new IlvRect(p.x, p.y, 0, 0);
        }
        return new IlvRect(r.x - halfWidth, r.y - halfHeight, r.width + 2 * halfWidth,
                           r.height + 2 * halfHeight);
    }

    /** The preferred direction as an angle in view coordinates (y downwards). */
    double preferredAngle() {
        switch (direction) {
        case 1:
            return Math.PI;
        case 2:
            return 0;
        case 8:
            return Math.PI / 2;
        default:
            return -Math.PI / 2;
        }
    }
}
