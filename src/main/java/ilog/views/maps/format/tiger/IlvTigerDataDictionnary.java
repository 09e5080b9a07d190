/*
 * Holds the fixed-column layouts of TIGER record types '1', '7', '8', '9' and 'i', built once in a
 * static initializer, and turns them into attribute schemas. Each layout is an ordered array of
 * DictionnaryElement entries giving an attribute's name, whether it may be null, its alignment,
 * its attribute class and its column span within a text line. getRecordDescription looks a layout
 * up by record-type character. getAttributeInfo turns that layout into an IlvAttributeInfoProperty
 * built from parallel name, class and nullable arrays. Both tables are private and static: layouts
 * are written only by the initializer and schemas only by getAttributeInfo, so all callers share
 * one schema instance per type.
 */
package ilog.views.maps.format.tiger;

import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.attribute.IlvDoubleAttribute;
import ilog.views.maps.attribute.IlvIntegerAttribute;
import ilog.views.maps.attribute.IlvStringAttribute;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class defines the TIGER Data Record Layouts. It builds an attribute
 * description for all record types read by the TIGER reader according to the TIGER
 * Record Layout Dictionnary.
 */
public class IlvTigerDataDictionnary {

  /**
   * Passed as the nullable argument of each DictionnaryElement, so TRUE_VALUE marks a field that
   * may be absent in a record.
   */
  static final boolean TRUE_VALUE = true;
  static final boolean FALSE_VALUE = false;

  /**
   * Alignment codes; the element constructor tests only for ALIGN_LEFT, so any other value counts
   * as right-aligned.
   */
  static final int ALIGN_LEFT = 0;
  static final int ALIGN_RIGHT = 1;

  /**
   * Type codes mapped by the element constructor to attribute classes; any code other than
   * TYPE_STRING or TYPE_INTEGER becomes a double attribute.
   */
  static final int TYPE_STRING = 0;
  static final int TYPE_INTEGER = 1;
  static final int TYPE_DOUBLE = 2;

  /**
   * Keyed by the record-type character widened to an int, e.g. new Integer('1') is key 49; lookups
   * must widen the same char, and 'i' does not match 'I'.
   */
  private static Hashtable recordDescriptions = new Hashtable();
  /**
   * Same int keys as recordDescriptions; holds each schema once getAttributeInfo has built it, so
   * later calls return the same object.
   */
  private static Hashtable attributeInfoCache = new Hashtable();

  /**
   * No instances: every member is static and all state is set up by the static block below.
   */
  private IlvTigerDataDictionnary() {}

