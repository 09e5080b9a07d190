package ilog.views.maps.theme;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.event.NamedPropertyEvent;
import ilog.views.event.NamedPropertyListener;
import ilog.views.event.TransformerChangedEvent;
import ilog.views.event.TransformerListener;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.text.internal.IlvDecimalFormatSymbolsFactory;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class manages the dynamic changes of styles of a collection of
 * layers of a view. The styles are replaced dynamically when the scale of the
 * view changes.
 */
public class IlvMapStyleController implements IlvPersistentObject, TransformerListener
{

    private HashMap layerStyleSets = new HashMap();

    private static final String LAYER_KEY = "layer";
    private static final String THEME_SET_KEY = "themeSet";
    private IlvManagerView view;
    private ArrayList dynamicStyleListeners;

    /**
     * A single instance, so setView can remove exactly the listener it added.
     */
    TransformerRemovePropertyListener transformerRemovePropertyListener = new TransformerRemovePropertyListener();

    public String toString() {
        return "IlvMapThemeController " + hashCode();
    }

    /**
     * Shared by all instances. The locale's separators are fixed when the class is loaded.
     */
    static DecimalFormat scaleFormat =
        new DecimalFormat("#,###,###,###",
                          IlvDecimalFormatSymbolsFactory.
                          getDecimalFormatSymbolsInstance(IlvLocaleUtil.getCurrentLocale()));

    public static String formatScale(String prefix, double scale)
    {
        String res;
        // The pattern has no fraction digits. Values above 100 are truncated and smaller ones are
        // rounded half-even, so 150.9 gives "150" but 50.9 gives "51".
        if (scale > 100)
            res = prefix + scaleFormat.format((int)scale);
        else
            res = prefix + scaleFormat.format(scale);
        return res;
    }

    /**
     * Creates an empty controller.
     */
    public IlvMapStyleController() {
    }

    /**
     * Constructor to deserialize the state of this object
     */
    public IlvMapStyleController(IlvInputStream stream)
        throws IlvReadFileException
    {
        try {
            // Reads layer/theme-set pairs in the order write emits them. The loop only ends when a
            // LAYER_KEY or THEME_SET_KEY field is not found.
            while (true) {
                Object rawLayer = stream.readPersistentObject(LAYER_KEY);
                Object rawTheme = stream.readPersistentObject(THEME_SET_KEY);
                IlvMapLayer layer = (IlvMapLayer)rawLayer;
                IlvMapStyleSet themeSet = (IlvMapStyleSet)rawTheme;
                layerStyleSets.put(layer, themeSet);
            }
        } catch (IlvFieldNotFoundException exc) {
            // no more stored layer/theme pairs
        }
    }

    /**
     * Serializes this object
     */
    public void write(IlvOutputStream stream)
        throws IOException
    {
        // Each layer is written immediately before its style set, under fixed keys, so the stream
        // constructor can pair them again.
        Iterator ite = layerStyleSets.keySet().iterator();
        while (ite.hasNext()) {
            IlvMapLayer layer = (IlvMapLayer)ite.next();
            IlvMapStyleSet themeSet = (IlvMapStyleSet)layerStyleSets.get(layer);
            stream.write(LAYER_KEY, layer);
            stream.write(THEME_SET_KEY, themeSet);
        }
    }

    /**
     * Adds a particular style theme for a given layer
     *
     * @param maxScale defines the scale limit for the given style.
     * @param style the style to use for rendering
     * @param originalStyle the style associated by default with the layer
     * @param layer the layer
     * @param description a short description to label the style in GUI
     */
    void addStyleTheme(double maxScale,
                       IlvMapStyle style,
                       IlvMapStyle originalStyle,
                       IlvMapLayer layer,
                       String description) {
        // The first theme for a layer creates its style set. With no originalStyle given, a copy
        // of the layer's current style becomes the default, so later edits to the layer's style
        // leave the default unchanged.
        IlvMapStyleSet themeSet = (IlvMapStyleSet)layerStyleSets.get(layer);
        if (themeSet == null) {
            if (originalStyle == null) {
                IlvMapStyle tmpStyle = layer.getStyle();
                originalStyle = (tmpStyle == null) ? null : tmpStyle.copy();
            }
            themeSet = new IlvMapStyleSet(originalStyle);
            layerStyleSets.put(layer, themeSet);
        }
        IlvMapDynamicStyle theme =
            new IlvMapDynamicStyle(maxScale, style, description);
        themeSet.addTheme(theme);
    }

