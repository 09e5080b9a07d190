package ilog.views.maps.propertysheet;

/**
 * Listener for inherited properties changes.
 */
public interface InheritListener {
  /**
   * Called on inherited properties changes.
   * @param event An {@link InheritEvent} representing the
   * inherited property modification.
   */
  public void inherit(InheritEvent event);
}