  static {
    // RT1
    Vector recordDescription = new Vector();
    // NAME has no column span (-1, -1); it is listed so the RT1 schema declares it, and
    // IlvTigerRT1BasicDataReader.read fills it by joining FEDIRP, FENAME, FETYPE and FEDIRS with
    // single spaces, skipping any that are empty.
    recordDescription.add(new DictionnaryElement("NAME", TRUE_VALUE,
						 ALIGN_LEFT, TYPE_STRING,
						 -1, -1, -1, "Name"));
    // Columns are 1-based and inclusive: 6..15 becomes substring(5, 15), exactly the 10 characters
    // given as the length.
    recordDescription.add(new DictionnaryElement("TLID", FALSE_VALUE,
						 ALIGN_RIGHT, TYPE_INTEGER,
						 6, 15, 10, "TIGER/Line ID, Permanent Record Number"));
    recordDescription.add(new DictionnaryElement("SIDE1", TRUE_VALUE,
						 ALIGN_RIGHT,
						 TYPE_INTEGER,
						 16, 16, 1, "Single-Side Complete Chain Code"));
    recordDescription.add(new DictionnaryElement("FEDIRP", TRUE_VALUE,
						 ALIGN_LEFT,
						 TYPE_STRING,
						 18, 19, 2, "Feature Direction, Prefix"));
    recordDescription.add(new DictionnaryElement("FENAME", TRUE_VALUE,
						 ALIGN_LEFT,
						 TYPE_STRING,
						 20, 49, 30, "Feature Name"));
    recordDescription.add(new DictionnaryElement("FETYPE", TRUE_VALUE,
						 ALIGN_LEFT,
						 TYPE_STRING,
						 50, 53, 4, "Feature Type"));
    recordDescription.add(new DictionnaryElement("FEDIRS", TRUE_VALUE,
						 ALIGN_LEFT,
						 TYPE_STRING,
						 54, 55, 2, "Feature Direction, Suffix"));
    recordDescription.add(new DictionnaryElement("CFCC", TRUE_VALUE,
						 ALIGN_LEFT, TYPE_STRING,
						 56, 58, 3, "Census Feature Class Code"));
    // The FIPS codes here are integers yet left-aligned; alignment and type are set independently
    // for each element.
    recordDescription.add(new DictionnaryElement("STATEL", TRUE_VALUE,
						 ALIGN_LEFT,
						 TYPE_INTEGER,
						 131, 132, 2, "FIPS State Code, Current Left"));
    recordDescription.add(new DictionnaryElement("STATER", TRUE_VALUE,
						 ALIGN_LEFT,
						 TYPE_INTEGER,
						 133, 134, 2, "FIPS State Code, Current Right"));
    recordDescription.add(new DictionnaryElement("COUNTYL", TRUE_VALUE,
						 ALIGN_LEFT,
						 TYPE_INTEGER,
						 135, 137, 3, "FIPS County Code, Current Left"));
    recordDescription.add(new DictionnaryElement("COUNTYR", TRUE_VALUE,
						 ALIGN_LEFT,
						 TYPE_INTEGER,
						 138, 140, 3, "FIPS County Code, Current Right"));
    recordDescription.add(new DictionnaryElement("COUSUBL", TRUE_VALUE,
						 ALIGN_LEFT,
						 TYPE_INTEGER,
						 141, 145, 5, "FIPS 55 Code (County Subdivision), Current Left"));
    recordDescription.add(new DictionnaryElement("COUSUBR", TRUE_VALUE,
						 ALIGN_LEFT,
						 TYPE_INTEGER,
						 146, 150, 5, "FIPS 55 Code (County Subdivision), Current Right"));
    recordDescription.add(new DictionnaryElement("SUBMCDL", TRUE_VALUE,
						 ALIGN_LEFT,
						 TYPE_INTEGER,
						 151, 155, 5, "FIPS 55 Code (Subbarrio), Current Left"));
    recordDescription.add(new DictionnaryElement("SUBMCDR", TRUE_VALUE,
						 ALIGN_LEFT,
						 TYPE_INTEGER,
						 156, 160, 5, "FIPS 55 Code (Subbarrio), Current Right"));
    recordDescription.add(new DictionnaryElement("PLACEL", TRUE_VALUE,
						 ALIGN_LEFT,
						 TYPE_INTEGER,
						 161, 165, 5, "FIPS 55 Code (Incorporated Place), Current Left**"));
    recordDescription.add(new DictionnaryElement("PLACER", TRUE_VALUE,
						 ALIGN_LEFT,
						 TYPE_INTEGER,
						 166, 170, 5, "FIPS 55 Code (Incorporated Place), Current Right**"));
    // The four endpoint fields are non-nullable doubles; IlvTigerRT2CoordinatesReader.makeGeometry
    // reads them to place the first and last points of each chain.
    recordDescription.add(new DictionnaryElement("FRLONG", FALSE_VALUE,
						 ALIGN_RIGHT,
						 TYPE_DOUBLE,
						 191, 200, 10, "Start Longitude"));
    recordDescription.add(new DictionnaryElement("FRLAT", FALSE_VALUE,
						 ALIGN_RIGHT,
						 TYPE_DOUBLE,
						 201, 209, 9, "Start Latitude"));
    recordDescription.add(new DictionnaryElement("TOLONG", FALSE_VALUE,
						 ALIGN_RIGHT,
						 TYPE_DOUBLE,
						 210, 219, 10, "End Longitude"));
    recordDescription.add(new DictionnaryElement("TOLAT", FALSE_VALUE,
						 ALIGN_RIGHT,
						 TYPE_DOUBLE,
						 220, 228, 9, "End Latitude"));
    // toArray with a DictionnaryElement[0] argument yields a DictionnaryElement[] rather than
    // Object[], which the cast in getRecordDescription requires.
    recordDescriptions.put(new Integer('1'),
			   recordDescription.toArray(new DictionnaryElement[0]));
    // RT7
    Vector recordDescriptionMoreId = new Vector();
    // LAND, at columns 11..20, is the key under which IlvTigerRT7LandmarkPropertiesReader stores
    // each parsed landmark record.
    recordDescriptionMoreId.add(new DictionnaryElement("LAND", FALSE_VALUE,
						       ALIGN_RIGHT,
						       TYPE_INTEGER,
						       11, 20, 10, "Landmark Identification Number"));
    recordDescriptionMoreId.add(new DictionnaryElement("SOURCE", TRUE_VALUE,
						       ALIGN_LEFT,
						       TYPE_STRING,
						       21, 21, 1, "Source or First Source Code to Update"));
    recordDescriptionMoreId.add(new DictionnaryElement("CFCC", TRUE_VALUE,
						       ALIGN_LEFT,
						       TYPE_STRING,
						       22, 24, 3, "Census Feature Class Code"));
    recordDescriptionMoreId.add(new DictionnaryElement("LANAME", TRUE_VALUE,
						       ALIGN_LEFT,
						       TYPE_STRING,
						       25, 54, 30, "Landmark Name"));
    recordDescriptionMoreId.add(new DictionnaryElement("LALONG", TRUE_VALUE,
						       ALIGN_RIGHT,
						       TYPE_DOUBLE,
						       55, 64, 10, "Longitude"));
    recordDescriptionMoreId.add(new DictionnaryElement("LALAT", TRUE_VALUE,
						       ALIGN_RIGHT,
						       TYPE_DOUBLE,
						       65, 73, 9, "Latitude"));
    recordDescriptions.put(new Integer('7'),
			   recordDescriptionMoreId.toArray(new DictionnaryElement[0]));
    // RT8
    Vector recordDescription6 = new Vector();
    // CENID and POLYID are concatenated by the RT8 and RT9 readers into their lookup key; POLYID
    // goes through IntValue, so a value such as 0000000042 is appended as "42".
    recordDescription6.add(new DictionnaryElement("CENID", FALSE_VALUE,
						  ALIGN_LEFT,
						  TYPE_STRING,
						  11, 15, 5, "Census File Identification Code"));
    recordDescription6.add(new DictionnaryElement("POLYID", FALSE_VALUE,
						  ALIGN_RIGHT, TYPE_INTEGER,
						  16, 25, 10, "Polygon Identification Code"));
    recordDescription6.add(new DictionnaryElement("LAND", FALSE_VALUE,
						  ALIGN_RIGHT,
						  TYPE_INTEGER,
						  26, 35, 10, "Landmark Identification Number"));
    recordDescriptions.put(new Integer('8'),
			   recordDescription6.toArray(new DictionnaryElement[0]));

    // RT9
    Vector recordDescription7 = new Vector();
    recordDescription7.add(new DictionnaryElement("CENID", FALSE_VALUE,
						  ALIGN_LEFT,
						  TYPE_STRING,
						  11, 15, 5, "Census File Identification Code"));
    recordDescription7.add(new DictionnaryElement("POLYID", FALSE_VALUE,
						  ALIGN_RIGHT, TYPE_INTEGER,
						  16, 25, 10, "Polygon Identification Code"));
    recordDescription7.add(new DictionnaryElement("SOURCE", TRUE_VALUE,
						  ALIGN_LEFT,
						  TYPE_STRING,
						  26, 26, 1, "Source or First Source Code to Update"));
    recordDescription7.add(new DictionnaryElement("CFCC", TRUE_VALUE,
						  ALIGN_LEFT,
						  TYPE_STRING,
						  27, 29, 3, "Census Feature Class Code"));
    recordDescription7.add(new DictionnaryElement("KGLNAME", TRUE_VALUE,
						  ALIGN_LEFT,
						  TYPE_STRING,
						  30, 59, 30, "Key Geographic Location Name"));
    // KGLADD is a string yet right-aligned, unlike the other strings in this table, which are
    // left-aligned.
    recordDescription7.add(new DictionnaryElement("KGLADD", TRUE_VALUE,
						  ALIGN_RIGHT, TYPE_STRING,
						  60, 70, 11,
						  "Key Geographic Location Address"));
    // KGLZIP is stored as an integer, so leading zeros of a ZIP code do not survive in the value.
    recordDescription7.add(new DictionnaryElement("KGLZIP",
						  TRUE_VALUE,
						  ALIGN_LEFT,
						  TYPE_INTEGER,
						  71, 75, 5,
						  "Key Geographic Location ZIP Code"));
    recordDescription7.add(new DictionnaryElement("KGLZIP4", TRUE_VALUE,
						  ALIGN_LEFT,
						  TYPE_INTEGER,
						  76, 79, 4,
						  "+4 Postal Add-On Code for KGL"));
    recordDescription7.add(new DictionnaryElement("FEAT", TRUE_VALUE,
						  ALIGN_RIGHT, TYPE_INTEGER,
						  80, 87, 8,
						  "Line Name Identification Number"));
    recordDescriptions.put(new Integer('9'),
			   recordDescription7.toArray(new DictionnaryElement[0]));
    // RTI
    Vector recordDescription5 = new Vector();
    // The RTI layout starts at column 1, so the record-type character and the version and file
    // codes are attributes here as well.
    recordDescription5.add(new DictionnaryElement("RT",
						  FALSE_VALUE,
						  ALIGN_LEFT,
						  TYPE_STRING,
						  1, 1, 1, "Record Type"));
    recordDescription5.add(new DictionnaryElement("VERSION",
						  FALSE_VALUE,
						  ALIGN_LEFT,
						  TYPE_INTEGER,
						  2, 5, 4, "Version Number"));
    recordDescription5.add(new DictionnaryElement("FILE",
						  FALSE_VALUE,
						  ALIGN_LEFT,
						  TYPE_INTEGER,
						  6, 10, 5, "File Code"));
    recordDescription5.add(new DictionnaryElement("TLID",
						  FALSE_VALUE,
						  ALIGN_RIGHT,
						  TYPE_INTEGER,
						  11, 20, 10, "TIGER/Line ID, Permanent Record Number"));
    recordDescription5.add(new DictionnaryElement("TZIDS",
						  FALSE_VALUE,
						  ALIGN_RIGHT,
						  TYPE_INTEGER,
						  21, 30, 10, "TIGER ID, Start, Permanent Zero-Cell Number"));
    recordDescription5.add(new DictionnaryElement("TZIDE",
						  FALSE_VALUE,
						  ALIGN_RIGHT,
						  TYPE_INTEGER,
						  31, 40, 10, "TIGER ID, End, Permanent Zero-Cell Number"));
    recordDescription5.add(new DictionnaryElement("CENIDL",
						  TRUE_VALUE,
						  ALIGN_LEFT,
						  TYPE_STRING,
						  41, 45, 5,
						  "Census File Identification Code, Left"));
    recordDescription5.add(new DictionnaryElement("POLYIDL",
						  TRUE_VALUE,
						  ALIGN_RIGHT,
						  TYPE_INTEGER,
						  46, 55, 10,
						  "Polygon Identification Code, Left"));
    recordDescription5.add(new DictionnaryElement("CENIDR",
						  TRUE_VALUE,
						  ALIGN_LEFT,
						  TYPE_STRING,
						  56, 60, 5,
						  "Census File Identification Code, Right"));
    recordDescription5.add(new DictionnaryElement("POLYIDR",
						  TRUE_VALUE,
						  ALIGN_RIGHT,
						  TYPE_INTEGER,
						  61, 70, 10,
						  "Polygon Identification Code, Right"));
    recordDescription5.add(new DictionnaryElement("SOURCEID",
						  TRUE_VALUE,
						  ALIGN_LEFT,
						  TYPE_STRING,
						  71, 80, 10,
						  "TIGER 1-Cell Source Code"));
    recordDescription5.add(new DictionnaryElement("FTSEG",
						  TRUE_VALUE,
						  ALIGN_LEFT,
						  TYPE_STRING,
						  81, 97, 17,
						  "FTSeg ID (AAAAA.O.XXXXXXXXX)(Authority-S-ID) FGDC Transportation ID Standard (not filled)"));
    // Registered under lowercase 'i'; callers must pass that exact character to find this layout.
    recordDescriptions.put(new Integer('i'),
			   recordDescription5.toArray(new DictionnaryElement[0]));
  }

