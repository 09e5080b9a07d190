/*
 * Holds a property name and whether that property is now inherited, as the value passed to
 * InheritListener.inherit.
 */
package ilog.views.maps.propertysheet;

public class InheritEvent {
  String propertyName;
  boolean inherited;

  public InheritEvent(String name, boolean inherited) {
    this.propertyName = name;
    this.inherited = inherited;
  }

  public String getPropertyName() {
    return propertyName;
  }

  public boolean isInherited() {
    return inherited;
  }


  
}
