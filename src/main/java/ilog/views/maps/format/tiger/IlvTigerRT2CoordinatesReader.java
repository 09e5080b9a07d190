package ilog.views.maps.format.tiger;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.attribute.IlvDoubleAttribute;
import ilog.views.maps.attribute.IlvIntegerAttribute;
import ilog.views.maps.geometry.IlvMapLineString;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

/**
 * This class is used to generate geometric information of each
 * individual linear chain of which Census Bureau TIGER/line files
 * are composed.
 */

class IlvTigerRT2CoordinatesReader {
  private char recordType = '2';
  private Hashtable linesByKey;
  /**
   * RT2 coordinates are integers in millionths of a degree, so -77123456 becomes -77.123456.
   */
  static final double COORDINATE_SCALE = 1000000;

  /**
   * Create a RT2 Reader for a given filePath.
   * @param filePath the filename.
   */
  public IlvTigerRT2CoordinatesReader(String filePath) throws IOException {
    // A failure to open propagates, but an IOException while loading keeps the lines loaded so
    // far. A NumberFormatException from a bad TLID or RTSQ is not caught and leaves the
    // constructor.
    BufferedReader reader = IlvTigerReader.openRecordReader(filePath, recordType);
    try {
      loadRecords(reader);
    } catch(IOException ex) {
      // Nothing to do ...
    }
  }

  /**
   * Create a RT2 Reader for a given url.
   * @param url the url.
   */
  public IlvTigerRT2CoordinatesReader(URL url) throws IOException {
    BufferedReader reader = IlvTigerReader.openRecordReader(url, recordType);
    try {
      loadRecords(reader);
    } catch(IOException ex) {
      // Nothing to do ...
    }
  }

  private void loadRecords(BufferedReader reader) throws NumberFormatException,
																												 IOException {
    linesByKey = new Hashtable();
    String nextLine;
    int tlid;
    int rtsq;
    try {
    while ((nextLine = reader.readLine()) != null) {
       // TLID is columns 6 to 15 and RTSQ columns 16 to 18.
       tlid = Integer.parseInt(nextLine.substring(5,15).trim());
       rtsq = Integer.parseInt(nextLine.substring(15,18).trim());
       // TLID 1234 with RTSQ 3 gives key 1234003: a long key with room for the 3-digit RTSQ.
       linesByKey.put(new Long(tlid*1000L+rtsq), nextLine);
    }
    } finally {
      reader.close();
    }
    reader = null;
  }
  
  /**
   * Makes the LineString geometric object according to its attributes.
   * @param attributes an IlvFeatureAttributeProperty containing a "TLID"
   * attribute.
   */
  public IlvMapLineString makeGeometry(IlvFeatureAttributeProperty attributes) {
    IlvMapLineString returned = new IlvMapLineString();
    double frLong = IlvDoubleAttribute.DoubleValue(attributes, "FRLONG");
    double frLat = IlvDoubleAttribute.DoubleValue(attributes, "FRLAT");
    double toLong = IlvDoubleAttribute.DoubleValue(attributes, "TOLONG");
    double toLat = IlvDoubleAttribute.DoubleValue(attributes, "TOLAT");
    // The chain starts and ends with the RT1 endpoints; RT2 shape points go between them in RTSQ
    // order.
    returned.addPoint(new IlvCoordinate(frLong, frLat));
    String line;
    int i=1;
    int tlid = IlvIntegerAttribute.IntValue(attributes, "TLID");
    // Stops at the first missing RTSQ, so points after a gap in the sequence are not used.
    while ((line = (String)
	    linesByKey.get(new Long(tlid*1000L+i))) != null) {
      addPoints(line, returned);
      i++;
    }
    returned.addPoint(new IlvCoordinate(toLong, toLat));
    return returned;
  }

  private void addPoints(String line, IlvMapLineString returned) {
    // A line holds up to 10 pairs starting at column 19. Each pair is 19 characters: a
    // 10-character longitude followed by a 9-character latitude.
    int startPos = 18;
    int length = 19;
    for (int i=0; i<10; i++) {
      double longitude =
	Double.parseDouble(line.substring(startPos, startPos+10).trim());
      double latitude =
	Double.parseDouble(line.substring(startPos+10, startPos+19).trim());
      IlvCoordinate newPoint =
	new IlvCoordinate(longitude/COORDINATE_SCALE,
			  latitude/COORDINATE_SCALE);
      // A (0, 0) pair marks an unused slot and ends the line; later slots are not read.
      if (newPoint.x != 0.0 || newPoint.y != 0.0)
	returned.addPoint(newPoint);
      else
	break;
      startPos += length;
    }
  }
}
