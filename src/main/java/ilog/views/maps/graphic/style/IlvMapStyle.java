package ilog.views.maps.graphic.style;

import ilog.views.IlvGraphic;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.graphic.IlvInheritable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * A style object holds the attributes used to represent map objects.
 * 
 * <p>Attributes that are not defined locally in a style are inherited from its
 * parent style, if any. When an attribute is defined neither locally nor in the
 * parent, the default value of the style is used by the accessors that take
 * defaults into account.
 * 
 * <p>An attribute filter can be set on the style; it then provides attribute values
 * for the graphic associated with this style.
 * @see ilog.views.maps.graphic.IlvInheritable
 */
public class IlvMapStyle implements IlvPersistentObject, IlvInheritable {

    private final static String EOS_MARKER = "eos";
	
    /** The legend group.
     * 
     * @see #setLegendGroup(String)
     */
    public static final String LEGEND_GROUP = "legendGroup";

    /**
     * The category.
     * 
     * @see #setCategory(String)
     */
    public static final String CATEGORY = "category";

    /**
     * The parent (type IlvMapStyle).
     * 
     * @see #setParent(IlvMapStyle)
     */
    public static final String PARENT = "parent";

    /**
     * Always on top flag.
     * 
     * @see #setAlwaysOnTop(boolean)
     */
    public static final String ALWAYS_ON_TOP = "alwaysOnTop";

    /**
     * The label attribute (text to display for a label)
     * 
     * @see #setLabelAttribute(String)
     */
    public static final String LABEL_ATTRIBUTE = "labelAttribute";

    /**
     * The definition of the attributes.
     * 
     * @see #setAttributeInfo(IlvAttributeInfoProperty)
     */
    public static final String ATTRIBUTE_INFO = "attributeInfo";

    /**
     * The alpha value.
     * 
     * @see #setAlpha(float)
     */
    public static final String ALPHA = "alpha";
    
    /**
     * The visible in overview value.
     * 
     * @see #setVisibleInOverview(boolean)
     */
    public static final String VISIBLE_IN_OVERVIEW = "visibleInOverview";
    
    /**
     * The visible in view value.
     * 
     * @see #setVisibleInView(boolean)
     */
    public static final String VISIBLE_IN_VIEW = "visibleInView";
    
    /**
     * The visible in 3DView value.
     * 
     * @see #setVisibleIn3DView(boolean)
     */
    public static final String VISIBLE_IN_3DVIEW = "visibleIn3DView";

    /**
     * The visible in tree value.
     * 
     * @see #setVisibleInTree(boolean)
     */
    public static final String VISIBLE_IN_TREE = "visibleInTree";
 
    /**
     * The thin client background value.
     * 
     * @see #setThinClientBackground(boolean)
     */
    public static final String THIN_CLIENT_BACKGROUND = "thinClientBackground";
    
    /**
     * Key accepted only when reading older streams.
     */
    final String legacyThinClientBackground = "thinClienBackground";

    private final static String FILTER = "filter";

    private WeakHashMap styleListeners;
    private HashMap attributeListeners;
    private HashMap attributes;
    private HashMap defaultValues;
    private IlvMapStyle parent;
    private ArrayList children;


    /* ********************************* Constructors ********************************* */

    /**
     * Constructs an empty style.
     */
    public IlvMapStyle() {
	attributes = new HashMap();
	defaultValues = new HashMap();
	initDefaults();
    }

