package ilog.views.maps.format.oracle.objectmodel;

import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureAttribute;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapFeatureIterator;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * <p>The <code>IlvObjectSDOWriter</code> is an object that saves features that
 * implement the <code>IlvMapFeature</code> interface into an
 * <code>Oracle Spatial</code> table.</p>
 * <p>The work is delegated to an Oracle specific writer when the JDBC driver
 * is an Oracle driver, and to a generic writer otherwise.</p>
 *
 */
public class IlvObjectSDOWriter {

    private _IlvObjectSDOWriter delegate;
    private boolean usingOracleDriver = false;

    /** 
     * <p>Creates an <code>IlvObjectSDOWriter</code> to write features to the
     * specified layer.</p>
     *
     * @param conn An open connection to the database.
     * @param schemaName The schema name (contains the metadata table)
     * @param tableName The table name
     * @param columnPrefix The prefix of the column of interest
     * @param geometryColumnName The postfix of the column of interest.
     * @param saveAttributes Whether you want to save the associated attributes.
     * @throws SQLException
     */
    public IlvObjectSDOWriter(Connection conn,
			      String schemaName,
			      String tableName,
			      String columnPrefix,
                  String geometryColumnName,
			      boolean saveAttributes) throws SQLException  {
		this(conn, schemaName, tableName, columnPrefix, geometryColumnName, saveAttributes, null, null, null);
    }

    /** 
     * <p>Creates an <code>IlvObjectSDOWriter</code> to write features to the
     * specified layer.</p>
     *
     * @param conn An open connection to the database.
     * @param schemaName The schema name (contains the metadata table)
     * @param tableName The table name
     * @param columnPrefix The prefix of the column of interest
     * @param geometryColumnName The postfix of the column of interest.
     * @param saveAttributes Whether you want to save the associated attributes.
     * @param dataAttrs An <code>IlvAttributeInfoProperty</code> object to specify the kind of 
     *        information that the attributes of the layer will contain. This object can be
     *        a <code>null</code> value.
     * @param llc The lower left corner coordinates of the bounding box of the data to be
     *            saved.
     * @param urc The higher right corner coordinates of the bounding box of the data to be
     *            saved.
     * @throws SQLException
     */
    public IlvObjectSDOWriter(Connection conn,
			      String schemaName,
			      String tableName,
			      String columnPrefix,
                  String geometryColumnName,
			      boolean saveAttributes,
			      IlvAttributeInfoProperty dataAttrs,
			      IlvCoordinate llc,
			      IlvCoordinate urc)  throws SQLException {
      String driverName = conn.getMetaData().getDriverName();
      if (driverName.indexOf("Oracle") != -1) {
          usingOracleDriver = true;
          delegate = new _OracleIlvObjectSDOWriter(conn,
                                         schemaName,
                                         tableName,
                                         columnPrefix,
                                         geometryColumnName,
                                         saveAttributes,
                                         dataAttrs,
                                         llc,
                                         urc);
      } else {
        delegate = new _IlvObjectSDOWriter(conn,
                                         schemaName,
                                         tableName,
                                         columnPrefix,
                                         geometryColumnName,
                                         saveAttributes,
                                         dataAttrs,
                                         llc,
                                         urc);
      }
    }

    /**
     * Returns the name of the layer where features will be saved.
     * @return the name identifying the layer where features will be saved.
     */
    public String getLayerName() {
      return delegate.getLayerName();
    }

    /**
     *Returns the target connection of the writing.
     * @return the connection to the target database.
     */
    public Connection getConnection() {
      return delegate.getConnection();
    }

    /**
     * Enables assignment of the proper orientations to outer and inner rings.
     * @param b Boolean value to enable or disable this option.
     */
    public void setUsingOrderedRings(boolean b) {
      delegate.setUsingOrderedRings(b);
    }
    /**
     * Returns the truth value of the fact whether the rings in <code>MultiPolygon</code>
     * and <code>Polygon</code> objects are oriented correctly or not.
     * @return the truth value of the fact whether the rings in <code>MultiPolygon</code> 
     *    and <code>Polygon</code> objects are oriented correctly or not.
     */
    public boolean isUsingOrderedRings() {
      return delegate.isUsingOrderedRings();
    }

    /**
     * Returns the truth value of the fact whether the writer checks the string
     * length of the elements of the attribute tables with respect to the
     * maximum string length specified by the metadata.
     *
     * @return the truth value of the fact whether the writer checks the string
     *         length of the elements of the attribute tables.
     * @see #setCheckingStringAttributes(boolean) setCheckingStringAttributes
     */
    public boolean isCheckingStringAttributes() {
	return delegate.isCheckingStringAttributes();
    }

