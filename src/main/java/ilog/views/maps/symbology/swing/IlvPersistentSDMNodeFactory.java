package ilog.views.maps.symbology.swing;

import ilog.views.io.IlvPersistentObject;
import ilog.views.sdm.IlvSDMModel;

/**
 * This interface is used as a factory to instantiate a new tagged node when
 * a symbolic or descriptive model is loaded from XML, for example.
 * 
 */
public interface IlvPersistentSDMNodeFactory {

  /**
   * Creates a new tagged node.
   * @param tag The tag of the node.
   */
  public Object newSymbol(String tag);

  /**
   * Returns {@code true} when the property must be ignored.
   */
  public boolean isPropertyIgnored(
    IlvSDMModel model, Object object, String property);

  /**
   * Returns the persistent context, the data that must be written at the beginning
   * of the SDM and STP file.
   * 
   * @return The persistent data.
   * @see #setPersistentContext(IlvPersistentObject)
   */
  public IlvPersistentObject getPersistentContext();

  /**
   * Sets the persistent context, the data that must be written at the beginning
   * of the SDM and STP file.
   * 
   * @param context The persistent context.
   * @see #getPersistentContext()
   */
  public void setPersistentContext(IlvPersistentObject context);
}