    /**
     * Used by the IO mechanism.
     * @param in the input stream.
     * @exception IlvReadFileException raised by the IO mechanism
     */
    public IlvMapStyle(IlvInputStream in) throws IlvReadFileException {
	// Every field is optional: a missing field leaves the attribute unset, so its default or
	// inherited value applies.
	this();
	try {
	    setLabelAttribute(in.readString(LABEL_ATTRIBUTE));
	} catch(IlvFieldNotFoundException e){}

	try {
	    setAttributeInfo((IlvAttributeInfoProperty)in.readPersistentObject(ATTRIBUTE_INFO));
	} catch(IlvFieldNotFoundException e){}

	try {
	    setAlpha(in.readFloat(ALPHA));
        } catch(IlvFieldNotFoundException e){}

	try {
	    setVisibleInView(in.readBoolean(VISIBLE_IN_VIEW));
        } catch(IlvFieldNotFoundException e){}

	    try {
		    setVisibleInOverview(in.readBoolean(VISIBLE_IN_OVERVIEW));
	} catch(IlvFieldNotFoundException e){}

	try {
	    setAlwaysOnTop(in.readBoolean(ALWAYS_ON_TOP));
	} catch(IlvFieldNotFoundException e){}

	try {
	    setLegendGroup(in.readString(LEGEND_GROUP));
	} catch(IlvFieldNotFoundException e){}

 	try {
 	    setCategory(in.readString(CATEGORY));
 	} catch(IlvFieldNotFoundException e){}

	try {
	    // The parent is restored after the local attributes. Those attributes were stored locally,
	    // so they stay local rather than being inherited.
	    setParent((IlvMapStyle)in.readPersistentObject(PARENT));
	} catch(IlvFieldNotFoundException e){}

	try {
	    setVisibleInTree(in.readBoolean(VISIBLE_IN_TREE));
        } catch(IlvFieldNotFoundException e){}

	try {
	    setVisibleIn3DView(in.readBoolean(VISIBLE_IN_3DVIEW));
        } catch(IlvFieldNotFoundException e){}

	try {
	    setThinClientBackground(in.readBoolean(THIN_CLIENT_BACKGROUND));
        } catch(IlvFieldNotFoundException e){}
	
	// The legacyThinClientBackground key is read after the current key. If a stream holds both,
	// the legacy value wins. write never emits this key.
	try {
	    setThinClientBackground(in.readBoolean(legacyThinClientBackground));
        } catch(IlvFieldNotFoundException e){}
	
	try {
	    setAttributeFilter((IlvMapAttributeFilter)in.readPersistentObject(FILTER));
	} catch(IlvFieldNotFoundException e){}

      	// Consumes the trailing EOS_MARKER field written by write. Streams without it are
      	// accepted.
      	try {
	    in.readString(EOS_MARKER);
	} catch(IlvFieldNotFoundException e){
	}
    }
 
    /**
     * Used by the IO mechanism.
     * @param out the output stream.
     * @exception IOException raised by the IO mechanism
     */
    public void write(IlvOutputStream out) throws IOException {
	// getAttribute resolves through the parent, so inherited values are written as well. After
	// reading back they become local values of this style. Defaults are never written.
	Object labelAttribute = getAttribute(LABEL_ATTRIBUTE);
	if (labelAttribute != null)
	    out.write(LABEL_ATTRIBUTE, (String)labelAttribute);
	Object attributeInfo = getAttribute(ATTRIBUTE_INFO);
	if (attributeInfo != null)
	    out.write(ATTRIBUTE_INFO, (IlvAttributeInfoProperty)attributeInfo);
	Object alpha = getAttribute(ALPHA);
	if (alpha != null)
	    out.write(ALPHA, ((Float)alpha).floatValue());
	Object visibleInView = getAttribute(VISIBLE_IN_VIEW);
	if (visibleInView != null)
	    out.write(VISIBLE_IN_VIEW, ((Boolean)visibleInView).booleanValue());
	Object visibleInOverview = getAttribute(VISIBLE_IN_OVERVIEW);
	if (visibleInOverview != null)
	    out.write(VISIBLE_IN_OVERVIEW, ((Boolean)visibleInOverview).booleanValue());
	Object alwaysOnTop = getAttribute(ALWAYS_ON_TOP);
	if (alwaysOnTop != null)
	    out.write(ALWAYS_ON_TOP, ((Boolean)alwaysOnTop).booleanValue());
	Object legendGroup = getAttribute(LEGEND_GROUP);
	if (legendGroup != null)
	    out.write(LEGEND_GROUP, (String)legendGroup);
        Object category = getAttribute(CATEGORY);
	if (category != null)
	    out.write(CATEGORY, (String)category);
	if (getParent() != null)
	    out.write(PARENT, getParent());
	Object visibleInTree = getAttribute(VISIBLE_IN_TREE);
	if (visibleInTree != null)
	    out.write(VISIBLE_IN_TREE, ((Boolean)visibleInTree).booleanValue());
	Object visibleIn3DView = getAttribute(VISIBLE_IN_3DVIEW);
	if (visibleIn3DView != null)
	    out.write(VISIBLE_IN_3DVIEW, ((Boolean)visibleIn3DView).booleanValue());
	Object thinClientBackground = getAttribute(THIN_CLIENT_BACKGROUND);
	if (thinClientBackground != null)
	    out.write(THIN_CLIENT_BACKGROUND, ((Boolean)thinClientBackground).booleanValue());
	IlvMapAttributeFilter filter = getAttributeFilter();
	if (filter != null)
	    out.write(FILTER, filter);
	// Always written last as the end-of-style field.
	out.write(EOS_MARKER, "EOS");
    }

