package ilog.views.maps.format.tiger;

import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.attribute.IlvIntegerAttribute;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is used to get geographic landmark properties.
 */

class IlvTigerRT7LandmarkPropertiesReader {
  private Hashtable propertiesByLand;
  private char recordType = '7';
  
  /**
   * Create a RT7 Reader for a given filePath.
   * @param filePath the filename.
   */
  public IlvTigerRT7LandmarkPropertiesReader(String filePath) {
    // If opening fails, propertiesByLand stays null, and getProperties and keys then throw.
    try {
      loadRecords(IlvTigerReader.openRecordReader(filePath, recordType));
    }
    catch(IOException e) {
    }
  }

  /**
   * Create a RT7 Reader for a given url.
   * @param url the url.
   */
  public IlvTigerRT7LandmarkPropertiesReader(URL url) {
    try {
      loadRecords(IlvTigerReader.openRecordReader(url, recordType));
    }
    catch(IOException e) {
    }
  }

  private void loadRecords(BufferedReader reader) throws IOException {
    propertiesByLand = new Hashtable();
    String nextRecord;
    try {
    while ((nextRecord = reader.readLine()) != null) {
      IlvFeatureAttributeProperty attributes =
      	IlvTigerReader.parseRecord(nextRecord, recordType);
      int land = IlvIntegerAttribute.IntValue(attributes, "LAND");
      // When two records share a LAND value, the later one replaces the earlier.
      propertiesByLand.put(new Integer(land), attributes);
    }
    } finally {
      reader.close();
    }
    reader = null;
  }

  /**
   * @param land
   *          the Integer value of a 'LAND' attribute.
   */
  public IlvFeatureAttributeProperty getProperties(Integer land) {
    return (IlvFeatureAttributeProperty) propertiesByLand.get(land);
  }
    
  /**
   * The keys are the Integer LAND values of the loaded records.
   */
  public Enumeration keys() {
    return propertiesByLand.keys();
  }

}
