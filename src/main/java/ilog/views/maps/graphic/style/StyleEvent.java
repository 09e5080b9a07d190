package ilog.views.maps.graphic.style;

/**
 * The StyleEvent object is passed to every StyleListener method.
 */
public class StyleEvent {

    /**
     * These fields are package-visible, so classes in this package can set them directly.
     */
    Object                  source;
	String                  attribute;
    Object newValue;
    Object oldValue;

	/**
	 * Returns the changed style attribute.
	 */
	public String getAttribute() {
		return attribute;
	}
	/**
	 * Returns the new value of the changed attribute.
	 */
	public Object getNewValue() {
		return newValue;
	}

	/**
	 * Returns the old value of the changed attribute.
	 */
	public Object getOldValue() {
		return oldValue;
	}

	/**
	 * Returns the style that was changed.
	 */
	public Object getSource() {
		return source;
	}

    /**
     * This constructor leaves attribute null, so getAttribute returns null for events built this
     * way.
     */
    public StyleEvent(Object source, Object oldValue, Object newValue) {
		this.source   = source;
		this.oldValue = oldValue;
		this.newValue = newValue;
    }
    
	public StyleEvent(Object source, String properties, Object oldValue, Object newValue) {
		this.source   = source;
		this.attribute   = properties;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}
}