    /**
     * Copy constructor.
     * @param style a map style
     */
    public IlvMapStyle(IlvMapStyle style) {
	this();
        // Copies values resolved through the source's parent, without defaults. The parent,
        // filter, graphic and listeners are not copied. Null values leave the attribute unset.
        setAttribute(LABEL_ATTRIBUTE, style.getAttribute(LABEL_ATTRIBUTE, false));
        IlvAttributeInfoProperty attributeInfo =
            (IlvAttributeInfoProperty)style.getAttribute(ATTRIBUTE_INFO,
                                                         false);
        // The attribute info is copied through its own copy(). Other values are shared with the
        // source.
        if (attributeInfo != null)
            setAttribute(ATTRIBUTE_INFO, attributeInfo.copy());
        setAttribute(ALPHA, style.getAttribute(ALPHA, false));
        setAttribute(VISIBLE_IN_VIEW, style.getAttribute(VISIBLE_IN_VIEW, false));
	setAttribute(VISIBLE_IN_OVERVIEW, style.getAttribute(VISIBLE_IN_OVERVIEW, false));
        setAttribute(ALWAYS_ON_TOP, style.getAttribute(ALWAYS_ON_TOP, false));
        setAttribute(LEGEND_GROUP, style.getAttribute(LEGEND_GROUP, false));
        setAttribute(CATEGORY, style.getAttribute(CATEGORY, false));
        setAttribute(VISIBLE_IN_TREE, style.getAttribute(VISIBLE_IN_TREE, false));
        setAttribute(VISIBLE_IN_3DVIEW, style.getAttribute(VISIBLE_IN_3DVIEW, false));
        setAttribute(THIN_CLIENT_BACKGROUND, style.getAttribute(THIN_CLIENT_BACKGROUND, false));
    }

    private void initDefaults() {
	defaultValues.put(IlvMapStyle.ALPHA, new Float(1.0f));
        defaultValues.put(IlvMapStyle.VISIBLE_IN_OVERVIEW, Boolean.FALSE);
	defaultValues.put(IlvMapStyle.VISIBLE_IN_VIEW, Boolean.TRUE);
        defaultValues.put(IlvMapStyle.ALWAYS_ON_TOP, Boolean.FALSE);
        defaultValues.put(IlvMapStyle.VISIBLE_IN_TREE, Boolean.TRUE);
        defaultValues.put(IlvMapStyle.THIN_CLIENT_BACKGROUND, Boolean.TRUE);
        defaultValues.put(IlvMapStyle.VISIBLE_IN_3DVIEW, Boolean.FALSE);
        defaultValues.put(THIN_CLIENT_BACKGROUND, Boolean.TRUE);
        // Keys with a null default still count as defined for isDefined, while default lookups
        // yield null.
        defaultValues.put(CATEGORY, null);
        defaultValues.put(LEGEND_GROUP, null);	
    }

    /**
     * Return a copy of the current object. Subclasses must override this to return their type.
     * @return a copy of the current object.
     *
     */
    public IlvMapStyle copy() {
        return new IlvMapStyle(this);
    }

    /* ********************************* Accessors ********************************* */
	
    /**
     * Returns the default values.
     * @return the default values.
     */
    protected HashMap getDefaultValues() {
	return defaultValues;
    }

    /**
     * Returns the listeners for this style.
     * @return the listeners
     */
    protected WeakHashMap getListeners() {
	return styleListeners;
    }

    /* ********************************* Equality utilities ********************************* */
    
    protected final boolean objectEquals(Object o1, Object o2) {
	// Null-safe equality: two nulls are equal, and a single null is unequal.
	if (o1 == null && o2 == null)
	    return true;
	
	if (o1 == null)
	    return false;
	
	if (o2 == null)
	    return false;
    
	return o1.equals(o2);
    }

