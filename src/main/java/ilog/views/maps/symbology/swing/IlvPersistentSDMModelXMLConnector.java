package ilog.views.maps.symbology.swing;

import ilog.views.sdm.util.IlvXMLConnector;

/**
 * An XMLConnector to read tagged nodes from a symbolic or descriptive model.
 * @see ilog.views.sdm.util.IlvXMLConnector
 */
public class IlvPersistentSDMModelXMLConnector
    extends IlvXMLConnector {

  private final IlvPersistentSDMNodeFactory nodeFactory;

  /**
   * Constructs an XMLConnector with a specified factory.
   * @param nodeFactory The factory to use to instantiate tagged nodes.
   */
  public IlvPersistentSDMModelXMLConnector(
    IlvPersistentSDMNodeFactory nodeFactory) {
    this.nodeFactory = nodeFactory;
  }

  /**
   * Creates a node with a specified tag.
   * @param tag The tag of the node to create.
   * @return A node to represent the <code>tag</code> object in the model.
   */
  protected Object createNode(String tag) {
    // Every node read from XML is built by the factory, so reading with a null factory throws
    // NullPointerException.
    return nodeFactory.newSymbol(tag);
  }

  /**
   * Sets a property using the SDM model property interface.
   * @param o A node in the model.
   * @param property The property to be set.
   * @param value The value of the property Enumeration of values, or Object
   */
  @Override
  protected void setProperty(Object o, String property, Object value) {
    // Properties the factory flags are dropped before they reach the model.
    if (!nodeFactory.isPropertyIgnored(getModel(), o, property)) {
      super.setProperty(o, property, value);
    }
  }
}
