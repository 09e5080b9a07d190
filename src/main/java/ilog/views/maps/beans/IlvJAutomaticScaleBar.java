package ilog.views.maps.beans;

import ilog.views.IlvManagerView;
import ilog.views.event.NamedPropertyEvent;
import ilog.views.event.NamedPropertyListener;
import ilog.views.maps.IlvDisplayPreferences;
import ilog.views.maps.IlvDisplayPreferencesProperty;
import ilog.views.maps.IlvLinearUnit;

/**
 * Represents the automatic configurable Bean Scale bar.
 */
public class IlvJAutomaticScaleBar extends IlvJScaleBar {

    /**
     * One listener instance per bar, so it can be removed from the same manager it was added to.
     */
    private MyNamedPropertyChangeListener listener = new
         MyNamedPropertyChangeListener();

    /**
     * Sets the near distance unit. Applying this method will disable automatic mode on this component 
     * (the display preferences of the view won't be taken into account anymore). 
     * If you want to go back to automatic mode, you should also reset the <code>view</code> property.
     * @param dunit The new near distance unit.
     */
    @Override
    public void setNearUnit(IlvLinearUnit dunit) {
        // The listener is unhooked first so a later display-preferences change cannot overwrite
        // the unit chosen here.
        detachListener();
        super.setNearUnit(dunit);
    }

    /**
     * Sets the far distance unit. Applying this method will disable automatic mode on this component
     * (the display preferences of the view won't be taken into account anymore). 
     * If you want to go back to automatic mode, you should also reset the <code>view</code> property.
     * @param dunit The new far distance unit.
     */
    @Override
    public void setFarUnit(IlvLinearUnit dunit) {
        detachListener();
        super.setFarUnit(dunit);
    }

    /**
     * Sets the view.
     * When setting this View, we register a listener on it. As soon as this View
     * receives a change on the <code>DisplayPreferences</code> named property,
     * our Bean repaints itself on the correct unit.
     * @param view The view.
     */
    @Override
    public void setView(IlvManagerView view) {
        // This must run before super.setView, while getView() still returns the old view. Removing
        // before adding also keeps the listener from being registered twice when the new view
        // shares the old manager.
        if (getView() !=null) {
            getView().getManager().removeNamedPropertyListener(listener);
        }
        
        super.setView(view);
        // Units are taken from the new view at once instead of waiting for the next preferences
        // change.
        applyDisplayPreferences();

        if (view !=null) {
            view.getManager().addNamedPropertyListener(listener);
        }
    }

    /**
     * Calls the super setters so that applying preferences does not detach the listener, as the
     * public setters do. With no view or no preferences the units stay unchanged; otherwise near
     * and far get the same unit.
     */
    void applyDisplayPreferences() {
        if (getView() == null) {
            // nothing to do...
            return;
        }

        IlvDisplayPreferences pref =
        IlvDisplayPreferencesProperty.GetDisplayPreferences(
            getView().getManager());
        if (pref != null) {
            super.setNearUnit(pref.getDistanceUnit());
            super.setFarUnit(pref.getDistanceUnit());
        }
    }

    private void detachListener() {
        if (getView() != null) {
            getView().getManager().removeNamedPropertyListener(listener);
        }
    }

    final class MyNamedPropertyChangeListener implements NamedPropertyListener {
        public void propertyChanged(NamedPropertyEvent e) {
            // Other named properties are ignored, and so are null new values, since null fails
            // instanceof.
            if (e.getNewValue() instanceof IlvDisplayPreferencesProperty) {
                applyDisplayPreferences();
            }
        }
    }
}