    boolean isAttributeEqual(String key, IlvMapStyle style  ) {
	Object localAtt = getAttribute(key, false);
	Object objectAtt = style.getAttribute(key, false);	

	return objectEquals(localAtt, objectAtt);
    }


    boolean isAttributeEqualWithDefaults(String key, IlvMapStyle style  ) {
	Object localAtt = getAttribute(key, true);
	Object objectAtt = style.getAttribute(key, true);	

	return objectEquals(localAtt, objectAtt);
    }

    /**
     * Returns the hashCode associated to this style.
     * @return the hashcode associated to this style.
     */
    public int hashCode() {
	return super.hashCode();
    }

    /**
     * Returns false if the object is not an IlvMapStyle.
     * Otherwise compares each property, either with its local or inherited value
     * ({@link #isAttributeEqual(String, IlvMapStyle) isAttributeEqual(String, IlvMapStyle)}),
     * or also falling back on the default value
     * ({@link #isAttributeEqualWithDefaults(String, IlvMapStyle) isAttributeEqualWithDefaults(String, IlvMapStyle)}).<br>
     * It's a good practice to override this method if you
     * add properties to your subclasses.
     * @param obj the style that is to be compared to this style.
     * @return true if the styles are equal.
     */
    public boolean equals(Object obj) {
	if (!(obj instanceof IlvMapStyle)) 
	    return false;
	
	IlvMapStyle objectStyle = (IlvMapStyle) obj;


	if (!isAttributeEqual(LABEL_ATTRIBUTE, objectStyle)) 
	    return false;
	
	if (!isAttributeEqual(ATTRIBUTE_INFO, objectStyle)) 
	    return false;
	
	// Keys compared with defaults treat an unset attribute and one explicitly set to its default
	// as equal. Keys compared without defaults, such as VISIBLE_IN_3DVIEW, treat them as
	// different. Alpha, parent and filter are not compared.
	if (!isAttributeEqualWithDefaults(VISIBLE_IN_OVERVIEW, objectStyle)) 
	    return false;
	
	if (!isAttributeEqualWithDefaults(VISIBLE_IN_VIEW, objectStyle)) 
	    return false;
	
	if (!isAttributeEqualWithDefaults(LEGEND_GROUP, objectStyle)) 
	    return false;
	
	if (!isAttributeEqualWithDefaults(CATEGORY, objectStyle)) 
	    return false;
	
	if (!isAttributeEqualWithDefaults(ALWAYS_ON_TOP, objectStyle)) 
	    return false;
	
	if (!isAttributeEqualWithDefaults(VISIBLE_IN_TREE, objectStyle)) 
	    return false;
	
	if (!isAttributeEqual(VISIBLE_IN_3DVIEW, objectStyle)) 
	    return false;
	
	if (!isAttributeEqual(THIN_CLIENT_BACKGROUND, objectStyle)) 
	    return false;
	
	
	return true;
    }

    /* ********************************* StyleListener management  ********************************* */

    /**
     * Adds a listener that will be called when an attribute changed.
     * @param attribute the attribute
     * @param listener the listener
     */
    public void addAttributeListener(String attribute, StyleListener listener) {
	if (attributeListeners == null)
	    attributeListeners = new HashMap();
	ArrayList listeners = (ArrayList)attributeListeners.get(attribute);
	if (listeners == null) {
	    listeners = new ArrayList();
	    attributeListeners.put(attribute, listeners);
	}
	// The same listener is registered at most once per attribute.
	if (!listeners.contains(listener)) {
	    listeners.add(listener);
	}
    }

    /**
     * Removes an attribute listener.
     * @param attribute the attribute from which to remove the listener
     * @param listener the listener to remove
     */
    public void removeAttributeListener(String attribute, StyleListener listener) {
	if (attributeListeners == null)
	    return;
	ArrayList listeners = (ArrayList)attributeListeners.get(attribute);
	if (listeners == null)
	    return;
	listeners.remove(listener);
	// Empty lists are removed so the map holds no entries without listeners.
	if (listeners.size() == 0)
	    attributeListeners.remove(attribute);
    }

