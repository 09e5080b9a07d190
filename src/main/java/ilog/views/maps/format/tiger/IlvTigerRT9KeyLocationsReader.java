package ilog.views.maps.format.tiger;

import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.attribute.IlvIntegerAttribute;
import ilog.views.maps.attribute.IlvStringAttribute;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

/**
 * This class is used to identify non-census addresses and addressable features
 * that can be identified by names.
 */

class IlvTigerRT9KeyLocationsReader {
  private Hashtable propertiesByKey;
  private char recordType = '9';
  
  /**
   * Create a RT9 Reader for a given filePath.
   * @param filePath the filename.
   */
  public IlvTigerRT9KeyLocationsReader(String filePath) {
    // The table exists before loading, so getProperties returns null rather than throwing when the
    // file cannot be opened.
    propertiesByKey = new Hashtable();
    try {
      loadRecords(IlvTigerReader.openRecordReader(filePath, recordType));
    }
    catch(IOException e) {
    }
  }

  /**
   * Create a RT9 Reader for a given url.
   * @param url the url.
   */
  public IlvTigerRT9KeyLocationsReader(URL url) {
    propertiesByKey = new Hashtable();
    try {
      loadRecords(IlvTigerReader.openRecordReader(url, recordType));
    }
    catch(IOException e) {
    }
  }

  private void loadRecords(BufferedReader reader) throws IOException {
    String nextRecord;
    try {
    while ((nextRecord = reader.readLine()) != null) {
      IlvFeatureAttributeProperty
	attributes = IlvTigerReader.parseRecord(nextRecord, recordType);
      // Same key format as IlvTigerRT8LandmarksReader, so a key built for RT8 also finds the RT9
      // entry.
      String key = IlvStringAttribute.StringValue(attributes, "CENID") +
	IlvIntegerAttribute.IntValue(attributes, "POLYID"); 
      // A repeated key keeps only the last record read.
      propertiesByKey.put(key, attributes);
    }
    } finally {
      reader.close();
    }
    reader = null;
  }
  
  /**
   * @param keyLocs
   *          the attributes "CENID" and "POLYID" concatenated
   * @return the attributes representing an entry in the RT9
   *         Record Reader.
   */
  public IlvFeatureAttributeProperty getProperties(String keyLocs) {
    return (IlvFeatureAttributeProperty) propertiesByKey.get(keyLocs);
  }
}