    /**
     * Adds the given style theme for a given {@link IlvMapLayer}.
     * If the layer has no themes yet, a copy of its current style is kept
     * as its default style.
     * @param layer The layer the theme is added to.
     * @param style The style theme to add.
     */
    public void addTheme(IlvMapLayer layer,
                         IlvMapDynamicStyle style) {
        IlvMapStyleSet themeSet = (IlvMapStyleSet)layerStyleSets.get(layer);
        if (themeSet == null) {
            // Same rule as addStyleTheme: the default style is a copy of the layer's style taken
            // when the first theme is added.
            IlvMapStyle tmpStyle = layer.getStyle();
            IlvMapStyle originalStyle = (tmpStyle == null) ? null : tmpStyle.copy();
            themeSet = new IlvMapStyleSet(originalStyle);
            layerStyleSets.put(layer, themeSet);
        }
        themeSet.addTheme(style);
    }

    /**
     * Sets the styles used by the layer.
     * <p>
     * Warning: This method will reset all the styles added previously for this
     * layer.
     * @param layer The layer whose style will be changed.
     * @param styles An array containing the styles to use.
     */
    public void setThemes(IlvMapLayer layer, IlvMapDynamicStyle[] styles) {
        IlvMapStyleSet themeSet = (IlvMapStyleSet)layerStyleSets.get(layer);
        if (themeSet != null) {
            // The existing set stays in the map, so addTheme reuses it and takes no new copy of
            // the layer's current style as default.
            themeSet.clearThemes();
        }
        // styles must not be null. The layer's style is not reapplied here; that waits for the
        // next transformer change or updateCurrentTheme.
        for (int i = 0; i < styles.length; i++) {
            addTheme(layer, styles[i]);
        }
    }

    /**
     * Adds a particular style theme for a given {@link IlvMapLayer} using its current style at the time of adding
     * the theme.
     * @param maxScale Defines the scale limit for the given theme.
     * @param layer The layer whose style will be used as a theme.
     * @param description The theme's description.
     */
    public void addTheme(double maxScale,
                         IlvMapLayer layer,
                         String description) {
        // This copy becomes the theme's style. When it is the layer's first theme, addStyleTheme
        // takes a second, separate copy as the default.
        IlvMapStyle tmpStyle = layer.getStyle();
        IlvMapStyle originalStyle = (tmpStyle == null) ? null : tmpStyle.copy();
        addStyleTheme(maxScale, originalStyle, null, layer, description);
    }

    /**
     * Removes the specified theme.
     * @param layer The layer whose style theme will be deleted.
     * @param theme The style theme to remove.
     */
    public void removeTheme(IlvMapLayer layer, IlvMapDynamicStyle theme) {
        IlvMapStyleSet themeSet = (IlvMapStyleSet)layerStyleSets.get(layer);
        if (themeSet != null) {
            themeSet.getThemes().remove(theme);
            // Reapplies styles for every layer at the current scale, so a removed theme stops
            // showing at once.
            updateCurrentTheme();
        }
    }

    public void addDynamicStyleListener(DynamicStyleListener l) {
        if (dynamicStyleListeners == null) {
            dynamicStyleListeners = new ArrayList();
        }
        dynamicStyleListeners.add(l);
    }

    public void removeDynamicStyleListener(DynamicStyleListener l) {
        if (dynamicStyleListeners == null)
            return;
        dynamicStyleListeners.remove(l);
    }

    public IlvManagerView getView() {
        return view;
    }

    public void setView(IlvManagerView view) {
        // Detaches from the previous view first, so the controller listens to at most one view and
        // one manager.
        if (this.view != null) {
            this.view.removeTransformerListener(this);
            this.view.getManager().removeNamedPropertyListener(transformerRemovePropertyListener);
        }
        this.view = view;
        if (this.view != null) {
            this.view.addTransformerListener(this);
            this.view.getManager().addNamedPropertyListener(transformerRemovePropertyListener);
        }
    }

    // Stops listening to the view when the controller property is removed from the manager
    final private class TransformerRemovePropertyListener implements NamedPropertyListener {
        public void propertyChanged(NamedPropertyEvent nevent) {
            // On events of type 2 for this property name, the controller stops following the view
            // that is current at that moment.
            if (nevent.getType() == 2) {
                if ("__IlvMapStyleControllerProperty".equals(nevent.getPropertyName())) {
                    view.removeTransformerListener(IlvMapStyleController.this);
                    view.getManager().removeNamedPropertyListener(this);
                }
            }
        }
    }

    /**
     * Returns the style themes defined for the specified layer.
     * @param layer The layer whose style themes will be returned.
     * @return An array containing all the styles in this theme.
     */
    public IlvMapDynamicStyle[] getThemes(IlvMapLayer layer) {
        IlvMapStyleSet themeSet = (IlvMapStyleSet)layerStyleSets.get(layer);
        if (themeSet == null) {
            return new IlvMapDynamicStyle[0];
        } else {
            return (IlvMapDynamicStyle[])themeSet.getThemes().toArray(new IlvMapDynamicStyle[0]);
        }
    }