    /**
     * Returns an array with all the listeners registered on this style for a certain attribute.
     * @param attribute the attribute
     * @return the listeners
     */
    public StyleListener[] getAttributeListeners(String attribute) {
	if (attributeListeners == null)
	    return new StyleListener[0];
	ArrayList listeners = (ArrayList)attributeListeners.get(attribute);
	if (listeners != null)
	    return (StyleListener[]) listeners.toArray(new StyleListener[listeners.size()]);
	return new StyleListener[0];
    }

    /**
     * Adds a style listener.
     * @param l the style listener to be added
     */
    public void addStyleListener(StyleListener l) {
	addListenerEntry(l, l);
    }

    private final static Object weakListenerMarker = new Object();

    /**
     * Adds a weak style listener.
     * @param l the style listener to be added
     */
    public void addWeakStyleListener(StyleListener l) {
	// The shared marker value holds no reference to the listener, so the entry disappears once
	// nothing else strongly references the listener.
	addListenerEntry(l, weakListenerMarker);
    }

    /**
     * Strong listeners are stored with themselves as the value. A weak map value that refers to
     * its own key keeps the entry reachable, so it is never dropped. Null listeners are ignored.
     */
    private void addListenerEntry(Object l, Object m) {
	if (styleListeners == null) {
	    styleListeners = new WeakHashMap();
	}
	if (l != null)
	    synchronized(styleListeners) {
		// The map is created lazily outside the lock; only put and remove are guarded.
		styleListeners.put(l, m);
	    }
    }

    /**
     * Removes a style listener.
     * @param l the style listener to removed
     */
    public void removeStyleListener(StyleListener l) {
	if (styleListeners != null)
	    synchronized(styleListeners) {
		styleListeners.remove(l);
	    }
    }

    /**
     * Returns an iterator over the registered style listeners.
     * @return the style listeners
     */
    public Iterator getStyleListeners() {
        // With no listener ever added, an empty iterator is returned. Otherwise the iterator runs
        // directly over the weak map's keys.
        if (styleListeners == null)
            return new Iterator() {
                public boolean hasNext() {
                    return false;
                }
                
                public Object next() {
                    return null;
                }
                
                public void remove() {
                    throw new UnsupportedOperationException("Remove operation not supported");
                }
            };
	return styleListeners.keySet().iterator();
    }

    synchronized void fireStyleEvent(StyleEvent obj) {
	StyleListener[] listeners = new StyleListener[0];

	// Dispatch works on a snapshot taken under the lock. Listeners may then add or remove
	// listeners while being notified without disturbing the iteration.
	if (styleListeners != null)
	    synchronized(styleListeners){
		listeners = (StyleListener[]) styleListeners.keySet().toArray(new StyleListener[0]);
	    }

	for (int i=0; i<listeners.length; i++) {
	    listeners[i].styleChanged(obj);
	}

	StyleListener[] attListeners = getAttributeListeners(obj.attribute);
	for (int i=0; i<attListeners.length; i++) {
	    attListeners[i].styleChanged(obj);
	}
   
	// propagate the event to the children that inherit the changed property
	String property = obj.attribute;
	// Only children that inherit the property are notified. A child with its own local value sees
	// no change. Notification recurses, so grandchildren are reached through their parent.
	if (property != null && children != null) {
	    for(int i=0; i<children.size(); i++){
		IlvMapStyle curStyle = (IlvMapStyle)children.get(i);
		if (curStyle.isInherited(property)) {
		    curStyle.fireStyleEvent(obj);
		}
	    }
	}
    }

    /* ********************************* Attribute management  ********************************* */

    boolean isDefined(String attribute) {
	// True also for keys that only have a default, including a null default.
	return attributes.containsKey(attribute) || defaultValues.containsKey(attribute);
    }

    /**
     * Returns a specifc attribute value.
     * @param attribute the name of the attribute
     * @param withDefaults whenever to use the default value
     * @return an object
     */
    protected Object getAttribute(String attribute, boolean withDefaults) {
	// An inherited attribute is resolved by the parent, recursively up the chain, with the
	// parent's own defaults. Only when the whole chain yields null is this style's default used.
	if (parent != null && isInherited(attribute)) {
	    Object res = parent.getAttribute(attribute, withDefaults);
	    if (res == null && withDefaults) {
		res = defaultValues.get(attribute);
	    }
	    return res;
	}
	Object res = getLocalAttribute(attribute);
	if (res == null && withDefaults)
	    return defaultValues.get(attribute);
	return res;
    }

