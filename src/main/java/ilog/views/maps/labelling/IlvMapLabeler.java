/*
 * Places map labels with an annealing label layout, using only the labels that fall inside one
 * view. performLayout gathers every visible anchored label that intersects the visible region,
 * taken from each registered manager layer visible in the view. registerLabel turns each one into
 * a layout label plus an obstacle for its anchor. The anonymous labeling model built in the
 * constructor gives those two lists to the layout, measures boxes in view coordinates and writes
 * each result back as an anchored-label offset. The model reads the view field, which
 * performLayout sets before the layout runs and clears afterwards, so the model can only be used
 * during that call.
 */
package ilog.views.maps.labelling;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.graphlayout.labellayout.IlvLabelLayoutReport;
import ilog.views.graphlayout.labellayout.IlvLabelingModel;
import ilog.views.graphlayout.labellayout.annealing.IlvAnnealingLabelLayout;
import ilog.views.graphlayout.labellayout.annealing.IlvAnnealingPointLabelDescriptor;
import ilog.views.maps.graphic.IlvAnchoredLabel;
import ilog.views.maps.graphic.IlvMapLabel;

import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Vector;

public class IlvMapLabeler
{
    /**
     * View being laid out; it is non-null only inside performLayout and is read by the model's
     * getReferenceTransformer.
     */
    private IlvManagerView view;
    /**
     * Layers scanned by performLayout; addManagerLayer keeps them free of duplicates.
     */
    private Vector managerLayers = new Vector();

    /**
     * The layout algorithm
     */
    private IlvAnnealingLabelLayout labelLayout;
    /**
     * Adapter the layout reads from: it exposes the labels and obstacles and applies the computed
     * moves.
     */
    private IlvLabelingModel labelingModel;

    /**
     * The layout parameters
     */
    private IlvMapLayoutParameters layoutParameters;

    /**
     * Are labels active
     */
    private boolean enabled = true;

    /**
     * The objects to be labeled and the obstacles used during the computation
     */
    private Vector labels = new Vector();
    /**
     * Both lists are refilled by every performLayout. obstacles holds one anchor, a graphic or a
     * point, for each registered anchored label, even when that label itself is skipped.
     */
    private Vector obstacles = new Vector();

