package ilog.views.maps.format.tiger;

import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.attribute.IlvIntegerAttribute;
import ilog.views.maps.attribute.IlvStringAttribute;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

/**
 * This reader takes a RT8 file as argument and supports cross referencing
 * landmarks with landmark polygons.
 */

class IlvTigerRT8LandmarksReader {
  private Hashtable landIdsByKey;
  private char recordType = '8';
  
  /**
   * Create a RT8 Reader for a given filePath.
   * @param filePath the filename.
   */
  public IlvTigerRT8LandmarksReader(String filePath) {
    // If opening fails, landIdsByKey stays null and getLandId returns null for every key.
    try {
      loadRecords(IlvTigerReader.openRecordReader(filePath, recordType));
    }
    catch(IOException e) {
	  }
  }

  /**
   * Create a RT8 Reader for a given url.
   * @param url the url.
   */
  public IlvTigerRT8LandmarksReader(URL url) {
    try {
      loadRecords(IlvTigerReader.openRecordReader(url, recordType));
    }
    catch(IOException e) {
    }
  }

  private void loadRecords(BufferedReader reader) throws IOException {
     landIdsByKey = new Hashtable();
    String nextRecord;
    try {
    while ((nextRecord = reader.readLine()) != null) {
      IlvFeatureAttributeProperty
	attributes = IlvTigerReader.parseRecord(nextRecord, recordType);
      // The key is CENID followed directly by POLYID in decimal with no separator, so "12345" and
      // 67 give "1234567". POLYID leading zeros are dropped, and callers must build keys the same
      // way.
      String key = IlvStringAttribute.StringValue(attributes, "CENID") +
	IlvIntegerAttribute.IntValue(attributes, "POLYID");
      int landId = IlvIntegerAttribute.IntValue(attributes, "LAND");
      // A repeated CENID+POLYID key keeps only the last LAND value read.
      landIdsByKey.put(key, new Integer(landId));
    }
    } finally {
      reader.close();
    }
    reader = null;
  }

  /**
   * @param centIDPolyId
   *          the attributes "CENID" and "POLYID" concatenated
   * @return the Integer representing a landmark polygon, or null if there is no
   *         landmark for this entry.
   */
  public Integer getLandId(String centIDPolyId) {
    if (landIdsByKey == null)
      return null;
    return (Integer) landIdsByKey.get(centIDPolyId);
  }
}
