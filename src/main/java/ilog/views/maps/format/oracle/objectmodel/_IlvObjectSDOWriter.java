package ilog.views.maps.format.oracle.objectmodel;

import ilog.jlm.Jlm;
import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvAttributeProperty;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureAttribute;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapFeatureIterator;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.IlvMapsProduct;
import ilog.views.maps.attribute.IlvBooleanAttribute;
import ilog.views.maps.attribute.IlvDoubleAttribute;
import ilog.views.maps.attribute.IlvIntegerAttribute;
import ilog.views.maps.attribute.IlvStringAttribute;
import ilog.views.maps.geometry.IlvMapArcSegment;
import ilog.views.maps.geometry.IlvMapArcString;
import ilog.views.maps.geometry.IlvMapArea;
import ilog.views.maps.geometry.IlvMapCircle;
import ilog.views.maps.geometry.IlvMapCircularRing;
import ilog.views.maps.geometry.IlvMapCurve;
import ilog.views.maps.geometry.IlvMapCurveString;
import ilog.views.maps.geometry.IlvMapGeometryCollection;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.geometry.IlvMapLinearSegment;
import ilog.views.maps.geometry.IlvMapMultiArea;
import ilog.views.maps.geometry.IlvMapMultiCurve;
import ilog.views.maps.geometry.IlvMapMultiPoint;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.geometry.IlvMapPolygon;
import ilog.views.maps.geometry.IlvMapRingInterface;
import ilog.views.maps.geometry.IlvMapSegment;
import ilog.views.maps.geometry.IlvMapSegmentRing;
import ilog.views.maps.geometry.IlvMapSegmentString;
import ilog.views.maps.internalutil.QueryHandler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

// -------------------------------------------------------------------------
// -------------------------------------------------------------------------
/**
 * This internal class writes map features inside an Oracle SDO table
 * and maintains the associated SDO_GEOM_METADATA.
 */ 
 class _IlvObjectSDOWriter
{
  // the sql connection used to write features
  Connection           connection       = null;
  // helper object used to run the SQL statements
  QueryHandler         queryHandler     = null;

  // the name of the target table used to store features
  String               tableName        = null;
  // the name of the target schema used to own the tableName
  String               schemaName       = null;
  // the SDO_GEOMETRY dynamic attribute name associated to features
  String               geometryColumn   = null;

  // SDO_GEOM_METADATA attributes
  double               minX             = -1;
  double               maxX             = 1;
  double               minY             = -1;
  double               maxY             = 1;

  boolean              isOracle816      = false;

  String               xDimensionName   = null;
  String               yDimensionName   = null;

  boolean              unusedFlag            = false;

  // whether feature attributes are written along with the geometry
  boolean              includeAttributes     = false;

  // Specifies whether the rings are ordered according to topology control
  // -> exterior rings first then interior rings.
  // Some specific decomposition are created if usingOrderedRings is true.
  boolean              usingOrderedRings     = false;

  // Whether string attributes should be checked for single quotes - default: false.
  // Single quotes in string attributes are always doubled when written.
  boolean              checkingStringAttributes = false;

  // Used buffers

  // buffer for the generated insertion statement
  final StringBuffer  insertBuffer      = new StringBuffer(4096);

  // buffer for the PL/SQL block executed for each feature
  final StringBuffer  plsqlBuffer       = new StringBuffer(4096);

  // holds the current ordinate offset and geometry type
  final _DoubleInt                     elementInfo = new _DoubleInt();


  final class _DoubleInt
  {
    // the starting offset in the ordinate array
    public int startingOffset;
    // the geom type for the current feature
    public int geomType;

    public _DoubleInt()
    {
      startingOffset    = 0;
      geomType          = 0;
    }
  }