    /**
     * Sets the truth value of the fact whether the writer checks the string
     * length of the elements of the attribute tables with respect to the
     * maximum string length specified by the metadata.
     *
     * @param isCheckingStringAttributes
     *            the truth value of the fact whether the writer checks the
     *            string length of the elements of the attribute tables.
     * @see #isCheckingStringAttributes isCheckingStringAttributes
     */
    public void setCheckingStringAttributes(boolean isCheckingStringAttributes) {
	delegate.setCheckingStringAttributes(isCheckingStringAttributes);
    }


    public void updateFeatureAttributes(IlvFeatureAttributeProperty fap,
                        	        int maxValueSize) throws SQLException, ClassNotFoundException {
      delegate.updateFeatureAttributes(fap, maxValueSize);
    }

    public void updateFeatureAttribute(String newName,
                         	           IlvFeatureAttribute newFA,
                            	       String oldName,
                         	           IlvFeatureAttribute oldFA) throws SQLException, ClassNotFoundException {
      delegate.updateFeatureAttribute(newName, newFA, oldName, oldFA);
    }



    /**
     * Writes the specified feature.
     * @param feature the feature to write
     * @param dupcheck duplicate check option passed to the underlying writer
     * @param srid the SRID of the geometry, may be <code>null</code>
     * @throws SQLException
     * @throws ClassNotFoundException
     */
    public void writeFeature(IlvMapFeature feature, boolean dupcheck, Long srid) throws SQLException, ClassNotFoundException {
      delegate.writeFeature(feature, dupcheck, srid);
    }

    public int writeFeatureIterator(IlvMapFeatureIterator iterator, boolean dupcheck, Long srid) throws Exception {
      return delegate.writeFeatureIterator(iterator, dupcheck, srid);
    }


    protected String getSDOGeometryString(IlvMapFeature curFeature, Long srid) throws ClassNotFoundException,
                                                                                      SQLException {
        return delegate.getSDOGeometryString(curFeature, srid);
    }


   /** 
    * Populate the indexes for this table / Geometry   
    *
    * @param mode Index Mode
    * @param level number of levels for the index
    * @param indexName index name for the index
    * @param xDimension x name for the geometry table [UPPER CASE]
    * @param yDimension y name for the geometry table [UPPER CASE]
    * @param parallelDegree degree of parallelism of access to the tables
    * @param maxDegree maximum degree when parallelizing the operations
    * @param parameters Spatial Index parameters when needed
    * @param tablespace tablespace where to build the Spatial Index
    * @param storageOption Storage option for this index 
    * @param extraOption Extra option for this index
    * @param threads number of parallel threads to use
    * @param size Size option (Optional, maybe -1)
    * @param sampleSize Sample Size (Optional, maybe -1)
    * @param ddlOptions1 Extra Options for the Spatial Index (first string)
    * @param ddlOptions2 Extra Options for the Spatial Index (second string)
    * @param parallel Last integer option (Optional, maybe -1)
    * 
    * Optional parameters may be null for String or -1 for Integer. 
    *
    * @throws SQLException if something bad happened.
    *
    */
  public void populateIndexes(int mode, int level, String indexName, 
                           String xDimension, String yDimension, 
                           int parallelDegree, int maxDegree, 
                           String parameters,
                           String tablespace, String storageOption, 
                           String extraOption, int threads,
                           int size, int sampleSize, String ddlOptions1, 
                           String ddlOptions2, int parallel) throws SQLException {
     delegate.populateIndexes(mode, level, indexName,
                              xDimension, yDimension,
                              parallelDegree, maxDegree,
                              parameters,
                              tablespace, storageOption, extraOption,
                              threads, size, sampleSize,
                              ddlOptions1, ddlOptions2, parallel);
   } 

   /** 
    * Populate the indexes for this table / Geometry         
    *
    * @param mode Index Mode
    * @param level number of levels for the index
    * @param indexName index name for the index
    * @param xDimension x name for the geometry table [UPPER CASE]
    * @param yDimension y name for the geometry table [UPPER CASE]
    *
    * @throws SQLException if something bad happened.
    *
    */
  public void populateIndexes(int mode, int level, String indexName, 
                              String xDimension, String yDimension) throws SQLException {
     this.populateIndexes( mode, level, indexName, xDimension, yDimension,
                           0,   -1, null, 
                           null, null, null, 
                           -1, -1, -1, null, null, -1 
                         );
  }

    public void close(double error, Long srid) throws SQLException {
      delegate.close(error, srid);
    }
}