    /**
     * Creates an automatic labeler.
     */
    public IlvMapLabeler()
    {
        labelLayout = new IlvAnnealingLabelLayout();
        labelingModel = new IlvLabelingModel()
            {
                // The layout gives the new top-left corner in view coordinates, and its distance
                // from the label's current box corner becomes the anchored label's offset. For
                // example, oldBB.x 100 and xLabel 112 give an x offset of 12.
                public void moveLabel(Object obj,
                                      float xLabel, float yLabel,
                                      boolean single)
                {
                    IlvMapLabel label = (IlvMapLabel) obj;
                    IlvRect oldBB = label.boundingBox(getReferenceTransformer());
                    float xLabelOffset = xLabel-oldBB.x;
                    float yLabelOffset = yLabel-oldBB.y;
                    IlvAnchoredLabel anchoredLabel=IlvAnchoredLabel.GetAnchoredLabel(label);
                    anchoredLabel.setLabelOffset(xLabelOffset, yLabelOffset);
                }

                public Enumeration getLabels()
                {
                    return labels.elements();
                }

                public Enumeration getObstacles()
                {
                    return obstacles.elements();
                }

                // A graphic's box is grown by distFromOtherObstacles on every side, so with 1 a
                // 10x10 box becomes 12x12. A point becomes a square of side twice that distance
                // around its transformed position, so a zero distance gives an empty box. Any
                // other object gets null. The parameters field is read directly; performLayout
                // fills it through getLayoutParameters before the layout calls here.
                public IlvRect boundingBox(Object object)
                {
                    IlvRect bb = null;
                    IlvTransformer t = getReferenceTransformer();
                    float distFromOtherObstacles = layoutParameters
                        .getDistFromOtherObstacles();
                    if (object instanceof IlvGraphic)
                    {
                        IlvGraphic gr = (IlvGraphic) object;
                        bb = new IlvRect(gr.boundingBox(t));
                        bb.x -= distFromOtherObstacles;
                        bb.y -= distFromOtherObstacles;
                        bb.width += 2f * distFromOtherObstacles;
                        bb.height += 2f * distFromOtherObstacles;
                    }
                    else if (object instanceof IlvPoint)
                    {
                        // The point is copied because apply changes it in place, and the stored
                        // obstacle must keep its manager coordinates.
                        IlvPoint p = new IlvPoint(((IlvPoint) object).x,
                                                  ((IlvPoint) object).y);
                        if (t != null) t.apply(p);
                        bb = new IlvRect(p.x - distFromOtherObstacles,
                                         p.y - distFromOtherObstacles,
                                         2f * distFromOtherObstacles,
                                         2f * distFromOtherObstacles);
                    }
                    return bb;
                }

                public boolean isObstacle(Object object)
                {
                    return (object instanceof IlvGraphic
                            || object instanceof IlvPoint);
                }

                public boolean isLabel(Object object)
                {
                    return object instanceof IlvMapLabel;
                }

                public IlvTransformer getReferenceTransformer()
                {
                    return IlvMapLabeler.this.view.getTransformer();
                }

                // Returns the area of the two boxes' intersection after widening it by dist/2 on
                // each side, so boxes closer than dist still count. For example, label x 0..10,
                // obstacle x 11..20 and dist 2 give x 10..11, a width of 1. Returns zero when
                // nothing remains.
                public double getLabelOverlap(Object labelObject,
                                              IlvRect labelBB, Object obstacle,
                                              IlvRect obstacleBB,
                                              float dist)
                {
                    final float x = Math.max(labelBB.x, obstacleBB.x)
                        - 0.5f * dist;
                    final float xMax = Math
                        .min(labelBB.x + labelBB.width,
                             obstacleBB.x + obstacleBB.width)
                        + 0.5f * dist;
                    final float y = Math.max(labelBB.y, obstacleBB.y)
                        - 0.5f * dist;
                    final float yMax = Math
                        .min(labelBB.y + labelBB.height,
                             obstacleBB.y + obstacleBB.height)
                        + 0.5f * dist;
                    if (x < xMax && y < yMax)
                        return (double) (xMax - x) * (yMax - y);
                    else
                        return 0;
                }

                // Grows only bb1 by dist on every side, then returns the area it shares with bb2.
                // For example, bb1 x 0..10, bb2 x 12..20 and dist 3 give x 12..13.
                public double getObstacleOverlap(Object obstacle1BB,
                                                 IlvRect bb1,
                                                 Object obstacle2,
                                                 IlvRect bb2, float dist)
                {
                    final float x = Math.max(bb1.x - dist, bb2.x);
                    final float xMax = Math.min(bb1.x + bb1.width + dist, bb2.x
                                                + bb2.width);
                    final float y = Math.max(bb1.y - dist, bb2.y);
                    final float yMax = Math.min(bb1.y + bb1.height + dist, bb2.y
                                                + bb2.height);
                    if (x < xMax && y < yMax)
                        return (double) (xMax - x) * (yMax - y);
                    else
                        return 0;
                }
            };
        // Binds the model to the layout so that labels, obstacles and moves all go through it.
        labelLayout.attach(labelingModel);
        labelLayout.setInputCheckEnabled(false);
    }

    /**
     * Gets labels layout algorithm.
     * 
     * @return the layout reference 
     */
    public IlvAnnealingLabelLayout getLabelLayout()
    {
        return labelLayout;
    }

    /**
     * Gets parameters of this layout.
     * 
     * @return the layout parameters 
     */
    public IlvMapLayoutParameters getLayoutParameters()
    {
        // Created lazily, so the parameters exist once performLayout has called this; the model
        // and registerLabel then read the field directly.
        if (layoutParameters == null)
            layoutParameters = new IlvMapLayoutParameters();
        return layoutParameters;
    }

    /**
     * Changes and set parameters for this layout
     * 
     * @param layoutParameters the new parameters
     */
    public void setLayoutParameters(IlvMapLayoutParameters layoutParameters)
    {
        this.layoutParameters = layoutParameters;
    }

    /**
     * Adds a layer on which layout will be applied.
     * 
     * @param mLayer the managerLayer
     */
    public void addManagerLayer(IlvManagerLayer mLayer)
    {
        // Adding a layer twice has no effect.
        if (!managerLayers.contains(mLayer))
            managerLayers.add(mLayer);
    }

    /**
     * Removes a layer on which layout will be applied.
     * 
     * @param mLayer the managerLayer
     */
    public void removeManagerLayer(IlvManagerLayer mLayer)
    {
        managerLayers.remove(mLayer);
    }

    /**
     * Gets the managerLayers on which labels will be placed.
     * 
     * @return an enumeration of the managerLayers
     */
    public Enumeration getManagerLayers()
    {
        return managerLayers.elements();
    }