    Object getLocalAttribute(String attribute) {
        // A filter value takes precedence over the stored value unless the filter returns the
        // DEFAULT_VALUE sentinel, which is compared by identity. The graphic passed here may be
        // null.
        if (attributeFilter != null) {
            Object obj = attributeFilter.get(getGraphic(), attribute);
            if (obj != IlvMapAttributeFilter.DEFAULT_VALUE)
                return obj;
        }
	return attributes.get(attribute);
    }

    /**
     * Returns a specifc attribute value, 
     * without the default value.
     * @param attribute the name of the attribute
     * @return an object
     */
    public Object getAttribute(String attribute) {
	return getAttribute(attribute, false);
    }

    /**
     * Set a specifc attribute value.
     * When changing an attribute, this style will also fire events.
     * If you define an attribute to null, it will also be removed from the local attributes.
     * @param attribute the name of the attribute
     * @param value the value of the specified attribute
     */
    public void setAttribute(String attribute, Object value) {
        Object oldValue = null;
	// The previous value is looked up only when someone can be notified, meaning listeners or
	// children exist. It is resolved through the parent and without defaults.
	if (styleListeners != null || attributeListeners != null || children != null) {
	    oldValue = getAttribute(attribute);
	}
	// Setting null removes the local entry, so the attribute becomes inherited again.
	if (value == null) {
	    attributes.remove(attribute);
	} else {
	    attributes.put(attribute, value);
	}
	if (styleListeners != null || attributeListeners != null || children != null) {
	    // With a filter, the event reports the value seen through the filter rather than the one
	    // just stored.
	    if (attributeFilter != null) {
	        value = getAttribute(attribute);
	    }
	    // No event is fired when the value is unchanged. A null new value always fires. ColorModel
	    // values always fire, because their equality is not relied on here.
	    if (value != null &&
		!(value instanceof java.awt.image.ColorModel) &&
		value.equals(oldValue)) return;
	    fireStyleEvent(new StyleEvent(this, attribute, oldValue, value));
	}
    }

    /**
     * Sets the attribute info.
     * @param labelAttribute the attribute info
     * @see #getAttributeInfo()
     */
    public void setAttributeInfo(IlvAttributeInfoProperty labelAttribute) {
	setAttribute(ATTRIBUTE_INFO, labelAttribute);
    }

    /**
     * Returns the attribute info.
     * @return the attribute info
     * @see #setAttributeInfo(IlvAttributeInfoProperty)
     */
    public IlvAttributeInfoProperty getAttributeInfo() {
	return (IlvAttributeInfoProperty)getAttribute(ATTRIBUTE_INFO);
    }

    /**
     * Sets the label attribute.
     * @param labelAttribute the label attribute
     * @see #getLabelAttribute()
     */
    public void setLabelAttribute(String labelAttribute) {
	setAttribute(LABEL_ATTRIBUTE, labelAttribute);
    }

    /**
     * Returns the label attribute.
     * @return the label attribute
     * @see #setLabelAttribute(String)
     */
    public String getLabelAttribute() {
	return (String)getAttribute(LABEL_ATTRIBUTE);
    }

    /**
     * Sets the alpha.
     * @param alpha the alpha
     */
    public void setAlpha(float alpha) {
	setAttribute(ALPHA, new Float(alpha));
    }

    /**
     * Returns the alpha.
     * @return the Alpha
     * @see #setAlpha
     */
    public float getAlpha() {
	// ALPHA has a default of 1.0, so an unset alpha anywhere in the chain yields 1.0 instead of a
	// null to unbox.
	return ((Float)getAttribute(ALPHA, true)).floatValue();
    }

    /**
     * Sets the visibility in 2d views.
     * @param visible true or false
     */
    public void setVisibleInView(boolean visible) {
	setAttribute(VISIBLE_IN_VIEW, visible);
    }

    /**
     * Returns the visibility in 2d views.
     * @return true or false
     */
    public boolean isVisibleInView() {
	// The defaults map always provides a Boolean for this key, so unboxing an unset value yields
	// the default.
	return ((Boolean)getAttribute(VISIBLE_IN_VIEW, true)).booleanValue();
    }

