/*
 * Keeps labels laid out as the manager's views and layers change. The constructor subscribes to
 * the controller's manager for view and layer events, and to every existing view for component and
 * transformer events. viewChanged adds or removes the per-view subscriptions for views that come
 * or go later. Resizing, showing or re-transforming a view lays out that view again. A visibility
 * change or removal of a layer the controller labels lays out every view of the manager. Each
 * relayout goes through performLayout, which skips views the controller ignores.
 */
package ilog.views.maps.labelling;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.event.ManagerLayerEvent;
import ilog.views.event.ManagerLayerInsertedEvent;
import ilog.views.event.ManagerLayerListener;
import ilog.views.event.ManagerLayerMovedEvent;
import ilog.views.event.ManagerLayerRemovedEvent;
import ilog.views.event.ManagerLayerVisibilityEvent;
import ilog.views.event.ManagerViewsChangedEvent;
import ilog.views.event.ManagerViewsChangedListener;
import ilog.views.event.TransformerChangedEvent;
import ilog.views.event.TransformerListener;
import ilog.views.graphlayout.labellayout.IlvLabelLayoutReport;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Enumeration;

final class _IlvMapLabelerListener implements
                                  ComponentListener,
                                  TransformerListener,
                                  ManagerViewsChangedListener,
                                  ManagerLayerListener
{

    /**
     * Supplies the manager, the layer list, the ignored-view check and the layout itself.
     */
    IlvMapLabelerController controller;

    /**
     * Creates a labeler Listener for the manager of the input controller
     * @param controller the input controller
     */
    public _IlvMapLabelerListener(IlvMapLabelerController controller)
    {
        this.controller = controller;
        IlvManager manager = controller.getManager();
        manager.addManagerViewsListener(this);
        manager.addManagerLayerListener(this);

        for (Enumeration e = manager.getViews(); e.hasMoreElements();)
        {
            IlvManagerView view = (IlvManagerView) e.nextElement();
            view.addComponentListener(this);
            view.addTransformerListener(this);
        }
    }
    
    /**
     * Returns null for an ignored view, the same result the controller gives when labeling is
     * disabled.
     */
    public IlvLabelLayoutReport performLayout(IlvManagerView view)
    {
    	if(controller.isIgnoringView(view)==false)
    	{
    		return controller.performLayout(view);
    	}
    	return null;
    }

    // -----------------------------------------------------------------------
    // implements ComponentListener
    // -----------------------------------------------------------------------

	public void componentResized(ComponentEvent event)
	{
		// The source is the view this listener was added to, so the cast holds. A new size changes
		// the visible region and therefore the set of labels.
		performLayout((IlvManagerView)event.getSource());
	}

	public void componentHidden(ComponentEvent event)
	{
	}

	public void componentMoved(ComponentEvent event)
	{
	}

	public void componentShown(ComponentEvent event)
	{
		performLayout((IlvManagerView)event.getSource());
	}

    // -----------------------------------------------------------------------
    // implements ManagerViewChangedListener
    // -----------------------------------------------------------------------

	public void viewChanged(ManagerViewsChangedEvent event)
	{
		// Event types other than added and removed are ignored.
		IlvManagerView view = event.getManagerView();
		switch (event.getType())
		{
			case 1: // view added
				view.addComponentListener(this);
				view.addTransformerListener(this);
				break;
			case 2: // view removed
				view.removeComponentListener(this);
				view.removeTransformerListener(this);
				break;
		}
	}

    // -----------------------------------------------------------------------
    // implements TransformerListener
    // -----------------------------------------------------------------------

	public void transformerChanged(TransformerChangedEvent event)
	{
		// Zooming or panning changes which labels are visible and their boxes in view coordinates.
		performLayout((IlvManagerView)event.getSource());
	}

    // -----------------------------------------------------------------------
    // implements ManagerLayerListener
    // -----------------------------------------------------------------------
	public void layerChanged(ManagerLayerEvent event)
	{
		// Only visibility changes matter. The loop checks by identity that the layer is one the
		// controller labels; otherwise nothing is redone.
		if (event instanceof ManagerLayerVisibilityEvent)
		{
			IlvManagerLayer layer = event.getLayer();
			boolean ok = false;
			for (Enumeration e = controller.getManagerLayers();
					e.hasMoreElements();)
			{
				if (e.nextElement() == layer)
				{
					ok = true;
					break;
				}
			}
			if (!ok)
			{
				return;
			}
			// The layer can show labels in any view, so every view of the manager is laid out
			// again.
			Enumeration views = event.getManager().getViews();
			while (views.hasMoreElements())
			{
				performLayout((IlvManagerView)views.nextElement());
			}
		}
	}

	public void layerInserted(ManagerLayerInsertedEvent event)
	{
	}

	public void layerMoved(ManagerLayerMovedEvent event)
	{
	}

	public void layerRemoved(ManagerLayerRemovedEvent event)
	{
		IlvManagerLayer layer = event.getLayer();
		boolean ok = false;
		for (Enumeration e = controller.getManagerLayers();
				e.hasMoreElements();)
		{
			if (e.nextElement() == layer)
			{
				ok = true;
				break;
			}
		}
		if (!ok)
		{
			return;
		}
		// The layer is dropped from the controller so later layouts no longer scan it. Then every
		// view that is not ignored is laid out again.
		controller.removeManagerLayer(layer);
		Enumeration views = event.getManager().getViews();
		while (views.hasMoreElements())
		{
			performLayout((IlvManagerView)views.nextElement());
		}
	}

}