  // Description of a TIGER data dictionnary element
  /**
   * Static class holding an element of the TIGER dictionnary.
   */
  public static class DictionnaryElement {

    private final String attributeName;
    private final boolean nullable;
    private final boolean leftAligned;
    private final Class classType;
    private final int startPos;
    private final int endPos;
    private final String description;

    /**
     * The length argument is not stored; the width is implied by the stored span, endPos minus
     * startPos.
     */
    DictionnaryElement(String attributeName, boolean nullable, int alignment,
					         int type, int startPos, int endPos, int length, String description) {
      this.attributeName = attributeName;
      this.nullable = nullable;
      // Only ALIGN_LEFT yields true; ALIGN_RIGHT and any other value yield false.
      if (alignment == ALIGN_LEFT)
        leftAligned = true;
      else
        leftAligned = false;
      // Anything other than TYPE_STRING or TYPE_INTEGER falls through to IlvDoubleAttribute.
      if (type == TYPE_STRING)
        classType = IlvStringAttribute.class;
      else
        if (type == TYPE_INTEGER)
          classType = IlvIntegerAttribute.class;
        else
          classType = IlvDoubleAttribute.class;
      // Converts the 1-based start column to a 0-based index while endPos stays as given, so
      // substring(startPos, endPos) covers the inclusive column range: FENAME 20..49 becomes
      // 19..49, 30 characters.
      this.startPos = startPos - 1;
      this.endPos = endPos;
      this.description = description;
    }

