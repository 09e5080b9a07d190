package ilog.views.maps.graphic.style;

import ilog.views.io.IlvPersistentObject;

/**
 * The class <code>IlvColorEncoder</code> defines a method that computes 
 * a color form a given value.
 */
public interface IlvColorEncoder extends IlvPersistentObject {
    /**
     * Returns an <em>RGB</em> color corresponding to the specified value.
     */
    public int getValueRGB(Object value);
}