    /**
     * Returns the style theme used for the specified layer at the specified scale.
     * This method returns <CODE>null</CODE> if no style themes have been defined
     * for the layer.
     * @param layer The layer whose style theme will be returned.
     * @param scale The requested scale.
     * @return The style theme used for the specified layer at the specified scale.
     */
    public IlvMapDynamicStyle getTheme(IlvMapLayer layer, double scale) {
    	IlvMapStyleSet themeSet = (IlvMapStyleSet)layerStyleSets.get(layer);
    	if (themeSet == null) {
    		return null;
    	} else {
    		return themeSet.getTheme(scale);
    	}
    }
    
    /**
     * Returns the style used for the specified layer at the specified scale.
     * If there is no theme for the provided scale, the default style of the
     * layer's themes is returned.
     * @param layer The layer whose style theme will be returned.
     * @param scale The requested scale.
     * @return The style used for the specified layer at the specified scale.
     * Returns <CODE>null</CODE> if no style themes have been defined for the layer.
     */
    public IlvMapStyle getStyle(IlvMapLayer layer, double scale) {
    	IlvMapDynamicStyle theme = getTheme(layer, scale);
    	IlvMapStyle style = null;
    	if ( theme != null ) {
    		style = theme.getStyle();
    	} else {
    		IlvMapStyleSet themeSet = (IlvMapStyleSet)layerStyleSets.get(layer);
    		if ( themeSet != null ) {
    			style = themeSet.getDefaultStyle();
    		}
    	}
    	return style;
    }

    /**
     * Returns the live map, not a copy, so callers in the package change the controller's state
     * directly.
     */
    HashMap getLayerStyleSets() {
        return layerStyleSets;
    }

    public void transformerChanged(TransformerChangedEvent evt) {
        updateCurrentTheme();
    }

    public void updateCurrentTheme() {
        // With no view set, updateTheme returns at once and nothing changes.
        IlvManagerView view = getView();
        Iterator layers = getLayerStyleSets().keySet().iterator();
        while (layers.hasNext()) {
            IlvMapLayer mapLayer = (IlvMapLayer)layers.next();
            updateTheme(view, mapLayer);
        }
    }

    public void updateTheme(IlvManagerView view, IlvMapLayer mapLayer) {
        if (view == null)
            return ;
        // Inverts the computed view scale (a denominator), so a view at 1/25000 gives 0.00004.
        double scale = 1. / IlvMapUtil.computeViewScale(view);
        IlvMapStyleSet themeSet = (IlvMapStyleSet)layerStyleSets.get(mapLayer);
        if (themeSet == null)
            return;

        IlvMapDynamicStyle theme = themeSet.getTheme(scale);
        IlvMapStyle newStyle;
        if (theme != null) {
            newStyle = theme.getStyle();
        } else {
            // No theme matched this scale, so the set's default style is used.
            newStyle = themeSet.getDefaultStyle();
        }
        // The style is set again, and listeners are told, also when the style object is unchanged
        // but its view visibility disagrees with the manager layer's visibility in this view.
        if (newStyle != mapLayer.getStyle()
            || !matchesViewVisibility(view, newStyle, mapLayer)) {
            // Read before setStyle so the event carries the old style.
            IlvMapStyle previousStyle = mapLayer.getStyle();
            mapLayer.setStyle(newStyle);
            fireDynamicStyleChanged(theme,
                                    mapLayer,
                                    previousStyle,
                                    newStyle);
        }
    }

    /**
     * Returns true, meaning no mismatch, whenever the check cannot be made: no style, no view, no
     * manager, or a manager layer with index -1. A null style falls back to the layer's current
     * style.
     */
    static boolean matchesViewVisibility(IlvManagerView view, IlvMapStyle style, IlvMapLayer layer) {
        if (style == null) {
            style = layer.getStyle();
        }
        if (style == null) {
            return true;
        }
        if (view == null) {
            return true;
        }
        IlvManager m = layer.getManager();
        if (m == null) {
            return true;
        }
        IlvManagerLayer managerLayer = layer.getManagerLayer();
        if (managerLayer == null || managerLayer.getIndex() == -1) {
            return true;
        }
        boolean viewVisible = style.isVisibleInView();
        boolean mgrVisible = m.isVisible(view, managerLayer.getIndex());
        if (mgrVisible != viewVisible) {
            return false;
        }
        return true;
    }

    void fireDynamicStyleChanged(IlvMapDynamicStyle style,
                                 IlvMapLayer layer,
                                 IlvMapStyle previousStyle,
                                 IlvMapStyle newStyle)
    {
        // The listener list is only created when the first listener is added, so null means there
        // are no listeners.
        if (dynamicStyleListeners == null)
            return ;
        Iterator listeners = dynamicStyleListeners.iterator();
        // One event object is shared by all listeners.
        DynamicStyleEvent evt = new DynamicStyleEvent(style,
                                                      layer,
                                                      previousStyle,
                                                      newStyle);
        while (listeners.hasNext()) {
            DynamicStyleListener l = (DynamicStyleListener)listeners.next();
            l.dynamicStyleChanged(evt);
        }
    }

}
