package ilog.views.maps.projection;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Base class for coordinates property editors.
 */
public abstract class IlvCoordinateEditor
    implements PropertyEditor
{
    /**
     * The coordinate value in radian
     */
    protected double current = 0;

    /**
     * Stays null until the first listener is added; while null, firing and removing do nothing.
     */
    private Vector listeners = null;

    /**
     * Sets the property value.
     */
    public void setValue(Object value)
    {
        // The value must be a Double holding radians. Any other type throws ClassCastException.
        // Unlike setAsText, this fires no change event.
        current = ((Double)value).doubleValue();
    }

    /**
     * Gets the property value.
     */
    public Object getValue()
    {
        return new Double(current);
    }

    /**
     * Returns false since the editor is not paintable.
     */
    public boolean isPaintable()
    {
        return false;
    }

    /**
     * Paints a representation of the value into a given area of
     * screen real estate.
     * Note that the propertyEditor is responsible for doing its
     * own clipping so that it fits into the given rectangle.
     * If the propertyEditor does not support graphical
     * presentation it can simply return without doing anything.
     */
    public void paintValue(Graphics g, Rectangle box)
    {}

    /**
     * This method is intended for use when generating Java code to set
     * the property value. It should return a fragment of Java code
     * that can be used to initialize a variable with the current
     * property value.
     * <P>
     * Example results are "2", "new safpro.Color(127,127,34)",
     * "Color.orange", etc.
     *
     * @return  A fragment of Java code representing an initializer
     * for the current value.
     */
    public String getJavaInitializationString()
    {
        return "0";
    }

    /**
     * Sets the property value by parsing a given String.
     * @param text  The string to be parsed.
     */
    public void setAsText(String text)
        throws IllegalArgumentException
    {
        // The old value is kept so that an event is fired only on a real change.
        double old = current;
        try {
            // The degree sign is turned into 'D' before the text is parsed into radians.
            current = IlvProjectionUtil.DMSToRadian(text.replace('\u00b0','D'));
        }
        catch (IlvBadProjectionParameter exc) {
            // The parse error is rethrown as the IllegalArgumentException the PropertyEditor
            // contract allows. Current stays unchanged because the assignment never happened.
            throw new IllegalArgumentException(exc.getMessage());
        }
        // Text that parses to the current value notifies nobody.
        if (current != old) {
            firePropertyChange(old,current);
        }
    }

    /**
     * If the property value must be one of a set of known tagged values.
     * @return the set of tags to display in a combo box
     */
    public String[] getTags()
    {
        return null;
    }

    /**
     * Returns a UI component for displaying and editing the value.
     * @return A java.awt.Component that will allow a human to directly
     * edit the current property value.
     */
    public Component getCustomEditor()
    {
        return null;
    }

    /**
     * Does the PropertyEditor have a custom editor?
     */
    public boolean supportsCustomEditor()
    {
        return false;
    }

    /**
     * Send a propertyChange event.
     */
    public void firePropertyChange(double oldValue, double newValue)
    {
        if (listeners != null) {
            Enumeration en = listeners.elements();
            while (en.hasMoreElements()) {
                PropertyChangeListener pcl = (PropertyChangeListener)en.nextElement();
                // Each listener gets its own event, with a null property name and both values
                // boxed. Listeners are called in registration order, and one that throws stops the
                // rest.
                pcl.propertyChange(new PropertyChangeEvent(this,
                                                           (String)null,
                                                           new Double(oldValue),
                                                           new Double(newValue)));
            }
        }
    }

    /**
     * Register a listener for the PropertyChange event.  The
     * class will fire a PropertyChange value whenever the value
     * is updated.
     * @param listener  An object to be invoked when a PropertyChange
     * event is fired.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        if (listeners == null) {
            listeners = new Vector();
        }
        // Duplicates are not checked, so a listener added twice is notified twice. removeElement
        // drops only one copy.
        listeners.addElement(listener);
    }

    /**
     * Remove a listener for the PropertyChange event.
     * @param listener The PropertyChange listener to be removed.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        if (listeners != null) {
            listeners.removeElement(listener);
        }
    }
}
