package ilog.views.maps.format.tiger;

/**
 * This class defines the TIGER feature classes. A feature class
 * is a group of geographic entities with the same TIGER data dictionnary
 * description. Each feature class is identified by the first character
 * of the corresponding CFCC code.
 */

public class IlvTigerFeatureClass {
  /**
   * Compared with the CFCC field by IlvTigerRT1BasicDataReader over its own length, so a longer
   * code such as "A4" selects a narrower set of records than "A".
   */
  private String code;
  private String name;
  /**
   * Identifies the Roads feature class
   */
  public static final IlvTigerFeatureClass ROADS =
    new IlvTigerFeatureClass("Roads", "A");
  /**
   * Identifies the Railroads feature class
   */
  public static final IlvTigerFeatureClass RAILROADS =
    new IlvTigerFeatureClass("Railroads", "B");
  /**
   * Identifies the Miscellaneous Ground Transportation
   * feature class
   */
  public static final IlvTigerFeatureClass MISC_GROUND_TRANSPORTATION = 
    new IlvTigerFeatureClass("Miscellaneous Ground Transportation", "C");
  /**
   * Identifies the Landmarks feature class
   */
  public static final IlvTigerFeatureClass LANDMARKS = 
    new IlvTigerFeatureClass("Landmarks", "D");
  /**
   * Identifies the Physical Features feature class
   */
  public static final IlvTigerFeatureClass PHYSICAL_FEATURES = 
    new IlvTigerFeatureClass("Physical Features", "E");
  /**
   * Identifies the Non Visible Features feature class
   */
  public static final IlvTigerFeatureClass NONVISIBLE = 
    new IlvTigerFeatureClass("Non Visible Features", "F");
  /**
   * Identifies the Hydrography Features feature class
   */
  public static final IlvTigerFeatureClass HYDROGRAPHY = 
    new IlvTigerFeatureClass("Hydrography Features", "H");
  /**
   * Identifies the Provisional Roads feature class
   */
  public static final IlvTigerFeatureClass PROVISIONAL_ROADS = 
    new IlvTigerFeatureClass("Provisional Roads", "P");

  /**
   * Creates a Feature Class with the given properties.
   *  @param name the feature class name
   *  @param code the feature class code.
   */
  public IlvTigerFeatureClass(String name, String code) {
    // The argument order is name first, then code, the reverse of how the constants read.
    this.name = name;
    this.code = code;
  }
  
  /**
   * Returns the Feature Class Code.
   */
  public String getCode() {
    return code;
  }

  /**
   * Returns the Feature Class Name.
   */
  public String getName() {
    return name;
  }
}
