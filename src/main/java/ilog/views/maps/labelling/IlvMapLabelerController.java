package ilog.views.maps.labelling;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;

import java.util.Vector;

/**
 * A labeler bound to one manager that lays out labels again when views, transformers or layers
 * change. It does this through the listener it creates.
 */
public class IlvMapLabelerController extends IlvMapLabeler
{
    private IlvManager manager;
    private _IlvMapLabelerListener listener;
    private Vector ignoredViews = null; 

    /**
     * Creates a labeler controller for the input manager
     * @param manager the input manager
     */
    public IlvMapLabelerController(IlvManager manager)
    {
        super();
        this.manager = manager;
        // The listener registers itself on the manager and on its current views, so automatic
        // layouts start as soon as this controller exists.
        listener = new _IlvMapLabelerListener(this);
    }
     
    /**
     * Gets the manager managed by this controller.
     */
    public IlvManager getManager()
    {
        return manager;
    }
    
    /**
     * Flags a view as ignored by the labeler
     * @param view the view to be ignored
     * @param ignore the ignore flag
     */
    public void setIgnoringView(IlvManagerView view, boolean ignore)
    {
    	// The list is created on the first ignored view. A view is never added twice, and
    	// un-ignoring a view that is not listed does nothing.
    	if(ignore == true)
    	{
    		if(isIgnoringView(view)==false)
    		{
    			if(ignoredViews==null)ignoredViews = new Vector();
    			ignoredViews.addElement(view);
    		}
    	}
    	else
    	{
    		if(isIgnoringView(view))
    		{
    			ignoredViews.removeElement(view);
    		}
    	}
    }

    /**
     * return TRUE if the view is ignored by the labeler
     */
    public boolean isIgnoringView(IlvManagerView view)
    {
    	// With no view ever ignored, the list is null and every view is laid out.
    	if(ignoredViews!=null)return ignoredViews.contains(view);
    	return false;
    }

}