    /**
     * Sets the visibility in 3d view.
     * @param visible true or false
     */
    public void setVisibleIn3DView(boolean visible) {
	setAttribute(VISIBLE_IN_3DVIEW, visible);
    }

    /**
     * Returns the visibility in 3d view.
     * @return true or false
     */
    public boolean isVisibleIn3DView() {
	return ((Boolean)getAttribute(VISIBLE_IN_3DVIEW, true)).booleanValue();
    }

    /**
     * Sets the visibility in the overview.
     * @param visible true or false
     */
    public void setVisibleInOverview(boolean visible) {
	setAttribute(VISIBLE_IN_OVERVIEW, visible);
    }

    /**
     * Returns the visibility in the overview.
     * @return true or false
     */
    public boolean isVisibleInOverview() {
	return ((Boolean)getAttribute(VISIBLE_IN_OVERVIEW, true)).booleanValue();
	}

    /**
     * Returns the 'always on top' flag.
     * @return the 'always on top' flag
     */
	public boolean isAlwaysOnTop() {
		return ((Boolean) getAttribute(ALWAYS_ON_TOP, true)).booleanValue();
	}
	
	/**
	 * Sets the 'always on top' flag.
	 * @param alwaysOnTop the 'always on top' flag.
	 */
	public void setAlwaysOnTop(boolean alwaysOnTop) {
		setAttribute(ALWAYS_ON_TOP, alwaysOnTop);
	}
	
	/**
	 * Sets the visible in tree flag.
	 * @param visible visible in tree
	 */
	public void setVisibleInTree(boolean visible) {
		setAttribute(VISIBLE_IN_TREE, visible);
	}
	
	/**
	 * Returns whenever this style is visible in the tree.
	 * @return true if the element is visible in the tree
	 */
	public boolean isVisibleInTree() {
		return ((Boolean) getAttribute(VISIBLE_IN_TREE, true)).booleanValue();
	}

    /**
     * Returns the category.
     * @return the category
     */
    public String getCategory() {
	return (String) getAttribute(CATEGORY);
    }
    
    /**
     * Sets the category.
     * @param category the new category.
     */
    public void setCategory(String category) {
	setAttribute(CATEGORY, category);
    }
    
    /**
     * Returns the legend group.
     * @return the legend group
     */
	public String getLegendGroup() {
		return (String) getAttribute(LEGEND_GROUP);
	}
	
	/**
	 * Sets the legend group.
	 * @param legendGroup the new legend group.
	 */
	public void setLegendGroup(String legendGroup) {
		setAttribute(LEGEND_GROUP, legendGroup);
	}
	
	/* ********************************* Hierarchy ********************************* */

	/**
	 * Sets the parent style.
	 * This style will inherit from the properties of the parent style.
	 * @param newParent the parent
	 */
	public void setParent(IlvMapStyle newParent) {
		// Only a direct self-reference is rejected here.
		if (newParent == this)
			throw new IllegalArgumentException("parent and object are the same");
		IlvMapStyle oldParent = getParent();
		if (oldParent != newParent) {
			// The style is unlinked from the old parent before it is linked to the new one, so
			// each style appears in at most one parent's child list. The event fires after
			// relinking, so listeners already see the new parent.
			if (oldParent != null)
				oldParent.removeChild(this);
			parent = newParent;
			if (parent != null)
				parent.addChild(this);
			fireStyleEvent(new StyleEvent(this, PARENT, oldParent, newParent));
		}
	}
	
	/**
	 * Add a child to this style.
	 * This is used to maintain a collection of all styles that inherits from this style.
	 * @param c the child to add
	 */
	public void addChild(IlvMapStyle c) {
		if (children == null)
			children = new ArrayList();
		// Duplicates are not checked; setParent is the caller that keeps each child listed once.
		children.add(c);
	}
	
	/**
	 * Removes a child.
	 * This is used to maintain a collection of all styles that inherits from this style.
	 * @param c the child to remove
	 */
	public void removeChild(IlvMapStyle c) {
		if (c == null)
			return;
		if (children == null)
			return;
		// Removes the first occurrence only.
		children.remove(c);
	}
	
	/**
	 * Returns the parent if any, null otherwise.
	 * This is only used when this style inherits from a parent style for all or some properties.
	 * @return an IlvMapStyle
	 */
	public IlvMapStyle getParent() {
		return parent;
	}
	
