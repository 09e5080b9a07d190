package ilog.views.maps.format.tiger;

import ilog.views.maps.IlvAttributeProperty;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.attribute.IlvStringAttribute;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URL;
import java.util.NoSuchElementException;

/**
 * This class represents an input source for reading data from the
 * Record Type 1 Chain Basic Data Record file. It reads basic and extended
 * complete, non-topological data about each individual chain of which 
 * United States Census Bureau TIGER/line files are comprised.
 */

public class IlvTigerRT1BasicDataReader {
  /**
   * The file is opened lazily by hasNext. nextLine holds one look-ahead line that already passed
   * the filter; currentRecord is the line that read parses.
   */
  private BufferedReader reader;
  private String currentRecord;
  private String nextLine;
  private String filePath;
  private char recordType = '1';
  private IlvTigerFeatureClass featureClassFilter;
  private URL url;
  
  /**
   * Creates a Record Type 1 Data Reader given a filename.
   * @param filePath the filename
   */
  public IlvTigerRT1BasicDataReader(String filePath) {
    this.filePath = filePath;
  }

  /**
   * Creates a Record Type 1 Data Reader given a URL.
   * @param url the url
   */
  public IlvTigerRT1BasicDataReader(URL url) {
    this.url = url;
  }

  /**
   * Set the Feature Class filter to use while reading the record.
   * Records are dropped from the stream when they don't match that filter.<br>
   * The default is null and every record is accepted by the reader.
   * @param featureClassFilter the feature class filter.
   */
  protected void setFeatureClassFilter(IlvTigerFeatureClass
				       featureClassFilter) {
    // Only lines fetched after this call are checked; a line already held in nextLine is kept even
    // if it no longer matches.
    this.featureClassFilter = featureClassFilter;
  }

  /**
   * Closes the Record Type 1 Data Reader.
   */
  public void close() throws IOException {
    // Because reader becomes null, a later hasNext reopens the source and starts again from the
    // first record.
    if (reader != null)
	 reader.close();
    reader = null;
  }

  /**
   * Returns true if there is a record to read.
   */
  public boolean hasNext() throws IOException {
    if (reader == null) {
      if (filePath != null) {
	reader = IlvTigerReader.openRecordReader(filePath, recordType);
      }
      else {
	reader = IlvTigerReader.openRecordReader(url, recordType);
      }
      currentRecord = null;
      nextLine = null;
    }
    // Repeated calls return the buffered line without consuming more input.
    if (nextLine != null)
      return true;
    // Skips lines until one passes the filter or the end of input is reached.
    do {
      nextLine = reader.readLine();
      
    } while((nextLine != null) && !matchesFeatureClassFilter());
    return nextLine != null;
  }

  /**
   * Move to the next record to read.
   */
  public void next() throws IOException {
    // At the end of input this throws the unchecked NoSuchElementException, not an IOException.
    if (hasNext()) {
      currentRecord = nextLine;
      nextLine = null;
    }
    else {
      throw new NoSuchElementException();
    }
  }

  private boolean matchesFeatureClassFilter() {
    if (nextLine == null)
      return false;
    if (featureClassFilter != null) {
      String featureFilterClasscode = featureClassFilter.getCode();
      // Index 55 is column 56, where CFCC starts. A line shorter than 55 plus the code length
      // makes substring throw.
      return nextLine.substring(55, 55 + featureFilterClasscode.length()).
      equals(featureFilterClasscode);
    }
    return true;
  }

  /**
   * Returns the current Record Type 1 feature to the caller.
   */
  public IlvFeatureAttributeProperty read() throws IOException {
    // read before the first next fails here. Calling it again reparses the same record into a new
    // property.
    if (currentRecord == null)
      throw new IOException("No data available.");
    IlvFeatureAttributeProperty returned =
      IlvTigerReader.parseRecord(currentRecord, recordType);
    
    String separator = " ";
    String emptyString = "";

    String feDirP = IlvStringAttribute.StringValue(returned, "FEDIRP");
    String feName = IlvStringAttribute.StringValue(returned, "FENAME");
    String feType = IlvStringAttribute.StringValue(returned, "FETYPE");
    String feDirS = IlvStringAttribute.StringValue(returned, "FEDIRS");
    // NAME is set only when at least one part is present; otherwise it keeps whatever parseRecord
    // produced.
    if (feDirP != null || feName != null || feType != null || feDirS != null) {
      if (feDirP == null)
	feDirP = emptyString;
      if (feName == null)
	feName = emptyString;
      if (feType == null)
	feType = emptyString;
      if (feDirS == null)
	feDirS = emptyString;
      // A separator is added after a non-empty prefix and before a non-empty type or suffix, so
      // "N", "Main", "St", "" gives "N Main St". With FENAME empty, "N" and "St" give "N  St".
      String name =
	       feDirP +
	       ((feDirP.length() != 0) ? separator : emptyString) +
	       feName +
	       ((feType.length() != 0) ? separator : emptyString) +
	       feType + 
	       ((feDirS.length() != 0) ? separator : emptyString) +
	       feDirS;
      ((IlvAttributeProperty) returned).setValue("NAME",
					 new IlvStringAttribute(name));
    }
    return returned;
  }
}
