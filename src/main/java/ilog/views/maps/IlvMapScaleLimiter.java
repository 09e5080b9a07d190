/*
 * Listens to a view's transformer and undoes any change that pushes the zoom factor past the
 * bounds derived from maxScale and minScale. It restores the previous transformer, then zooms
 * about the view centre so the zoom factor lands on the exceeded bound. The scales are turned into
 * zoom factors with the linear unit of the manager's coordinate system, so the manager must be
 * georeferenced. setView moves the listener registration between views.
 */
package ilog.views.maps;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.event.TransformerChangedEvent;
import ilog.views.event.TransformerListener;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;

import java.awt.Dimension;

/**
 * This class is a TransformerListener that automatically zooms back on a view
 * when the zoom applied on the view exceeds certain limit scales.
 */
public class IlvMapScaleLimiter implements TransformerListener {
    /**
     * Stored as doubles but cast to float when turned into zoom factors, so values beyond float
     * range become infinite.
     */
    private double minScale;
    private double maxScale;
    private IlvManagerView view;

    /**
     * Creates an IlvMapScaleLimiter with a default min scale of
     * 1.4e-44 and a default max scale of 3.4028235E37.
     */
    public IlvMapScaleLimiter() {
        this(3.4028235E37F, 1.4e-44F);
    }

    /**
     * Creates an IlvMapScaleLimiter
     * @param maxScale the maximum allowed scale
     * @param minScale the minimum allowed scale
     */
    public IlvMapScaleLimiter(float maxScale, float minScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    /**
     * Converts a distance in screen pixels to the given unit. Pixels times the screen pixel size
     * in millimetres, divided by 1000, gives metres: with a 0.25 mm pixel, 400 pixels is 0.1 m
     * before conversion.
     */
    static double toUnitDistance(double distance,
                                 IlvLinearUnit unit) {
        return unit.fromMeters((distance *
                                IlvScaleController.GetScreenPixelSizeMM()) /
                               1000.0);
    }

    /**
     * Throws IllegalArgumentException for a manager with no coordinate system. For a system that
     * is neither geographic nor projected, the unit of its first axis is used.
     */
    private static IlvLinearUnit getLinearUnit(IlvManager mgr) {
        IlvCoordinateSystem coordsys =
            IlvCoordinateSystemProperty.GetCoordinateSystem(mgr);
        if (coordsys == null) {
            throw new IllegalArgumentException("The manager of the view is not georeferenced");
        }

        IlvLinearUnit unit = null;
        if (coordsys instanceof IlvGeographicCoordinateSystem) {
            unit = ((IlvGeographicCoordinateSystem)coordsys).
                    equivalentLinearUnit();
        } else if (coordsys instanceof IlvProjectedCoordinateSystem) {
            unit = ((IlvProjectedCoordinateSystem)coordsys).getLinearUnit();
        } else {
            unit = (IlvLinearUnit)coordsys.getUnit(0);
        }
        return unit;
    }

    /**
     * Implements TransformerListener.transformerChanged to limit the
     * zoom when needed.
     * @param e the transformer change event
     */
    @Override
    public void transformerChanged(TransformerChangedEvent e) {
        // Requires a view set with setView. Example: bound 4, old zoom 2, new zoom 8; the old
        // transformer is restored and a zoom of 4 / 2 = 2 brings the factor to 4.
        final IlvTransformer newValue = e.getNewValue();
        final IlvTransformer oldValue = e.getOldValue();
        final IlvLinearUnit linearUnit =
            getLinearUnit(view.getManager());
        final double nzf = IlvScaleController.GetZoomFactor((float)maxScale,
                                                            linearUnit);
        final double zf = IlvScaleController.GetZoomFactor((float)minScale,
                                                           linearUnit);
        final double amz = newValue.zoomFactor();
        if ((amz > nzf) || (amz < zf)) {
            IlvTransformer Tf = oldValue;
            // Without a previous transformer, the identity is restored.
            if (Tf == null) {
                Tf = new IlvTransformer();
            }

            // Detaching first keeps the corrective setTransformer and zoom from re-entering this
            // method; the listener is added back afterwards.
            view.removeTransformerListener(this);
            view.setTransformer(Tf);
            final Dimension d = view.getSize();
            double szf = 1.0;
            if (amz > nzf) {
                szf = nzf / Tf.zoomFactor();
            }
            if (amz < zf) {
                szf = zf / Tf.zoomFactor();
            }
            // Zooms about the view centre, so the centre stays fixed.
            view.zoom(new IlvPoint((float)Math.floor(d.width / 2.0f),
                                   (float)Math.floor(d.height / 2.0f)),
                      szf,
                      szf,
                      true);
            view.addTransformerListener(this);
        }
    }

    public double getMaxScale() {
        return maxScale;
    }

    /**
     * New bounds apply from the next transformer change; the current zoom is not rechecked.
     */
    public void setMaxScale(double scale) {
        maxScale = scale;
    }

    public double getMinScale() {
        return minScale;
    }

    public void setMinScale(double scale) {
        minScale = scale;
    }

    public IlvManagerView getView() {
        return view;
    }

    /**
     * Moves the listener from the previous view to this one; null detaches it.
     */
    public void setView(IlvManagerView view) {
        if (this.view != null) {
            this.view.removeTransformerListener(this);
        }
        this.view = view;
        if (this.view != null) {
            this.view.addTransformerListener(this);
        }
    }
}