	/**
	 * Returns the children of this style.
	 * @return an array of IlvMapStyle
	 */
	public IlvMapStyle[] getChildren() {
		if (children == null)
			return new IlvMapStyle[0];
		return (IlvMapStyle[]) children.toArray(new IlvMapStyle[children.size()]);
	}
	
	/**
	 * Sets whenever the specified attribute is inherited.
	 * @param attribute the attribute
	 * @param inherited to know if the object is inherited
	 */
	public void setInherited(String attribute, boolean inherited) {
		boolean fire = false;
		Object oldValue = null;
		Object newValue = null;
		boolean oldInherit = isInherited(attribute);

		// Enabling inheritance drops the local value. Disabling it copies the value currently
		// shown, defaults included, into the local map. The style thereby keeps that value even if
		// the parent changes later.
		if (inherited) {
			if (!oldInherit) {
				fire = true;
				oldValue = getAttribute(attribute, true);
				attributes.remove(attribute);
				newValue = getAttribute(attribute, true);
			}
		} else {
			if (oldInherit) {
				fire = true;
				oldValue = getAttribute(attribute, true);
				attributes.put(attribute, oldValue);
				newValue = getAttribute(attribute, true);
			}
		}
		// An event is fired only when the inheritance state changed and the effective value
		// differs. A null old value always fires.
		if (oldValue != null && oldValue.equals(newValue)) return;
		if (fire) {
			fireStyleEvent(new StyleEvent(this, attribute, oldValue, newValue));
		}
	}
	
	/**
	 * Returns whenever the specified attribute/method is inherited.
	 * An attribute/method is said to be inherited if it is not defined locally
	 * and not provided by the attribute filter.
	 * @param attribute the attribute/style
	 */
	public boolean isInherited(String attribute) {
	    // A key mapped to null still counts as local. setInherited(attribute, false) can store
	    // such an entry.
	    if(ATTRIBUTE_INFO.equals(attribute)){
		return false; // the attribute info is never inherited
	    }
	    IlvGraphic g = getGraphic();
            // The filter can make an attribute local only when a graphic is associated.
            if (g != null && attributeFilter != null) {
                Object obj = attributeFilter.get(g, attribute);
                if (obj != IlvMapAttributeFilter.DEFAULT_VALUE)
                    return false;
            }
	    return !(attributes.containsKey(attribute));
	}
    
	/**
	 * Returns the live local map, not a copy; changes made through it fire no events.
	 */
	HashMap getAttributeMap() {
	    return attributes;
	}

	
    public boolean isThinClientBackground() {
		return ((Boolean) getAttribute(THIN_CLIENT_BACKGROUND, true)).booleanValue();
	}

    /**
     * Set the flag name <code>thinClientBackground</code> to <code>b</code>.
     * <p>The flag <code>thinClientBackground</code> indicates whether a graphic element that is considered as a background
	 * is managed by the Thin Client.</p>
     * @param b the flag indicating whether the graphic element is managed
	 * by the thin client and considered as a background.
     */
    public void setThinClientBackground(boolean b) {
        setAttribute(THIN_CLIENT_BACKGROUND, b);
    }

    private IlvMapAttributeFilter attributeFilter;

    /**
     * Set the attribute filter for this style.
     */
    public void setAttributeFilter(IlvMapAttributeFilter filter) {
        IlvMapAttributeFilter old = attributeFilter;
        // Fires only when the filter instance changes, compared by identity.
        if (old != filter) {
            attributeFilter = filter;
            fireStyleEvent(new StyleEvent(this, FILTER, old, filter));
        }
    }

    /**
     * Get the attribute filter for this style.
     */
    public IlvMapAttributeFilter getAttributeFilter() {
        return attributeFilter;
    }

    private IlvGraphic graphic;

    /**
     * Associate this style to a graphic.
     * This is necessary for the filter mechanism.
     * @param g any IlvGraphic
     */
    public void setGraphic(IlvGraphic g) {
	// Fires no event, although filter lookups and isInherited depend on the graphic.
	graphic = g;
    }

    /**
     * Returns the graphic associated to this style.
     * @return an IlvGraphic
     */
    public IlvGraphic getGraphic() {
	return graphic;
    }
}