  // -------------------------------------------------------------------------
  // whether the Jlm property change has already been fired
  private static boolean propertyFired = false;
  private static final Runnable resetFiredTask = new Runnable(){
    public void run(){
      propertyFired = false;
    }
  };

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  // Constructor without attributes
  public _IlvObjectSDOWriter(Connection conn,
			    String     layerName,
			    String     geometryColumnName,
			    String     xDimName,
			    String     yDimName,
			    boolean    createTableFlag) throws SQLException 
  {
    this(conn, layerName, geometryColumnName, xDimName, yDimName, 
	 createTableFlag, null, null, null);
  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  public _IlvObjectSDOWriter(Connection                conn, 
			    String                    layerName,
			    String                    geometryColumnName,
			    String                    xDimName,
			    String                    yDimName,
			    boolean                   createTableFlag,
			    IlvAttributeInfoProperty  info,
			    IlvCoordinate             min, 
			    IlvCoordinate             max) throws SQLException 
  {

    if (layerName == null)
      throw new IllegalArgumentException("layer name cannot be null");
    if (geometryColumnName == null)
      throw new IllegalArgumentException("Geometry column name cannot be null");
    if ((xDimName == null) || (yDimName == null))
      throw new IllegalArgumentException("Dimension names cannot be null");

    connection = conn;
    
    // set autocommit off and create the query handler
    connection.setAutoCommit(false);
    queryHandler = new QueryHandler(connection);

    // Extract schema and table name from layerName parameter
    schemaName = IlvObjectSDOUtil.getSchemaPrefix(layerName);

    if (propertyFired == false) {
      // Notify Jlm once; the task resets the flag
      Jlm.fireDoublePropertyChanged("Module-Maps",
				    IlvMapsProduct.class,
				    IlvMapsProduct.getReleaseDate(),
				    resetFiredTask);
      propertyFired = true;
    }


    if (schemaName == null) {
      // When this is null, this means that layerName only
      // contains the table name. Get the schema name from
      // the current user: the table will be created in the
      // current schema.
      ResultSet rs = 
	queryHandler.executeQuery("SELECT " + "USERNAME" + " FROM " +
				  "USER_USERS");
      if (rs.next()) {
	schemaName = rs.getString(1);
      } else {
	throw new SQLException("No User Name found.");
      }
      rs.close();
    }

    // to upper case
    schemaName = schemaName.toUpperCase(Locale.US);

    // fetch table name
    tableName = IlvObjectSDOUtil.getUnqualifiedName(layerName).
      toUpperCase(Locale.US);

    geometryColumn = geometryColumnName.toUpperCase(Locale.US);

    xDimensionName = xDimName;
    yDimensionName = yDimName;

    isOracle816 = IlvObjectSDOUtil.IsUsing816(connection);

    if (createTableFlag) {
      createTable(connection, info);
    }

    // initialize xmin, xmax, ymin, ymax
    if ((min != null) && ( max != null)) {

      double xmin, xmax, ymin, ymax;
      double xminTol;
      double yminTol;
      xmin = 0;
      xmax = 0;
      ymin = 0;
      ymax = 0;
      xminTol = 0;
      yminTol = 0;

      IlvObjectSDOLayerMetaData metadata =
	IlvObjectSDOUtil.GetLayerMetaData(conn, tableName, null, null, null);

      if (metadata != null) {
	IlvObjectSDODimElement[] elements= metadata.getDimElements();	
	String xDim = xDimName.toUpperCase(Locale.US);
	String yDim = yDimName.toUpperCase(Locale.US);
	// get coordinates for x and y
	for (int e=0; e<elements.length; e++) {
	  // get x and y dimensions
	  if (((xDim == null) && e == 0) ||
	      ((xDim != null) && elements[e].getDimName().
	       toUpperCase(Locale.US).equals(xDim)))
	  {
	  xmin = elements[e].getLowerBound();
	  xmax = elements[e].getUpperBound();
	  xminTol = elements[e].getTolerance();
	  }
	  if (((yDim == null) && e == 1) || 
	      ((yDim != null) && elements[e].getDimName().
	       toUpperCase(Locale.US).equals(yDim)))
	  {
	  ymin = elements[e].getLowerBound();
	  ymax = elements[e].getUpperBound();
	  yminTol = elements[e].getTolerance();
	  }
	}
	// update minX, maxX, minY, maxY
	minX = xmin;
	maxX = xmax;
	minY = ymin;
	maxY = ymax;
	boolean isenlarged = false;
	if (min.x < xmin) {
	  minX = min.x;
	  isenlarged = true;
	}
	if (max.x > xmax) {
	  maxX = max.x;
	  isenlarged = true;
	}
	if (max.y > ymax) {
	  maxY = max.y;
	  isenlarged = true;
	}
	if (min.y < ymin) {
	  minY = min.y;
	  isenlarged = true;
	}
	// if enlarged update m-data
	if (isenlarged) {
	  // Get real tolerance
	  double tolerance = 0.0;
	  if(Math.abs(xminTol - yminTol) < 0.00001) {
	    tolerance = xminTol;
	  }
	  // default tolerance when the x and y tolerances differ
	  if (tolerance == 0.0) {
	    tolerance = 0.0000000001;
	  }
	  close(tolerance,null);
	}
      }
    }

  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  private final void createTable(Connection              conn,
				 IlvAttributeInfoProperty  info) 
    throws SQLException 
  {
    // create table and, when not using Oracle 8.1.6, the sdo metadata table
    ResultSet         rs             = null;
    String            sqlStatement   = "create table " + 
                                        schemaName       + 
                                        "."              + 
                                        tableName        + 
                                        "\n("            + 
                                        geometryColumn.toUpperCase(Locale.US)  +
                                        " MDSYS.SDO_GEOMETRY ";

    // append attributes if any
    if (info != null) 
      {
	try 
	  {
	    String   attributeName  = null;
	    Class    attributeType  = null;
	    int      attributeCount = 0;

	    // add attributes
	    attributeCount = info.getAttributesCount();
      
	    for(int i = 0; i < attributeCount; i++) 
	      {
		sqlStatement += " , ";
		attributeType = info.getAttributeClass(i);
		attributeName = info.getAttributeName(i);
		sqlStatement += attributeName + " ";
		if (attributeType.isAssignableFrom(
			 Class.forName("ilog.views.maps.attribute.IlvStringAttribute")))
		  sqlStatement += "VARCHAR2(512)";
		else if (attributeType.isAssignableFrom(
			      Class.forName("ilog.views.maps.attribute.IlvIntegerAttribute")) ||
			 attributeType.isAssignableFrom(
			      Class.forName("ilog.views.maps.attribute.IlvBooleanAttribute")))
		  {
		    sqlStatement += "INTEGER";
		  }
		else if (attributeType.isAssignableFrom(
			      Class.forName("ilog.views.maps.attribute.IlvDoubleAttribute"))) {
		  sqlStatement += "NUMBER";
		}
	      }
	  }
	catch (ClassNotFoundException e) 
	  {
	    throw new SQLException("ClassNotFoundException : " + e.getMessage());
	  }
      }

    // add tail and execute statement creating the table.
    sqlStatement += ")\n";
    rs = queryHandler.executeQuery(sqlStatement);
    rs.close();
    
    // create SDO_GEOM_METADATA table when not using Oracle 8.1.6
    if (isOracle816 == false) {
      // see if the m-table already exists
      if (!IlvObjectSDOUtil.CheckMetadataTableExistence(conn, schemaName))
	// m-table does not exist, create it
	rs = queryHandler.executeQuery("create table " + schemaName + ".SDO_GEOM_METADATA "
				       + "(TABLE_NAME   VARCHAR2(30),"
				       + "COLUMN_NAME  VARCHAR2(30), "
				       + "DIMINFO  MDSYS.SDO_DIM_ARRAY)");
    }
    
    rs.close();

    // commit current transaction
    connection.commit();
  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  public final String getLayerName() {
    if (schemaName == null)
      return tableName;
    else
      {
	String localLayerName = schemaName;
	localLayerName += ".";
	localLayerName += tableName;
	return localLayerName;
      }
  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  public final Connection getConnection() {
    return queryHandler.getConnection();
  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  /**
   * Appends an attribute value to the current sb
   * @sb the string buffer to append the value to
   * @attributeClass the java attribute class
   */
  private final static void appendAttributeValue(StringBuffer        sb,
					 Class               attributeClass,
					 IlvFeatureAttribute attribute,
					 boolean checkingStringAttributes)
    throws ClassNotFoundException
  {
      if (attributeClass.isAssignableFrom(Class.forName("ilog.views.maps.attribute.IlvStringAttribute"))) 
	{
	  String   theString = ((IlvStringAttribute)attribute).getString();
	  if(theString != null){
	    int strLength = theString.length();
	    StringBuffer s2 = new StringBuffer(strLength);
	    
	    for (int i = 0; i < strLength; i++) {
	      if (theString.charAt(i) == '\'')
		s2.append("''");
	      else s2.append(theString.charAt(i));
	    }
	    
	    sb.append("'" + s2 + "'");
	    s2 = null;
	  } else sb.append("NULL");
	} 
      else if (attributeClass.isAssignableFrom(Class.forName("ilog.views.maps.attribute.IlvIntegerAttribute"))) 
	{
	  sb.append(((IlvIntegerAttribute)attribute).getValue());
	}
      else if (attributeClass.isAssignableFrom(Class.forName("ilog.views.maps.attribute.IlvDoubleAttribute"))) 
	{
	  sb.append(((IlvDoubleAttribute)attribute).getValue());
	}
      else if (attributeClass.isAssignableFrom(Class.forName("ilog.views.maps.attribute.IlvBooleanAttribute"))) 
	{
	  if (((IlvBooleanAttribute)attribute).isTrue())
	    sb.append(1);
	  else
	    sb.append(0);
	}
  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  /**
   * Set Using Ordered Rings for View's polygons export.
   * If true, the geometry can be used for topology control:
   * the first ring is the exterior ring and the other are
   * interior rings. Specific decomposition is created.
   * @setusingOrderedRings
   */
  public final void setUsingOrderedRings(boolean usingOrderedRings)
  {
    this.usingOrderedRings = usingOrderedRings;
  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  /**
   * Return Using Ordered Rings for View's polygons export.
   * If true, the geometry can be used for topology control:
   * the first ring is the exterior ring and the other are
   * interior rings. Specific decomposition is created.
   * @setusingOrderedRings
   */
  public final boolean isUsingOrderedRings()
  {
    return usingOrderedRings;
  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  public final boolean isCheckingStringAttributes() {
    return checkingStringAttributes;
  }
  public final void setCheckingStringAttributes(boolean checkStringAttributes) {
    checkingStringAttributes = checkStringAttributes;
  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  /**
   * Updates the attribute value in IlvObjectSDOWriter's target table.
   * This method updates Attribute values for the table row whose specified
   * attribute value keyPos matches with the given key in the database.
   * 
   */   
  public final void updateFeatureAttributes (IlvFeatureAttributeProperty object,int keyPos) 
    throws SQLException, ClassNotFoundException 
  {
    if (object == null)
      throw new IllegalArgumentException("The attribute property parameter can not be null.");
    if (keyPos < 0)
      throw new IllegalArgumentException("The keyPos should be greater than 0");

    IlvFeatureAttribute keyVal = object.getAttribute(keyPos);
    String keyName = ((IlvAttributeProperty)object).getInfo().getAttributeName(keyPos);
    Class keyClass = ((IlvAttributeProperty)object).getInfo().getAttributeClass(keyPos);

    StringBuffer s = new StringBuffer(2048);
    s.append("UPDATE "+schemaName+"."+tableName+" SET ");
    int count = ((IlvAttributeProperty)object).getInfo().getAttributesCount();
    for (int i=0; i<count;i++) {
      if (i!=keyPos) {
	s.append(((IlvAttributeProperty)object).getInfo().getAttributeName(i)); 
	s.append(" = ");
	_IlvObjectSDOWriter.appendAttributeValue(s,
					      ((IlvAttributeProperty)object).getInfo().getAttributeClass(i),
					      object.getAttribute(i),
					      checkingStringAttributes);
	if (i<count-1 && !(keyPos==count-1 && i==count-2)) s.append(",");
      }
    }
    s.append(" WHERE "+keyName+" = ");
    _IlvObjectSDOWriter.appendAttributeValue(s,keyClass,keyVal,checkingStringAttributes);

    ResultSet resultSet = queryHandler.executeQuery(s.toString());
    resultSet.close();
    s = null;
  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  /**
   * Updates the attribute value in IlvObjectSDOWriter's target table.
   * This method updates an Attribute value of the table row whose
   * specified attribute value keyValue matches with the given key in the database.
   * 
   */   
  public final void updateFeatureAttribute (String keyName,
                                            IlvFeatureAttribute keyValue,
                                            String attrName,
                                            IlvFeatureAttribute attrValue) 
    throws SQLException, ClassNotFoundException 
  {
    if ((keyName == null) || (attrName == null) || (keyValue == null) || (attrValue == null))
      throw new IllegalArgumentException("All the parameters should be provided.");

    Class keyClass = keyValue.getClass();
    StringBuffer s = new StringBuffer(1024);
    s.append("UPDATE "+schemaName+"."+tableName+" SET "+attrName+" = ");
    _IlvObjectSDOWriter.appendAttributeValue(s,attrValue.getClass(),attrValue,checkingStringAttributes);
    s.append(" WHERE "+keyName+" = ");
    _IlvObjectSDOWriter.appendAttributeValue(s,keyClass,keyValue,checkingStringAttributes);

    ResultSet resultSet = queryHandler.executeQuery(s.toString());
    resultSet.close();
    s = null;
  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  /**
   * Writes a single feature to the target table.
   * @param object the feature
   * @param withAttributes whether the current feature has to be exported 
   * with attributes 
   */
  public void writeFeature(IlvMapFeature object, boolean withAttributes, Long srid)
    throws SQLException, ClassNotFoundException         
  {
    includeAttributes = withAttributes;
    String insert = getSDOGeometryString(object, srid);

    if (insert != null)
      {
	plsqlBuffer.setLength(0);
	plsqlBuffer.append("declare\n");
	plsqlBuffer.append("  v MDSYS.SDO_ORDINATE_ARRAY;\n");
	plsqlBuffer.append(" begin \n  v:= MDSYS.SDO_ORDINATE_ARRAY");
	plsqlBuffer.append(insert);

	plsqlBuffer.append(" end;\n");

	ResultSet rs = queryHandler.executeQuery(plsqlBuffer.toString());

	rs.close();
	rs = null;
      }
  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  /**
   * Writes a feature iterator to the target table.
   * @param iterator the feature iterator
   * @param withAttributes whether the current feature has to be exported 
   * with attributes 
   * @return the number of written features
   */
  public int writeFeatureIterator(IlvMapFeatureIterator iterator, boolean withAttributes, Long srid) 
    throws Exception
  {
    int nb = 0;

    if (iterator == null)
      return nb;

    IlvMapFeature object = null;
    object = iterator.getNextFeature();

    while (object != null)
      {
	writeFeature(object,withAttributes,srid);
	nb++;
	object = iterator.getNextFeature();
      }
    queryHandler.commit();

    // update m-data
    // commit current transaction to force changes
    close(0.0000000001,srid);

    return nb;
  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  /**
   * Builds the insertion text for a feature. Point features are inserted
   * directly and null is returned.
   * @param object the feature
   * @param srid the SRID, or null
   */
  protected final String getSDOGeometryString(IlvMapFeature object, Long srid)
    throws ClassNotFoundException, SQLException
  {
    // clear the insert buffer
    insertBuffer.setLength(0);

    // retrieve the associated geometry
    IlvMapGeometry geometry = object.getGeometry();

    // get geometry column if any
    String geometryBuffer = "(" + geometryColumn;

    // check if the record includes the attributes
    if (includeAttributes == true) {
      // initialize the attributes
      IlvAttributeProperty props = (IlvAttributeProperty)object.getAttributes();

      if (props != null)
	{
	  IlvAttributeInfoProperty info = props.getInfo();
	  if (info != null)
	    {
	      int attributesCount = info.getAttributesCount();
	      for (int a = 0; a < attributesCount; a++)
		{
		  geometryBuffer += ",";
		  geometryBuffer += info.getAttributeName(a);
		}
	    }
	}
    }

    // Now deal with geometries
    // 1. Let's build the SDO_GEOMETRY fields
    StringBuffer elemInfo        = new StringBuffer(2 * 1024);
    StringBuffer ordinatesBuffer = new StringBuffer(8 * 1024);

    // 2. Build the SDO_GEOMETRY based on a sub or the whole feature geometry.
    elementInfo.startingOffset  = 1;

    if (geometry instanceof IlvMapPoint)
      {
	insertFeature(object,elemInfo,ordinatesBuffer,elementInfo);
	return null;
      }
    else  // "normal" geometry type
      {
	appendGeometry(geometry, elemInfo, ordinatesBuffer, elementInfo);

	// 3. Set insertBuffer for SDO_GEOMETRY
	insertBuffer.append("(" + ordinatesBuffer +");\n"); 
	insertBuffer.append("insert into " + schemaName + "."  + tableName + geometryBuffer + ") "
			    + "values (MDSYS.SDO_GEOMETRY("+elementInfo.geomType);

	if (srid != null) {
	  insertBuffer.append("," + srid.toString()); //nb: we always add the srid if not null
	} else {
	  insertBuffer.append(", NULL");
	}
	insertBuffer.append(",NULL,MDSYS.SDO_ELEM_INFO_ARRAY(" + elemInfo +"), v)");
      
	// 4. deal with attributes if any
	if (includeAttributes == true) {
	  // initialize the attributes
	  IlvFeatureAttributeProperty fprops = object.getAttributes();
      
	  if (fprops != null)
	    {
	      IlvAttributeInfoProperty info = ((IlvAttributeProperty)fprops).getInfo();
	      if (info != null)
		{
		  int attributesCount = info.getAttributesCount();
		  for (int a = 0; a < attributesCount; a++)
		    {
		      insertBuffer.append(",");
		      _IlvObjectSDOWriter.appendAttributeValue(insertBuffer,
						      info.getAttributeClass(a),
						      fprops.getAttribute(a),
						      checkingStringAttributes);
		    }
		}
	    }
	}
	// 5. close the instruction
	insertBuffer.append(");\n");
      
      }
    
    return insertBuffer.toString();
  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  /**
   * Appends the geometry to the current buffer
   * @param geometry the geometry to append
   * @param elemInfo the SDO_ELEM_INFO_ARRAY buffer
   * @param ordinatesBuffer the SDO_ORDINATE_ARRAY buffer
   * @param offsets the current offsets
   */
  private final void appendGeometry(final IlvMapGeometry  geometry,
				    final StringBuffer  elemInfo,
				    final StringBuffer  ordinatesBuffer,
				    final _DoubleInt offsets) 
  {
    if (geometry instanceof IlvMapLineString)
      {

	// Linestring
	offsets.geomType = (isOracle816 ? 2002 : 2);
	appendLineStringElement((IlvMapLineString)geometry, elemInfo, ordinatesBuffer, offsets);
      }
    else if (geometry instanceof IlvMapPolygon)
      {

	offsets.geomType = (isOracle816 ? 2003 : 3);
	// polygons
	appendPolygon((IlvMapPolygon)geometry,elemInfo,ordinatesBuffer,offsets);
      }
    else if (geometry instanceof IlvMapMultiPoint)
      {

	offsets.geomType = (isOracle816 ? 2005 : 5);
	appendMultiPoint((IlvMapMultiPoint)geometry, elemInfo, ordinatesBuffer, offsets);
      }
    else if (geometry instanceof IlvMapArcString)
      {

	// Linestring
	offsets.geomType = (isOracle816 ? 2002 : 2);
	appendArcStringElement((IlvMapArcString)geometry, elemInfo, ordinatesBuffer, offsets);
      }
    else if (geometry instanceof IlvMapCurveString)
      {

	// Linestring
	offsets.geomType = (isOracle816 ? 2002 : 2);
	appendCurveStringHeader((IlvMapCurveString)geometry, elemInfo, ordinatesBuffer, offsets);
      }
    else if (geometry instanceof IlvMapCircle)
      {

	offsets.geomType = (isOracle816 ? 2003 : 3);
	appendCircle((IlvMapCircle)geometry,elemInfo,ordinatesBuffer,offsets);
      }
    else if (geometry instanceof IlvMapMultiCurve)
      {

	offsets.geomType = (isOracle816 ? 2006 : 6);
	appendMultiCurve((IlvMapMultiCurve)geometry,elemInfo,ordinatesBuffer,offsets);
      }
    else if (geometry instanceof IlvMapMultiArea)
      {
	IlvMapMultiArea multiPoly = (IlvMapMultiArea)geometry;
	int card = multiPoly.getCardinal();

	// Note: each area is expected to be a polygon
	boolean hasHoles = false;
	for (int i = 0; i < card; i++)
	  {
	    IlvMapPolygon polygon = (IlvMapPolygon)multiPoly.getArea(i);
	    if (polygon.getInteriorRingCount() > 0)
	      {
		hasHoles = true;
		break;
	      }
	  }

	// multi-polygon
	if (hasHoles)
	  offsets.geomType = (isOracle816 ? 2004 : 4);
	else
	  offsets.geomType = (isOracle816 ? 2007 : 7);

	// multi polygons
	appendMultiArea((IlvMapMultiArea)geometry, elemInfo, ordinatesBuffer, offsets);
      }
    else if (geometry instanceof IlvMapGeometryCollection)
      {

	// A collection that may contain several types of geometries,
	// stored with the collection type code
	offsets.geomType = (isOracle816 ? 2004 : 4);
	appendGeometryCollection((IlvMapGeometryCollection)geometry, elemInfo, ordinatesBuffer, offsets);
      }
    else
      throw new IllegalArgumentException("Unknown geometry " + geometry);
  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  private void  insertFeature(IlvMapFeature object,
			      final StringBuffer  elemInfo,
			      final StringBuffer  ordinatesBuffer,
			      final _DoubleInt         offsets)
    throws ClassNotFoundException, SQLException
  {
      IlvMapPoint geom = (IlvMapPoint)object.getGeometry();
  
      appendPoint(geom, elemInfo, ordinatesBuffer, offsets);

      insertBuffer.setLength(0);
      insertBuffer.append("insert into " + schemaName + "." + tableName + " (" + geometryColumn);

      // check if the record includes the attributes
      if (includeAttributes == true) {
	// initialize the attributes
	IlvAttributeProperty props = (IlvAttributeProperty)object.getAttributes();
	
	if (props != null)
	  {
	    IlvAttributeInfoProperty info = props.getInfo();
	    if (info != null)
	      {
		int attributesCount = info.getAttributesCount();
		for (int a = 0; a < attributesCount; a++)
		  {
		    insertBuffer.append(",");
		    insertBuffer.append(info.getAttributeName(a));
		  }
	      }
	  }
      }

      insertBuffer.append(") values (");
      insertBuffer.append(ordinatesBuffer);
      
      // Get attribute values if any
      if (includeAttributes == true) {
	// initialize the attributes
	IlvFeatureAttributeProperty fprops = object.getAttributes();
      
	if (fprops != null)
	  {

	    IlvAttributeInfoProperty info = ((IlvAttributeProperty)fprops).getInfo();
	    if (info != null)
	      {
		int attributesCount = info.getAttributesCount();
		for (int a = 0; a < attributesCount; a++)
		  {
		    insertBuffer.append(",");
		    // deal with attribute values
		    _IlvObjectSDOWriter.appendAttributeValue(insertBuffer,
						      info.getAttributeClass(a),
						      fprops.getAttribute(a),
						      checkingStringAttributes);
		  }
	      }
	  }
      }

      // 5. add feature to database
      insertBuffer.append(")");
      ResultSet resultSet = queryHandler.executeQuery(insertBuffer.toString());
      resultSet.close();      
  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  private final void appendLinePoints(IlvMapLineString line,
				      StringBuffer ordinatesBuffer, 
				      boolean includeStart)
  {
    int cnt   = line.getPointCount();
    int   last    = cnt - 1;
    int   i       = 0;
    double x, y;

    if (includeStart == false)
      i++;

    for (; i < cnt; i++)
      {
	x       = line.getPoint(i).x;
	y       = line.getPoint(i).y;
	ordinatesBuffer.append(x);
	ordinatesBuffer.append(",");
	ordinatesBuffer.append(y);
	if (i != last)
	  ordinatesBuffer.append(",");
	// update min/max
	if( x > maxX ){
	  maxX = x;
	}
	else if( x < minX ){
	  minX = x;
	}
	if( y > maxY ){
	  maxY = y;
	}
	else if( y < minY ){
	  minY = y;
	}
      }
  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  private final void appendMultiPointOrdinates(IlvMapMultiPoint line,
					       StringBuffer     ordinatesBuffer, 
					       boolean          includeStart)
  {
    int   cnt     = line.getPointCount();
    int   last    = cnt - 1;
    int   i       = 0;
    double x, y;

    if (includeStart == false)
      i++;

    for (; i < cnt; i++)
      {
	x   = line.getPoint(i).x;
	y   = line.getPoint(i).y;
	ordinatesBuffer.append(x);
	ordinatesBuffer.append(",");
	ordinatesBuffer.append(y);
	if (i != last)
	  ordinatesBuffer.append(",");
	// update min/max
	if( x > maxX ){
	  maxX = x;
	}
	else if( x < minX ){
	  minX = x;
	}
	if( y > maxY ){
	  maxY = y;
	}
	else if( y < minY ){
	  minY = y;
	}
      }
  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  private final void  appendCoordinate(final IlvCoordinate c, StringBuffer    ordinatesBuffer)
  {
    double x   = c.x;
    double y   = c.y;
    ordinatesBuffer.append(x);
    ordinatesBuffer.append(",");
    ordinatesBuffer.append(y);
    
    // update min/max
    if( x > maxX ){
      maxX = x;
    }
    else if( x < minX ){
      minX = x;
    }
    if( y > maxY ){
      maxY = y;
    }
    else if( y < minY ){
      minY = y;
    }
  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  private final int appendCurveString(IlvMapCurveString segString, 
				      final StringBuffer  ordinatesBuffer,
				      final StringBuffer  elemInfo,
				      final _DoubleInt    offsets)
  {
    int                 cnt = 0;
    int                 i   = 0;

    IlvMapSegment seg = null;
    int           cc  = segString.getSegmentCount();

    final IlvCoordinate c = segString.getStartPoint();
    appendCoordinate(c, ordinatesBuffer);

    for (i = 0; i < cc; i++)
      {
	ordinatesBuffer.append(",");
	seg = segString.getSegment(i);

	if (seg instanceof IlvMapLineString)
	  {
	    IlvMapLineString line = (IlvMapLineString)seg;
	    
	    appendLinePoints(line, ordinatesBuffer, false);
	    // increment array offsets
	    elemInfo.append(offsets.startingOffset);
	    // Compound segment
	    elemInfo.append(",2,1");
	    offsets.startingOffset += (line.getSegmentCount() * 2);
	    cnt++;
	  }
	else if (seg instanceof IlvMapLinearSegment)
	  {
	    final IlvCoordinate sc = seg.getEndPoint();
	    appendCoordinate(sc, ordinatesBuffer);
	    // increment array offsets
	    elemInfo.append(offsets.startingOffset);
	    // Compound segment
	    elemInfo.append(",2,1");
	    offsets.startingOffset += 2;
	    cnt++;
	  }
	else if (seg instanceof IlvMapArcSegment)
	  {
	    IlvMapArcSegment arcSeg = (IlvMapArcSegment)seg;
	    final IlvCoordinate p = arcSeg.getIntermediatePoint();
	    appendCoordinate(p, ordinatesBuffer);
	    ordinatesBuffer.append(",");
	    final IlvCoordinate p2 = arcSeg.getEndPoint();
	    appendCoordinate(p2, ordinatesBuffer);

	    // increment array offsets
	    elemInfo.append(offsets.startingOffset);

	    elemInfo.append(",2,2");
	    offsets.startingOffset += 4;
	    cnt++;
	  }
	else if (seg instanceof IlvMapArcString)
	  {
	    IlvMapArcString arcStringSeg = (IlvMapArcString)seg;

	    appendArcString(arcStringSeg, ordinatesBuffer, new StringBuffer(32), null, false);

	    // increment array offsets
	    elemInfo.append(offsets.startingOffset);
	    elemInfo.append(",2,2");
	    offsets.startingOffset += (arcStringSeg.getSegmentCount() * 4);
	    cnt++;
	  }
	else {
	  throw new IllegalArgumentException("UNKNOWN GEOMETRY " + seg.getClass().getName() );
	}

	if (i < (cc - 1))
	  elemInfo.append(",");
      }

    return cnt;
  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  private final void appendArcString(final IlvMapArcString arcStringSeg, final StringBuffer ordinatesBuffer,
		 final StringBuffer elemInfo, final _DoubleInt offsets, boolean includeStart)
  {
    int j;
    int cc = arcStringSeg.getSegmentCount();
    // see if it has at least 1 segment
    boolean dataInserted = false;
    if (cc <= 0) {
      return;
    }

    if(includeStart){
      IlvCoordinate s = arcStringSeg.getStartPoint();
      appendCoordinate(s, ordinatesBuffer);
      dataInserted = true;
    }

    for (j = 0; j < arcStringSeg.getSegmentCount(); j++) {
      if(dataInserted)
	ordinatesBuffer.append(",");
      dataInserted = true;

      final IlvMapArcSegment segment = arcStringSeg.getArcSegment(j);
      final IlvCoordinate p = segment.getIntermediatePoint();
      appendCoordinate(p, ordinatesBuffer);
      ordinatesBuffer.append(",");
      final IlvCoordinate e = segment.getEndPoint();
      appendCoordinate(e, ordinatesBuffer);
    }

    if(elemInfo != null && offsets != null){
      elemInfo.append(offsets.startingOffset);
      elemInfo.append(",2,2");
      offsets.startingOffset += (arcStringSeg.getSegmentCount() * 4);
    }

  }
  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  /**
   * Append a segment to the current buffer. Handles line strings, arc strings
   * and curve strings.
   */
  private final void appendSegment(IlvMapSegment    segment,
				   final StringBuffer     sb,
				   final StringBuffer     entity,
				   final _DoubleInt    offsets,
				   boolean ring, 
				   boolean isExteriorRing)
  {
    if (segment instanceof IlvMapLineString)
      {
	IlvMapLineString line = (IlvMapLineString)segment;
	
	appendLinePoints(line, sb, true);
	int entitType = 3; // polygon single
	if (ring)
	  {
	    if (isOracle816 && usingOrderedRings) 
	      {
		if (isExteriorRing == true) {
		  entitType = 1003;
		} else {
		  entitType = 2003;
		}
	      }
	    entity.append(offsets.startingOffset + "," + entitType + ",1");
	  }
	else
	  entity.append(offsets.startingOffset + ",2,1");

	// increment array offsets
	offsets.startingOffset += (line.getPointCount() * 2);

      }
    else if (segment instanceof IlvMapArcString)
      {
	IlvMapArcString arc = (IlvMapArcString)segment;
	StringBuffer entitSubelement = new StringBuffer(32);

	int entitType = 3; // polygon single

	if (ring)
	  {
	    if (isOracle816 && usingOrderedRings) 
	      {
		if (isExteriorRing == true) {
		  entitType = 1003;
		} else {
		  entitType = 2003;
		}		
	      }
	    entity.append(offsets.startingOffset + "," + entitType + ",2");
	  }
	else
	  entity.append(offsets.startingOffset + ",2,2");

	appendArcString(arc, sb, entitSubelement, offsets, true);
	// increment array offsets
	offsets.startingOffset += 2;
      }
    else if (segment instanceof IlvMapCurveString)
      {
	IlvMapCurveString curve = (IlvMapCurveString)segment;

	int entitType = 5; // polygon compound
	if (ring)
	  {
	    if (isOracle816 && usingOrderedRings) {
	      if (isExteriorRing == true) {
		entitType = 1005;
	      } else {
		entitType = 2005;
	      }
	    }
	
	    entity.append(offsets.startingOffset + "," + entitType + "," +
			  curve.getSegmentCount() + "," );
	  }
	else
	  entity.append(offsets.startingOffset + ",4," + curve.getSegmentCount() + "," );

	appendCurveString(curve, sb, entity, offsets);

	// increment array offsets
	offsets.startingOffset += 2;
      }
  }

  //------------------------------------------------------------
  //------------------------------------------------------------
  /**
   * Appends each element of a geometry collection. Points are written as
   * starting_offset,1,1; other elements are appended as geometries.
   */
  private final void appendGeometryCollection(final IlvMapGeometryCollection col,
					      final StringBuffer                 elemInfo,
					      final StringBuffer                 ordinatesBuffer,
					      final _DoubleInt      offsets)
  {
    int i ;
    int count = col.getSubElementCount();

    for (i = 0; i < count; i++)
      {
	final IlvMapGeometry node = col.getSubElement(i); 
	if (node instanceof IlvMapPoint)
	  {
	    elemInfo.append(offsets.startingOffset + ",1,1");
	    final IlvMapPoint  point = (IlvMapPoint)node;
	    final IlvCoordinate p = point.getPoint();
	    appendCoordinate(p, ordinatesBuffer);
	    offsets.startingOffset += 2;
	  }
	else 
	  {
	    // a member must not change the collection's type
	    int collectionType = offsets.geomType;
	    appendGeometry(node, elemInfo, ordinatesBuffer, offsets);
	    offsets.geomType = collectionType;
	  }
	if (i < (count - 1))
	  {
	    ordinatesBuffer.append(",");
	    elemInfo.append(",");
	  }
      }
  }

  //------------------------------------------------------------
  //------------------------------------------------------------
  /**
   * Appends each polygon of a multi-area. Every area must be a polygon.
   */
  private final void appendMultiArea(final IlvMapMultiArea      col,
				     final StringBuffer         elemInfo,
				     final StringBuffer         ordinatesBuffer,
				     final _DoubleInt           offsets)
  {
    int i ;
    int count = col.getCardinal();

    for (i = 0; i < count; i++)
      {
	final IlvMapArea node = col.getArea(i); 
	if (node instanceof IlvMapPolygon)
	  {
	    appendPolygon((IlvMapPolygon)node, elemInfo, ordinatesBuffer, offsets);
	  }
	else {
	    throw new IllegalArgumentException("Not a polygon geometry " + node);
	}
    
	if (i < (count - 1))
	  {
	    ordinatesBuffer.append(",");
	    elemInfo.append(",");
	  }
      }
  }

  //------------------------------------------------------------
  //------------------------------------------------------------
  /**
   * Process a polygon object (exterior and interior rings, made of segments
   * or circles). For each ring, adds starting_offset,SDO_ETYPE,SDO_INTERPRETATION
   * to the elemInfo and the ring coordinates to the ordinates buffer.
   * With ordered rings on Oracle 8.1.6, the exterior ring uses the 1003/1005
   * types and the interior rings the 2003/2005 types.
   */
  private final void appendPolygon(final IlvMapPolygon   polygon,
				   final StringBuffer    entity,
				   final StringBuffer    sb,
				   final _DoubleInt      offsets)
  {
    final IlvMapRingInterface  ring = null;
    IlvMapRingInterface  curRing = null;
    final int         counted = polygon.getInteriorRingCount(); 

    for (int i = 0;  i < counted + 1; i++) 
      {
	if (i == 0)
	  {
	    // Try to add the outline
	    curRing    = polygon.getExteriorRing();
	  }
	else
	  {
	    // Add holes
	    curRing  = polygon.getInteriorRing(i - 1);
	  }

	if (curRing == null)
	  break;

	if (curRing instanceof IlvMapSegmentRing) {
	  appendSegment((IlvMapSegmentString)curRing.getOutline(),
			sb, entity, offsets, true,
			(i == 0));
	}
	else if (curRing instanceof IlvMapCircularRing) {
	  IlvMapCircle circle = (IlvMapCircle)curRing.getOutline();
	  StringBuffer circleElements = new StringBuffer(32);

	  entity.append(offsets.startingOffset);

	  // Add the SDO_ETYPE
	  if (isOracle816 && usingOrderedRings) 
	    {
	      if (i == 0) {
		entity.append(",1003,4");
	      } else {
		entity.append(",2003,4");
	      }
	    }
	  else
	    entity.append(",3,4");

	  // Add the ORDINATES
	  appendCircle(circle, circleElements, sb, offsets);
	}
	else {
	  throw new IllegalArgumentException("Unknown ring");
	}

	// Add the ring separator
	if (i < counted)
	  {
	    entity.append(",");
	    sb.append(",");
	  }
      }
  }

  //------------------------------------------------------------
  //------------------------------------------------------------
  /**
   * Process a multi-curve object. Each curve must be an IlvMapSegment
   * and is appended as a non-ring element.
   */
  private final void appendMultiCurve(final IlvMapMultiCurve curve,
				       final StringBuffer     entity,
				       final StringBuffer     sb,
				       final _DoubleInt      offsets)
  {
    final int         counted = curve.getCardinal(); 

    for (int i = 0;  i < counted; i++) 
      {
	IlvMapCurve curve2 = curve.getCurve(i);
	if (curve2 instanceof IlvMapSegment)
	  appendSegment((IlvMapSegment)curve2, sb, entity, offsets, false, true);
	else  
	  throw new IllegalArgumentException("Not an IlvMapSegment");

	if (i < (counted -  1))
	  {
	    entity.append(",");
	    sb.append(",");
	  }
      }
  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  /**
   * Adds the pattern <code>starting_offset,2,1</code> to the elemInfo
   * and fills the ordinatesBuffer with the polyline points.
   * @param line1 the line string
   * @param elemInfo a StringBuffer for the elemInfo content
   * @param ordinatesBuffer a StringBuffer for the polyline points
   * @param offsets keeps the current offsets values
   */
  private void appendLineStringElement(final IlvMapLineString   line1, 
				       final StringBuffer       elemInfo, 
				       final StringBuffer       ordinatesBuffer,
				       final _DoubleInt         offsets)
  {
    // add linestring to the elemInfoContent
    // simple polyline (starting offset, 2, 1)
    elemInfo.append(offsets.startingOffset); elemInfo.append(",2,1");

    // insert all linestring points
    appendLinePoints(line1,ordinatesBuffer,true);

    // increment array offsets
    offsets.startingOffset += (line1.getPointCount() * 2);

  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  private void appendArcStringElement(final IlvMapArcString               arcString, 
				      final StringBuffer      elemInfo, 
				      final StringBuffer      ordinatesBuffer,
				      final _DoubleInt        offsets)
  {
    // see if it has at least 1 segment
    if (arcString.getSegmentCount() == 0) {
      throw new IllegalArgumentException("The arc string has no segments");
    }

    appendArcString(arcString, ordinatesBuffer, elemInfo, offsets, true);
    // increment array offsets
    offsets.startingOffset += 2;
  }


  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  private void appendCurveStringHeader(final IlvMapCurveString curve, 
				 final StringBuffer elemInfo, 
				 final StringBuffer ordinatesBuffer,
				 final _DoubleInt offsets)
  {

    // see if it has at least 1 segment
    int cc = curve.getSegmentCount();
    if (cc == 0) {
      throw new IllegalArgumentException("The curve string has no segments");
    }

    elemInfo.append(offsets.startingOffset + ",4," + cc+ ",");
    appendCurveString(curve, ordinatesBuffer, elemInfo, offsets);

    // increment array offsets
    offsets.startingOffset += 2;
  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  /**
   * Adds a circle: <code>starting_offset,1003,4</code> (ordered rings on
   * Oracle 8.1.6) or <code>starting_offset,3,4</code> to the elemInfo, and
   * three points of the circle to the ordinatesBuffer.
   * @param circle the circle
   * @param elemInfo a StringBuffer for the content of the SDO_ELEM_INFO_ARRAY field.
   * @param ordinatesBuffer a StringBuffer for the content of the SDO_ORDINATE_ARRAY field.
   * @param offsets keeps the current offsets values
   */
  private void appendCircle(final IlvMapCircle  circle,
			    final StringBuffer  elemInfo, 
			    final StringBuffer  ordinatesBuffer,
			    final _DoubleInt    offsets)
  {
    // add circularArc to ginfo
    elemInfo.append(offsets.startingOffset);

    if (isOracle816 && usingOrderedRings) 
      {
	elemInfo.append(",1003,4");
      }
    else
      elemInfo.append(",3,4");

    final IlvCoordinate center = circle.getCenter();
    double radius = circle.getRadius();

    // coordinates
    IlvCoordinate c1 = new IlvCoordinate(center.x, center.y);
    c1.x += radius;
    IlvCoordinate c2 = new IlvCoordinate(c1.x, c1.y);
    c1.x -= 2 * radius;
    IlvCoordinate c3 = new IlvCoordinate(c1.x, c1.y);
    c1.x += radius;
    c1.y += radius;
    IlvCoordinate c4 = new IlvCoordinate(c1.x, c1.y);


    appendCoordinate(c2, ordinatesBuffer);
    ordinatesBuffer.append(",");
    appendCoordinate(c3, ordinatesBuffer);
    ordinatesBuffer.append(",");
    appendCoordinate(c4, ordinatesBuffer);
      
    // increment offset
    offsets.startingOffset += 3 * 2;
    
    // release memory
    c1 = null;
    c2 = null;
    c3 = null;
  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  /**
   * Adds a multi-point: <code>starting_offset,1,count</code> to the elemInfo
   * and its points to the ordinatesBuffer.
   * @param point the multi-point
   * @param elemInfo a StringBuffer for the content of the SDO_ELEM_INFO_ARRAY field.
   * @param ordinatesBuffer a StringBuffer for the content of the SDO_ORDINATE_ARRAY field.
   * @param offsets keeps the current offsets values
   */
  private void appendMultiPoint(final IlvMapMultiPoint  point,
			   final StringBuffer             elemInfo, 
			   final StringBuffer             ordinatesBuffer,
			   final _DoubleInt      offsets)
  {
    // add multi-points on ginfo
    elemInfo.append(offsets.startingOffset + ",1," + point.getPointCount());

    // now the points
    appendMultiPointOrdinates(point, ordinatesBuffer, true);
      
    // increment offset
    offsets.startingOffset += (point.getPointCount() * 2);
  }


  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  /**
   * Writes a point as an SDO_GEOMETRY constructor using SDO_POINT_TYPE
   * into the ordinatesBuffer.
   * @param point the point
   * @param elemInfo not used
   * @param ordinatesBuffer a StringBuffer receiving the SDO_GEOMETRY value.
   * @param offsets not used
   */
  private void appendPoint(IlvMapPoint  point,
			   StringBuffer  elemInfo, 
			   StringBuffer  ordinatesBuffer,
			   _DoubleInt    offsets)
  {
    final IlvCoordinate p = point.getPoint();
    // simple Point pattern
    ordinatesBuffer.append("MDSYS.SDO_GEOMETRY(");
    ordinatesBuffer.append(isOracle816 ? 2001 : 1);
    final double x = p.x;
    final double y = p.y;
    ordinatesBuffer.append(",NULL,MDSYS.SDO_POINT_TYPE(" + x + "," + y +",NULL),NULL,NULL)");
    // update min/max
    if( x > maxX ){
      maxX = x;
    }
    else if( x < minX ){
      minX = x;
    }
    if( y > maxY ){
      maxY = y;
    }
    else if( y < minY ){
      minY = y;
    }
  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  public final void populateIndexes(int  sdoLevel,
			      int  numTiles,
			      String indexName,
			      String tableName,
			      String fieldName,
			      int sdoMaxLevel,
			      int sdoCommitInterval,
			      String layerGtype,
			      String tablespace,
			      String storageClauseInitial,
			      String storageClauseNext,
			      int storageClauseMinExtents,
			      int storageClauseMaxExtents,
			      int storageClausePctIncrease,
			      String storageClauseBtreeInitial,
			      String storageClauseBtreeNext,
			      int storageClauseBtreePctIncrease) 
    throws SQLException
  {
    indexName = new String(indexName);

    ResultSet rs = null;
    StringBuffer buf = null;
    String querySql;

    if (isOracle816) {

      querySql = ("select * "
	  + "from USER_SDO_INDEX_METADATA where SDO_INDEX_TABLE like '%" 
	  + IlvObjectSDOUtil.getUnqualifiedName(indexName)
	  + "%'");
    } else {
      querySql = ("select * "
	  + "from SDO_INDEX_METADATA where SDO_INDEX_TABLE like '%" 
	  + IlvObjectSDOUtil.getUnqualifiedName(indexName) 
	  + "%'");
    }

    rs = queryHandler.executeQuery(querySql);
    
    if (rs.next())
      {
	buf = new StringBuffer("");
	if (isOracle816) {
	buf.append("delete from user_sdo_index_metadata where sdo_index_name = '");
	} else {
	  buf.append("delete from sdo_index_metadata where sdo_index_name = '");
	}
	buf.append(indexName + "'\n");
	queryHandler.executeQuery(buf.toString()).close();
	buf = null;
      }
    rs.close();

    //IF TEST FOR EXISTING INDEX 
    rs = queryHandler.executeQuery("select * from ALL_OBJECTS where object_type = 'INDEX' "
			+ "AND owner = '"+ schemaName +"' "
			+ "AND object_name = '"+ indexName +"'\n");
      
      if(rs.next()) {
	buf = new StringBuffer("");
	buf.append("drop index " + indexName + "\n");
	queryHandler.executeQuery(buf.toString()).close();
	buf = null;
      }
      
      rs.close();

      // Create the SDO indexes for the new feature table
      buf = new StringBuffer("");
      buf.append("create index " + indexName + " on " + tableName + "(" + fieldName + ") \n");
      buf.append(" indextype is mdsys.spatial_index ");

      boolean addParams = false;

      if(sdoLevel > 0 || 
	 numTiles > 0 || 
	 sdoMaxLevel > 0 ||
	 sdoCommitInterval != -1 || 
	 layerGtype != null || 
	 tablespace != null ||
	 storageClauseInitial != null || 
	 storageClauseNext != null || 
	 storageClauseMinExtents != -1 ||
	 storageClauseMaxExtents != -1 || 
	 storageClausePctIncrease != -1 || 
	 storageClauseBtreeInitial != null ||
	 storageClauseBtreeNext != null || 
	 storageClauseBtreePctIncrease != -1) {
	addParams = true;
      }

      if (addParams) {
	buf.append("parameters('");
      }
      int paramsStart = buf.length();
      if(sdoLevel > 0) {
	buf.append("sdo_level = " + sdoLevel);
      }
      if(numTiles > 0) {
	buf.append(", sdo_numtiles = " + numTiles);
      }
      if (sdoMaxLevel > 0) {
	buf.append(", sdo_maxlevel = " + sdoMaxLevel);
      }  

      if (sdoCommitInterval != -1) {
	buf.append(", sdo_commit_interval = " + sdoCommitInterval);
      }  
      
      if (layerGtype != null) {
	buf.append(", layer_gtype = " + layerGtype);
      }  

      if (tablespace != null) {
	buf.append(", tablespace = " + tablespace);
      }  

      if (storageClauseInitial != null) {
	buf.append(", initial = " + storageClauseInitial);
      }  

      if (storageClauseNext != null) {
	buf.append(", next = " + storageClauseNext);
      }  

      if (storageClauseMinExtents != -1) {
	buf.append(", minextents = " + storageClauseMinExtents);
      }  

      if (storageClauseMaxExtents != -1) {
	buf.append(", maxextents = " + storageClauseMaxExtents);
      }  

      if (storageClausePctIncrease != -1) {
	buf.append(", pctincrease = " + storageClausePctIncrease);
      }  

      if (storageClauseBtreeInitial != null) {
	buf.append(", btree_initial = " + storageClauseBtreeInitial);
      }  

      if (storageClauseBtreeNext != null) {
	buf.append(", btree_next = " + storageClauseBtreeNext);
      }  

      if (storageClauseBtreePctIncrease != -1) {
	buf.append(", btree_pctincrease = " + storageClauseBtreePctIncrease);
      }  

      if (addParams) {
	if (buf.indexOf(", ", paramsStart) == paramsStart) {
	  buf.delete(paramsStart, paramsStart + 2);
	}
	buf.append("')\n");
      }

      // execute query
      rs = queryHandler.executeQuery(buf.toString());
      rs.close();
      buf = null;
      
      // commit the index creation
      queryHandler.commit();

      rs = null;
  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  public final void populateIndexes(int  sdoLevel,
			      int  numTiles,
			      String indexName,
			      String tableName,
			      String fieldName) 
    throws SQLException
  {
    populateIndexes(sdoLevel,numTiles,indexName,tableName,fieldName,
		    0,-1,null,null,null,null,-1,-1,-1,null,null,-1);
  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  /**
   * Closes the writer. This method inserts and updates the necessary
   * SDO_GEOM_METADATA.
   */
  public final void close(double tolerance, Long srid) 
    throws SQLException {

    ResultSet resultSet = null;

    // the metadata table already exists ?
    if (!IlvObjectSDOUtil.CheckMetadataTableExistence(connection, schemaName)) 
      {
	// m-table is missing - generate an exception!
	throw new SQLException("The metadata table is missing.");
      }
    
    // delete from and insert into SDO_GEOM_METADATA
    // generate new SDO_DIM_ARRAY
    String elem_info = new String("MDSYS.SDO_DIM_ARRAY( ");
    elem_info += "MDSYS.SDO_DIM_ELEMENT('" + xDimensionName + "', " + minX + "," + maxX + ", " + tolerance + "),";
    elem_info += "MDSYS.SDO_DIM_ELEMENT('" + yDimensionName + "', " + minY + "," + maxY + ", " + tolerance + "))";
    
    // remove the existing metadata of this table
    String sqlQuery = null;
    if (isOracle816) {
      sqlQuery = "delete from USER_SDO_GEOM_METADATA where TABLE_NAME = '" +
	tableName.toUpperCase(Locale.US) + 
	"'\n";
    } else {
      sqlQuery = "delete from " + schemaName + ".SDO_GEOM_METADATA where TABLE_NAME = '" +
	tableName.toUpperCase(Locale.US) + 
	"'\n";
    }
    
    queryHandler.executeQuery(sqlQuery).close();

    // Create the SDO_GEOM entity !
    if (isOracle816) {
      String querySRID = "NULL";
      if (srid != null){
	querySRID = srid.toString();
      }

      sqlQuery = "insert into USER_SDO_GEOM_METADATA  values ('"
	               + tableName + "', '" + geometryColumn + "', " + 
	elem_info + ", " +
	querySRID +")\n";
    } else {
      sqlQuery = new String("insert into " + schemaName + ".SDO_GEOM_METADATA " 
			    + " values ('" + tableName + "', '" + 
	                    geometryColumn + "', " + elem_info + ")\n");
    }

    resultSet = queryHandler.executeQuery(sqlQuery);
    resultSet.close();
    resultSet  = null;
    sqlQuery   = null;

    // commit current transaction (metadata are now available)
    connection.commit();

    // disposes the queryHandler.
    queryHandler.dispose();
  }
}