    /**
     * performLayout only passes IlvAnchoredLabel graphics, so the cast holds. A label that is not
     * visible at transformer t is not given to the layout, but its anchor is still added as an
     * obstacle so that other labels avoid it.
     */
    private void registerLabel(IlvGraphic graphic, IlvTransformer t)
        throws IllegalArgumentException
    {
        IlvAnchoredLabel anchoredLabel = (IlvAnchoredLabel) graphic;
        IlvMapLabel label = anchoredLabel.getLabel();
        if (label != null && !label.isVisible(t)) label = null;

        // add the label

        IlvGraphic ref = null;
        IlvPoint pt = null;
        // The anchor is either the whole reference graphic or only its reference point. The other
        // one of ref and pt stays null, and the descriptor receives both.
        if (layoutParameters.isUsingGraphicReference())
           ref = anchoredLabel.getReference();
        else
           pt = anchoredLabel.getReferencePoint();
        IlvMapLayoutParameters layoutParams = getLayoutParameters();

        if (label != null)
        {
            // Every label gets the same shape, path size, distance and direction settings from the
            // current parameters.
            IlvAnnealingPointLabelDescriptor desc 
                = new IlvAnnealingPointLabelDescriptor(label, ref, pt, 
                                    layoutParams.getObstacleShape(),
                                    layoutParams.getHalfPathWidth(),
                                    layoutParams.getHalfPathHeight(), 
                                    layoutParams.getMaxDistFromPath(),
                                    layoutParams.getPreferredDistFromPath(),
                                    layoutParams.getPreferredDirection());
            labelLayout.setLabelDescriptor(label, desc);
            labels.add(label);
        }

        // add the anchor point
        if (ref != null)
            obstacles.add(ref);
        else
            obstacles.add(pt);
    }

    /**
     * Do the layout of labels for a specific view. During the layout, only
     * the labels and their associated reference graphics in the view
     * passed as parameter will be took into account.
     * 
     * @param view the view
     * @return an
     * <code>IlvLabelLayoutReport</code> describing the layout operation that 
     * has just ended.
     */
    public IlvLabelLayoutReport performLayout(IlvManagerView view)
    {
        // When disabled, returns null and leaves the labels where they are.
        if (!enabled) return null;

        IlvMapLayoutParameters layoutParams = getLayoutParameters();
        // The offsets are pushed to the layout on each run, so parameter changes made since the
        // last call take effect.
        labelLayout.setLabelOffset(layoutParams.getLabelOffset());
        labelLayout.setObstacleOffset(layoutParams.getObstacleOffset());

        this.view = view;

        // clear the labels list before adding labels :
        labels.clear();
        obstacles.clear();

        // create the bounding box of the visible region :
        Dimension d = view.getSize();

        IlvTransformer t = this.view.getTransformer();
        // viewBB is the view's pixel rectangle. generalBB is that rectangle mapped back to manager
        // coordinates through the inverse transformer, and intersects uses both to pick what is on
        // screen.
        final IlvRect viewBB = new IlvRect(0, 0, d.width, d.height);
        final IlvRect generalBB = new IlvRect(viewBB);
        if (t != null) t.boundingBox(generalBB, true);
        int labelNumber = 0;
        // register the labels
        int layerCount = managerLayers.size();
        Enumeration e = getManagerLayers();
        while(e.hasMoreElements()) 
        {
            IlvManagerLayer curMLayer = (IlvManagerLayer)e.nextElement();
            // Layers hidden in this view contribute neither labels nor obstacles.
            if (curMLayer.isVisible(view))
            {
                IlvGraphicEnumeration enu = curMLayer.getElements();
                while (enu.hasMoreElements())
                {
                    IlvGraphic gr = enu.nextElement();
                    if (gr.isVisible() && gr instanceof IlvAnchoredLabel)
                    {
                        if (gr.intersects(generalBB, viewBB, t))
                        {
                            // The label's own offset is reset to zero before registration, so its
                            // box is measured from the unshifted position.
                            IlvMapLabel label = ((IlvAnchoredLabel) gr).getLabel();
                            if (label!=null) 
                                label.setOffset(0,0);
                            registerLabel(gr, t);
                            labelNumber++;
                        }
                    }
                 } // end while cur elements
            } // end if visible
        } // end for all layers

        // The layout calls back into the model here. The view is cleared afterwards, so the model
        // cannot be used between runs.
        IlvLabelLayoutReport report = labelLayout.performLayout(false,false);
        this.view = null;
        return report;
    }

    /**
     * Enables or disables labelling.
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * Gets whether or not labelling is enabled.
     *
     * @return true if enabled, false if disabled
     */
    public boolean isEnabled()
    {
        return enabled;
    }

}
