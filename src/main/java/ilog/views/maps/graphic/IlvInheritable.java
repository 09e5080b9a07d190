package ilog.views.maps.graphic;

/**
 * This interface is implemented by objects that support inheritance. Indeed its 2 methods manage the inheritance state of a given property.
 * These are especially used by style classes to help create inheritance: when a property is not inherited any longer then its value is
 * clear from any fallback (or default) value.
 */
public interface IlvInheritable {

    /**
     * Makes the property an inheritable one or a pure property.
     *
     * @param property The name of the affected property.
     * @param inherited <code>true</code> if the property must be managed as an inherited one, <code>false</code> if the default value
     *            must be reset to zero.
     */
    public void setInherited(String property, boolean inherited);

    /**
     * Returns <code>true</code> if the property is inheritable.
     * <p>
     *
     * @param property The name of the affected property.
     * @return <code>true</code> if the property is inherited, <code>false</code> if it is pure.
     */
    public boolean isInherited(String property);

}