    /**
     * Gives e.g. "CFCC (Census Feature Class Code)".
     */
    public String toString() {
      return getAttributeName() + " (" + getDescription() + ")";
    }

    /**
     * Returns the attribute name.
     */
    public String getAttributeName() {
      return attributeName;
    }

    /**
     * Returns the class type of attribute.
     */
    public Class getClassType() {
      return classType;
    }

    /**
     * Returns the start position of this element in the line record.
     */
    public int getStartPos() {
      // Zero-based start index; for NAME, whose column is -1, this is -2.
      return startPos;
    }

    /**
     * Returns the end position of this element in the line record.
     */
    public int getEndPos() {
      // Exclusive end index in zero-based terms, equal to the 1-based inclusive last column.
      return endPos;
    }

    /**
     * Returns true if this element can be null.
     */
    public boolean isNullable() {
      return nullable;
    }

    /**
     * Returns true if this element is aligned to the left.
     */
    public boolean isLeftAligned() {
      return leftAligned;
    }

    /**
     * Returns the description of this element in the Dictionnary.
     */
    protected String getDescription() {
      // Protected, so only this package and subclasses can read the text; toString exposes it to
      // everyone.
      return description;
    }

  }

  /**
   * Get the Attribute description according to the recordType.
   * @param recordType the TIGER record type.
   */
  public static IlvAttributeInfoProperty getAttributeInfo(char recordType) {
    // A record type seen before returns its cached schema without touching the layout table.
    IlvAttributeInfoProperty returned = (IlvAttributeInfoProperty)
					attributeInfoCache.get(new Integer(recordType));
    if (returned == null) {
      // The type must be one registered in the static block; for any other character the lookup
      // gives null.
      DictionnaryElement[] description = getRecordDescription(recordType);
      String[] names = new String[description.length];
      Class[] classes = new Class[description.length];
      boolean[] nullables = new boolean[description.length];
      // Builds three parallel arrays in layout order, so index i describes the same attribute in
      // names, classes and nullables; for RT8 that order is CENID, POLYID, LAND.
      for(int i=0; i<description.length; i++) {
	names[i] = description[i].getAttributeName();
	classes[i] = description[i].getClassType();
	nullables[i] = description[i].isNullable();
      }
      returned =
	new IlvAttributeInfoProperty(names, classes, nullables);
      // Cached under the same widened-char key used for the lookup above, so the next call with
      // this type hits the cache.
      attributeInfoCache.put(new Integer(recordType),returned);
    }
    return returned;
  }

  /**
   * Returns the record description of given recordType.
   */
  public static DictionnaryElement[] getRecordDescription(char recordType) {
    // Returns the shared array held in the table, not a copy, and null for a character with no
    // registered layout.
    return (DictionnaryElement[]) recordDescriptions.get(new Integer(recordType));
  }

}
